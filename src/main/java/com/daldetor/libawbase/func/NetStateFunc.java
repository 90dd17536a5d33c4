/*
 * Reports signal strength to a Lua callback as JSON text {"type":"WIFI" or "SIGNAL","level":0 to
 * 4}, delivered on the GL thread. startGetNetState keeps one Lua function id and releases the one
 * it replaces, then checks the current connection. On Wi-Fi it starts a Timer that samples RSSI
 * every timeInterval seconds, on mobile data it registers a PhoneStateListener on the UI thread,
 * and offline it starts nothing. All state is static and shared by every caller. Each sample
 * checks the connection type again and stops its own source once the type no longer matches, while
 * closeGetNetState stops the source that matches the type at the time of the call.
 */
package com.daldetor.libawbase.func;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.daldetor.libawbase.Cocos2dxActivityUtil;
import com.daldetor.libawbase.Cocos2dxActivityWrapper;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * 网络状态获取类
 */
public class NetStateFunc {
    private static final String TAG = "NetStateFunc";
    /**
     * Lua function handle from the bridge; -1 means none is held. A held handle is released only
     * when a later start replaces it, and closeGetNetState keeps it.
     */
    private static int callbackMethodId = -1;
    //WIFI设置属性
    private static WifiManager wifiManager;
    private static WifiInfo wifiInfo;
    private static Timer timer;
    private static TimerTask task;
    /**
     * Level that is reported until the first sample updates it.
     */
    private static int wifiLevel = 4; //默认4格信号
    /**
     * Guards the schedule call, because Timer.schedule throws IllegalStateException for a task
     * that is already scheduled. Only closeGetWiFiState clears it.
     */
    private static boolean isTimerStarted;
    //信号设置属性
    private static TelephonyManager tm; //信号强度
    private static PhoneStateListener mylistener;
    private static int signalLevel; //信号强度等级0-4
    /**
     * Connection type read by the last start or close call, in GetNetworkType's values.
     */
    private static String netType;

    public static void startGetNetState(int funcId, int timeInterval){

        if (-1 != callbackMethodId) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
            callbackMethodId = -1;
        }
        callbackMethodId = funcId;

        netType = GetNetworkType();
        if (netType == "WIFI"){
            startGetWifiState(timeInterval);
        }else if(netType != ""){
            // PhoneStateListener's no-argument constructor binds its callbacks to the calling
            // thread's Looper. getCurrentNetDBM creates the listener, so the call is posted to the
            // UI thread, whose Looper delivers them.
            Cocos2dxActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    getCurrentNetDBM(Cocos2dxActivityWrapper.getContext());
                }
            });

        }
    }

    public static void closeGetNetState(){

        // The type is read again here. If the connection changed since start, the other source
        // keeps running until its own next sample stops it.
        netType = GetNetworkType();
        if (netType == "WIFI"){
            closeGetWiFiState();
        }else if(netType != ""){
            closeNetStateListener();
        }
    }

    /** WIFI状态 **/
    public static void startGetWifiState(int timeInterval){
        if (wifiManager == null){
            wifiManager = (WifiManager) Cocos2dxActivityWrapper.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        if (timer == null){
            // closeGetWiFiState nulls the timer and task, and a cancelled Timer cannot schedule
            // again, so each restart builds new ones here.
            timer = new Timer();
        }
        if (task == null){
            task = new TimerTask() {
                @Override
                public void run() {
                    if (wifiManager != null){
                        wifiInfo = wifiManager.getConnectionInfo();
                        int level = wifiInfo.getRssi();
                        Log.e("sdk", "LEVEL: " + level);
                        // RSSI in dBm maps to levels. Values from -70 to 0 give 4; for example,
                        // -75 gives 3, -85 gives 2 and -95 gives 1. Anything below -100 or above 0
                        // gives 0.
                        if (level <= 0 && level >= -70) {
                            wifiLevel = 4;
                        } else if (level < -70 && level >= -80) {
                            wifiLevel = 3;
                        } else if (level < -80 && level >= -90) {
                            wifiLevel = 2;
                        } else if (level < -90 && level >= -100) {
                            wifiLevel = 1;
                        } else {
                            wifiLevel = 0;
                        }

                        // Runs on the Timer's thread. When Wi-Fi is gone, the task cancels its own
                        // timer, which ends the schedule, and this sample is not reported.
                        if (GetNetworkType() != "WIFI"){
                            closeGetWiFiState();
                        }else{
                            Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    String level =  "{\"type\":\"WIFI\",\"level\":" + wifiLevel + "}";
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackMethodId, level);
                                }
                            });
                        }
                    }
                }
            };
        }
        if (!isTimerStarted){
            if (timer != null && task != null && timeInterval != 0){
                // timeInterval is in seconds and the first sample runs at once; for example, 5
                // gives a run every 5000 ms.
                timer.schedule(task, 0, timeInterval * 1000);
            }
            isTimerStarted = true;
        }
    }

    public static void closeGetWiFiState(){
        // Does nothing unless a start has set isTimerStarted.
        if (isTimerStarted){
            if (timer != null){
                timer.cancel();
                timer = null;
            }
            if (task != null){
                task.cancel();
                task = null;
            }
            isTimerStarted = false;
        }
    }

    /** 信号状态 **/
