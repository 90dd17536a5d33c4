/*
 * Asks the identifier SDK for the device's OAID, VAID and AAID and stores them as one JSON string
 * through Constants.setDeviceMsa. getDeviceIds starts the SDK with this object as listener and
 * logs the return code, while the ids themselves arrive later in OnSupport. getDeviceIds does
 * nothing before setInited(true) or below Android O.
 */
package com.daldetor.libmsa.msa;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.daldetor.libawbase.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MsaHelper implements IIdentifierListener {
    public static Boolean Inited = false;
    
    public static void setInited(Boolean value)
    {
    	Inited = value;
    }
    
	public void getDeviceIds(Context context) 
	{
		if(!Inited)
			return;
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;
		
		long getTime =System.currentTimeMillis();
        int ret =CallFromReflect(context);
        getTime =System.currentTimeMillis()-getTime;
        // Only these five codes get an error log; any other value, success included, reaches only
        // the debug line below.
        if (ret ==1008612) {
            Log.e("Ret","不支持的设备");
        }
        else if (ret ==1008613) {
            Log.e("Ret","加载配置文件出错");
        }
        else if (ret ==1008611) {
            Log.e("Ret","不支持的设备厂商");
        }
        else if (ret ==1008614) {
            Log.e("Ret","获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        }
        else if (ret ==1008615) {
            Log.e("Ret","反射调用出错");
        }
        Log.d( getClass().getSimpleName(), "return value: " + String.valueOf(ret));
	}

	/**
	 * 反射调用例子
	 */
	private int CallFromReflect(Context context) 
	{
		// Registers this instance as the listener, so the ids arrive in OnSupport.
		return MdidSdkHelper.InitSdk(context, true, this);
	}
	
	/**
	 * 直接调用例子
	 */
	private int DirectCall(Context context) 
	{
		MdidSdk mdidSdk = new MdidSdk();
		int errCode = mdidSdk.InitSdk(context, this);
		return errCode;
	}

	@Override
	public void OnSupport(boolean isSupport, IdSupplier _supplier) 
	{	
		// A null supplier leaves any earlier stored value untouched.
		if (_supplier == null) 
		{
			return;
		}
		
		String oaid = _supplier.getOAID();
		String vaid = _supplier.getVAID();
		String aaid = _supplier.getAAID();
		JSONObject deviceMsaJson = new JSONObject();
		try 
		{
			deviceMsaJson.put("support", isSupport);
			deviceMsaJson.put("OAID", oaid);
			deviceMsaJson.put("VAID", vaid);
			deviceMsaJson.put("AAID", aaid);
			// Stored only if all four puts succeed; a JSONException skips the store, but the
			// supplier is still shut down.
			Constants.setDeviceMsa(deviceMsaJson.toString());
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		_supplier.shutDown();
	}
	
	
}
