/*
 * Game activity that adds the DeviceFunc, ZxingPlugin and UcPlugin plugins to the PluginManager in
 * onSetupPlugins and, after normal creation, starts a background thread that asks MsaHelper for
 * device identifiers.
 */
package com.daldetor.libmsa.msa;

import android.os.Bundle;

import com.daldetor.libawbase.Cocos2dxActivityWrapper;
import com.daldetor.libawbase.PluginManager;
import com.daldetor.libawbase.func.DeviceFunc;
import com.daldetor.sdk.uc.UcPlugin;

import zxing.android.scanner.ZxingPlugin;

public class AppActivityEx extends Cocos2dxActivityWrapper {

	@Override
	protected void onSetupPlugins(PluginManager pm) 
	{
		pm.addPlugin("DeviceFunc", new DeviceFunc());
		pm.addPlugin("ZxingPlugin", new ZxingPlugin());
		pm.addPlugin("UcPlugin", new UcPlugin());
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
		// getDeviceIds returns early unless ApplicationEx.onCreate has already set MsaHelper's
		// flag.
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
