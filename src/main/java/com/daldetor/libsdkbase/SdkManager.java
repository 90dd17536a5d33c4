/*
 * Lazily created singleton that routes requests from SdkBridge to the single registered
 * SdkInterface channel and sends channel results back to Lua through SdkBridge. Payment fields
 * parsed by rechargeSDK are kept in public static fields and copied into a new SdkPayData by
 * sdkPay. Login, logout, exit and pay only log an error until setSdkChannel has been called.
 */
package com.daldetor.libsdkbase;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.daldetor.libawbase.Cocos2dxActivityWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {
    private  static  SdkManager mInstance = null;
    public static Context context = null;
    private SdkInterface sdkChannel = null;
    public static String TAG = "SdkManager";
    /**
     * While false, showToast only writes to the log.
     */
    private boolean bShowToast = false;
    public static String callbackUrl;
    public static String RId;

    public static String goodsName;
    public static String price;
    public static int payType;
    public static String orderNumber;
    public static String customID;

    private SdkManager() {
        // Captures the wrapper's context at the first getInstance; showToast and the recharge
        // toast use it.
        SdkManager.context = Cocos2dxActivityWrapper.getContext();
    }
    /**
     * Not synchronised: it is reached only from runnables posted to the UI thread.
     */
    public static SdkManager getInstance() {
        if(mInstance == null) {
            mInstance = new SdkManager();
        }

        return mInstance;
    }

    public void showToast(String text) {
        Log.d(TAG, text);

        if (bShowToast) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A second call still replaces the channel; the error log is its only other effect.
     */
    public void setSdkChannel(SdkInterface channel) {
        if(sdkChannel != null) {
            Log.e(TAG, "SdkChannel already set,please check the code");
        }
        sdkChannel = channel;
    }

    private boolean checkChannel() {
        if(sdkChannel == null) {
            Log.e(TAG, "SdkChannel is null,please register it first");
            return false;
        }

        return true;
    }

    public void sdkLogin(String typeStr) {
        if(null == typeStr || "".equals(typeStr)) {
            typeStr = "1";
        }
        if(checkChannel()) {
            sdkChannel.SDKChannelLogin(typeStr);
        }
    }

    public void sdkLogout() {
        if(checkChannel()) {
            sdkChannel.SDKChannelLogout();
        }
    }

    public void sdkExit() {
        if(checkChannel()) {
            sdkChannel.SDKChannelExit();
        }
    }
    /**
     * Returns without paying if the JSON does not parse or lacks goodsName or payType, while a
     * missing orderNumber throws to the caller. Absent optional keys keep their previous static
     * values, except callbackUrl, which resets to "". For example,
     * {"goodsName":"gem","payType":2,"orderNumber":"A1"} pays with the earlier price, RId and
     * customID.
     */
    public void rechargeSDK(String paramJson) throws JSONException {
        JSONObject params = null;
        try {
            params = new JSONObject(paramJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("GameSDK", "解析paramjson recharge : " + paramJson);
        if(params == null) {
            return;
        }
        if(!params.has("goodsName") || !params.has("payType")) {
            Toast.makeText(context, "no find key, goodsname or paytype!", Toast.LENGTH_SHORT).show();
            return;
        }
        orderNumber = params.getString("orderNumber");
        if(params.has("goodsName")) {
            goodsName = params.getString("goodsName");
        }
        if(params.has("price")) {
            price = params.getString("price");
        }
        if(params.has("RId")) {
            RId = params.getString("RId");
        }
        if(params.has("customID")) {
            customID = params.getString("customID");
        }
        if(params.has("callbackUrl")) {
            callbackUrl = params.getString("callbackUrl");
        }else {
            callbackUrl = "";
        }
        payType = params.getInt("payType");
        Log.d("GameSDK", "payType: " + payType);
        sdkPay();
    }
    public  void  recharge(String paramJson){

    }
    /**
     * Static fields that were never assigned are null and override SdkPayData's defaults with
     * null.
     */
    public void sdkPay() {
        SdkPayData data = new SdkPayData();
        data.callbackUrl = callbackUrl;
        data.RId =  RId;
        data.price = price;
        data.goodsName = goodsName;
        data.payType = payType;
        data.orderNumber = orderNumber;
        data.customID = customID;
        if(checkChannel()) {
            sdkChannel.SDKChannelPay(data);
        }
    }
    public void SDKAutoLogin(int bSuccess){
        SdkBridge.callAutoLoginCallback(String.valueOf(bSuccess));
    }
    public void SDKLoginSuccess(String token, String userId, String sign, String timestamp, String data) {
        // Lua gets the five parts joined by "#@@#": "t", "u", "s", "1", "d" give
        // "t#@@#u#@@#s#@@#1#@@#d". A null token throws in the StringBuilder constructor, and any
        // other null is appended as "null".
        SdkBridge.callSdkLoginSuccessCallback(new StringBuilder(token).append("#@@#").append(userId).append("#@@#").append(sign).append("#@@#").append(timestamp).append("#@@#").append(data).toString());
    }
    public void SDKLogoutSuccess() {
        SdkBridge.callSdkLogoutSuccessCallback("");
    }

}
