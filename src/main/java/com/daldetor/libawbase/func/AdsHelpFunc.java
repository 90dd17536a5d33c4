/*
 * Static helpers that a Lua game layer calls through the Cocos2dx Lua-Java bridge to read app
 * metadata, device properties, battery and network state, and to show toasts, vibrate, change
 * orientation or restart the app. Methods that answer asynchronously take an integer Lua function
 * handle and pass a string to it with Cocos2dxLuaJavaBridge. getInstall and monitorNetworkType
 * release that handle after one answer, while monitorBattery keeps it. UI work is posted to the UI
 * thread through Cocos2dxActivityUtil. Most methods reach the app through the static activity from
 * Cocos2dxActivityWrapper.getContext(), so that activity has to be set before they are called.
 */
package com.daldetor.libawbase.func;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.daldetor.libawbase.Cocos2dxActivityUtil;
import com.daldetor.libawbase.Cocos2dxActivityWrapper;
import com.daldetor.libawbase.Constants;

import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsHelpFunc {
    /**
     * Selector values for GetSysInfo: the Lua side passes one of these ids and gets back the
     * matching DeviceInfo string. Ids 2 and 5 both map to getMobileModel.
     */
    private static final int SYSSTATE_MACADDRESS = 0;
    private static final int SYSSTATE_BIOSID = 1;
    private static final int SYSSTATE_CUPID = 2;
    private static final int SYSSTATE_HDID = 3;
    private static final int SYSSTATE_VERSION = 4;
    private static final int SYSSTATE_MODEL = 5;
    private static final int SYSSTATE_UUID = 6;
    private static final int SYSSTATE_IMEI = 7;
    private static final int SYSSTATE_IMEIONE = 8;
    private static final int SYSSTATE_IMEITWO = 9;
    private static final int SYSSTATE_MEID = 10;
    private static final int SYSSTATE_OAID = 11;
    /**
     * Shared instance that GetSysInfo reads every property from.
     */
    public static DeviceInfo deviceInfo=new DeviceInfo();
    /**
     * Last percentage computed by monitorBattery; it stays 0 until that method first runs, and the
     * GL-thread callback reads this field rather than a captured local.
     */
    public static int batteryLevel = 0;
    /**
     * Toast has to be created on the UI thread, so the call is posted there. lengthTime goes
     * straight to Toast.makeText, so callers pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void ToShowToast(final String msg, final int lengthTime) {
        Cocos2dxActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Cocos2dxActivityWrapper.getContext(), msg, lengthTime).show();
            }
        });
    }

    /**
     * Hands the install data string to the Lua callback on the GL thread and then releases the
     * function, so each luaFunc handle serves one call only. The id argument is not used.
     */
    public static void getInstall(final int id,final int luaFunc) {
        Cocos2dxActivityUtil.runOnGLThread (new Runnable(){

            @Override
            public void run() {
                String installData=Constants.getInstallData();
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, installData);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
            }
        });
    }

    /**
     * Reads the OPERATORSID meta-data entry of the application as an int. Bundle.getInt gives 0
     * when the key is absent or holds another type, and a NameNotFoundException also ends in 0.
     */
    public static int getSDKType() {
        Application context = Cocos2dxActivityWrapper.getContext().getApplication();
        try {
            //查询manifest.xml的<application>节点数据,其中Operatorsid在元数据meta-data节点中
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA)
                    //获取所有meta-data标签数据
                    .metaData
                    //因为厂商的operatorsid是int型,所以使用的getInt,默认返回0
                    .getInt("OPERATORSID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String GetAppVersion(){

        return getVersionName(Cocos2dxActivityWrapper.getContext());
    }

    public static String getVersionName(Context ctx) {
        return getPackageInfo(ctx).versionName;
    }

    public static int getVersionCode(Context ctx) {
        return getPackageInfo(ctx).versionCode;
    }

    /**
     * Asks the PackageManager for this app's own package; any exception is printed and the method
     * then returns null.
     */
    private static PackageInfo getPackageInfo(Context ctx) {
        PackageInfo pi = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            pi = pm.getPackageInfo(ctx.getPackageName(),PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public static String getPakName(){
        return getAppPkgName(Cocos2dxActivityWrapper.getContext());
    }



    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }


    /**
     * Unlike getSDKType, reads OPERATORSID with Bundle.get and casts to Integer. A missing key
     * (unboxing null) or a value of another type throws, is caught, and gives 0.
     */
    public static int GetOperatorsID(){

        try {
            return (Integer) Cocos2dxActivityWrapper.getContext().getPackageManager().getApplicationInfo(Cocos2dxActivityWrapper.getContext().getPackageName(),
                    PackageManager.GET_META_DATA)
                    .metaData.
                            get("OPERATORSID")
            ;
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the UMENG_CHANNEL meta-data as text, so numeric values are accepted through
     * toString. When the key is absent, the resulting exception is caught and the empty string is
     * returned.
     */
    public static String GetChannel(){

        String channelID = new String();
        try {
            channelID = Cocos2dxActivityWrapper.getContext().getPackageManager().getApplicationInfo(Cocos2dxActivityWrapper.getContext().getPackageName(),
                    PackageManager.GET_META_DATA)
                    .metaData.
                            get("UMENG_CHANNEL").toString()
            ;
        }catch (Exception e){
            e.printStackTrace();
        }
        return channelID;
    }

    /**
     * Opens the system Wi-Fi settings screen from the current activity.
     */
    public static void openSystemSettings(){
        Intent intent =new  Intent("android.settings.WIFI_SETTINGS");
        Cocos2dxActivityWrapper.getContext().startActivity(intent);
    }


    /**
     * Schedules the app's own launch intent with AlarmManager about 200 ms ahead, then finishes
     * the activity and exits the process, so the alarm starts a fresh process. The alarm has to be
     * set before System.exit, because nothing after the exit call runs. FLAG_ONE_SHOT lets the
     * pending intent fire once.
     */
    public static void restartApp(){
        Intent intent = Cocos2dxActivityWrapper.getContext().getPackageManager().getLaunchIntentForPackage(Cocos2dxActivityWrapper.getContext().getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(
                Cocos2dxActivityWrapper.getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) Cocos2dxActivityWrapper.getContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, restartIntent); // 200毫秒后重启应用
        Cocos2dxActivityWrapper.getContext().finish();
        System.exit(0);
        android.os.Process.killProcess(0);
    }

    /**
     * Returns one device property chosen by id (see the SYSSTATE_ constants). When
     * READ_PHONE_STATE is missing, it only starts a permission request and then reads the value
     * right away, without waiting for the user's answer.
     */
    public static String GetSysInfo(int id){
        // 请求权限

        if (ContextCompat.checkSelfPermission(Cocos2dxActivityWrapper.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ((Activity) Cocos2dxActivity.getContext()).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }

        // Stays empty for any id outside 0 to 11, since the default case sets nothing.
        String value="";
        switch (id){
            case SYSSTATE_MACADDRESS:
                value=  deviceInfo.getLocalMacAddress();
                break;
            case SYSSTATE_BIOSID:
                value=  deviceInfo.getAndroidId();
                break;
            case SYSSTATE_CUPID:
                value=  deviceInfo.getMobileModel();
                break;
            case SYSSTATE_HDID:
                value=  deviceInfo.getDeviceId();
                break;
            case SYSSTATE_VERSION:
                value=  deviceInfo.getSysVersion();
                break;
            case SYSSTATE_MODEL:
                value=  deviceInfo.getMobileModel();
                break;
            case SYSSTATE_UUID:
                value=  deviceInfo.getUUID();
                break;
            case SYSSTATE_IMEI:
                value=  deviceInfo.getImei();
                break;
            case SYSSTATE_IMEIONE:
                value=  deviceInfo.getImei1();
                break;
            case SYSSTATE_IMEITWO:
                value=  deviceInfo.getImei2();
                break;
            case SYSSTATE_MEID:
                value=  deviceInfo.getMeid();
                break;
            case SYSSTATE_OAID:
                value=  deviceInfo.getOaid();
                break;
            default:
                break;
        }
        return value;
    }


    /**
     * 手机震动
     * */
    public static void shakePhone(){
        // The pattern {300,500} waits 300 ms and then vibrates for 500 ms. Repeat index -1 plays
        // it once.
        Vibrator vibrator = (Vibrator)Cocos2dxActivityWrapper.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        long [] pattern = {300,500}; // 停止 开启
        vibrator.vibrate(pattern, -1); //不重复
    }





    //屏幕方向
    public static void setRequestedOrientation(final int screen_orientation) {
        // Calls made before the wrapper activity is set are logged and dropped instead of
        // throwing.
        if (Cocos2dxActivityWrapper.getContext() == null) {
            Log.e("setRequestedOrientation", "please setMainActivity before");
            return;
        }
        // Activity.setRequestedOrientation is called on the UI thread. screen_orientation is an
        // ActivityInfo.SCREEN_ORIENTATION_* value.
        Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable() {
            public void run() {
                Cocos2dxActivityWrapper.getContext().setRequestedOrientation(screen_orientation);
            }
        });
    }


    /**
     * Computes the battery percentage, stores it in batteryLevel and returns it synchronously. It
     * also sends the same value as a string to the Lua handler on the GL thread. The handler is
     * not released, so the Lua side can call again with the same handle.
     */
    public static int monitorBattery(final int  handleID){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//如果是5.0以上系统,获取BatteryManager对象就方便多了.如下代码即可实现:
            BatteryManager manager = (BatteryManager) Cocos2dxActivityWrapper.getContext().getSystemService(Context.BATTERY_SERVICE);
            batteryLevel = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            //如果是5.0以下的系统,就只能发送一个ACTION_BATTERY_CHANGED的广播,然后在广播处理中才能获取BatteryManager对象.
            Intent batteryManager = new ContextWrapper(Cocos2dxActivityWrapper.getContext().getApplicationContext()).registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // A null receiver makes registerReceiver return the sticky ACTION_BATTERY_CHANGED
            // intent without registering anything. Level and scale are read from its extras.
            int level = batteryManager.getIntExtra("level", -1);
            int scale = batteryManager.getIntExtra("scale", -1);
            // Integer arithmetic: level 45 with scale 100 gives 45 * 100 / 100 = 45, and level 1
            // with scale 3 truncates to 33.
            batteryLevel = level * 100 / scale;
        }
        Cocos2dxActivityUtil.runOnGLThread(new Runnable(){
            @Override
            public void run(){
                // batteryLevel is read when the runnable runs, so it sends whatever value the
                // field holds at that moment.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handleID,""+batteryLevel);
            }
        });


        return batteryLevel;
    }

    /**
     * Sends Lua a JSON string such as {"type":"WIFI","value":3} and releases the handler, on the
     * calling thread rather than the GL thread. With no connected network it returns without
     * calling Lua, and the handler is kept. For Wi-Fi the value is a 0 to 4 signal level. For
     * cellular it is a random number in a band per generation: 2G gives 0 or 1, 3G gives 2 or 3,
     * LTE gives 4 or 5. Any other connection type sends an empty type with value -1.
     */
    public static void monitorNetworkType(final int  handleID){
        String netType = "";
        int netValue = -1;
        ConnectivityManager cm =
                (ConnectivityManager) Cocos2dxActivityWrapper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
            netValue = getWifiRSSI();
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE ) {
            netType = "Cellular";
            int currenttype= info.getSubtype();
            String currentSubtypeName= info.getSubtypeName();
            Log.e("cocos-Lua","Network getSubtypeName : " +  currentSubtypeName);
            switch (currenttype) {
                // 2G network
                case TelephonyManager.NETWORK_TYPE_1xRTT:// ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_CDMA:// ~ 14-64 kbps
                case TelephonyManager.NETWORK_TYPE_EDGE:// ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_GPRS:// ~ 100 kbps
                case TelephonyManager.NETWORK_TYPE_IDEN:// ~25 kbps
                    netValue = getRandomNum(0,1);
                    break;
                // 3G network
                case TelephonyManager.NETWORK_TYPE_EHRPD:// ~ 1-2 Mbps
                case TelephonyManager.NETWORK_TYPE_EVDO_0:// ~ 400-1000 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_A:// ~ 600-1400 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_B:// ~ 2 Mbps
                case TelephonyManager.NETWORK_TYPE_HSDPA:// ~ 2-14 Mbps
                case TelephonyManager.NETWORK_TYPE_HSPA:// ~ 700-1700 kbps
                case TelephonyManager.NETWORK_TYPE_HSUPA:// ~ 1-23 Mbps
                case TelephonyManager.NETWORK_TYPE_UMTS:// ~ 400-7000 kbps
                case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
                    netValue = getRandomNum(2,3);
                    break;
                // 4G network
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netValue = getRandomNum(4,5);
                    break;
                // Subtypes not listed fall back to the subtype name: the three named 3G standards
                // get the 3G band, and any other name gets the 2G band.
                default:
                    // 中国移动 联通 电信 三种3G制式
                    if ( currentSubtypeName.equalsIgnoreCase("TD-SCDMA")||currentSubtypeName.equalsIgnoreCase("WCDMA")||currentSubtypeName.equalsIgnoreCase("CDMA2000")) {
                        netValue = getRandomNum(2,3);
                    } else {
                        netValue = getRandomNum(0,1);
                    }
                    break;
            }
        }
        // A JSONException from put is only printed, and Lua still receives whatever fields were
        // added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", netType);
            jsonObject.put("value", netValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handleID,jsonObject.toString());
        Cocos2dxLuaJavaBridge.releaseLuaFunction(handleID);

    }


    /**
     * Maps the current Wi-Fi RSSI onto 5 levels, 0 to 4. It returns 0 when there is no connection
     * info.
     */
    public static int getWifiRSSI() {
        WifiManager wm = (WifiManager) Cocos2dxActivityWrapper.getContext()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        if (wifiInfo != null) {
            return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        } else {
            return 0;
        }
    }


    /**
     * Returns a uniformly chosen int in the inclusive range sta to end. end must be at least sta,
     * or nextInt gets a non-positive bound and throws.
     */
    public static int getRandomNum(int sta,int end) {
        Random rd = new Random();
        // For example, with (4,5), nextInt(2) gives 0..1, and adding 4 gives 4 or 5.
        return rd.nextInt(end - sta + 1) + sta;
    }

    /**
     * Always returns an empty string.
     */
    public static String GetSDKChannel(){
        return "";
    }
}
