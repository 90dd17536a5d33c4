package com.daldetor.libawbase;

/**
 * Values that the start-up code hands on to the helpers Lua calls.
 */
public class Constants {
    /** JSON of the device ids from the identifier SDK; "" until MsaHelper stores it. */
    private static volatile String deviceMsa = "";
    /** Install data from the install-attribution service; "" until it hands it in. */
    private static volatile String installData = "";

    public static void setDeviceMsa(String value) {
        deviceMsa = value;
    }

    public static String getDeviceMsa() {
        return deviceMsa;
    }

    public static void setInstallData(String value) {
        installData = value;
    }

    public static String getInstallData() {
        return installData;
    }
}
