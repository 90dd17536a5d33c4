/*
 * Initializes the identifier library at startup, then sets MsaHelper's flag so getDeviceIds
 * proceeds.
 */
package com.daldetor.libmsa.msa;

import com.bun.miitmdid.core.JLibrary;
import com.daldetor.libawbase.ApplicationBase;

public class ApplicationEx extends ApplicationBase 
{
	@Override
    public void onCreate() 
	{
        super.onCreate();
        JLibrary.InitEntry(this);
        MsaHelper.setInited(true);
    }
}
