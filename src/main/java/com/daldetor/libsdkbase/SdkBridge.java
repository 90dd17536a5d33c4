/*
 * Bridges the Lua side of a Cocos2d-x game and the SDK layer in both directions. Lua registers
 * three function handles through regSdkCallbacks, and the call*Callback methods later pass a
 * result string to the matching handle through runOnResumed and then runOnGLThread. The other
 * static entry points go the other way: each posts a login, logout, exit or payment request
 * through runOnUIThreadDelay with a delay argument of 50 and forwards it to the SdkManager
 * singleton.
 */
package com.daldetor.libsdkbase;

import android.util.Log;

import com.daldetor.libawbase.Cocos2dxActivityUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;

public class SdkBridge {
    private static String TAG = "SdkBridge";

    /**
     * Lua function handles; -1 means none is registered, and the matching call method then drops
     * the result after a debug log.
     */
    private static int sdkLoginSuccessCallback = -1;
    private static int sdkAutoLoginCallback = -1;
    private static int sdkLogoutSuccessCallback = -1;

    public static void callSdkLoginSuccessCallback(final String result) {
        Log.d(TAG, "callAuthCallback " + Thread.currentThread().getId());

        // Checked on the calling thread, but the handle is read again inside the inner runnable,
        // so a regSdkCallbacks call in between changes which function receives the result.
        if(sdkLoginSuccessCallback == -1) {
            Log.d(TAG, "sdkLoginSuccessCallback not initialized;");
            return;
        }

        Cocos2dxActivityUtil.runOnResumed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "call lua function loginResultCallback " + sdkLoginSuccessCallback + " " + result);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sdkLoginSuccessCallback, result);
                    }
                });
            }
        });

    }
    /**
     * Same flow for the auto-login handle; SdkManager.SDKAutoLogin passes its flag as a decimal
     * string.
     */
    public static void callAutoLoginCallback(final String result) {
        Log.d(TAG, "callAuthCallback " + Thread.currentThread().getId());

        if(sdkAutoLoginCallback == -1) {
            Log.d(TAG, "sdkAutoLoginCallback not initialized;");
            return;
        }

        Cocos2dxActivityUtil.runOnResumed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "call lua function loginResultCallback " + sdkAutoLoginCallback + " " + result);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sdkAutoLoginCallback, result);
                    }
                });
            }
        });

    }
    public static void callSdkLogoutSuccessCallback(final String result) {
        Log.d(TAG, "callAuthCallback " + Thread.currentThread().getId());

        if(sdkLogoutSuccessCallback == -1) {
            Log.d(TAG, "sdkLoginSuccessCallback not initialized;");
            return;
        }

        Cocos2dxActivityUtil.runOnResumed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "call lua function loginResultCallback " + sdkLogoutSuccessCallback + " " + result);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sdkLogoutSuccessCallback, result);
                    }
                });
            }
        });

    }




    /**
     * Replaces all three handles in one call; any old handle other than -1 is released through the
     * Lua bridge before being overwritten, and passing -1 leaves that slot empty.
     */
    public static void regSdkCallbacks(int sdkLogin, int autoLogin, int logout) {
        if(sdkLoginSuccessCallback != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(sdkLoginSuccessCallback);
            sdkLoginSuccessCallback = -1;
        }
        sdkLoginSuccessCallback = sdkLogin;

        if(sdkAutoLoginCallback != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(sdkAutoLoginCallback);
            sdkAutoLoginCallback = -1;
        }
        sdkAutoLoginCallback = autoLogin;

        if(sdkLogoutSuccessCallback != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(sdkLogoutSuccessCallback);
            sdkLogoutSuccessCallback = -1;
        }
        sdkLogoutSuccessCallback = logout;
    }

    public  static  void  recharge(final String paramJson){
        Log.d(TAG, "recharge");
        rechargeSDK(paramJson);
    }

    /**
     * SdkManager.sdkLogin turns a null or empty typeStr into "1".
     */
    public  static  void SDKLogin(final String typeStr){
        Cocos2dxActivityUtil.runOnUIThreadDelay(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "SDKLogin");
                SdkManager.getInstance().sdkLogin(typeStr);
            }
        }, 50);
    }
    public  static  void SDKLogout (){
        Cocos2dxActivityUtil.runOnUIThreadDelay(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "SDKLogin");
                SdkManager.getInstance().sdkLogout();
            }
        }, 50);
    }
    public  static  void SDKExit(){
        Cocos2dxActivityUtil.runOnUIThreadDelay(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "SDKExit");
                SdkManager.getInstance().sdkExit();
            }
        }, 50);
    }
    /**
     * The JSONException is caught here because it is thrown inside the deferred runnable; since
     * malformed JSON is caught inside rechargeSDK, this covers a missing orderNumber or a payType
     * that is not an integer.
     */
    public  static void rechargeSDK(final String paramJson){
        Cocos2dxActivityUtil.runOnUIThreadDelay(new Runnable()
        {
            @Override
            public void run() {
                Log.d(TAG, "rechargeSDK");
                try {
                    SdkManager.getInstance().rechargeSDK(paramJson);
                }
                catch (JSONException e)
                {
                    Log.d(TAG, e.getMessage());
                }

            }
        },50);
    }

}
