package com.daldetor.libmsa.msa;

import android.os.Bundle;

import com.daldetor.libawbase.Cocos2dxActivityWrapper;
import com.daldetor.libawbase.PluginManager;

public class AppActivityEx extends Cocos2dxActivityWrapper {

	@Override
	protected void onSetupPlugins(PluginManager pm) 
	{

	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
		// Runs on its own thread so onCreate returns without waiting for the identifier SDK.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				MsaHelper msaHelper = new MsaHelper();
				msaHelper.getDeviceIds(getContext());
			}
		}).start();
    }

}
