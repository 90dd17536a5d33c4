/*
 * Stand-in for the device-identifier SDK, which no registry serves. It makes this device's ids
 * once, keeps them on the device and answers the listener with them at once.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdk {
    /** Answered when ids are asked for before JLibrary.InitEntry. */
    public static final int ERROR_NOT_INITED = 1008615;
    public static final int OK = 0;

    public int InitSdk(Context context, IIdentifierListener listener) {
        if (!JLibrary.inited) {
            return ERROR_NOT_INITED;
        }
        SharedPreferences ids = context.getSharedPreferences("miitmdid", Context.MODE_PRIVATE);
        final String oaid = id(ids, "OAID");
        final String vaid = id(ids, "VAID");
        final String aaid = id(ids, "AAID");
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return vaid;
            }

            @Override
            public String getAAID() {
                return aaid;
            }

            @Override
            public void shutDown() {
            }
        });
        return OK;
    }

    private static synchronized String id(SharedPreferences ids, String name) {
        String value = ids.getString(name, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            ids.edit().putString(name, value).commit();
        }
        return value;
    }
}
