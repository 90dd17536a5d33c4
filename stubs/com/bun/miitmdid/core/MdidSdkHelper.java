/*
 * Stand-in for the device-identifier SDK, which no registry serves: the helper the app calls.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return new MdidSdk().InitSdk(context, listener);
    }
}