/** ====================== 获取信号强度变化通知 Start ====================== **/
    public static void getCurrentNetDBM(Context context){
        // tm and the listener are created once and reused across starts; a stop only unregisters
        // the listener.
        if (tm == null) {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (mylistener == null) {
            mylistener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    super.onSignalStrengthsChanged(signalStrength);
                    // The network type is read again on each callback. For LTE, getDbm is looked
                    // up by reflection, and any failure sets 0, which the mapping below replaces
                    // with getLevel.
                    if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {//4g
                        try {
                            Method method = signalStrength.getClass().getMethod("getDbm");
                            signalLevel = (Integer) method.invoke(signalStrength);
                        } catch (Exception e) {
                            signalLevel = 0;
                        }
                    } else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA
                            || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
                            || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA
                            || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS
                            || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_B
                            || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP
                            || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0
                            || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A
                            || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EHRPD) {//3g
                        // For 3G the dBm source depends on the SIM operator code, and the first
                        // group sets 0. An unmatched code leaves the previous value, which at that
                        // point is a level 0–4; neither is a dBm reading.
                        String simOperator = tm.getSimOperator();
                        if (simOperator != null) {
                            if (simOperator.equals("46000")
                                    || simOperator.equals("46002")) {
                                signalLevel = 0; // 中国移动
                            } else if (simOperator.equals("46001")
                                    || simOperator.equals("46006")
                                    || simOperator.equals("46009")) {
                                try {
                                    signalLevel = signalStrength.getCdmaDbm(); // 中国联通
                                } catch (Exception e) {
                                }
                            } else if (simOperator.equals("46003")
                                    || simOperator.equals("46005")
                                    || simOperator.equals("46011")) {
                                signalLevel = signalStrength.getEvdoDbm(); // 中国电信
                            }
                        }
                    } else {//2g
                        // For 2G the GSM value in ASU becomes dBm as 2 * ASU - 113. For example,
                        // 20 gives -73 dBm and level 4, while 99, which means unknown, gives 85
                        // and so falls to getLevel.
                        signalLevel = signalStrength.getGsmSignalStrength() * 2 - 113;
                    }

                    // 根据当前信号转换成等级
                    if (signalLevel >= 0) {
                        // No dBm reading (a raw 0, a leftover level 0–4 or an unknown value), so
                        // the platform's own level 0–4 is taken.
                        signalLevel = signalStrength.getLevel();
                    }
                    else if (signalLevel >= -97) {
                        // −97 to −1 becomes 4. For example, −100 gives 3, −108 gives 2 and −115
                        // gives 1; below −120 gives 0.
                        signalLevel = 4;
                    }
                    else if (signalLevel < -97 && signalLevel >= -105) {
                        signalLevel = 3;
                    }
                    else if (signalLevel < -105 && signalLevel >= -110) {
                        signalLevel = 2;
                    }
                    else if (signalLevel < -110 && signalLevel >= -120) {
                        signalLevel = 1;
                    } else {
                        signalLevel = 0;
                    }

                    // Checks the connection on each change; on Wi-Fi or offline the listener is
                    // removed and this change is not reported.
                    if (GetNetworkType() == "WIFI" || GetNetworkType() == ""){
                        closeNetStateListener();
                    }else{
                        Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                String level =  "{\"type\":\"SIGNAL\",\"level\":" + signalLevel + "}";
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackMethodId, level);
                            }
                        });
                    }
                }
                @Override
                public void onServiceStateChanged(ServiceState serviceState) {
                    super.onServiceStateChanged(serviceState);
                    switch (serviceState.getState()) {
                        // 服务状态
                        case ServiceState.STATE_EMERGENCY_ONLY: //"STATE_EMERGENCY_ONLY";
                            break;
                        case ServiceState.STATE_IN_SERVICE: // "STATE_IN_SERVICE";
                            break;
                        case ServiceState.STATE_OUT_OF_SERVICE: // "STATE_OUT_OF_SERVICE";
                            break;
                        case ServiceState.STATE_POWER_OFF: // "STATE_POWER_OFF";
                            break;
                    }

                }
            };
        }
        if (tm != null && mylistener != null) {
            // Starts delivery of signal strength changes to the listener.
            tm.listen(mylistener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);  // 开始监听
        }
    }
    public static void closeNetStateListener() {
        // Posted to the UI thread, the thread that getCurrentNetDBM runs on when startGetNetState
        // starts it. tm and the listener are kept for the next start.
        Cocos2dxActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mylistener != null && tm != null) {
                    tm.listen(mylistener, PhoneStateListener.LISTEN_NONE);
                }
            }
        });
    }
    /** ====================== 获取信号强度变化通知 End ====================== **/


    /**
     * 判断当前网络是什么类型
     */
    public static String GetNetworkType() {
        // Returns "WIFI", "2G", "3G" or "4G", the platform's subtype name for other mobile
        // subtypes, or "" when nothing is connected or the active network is neither Wi-Fi nor
        // mobile.
        ConnectivityManager connectivityManager = (ConnectivityManager) Cocos2dxActivityWrapper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        String strNetworkType = "";
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {//wifi
                strNetworkType = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {//mobile network
                String strSubTypeName = networkInfo.getSubtypeName();
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        strNetworkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        strNetworkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        strNetworkType = "4G";
                        break;
                    default:
                        // Subtypes not listed above whose name is TD-SCDMA, WCDMA or CDMA2000, in
                        // any letter case, still count as 3G.
                        if (strSubTypeName.equalsIgnoreCase("TD-SCDMA") || strSubTypeName.equalsIgnoreCase("WCDMA") || strSubTypeName.equalsIgnoreCase("CDMA2000") ) {
                            strNetworkType = "3G";
                        } else {
                            strNetworkType = strSubTypeName;
                        }
                        break;
                }
            }
        }
        return strNetworkType;
    }
}
