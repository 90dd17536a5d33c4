/*
 * Stand-in for the device-identifier SDK, which no registry serves: its entry point, which must
 * run before any id is asked for.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static volatile boolean inited;

    public static void InitEntry(Context context) {
        inited = true;
    }
}
