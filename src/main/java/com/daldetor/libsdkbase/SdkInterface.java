/*
 * Contract a platform channel implements; SdkManager calls only its SDKChannel methods, on the
 * instance given to setSdkChannel.
 */
package com.daldetor.libsdkbase;

public interface SdkInterface {
    boolean SDKLogin(String typeStr);

    boolean SDKLogout();

    boolean SDKPay(String paramJson, SdkPayData paramPaySDKData);

    void SDKChannelLogin(String typeStr);

    void SDKChannelLogout ();

    void SDKChannelExit ();

    void SDKChannelPay(SdkPayData paramPaySDKData);

}
