/*
 * Gathers device identifiers and system details, getting its Context from Cocos2dxActivityWrapper
 * on every call and keeping no state between calls. The identifier getters fall back on each
 * other. getImei tries SIM slot 0, then slot 1, then getDeviceId. getDeviceId tries the telephony
 * ID, then the OAID from the MSA JSON, then getCustomId, which hashes Build fields and
 * getSerialNumber into a UUID. Each telephony read checks READ_PHONE_STATE first and picks its API
 * by SDK level, and getSysProperty reads hidden system properties by reflection.
 */
package com.daldetor.libawbase.func;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.daldetor.libawbase.Cocos2dxActivityWrapper;
import com.daldetor.libawbase.Constants;
import com.daldetor.libawbase.utils.Installation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备各种信息的方法类
 */
public class DeviceInfo {

    /**
     * Getters reach system services and settings through this, so they all use the wrapper's
     * current context.
     */
    public Context getContext(){
        return Cocos2dxActivityWrapper.getContext();
    }

    /**
     * 获得设备的无线网MAC地址
     */
    public String getLocalMacAddress() {
        // Looks up the Wi-Fi service on the application context. On Android 6 and later,
        // getMacAddress returns a fixed placeholder instead of the hardware address.
        WifiManager wifi =  (WifiManager)getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return  info.getMacAddress();
    }

    /**
     * 获得设备的AndroidId
     */
    public String getAndroidId(){
        // From Android 8 on, this value differs per app signing key and per user, so it stays
        // stable only within one app on one device.
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取手机设备名
     */
    public String getMobileModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Tries three sources in order: the telephony device ID (only with READ_PHONE_STATE; from
     * Android 10 on it is refused with a SecurityException), then the OAID from the MSA JSON, then
     * an ID built from hardware fields. The last step always yields a UUID string, so the result
     * is never empty.
     */
    public String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String dId = "";
        if (ContextCompat.checkSelfPermission(Cocos2dxActivityWrapper.getContext(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
             try {
                 // The null check keeps dId at "" rather than null, because the later equals("")
                 // checks need a non-null string.
                 if(tm.getDeviceId() != null){
                     dId = tm.getDeviceId();
                     Log.i("getDeviceId ","DeviceID来源getDeviceId"+dId+" ");
                 }
             } catch (SecurityException e) {
                 e.printStackTrace();
             }
        }
        //如果未获取到设备码,就尝试从msa读取
        if (dId.equals("") ){
            String msa_json = Constants.getDeviceMsa();
            try {
                // Text that is not a JSON object throws JSONException, which is caught and leaves
                // dId empty for the hardware step.
                JSONObject jo = new JSONObject(msa_json);
                // getBoolean throws JSONException when "support" is missing or not a boolean, so
                // that case also falls through to getCustomId.
                if(jo.getBoolean("support") && jo.has("OAID")){
                    // An empty OAID string leaves dId equal to "", so getCustomId still runs.
                    dId = jo.getString("OAID");
                    Log.i("getDeviceId ","DeviceID来源MSA"+dId+" ");
                }else{
                    Log.i("getDeviceId ","设备码中无OAID或者不支持");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //如果还未获取到，就根据硬件信息生成
        if (dId.equals("")){
            dId = getCustomId();
            Log.i("getDeviceId ","DeviceID来源自定义生成!"+dId+" ");
        }

        return dId;
    }

    /**
     * 根据硬件信息和序列号生成自定义设备ID
     */
    public String getCustomId() {
        //获得硬件标识
        String m_szDevIDShort = "35" + //we make this look like a valid IMEI
                Build.BOARD.length()%10+ Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                Build.USER.length()%10;
        //13 digits
        String serial = getSerialNumber();
        //使用硬件信息拼凑出来的15位号码
        String dId = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        // m_szDevIDShort is "35" followed by thirteen digits, each the length of one Build field
        // mod 10; for example, a MODEL of "Pixel 3" (7 characters) adds the digit 7. Its hashCode
        // fills the UUID's high 64 bits and the serial's hashCode fills the low 64 bits, both
        // sign-extended from int. The same fields and serial therefore always give the same ID,
        // and an empty serial hashes to 0.
        return dId;
    }
    /**
     * Picks the source by SDK level. API 28 and later use Build.getSerial, and only with
     * READ_PHONE_STATE. API 25 to 27 read Build.SERIAL. API 24 and below read the ro.serialno
     * property by reflection. Any exception, such as the SecurityException that getSerial throws
     * for ordinary apps on Android 10 and later, is logged and the method returns "".
     */
    public String getSerialNumber() {
        String serial = ""; // 初始化
        try {
            //获得硬件标识码
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (ContextCompat.checkSelfPermission(Cocos2dxActivityWrapper.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    serial = android.os.Build.getSerial();
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                serial = Build.SERIAL;
            } else {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serial = (String) get.invoke(c, "ro.serialno");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("e", "读取设备序列号异常：" + e.toString());
        }
        return serial;
    }

    public String getUUID() {
        return Installation.id(getContext());
    }

    //获取系统版本
    public String getSysVersion() {
        // Joins the release number and the build display ID with a space; for example, release "9"
        // and display ID "ABC" give "9 ABC". A failed property read gives "9 " with a trailing
        // space.
        String displayId = getSysProperty("ro.build.display.id");
        String android = Build.VERSION.RELEASE;
        return  android + " " + displayId;
    }

    //通过反射读取系统属性
    public  String getSysProperty(String key){
        // Calls the hidden static SystemProperties.get(key), so the receiver passed to invoke is
        // ignored. An unset key gives "" from the platform, and every reflective failure caught
        // below also returns "", so callers cannot tell the two apart.
        try{
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class );
            return ((String)get.invoke(c , key));
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (IllegalAccessException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * getImei1 and getImei2 return "" rather than null, so the equals checks are safe. Because
     * getDeviceId is the last step, this never returns an empty string.
     */
    public String getImei() {
        String imeiStr = "";
        imeiStr = this.getImei1();
        if (imeiStr.equals("")){
            imeiStr = this.getImei2();
        }
        if (imeiStr.equals("")){
            imeiStr = this.getDeviceId();
        }
        return imeiStr;
    }

    /**
     * Returns "" without READ_PHONE_STATE, or when the platform refuses the IMEI (Android 10 on).
     * Below API 23 there is no slot-indexed call, so it returns getDeviceId's result, which is
     * never empty.
     */
    public String getImei1() {
        String imei = "";
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(Cocos2dxActivityWrapper.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // A null result keeps imei at "". The SecurityException that Android 10 and
                    // later throw to ordinary apps is caught and also leaves "".
                    if (tm.getImei(0) != null) {
                        imei = tm.getImei(0);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                Log.d("getImei1", "sdk>=O,imei="+imei);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (tm.getDeviceId(0) != null) {
                    imei = tm.getDeviceId(0);
                }
                Log.d("getImei1", "sdk>=M,imei="+imei);
            } else {
                //其次,通过getDeviceId获取
                imei = getDeviceId();
                Log.d("getImei1", "else,imei="+imei);
            }
            return imei;
        }else{
            return "";
        }
    }

    /**
     * Works like getImei1 but for SIM slot 1. Below API 23 both methods return getDeviceId's
     * result, so the two values are the same there.
     */
    public String getImei2() {
        String imei = "";
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(
                Cocos2dxActivityWrapper.getContext(),
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED
            ) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    if (tm.getImei(1) != null) {
                        imei = tm.getImei(1);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                Log.d("getImei2", "sdk>=O,imei="+imei);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (tm.getDeviceId(1) != null) {
                    imei = tm.getDeviceId(1);
                }
                Log.d("getImei2", "sdk>=M,imei="+imei);
            } else {
                //其次,通过getDeviceId获取
                imei = getDeviceId();
                Log.d("getImei2", "else,imei="+imei);
            }
            return imei;
        }else{
            return "";
        }
    }
    /**
     * API 26+ uses getMeid, and 23–25 reads the ril.cdma.meid property by reflection with "" as
     * its default. Older versions use getDeviceId. An empty result, including when the permission
     * is missing or the platform refuses the MEID, is replaced by getDeviceId; a null from
     * reflection is returned as is.
     */
    public String getMeid() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String meid = "";
        if (ContextCompat.checkSelfPermission(Cocos2dxActivityWrapper.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    if (tm.getMeid() != null) {
                        meid = tm.getMeid();
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                Log.d("getMeid", "getMeid sdk>=O,meid="+meid);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class, String.class);
                    // The two-argument get returns its default "" when ril.cdma.meid is unset,
                    // which triggers the getDeviceId fallback below.
                    meid = (String) (get.invoke(c, "ril.cdma.meid", ""));
                    Log.d("getMeid", "getMeid reflect meid="+meid);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
                //其次,通过getDeviceId获取
                meid = getDeviceId();
                Log.d("getMeid", "getMeid meid="+meid);
            }
        }
        if (meid!=null && meid.equals("")){
            meid = getDeviceId();
        }
        return meid;
    }

    /**
     * Reads the OAID only on API 29 and later; below that it returns "" without consulting the MSA
     * JSON. A JSON failure, a false "support" or a missing OAID also gives "".
     */
    public String getOaid(){
        String msa_json = "";
        String oaid_str = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            msa_json = Constants.getDeviceMsa();
            Log.i("getOaid ","json串"+msa_json);
            if (msa_json ==""){
                Log.i("getOaid ","获取设备码为空,请检查Msa接入");
            }else{
               try {
                   JSONObject jo = new JSONObject(msa_json);
                   if(jo.getBoolean("support") && jo.has("OAID")){
                       oaid_str = jo.getString("OAID");
                       Log.i("getOaid ","DeviceID来源MSA"+oaid_str+" ");
                   }else{
                       Log.i("getOaid ","设备码中无OAID或者不支持");
                   }
               } catch (JSONException e) {
                   e.printStackTrace();
               }
            }
        }
        return oaid_str;
    }
}
