/*
 * Exercises the Java helpers that Lua scripts call, each against a Robolectric shadow of the
 * system service it uses: toast, install data, manifest values, the settings intent, device ids,
 * vibration, orientation, battery, network type and signal polling, clipboard, logging and APK
 * install. Values sent to Lua are read back from the Launch.Lua helper's queue, through next, poll
 * or its values field. A handle that is called with "released" must get nothing afterwards. Two
 * private helpers plant an active connection, and a connected Wi-Fi with a given RSSI and MAC,
 * before a helper reads them.
 */
package com.daldetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.daldetor.Launch.Lua;
import com.daldetor.libawbase.Constants;
import com.daldetor.libawbase.func.AdsHelpFunc;
import com.daldetor.libawbase.func.DeviceFunc;
import com.daldetor.libawbase.func.LogFunc;
import com.daldetor.libawbase.func.NetStateFunc;
import com.daldetor.libawbase.func.UpdateFunc;
import com.daldetor.libmsa.msa.AppActivityEx;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LuaHelpersTest {
    /**
     * The activity from the latest launch, used to reach the shadows of its services, the intents
     * it started and the permissions it requested.
     */
    private AppActivityEx activity;

    @Before
    public void launch() throws Exception {
        // Runs before each test, so every test starts from a freshly launched activity.
        activity = Launch.app();
    }

    @Test
    public void toastShowsText() {
        AdsHelpFunc.ToShowToast("对局开始", Toast.LENGTH_SHORT);
        assertEquals("对局开始", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installDataReachesLuaOnGlThreadOnce() throws Exception {
        // The install data is set before the handle is given, so getInstall has a value to pass at
        // once; it must arrive unchanged on the thread named GLThread.
        Constants.setInstallData("{\"inviter\":\"42\"}");
        Lua lua = new Lua();
        AdsHelpFunc.getInstall(0, lua.handle);
        assertEquals("{\"inviter\":\"42\"}", lua.next());
        assertEquals("GLThread", lua.thread);
        // Waits for the GL thread so that any second delivery queued there would already sit in
        // values. Releasing the handle and then finding the queue empty shows the data was sent
        // only once.
        Launch.awaitGLThread();
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua.handle, "released");
        assertNull(lua.values.poll());
    }

    @Test
    public void operatorIdAndChannelFromManifest() {
        // The SDK type and the operator id are both expected to be 101, and the channel "uc", as
        // set for this app.
        assertEquals(101, AdsHelpFunc.getSDKType());
        assertEquals(101, AdsHelpFunc.GetOperatorsID());
        assertEquals("uc", AdsHelpFunc.GetChannel());
    }

    @Test
    public void versionAndPackageFromManifest() {
        assertEquals("1.0.0", AdsHelpFunc.GetAppVersion());
        // getVersionCode takes the context explicitly, while the other two calls reach the app on
        // their own.
        assertEquals(1, AdsHelpFunc.getVersionCode(activity));
        assertEquals("com.daldetor.ddz", AdsHelpFunc.getPakName());
    }

    @Test
    public void wifiSettingsOpen() {
        AdsHelpFunc.openSystemSettings();
        // The Wi-Fi settings screen must be the next intent the activity started.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void systemInfoAnswersEachId() {
        // With READ_PHONE_STATE granted, each id from 0 to 10 must return what the shadows below
        // hold: the Wi-Fi MAC, ANDROID_ID, model, device id, release plus display, model again, an
        // install UUID, the first IMEI for 7 and 8, the second IMEI for 9 and the MEID for 10.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("A1000049E5F6B7");
        shadowOf(tm).setImei(0, "861234567890123");
        shadowOf(tm).setImei(1, "861234567890131");
        shadowOf(tm).setMeid("A1000049E5F6B7");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        wifi(-60, "02:00:00:3c:4d:5e");

        assertEquals("02:00:00:3c:4d:5e", AdsHelpFunc.GetSysInfo(0));
        assertEquals("9774d56d682e549c", AdsHelpFunc.GetSysInfo(1));
        assertEquals(Build.MODEL, AdsHelpFunc.GetSysInfo(2));
        assertEquals("A1000049E5F6B7", AdsHelpFunc.GetSysInfo(3));
        assertEquals(Build.VERSION.RELEASE + " " + Build.DISPLAY, AdsHelpFunc.GetSysInfo(4));
        assertEquals(Build.MODEL, AdsHelpFunc.GetSysInfo(5));
        // Id 6 must parse as a UUID in canonical form and come back unchanged on a second call.
        String install = AdsHelpFunc.GetSysInfo(6);
        assertEquals(install, UUID.fromString(install).toString());
        assertEquals(install, AdsHelpFunc.GetSysInfo(6));
        assertEquals("861234567890123", AdsHelpFunc.GetSysInfo(7));
        assertEquals("861234567890123", AdsHelpFunc.GetSysInfo(8));
        assertEquals("861234567890131", AdsHelpFunc.GetSysInfo(9));
        assertEquals("A1000049E5F6B7", AdsHelpFunc.GetSysInfo(10));
    }

    @Test
    public void systemInfoWithoutPhonePermissionOrForUnknownId() throws Exception {
        // The OAID from the stored device-id JSON is the value expected wherever a phone id can't
        // be read.
        String oaid = new JSONObject(Constants.getDeviceMsa()).getString("OAID");
        // Without READ_PHONE_STATE, id 8 answers empty and requests exactly that permission, ids 3
        // and 7 fall back to the OAID, and id 12 answers empty.
        assertEquals("", AdsHelpFunc.GetSysInfo(8));
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(oaid, AdsHelpFunc.GetSysInfo(3));
        assertEquals(oaid, AdsHelpFunc.GetSysInfo(7));
        assertEquals("", AdsHelpFunc.GetSysInfo(12));

        // Android 10+: the permission is granted, but the phone's ids are refused all the same.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The shadow now refuses telephony reads while the permission stays granted. Ids 3, 7 and
        // 10 must fall back to the OAID, and id 9 must answer empty.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals(oaid, AdsHelpFunc.GetSysInfo(3));
        assertEquals(oaid, AdsHelpFunc.GetSysInfo(7));
        assertEquals("", AdsHelpFunc.GetSysInfo(9));
        assertEquals(oaid, AdsHelpFunc.GetSysInfo(10));
    }

    @Test
    public void shakePhoneVibratesOnce() {
        AdsHelpFunc.shakePhone();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // One vibration pattern of 300 then 500 ms is expected, and a repeat index of -1 means it
        // plays through once.
        assertArrayEquals(new long[] {300, 500}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void orientationIsSet() {
        AdsHelpFunc.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The orientation is read only after Launch.idle(10), so the helper may apply it through
        // posted work rather than within the call.
        Launch.idle(10);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void batteryLevelReturnedAndSentToLua() throws Exception {
        BatteryManager battery = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        // A capacity of 37 must come back both as the return value and, as the string "37",
        // through the Lua handle.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 37);
        Lua lua = new Lua();
        assertEquals(37, AdsHelpFunc.monitorBattery(lua.handle));
        assertEquals("37", lua.next());
    }

    @Test
    public void networkTypeSentToLuaThenReleased() throws Exception {
        wifi(-60, "02:00:00:3c:4d:5e");
        ShadowWifiManager.setSignalLevelInPercent(0.5f); // the shadow's level, whatever the RSSI
        Lua lua = new Lua();
        AdsHelpFunc.monitorNetworkType(lua.handle);
        // The value 2 follows the shadow's 50 percent level set above, not the RSSI of -60.
        assertEquals("{\"type\":\"WIFI\",\"value\":2}", lua.values.poll());
        assertEquals("WIFI", NetStateFunc.GetNetworkType());
        // Releasing the handle must leave nothing further in its queue.
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua.handle, "released");
        assertNull(lua.values.poll());

        // With an LTE mobile connection, the type must be "Cellular" and GetNetworkType must say
        // "4G"; the value is allowed to be either 4 or 5.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        Lua cellular = new Lua();
        AdsHelpFunc.monitorNetworkType(cellular.handle);
        JSONObject json = new JSONObject(cellular.values.poll());
        assertEquals("Cellular", json.getString("type"));
        assertTrue(json.getInt("value") == 4 || json.getInt("value") == 5);
        assertEquals("4G", NetStateFunc.GetNetworkType());
    }

    @Test
    public void offlineSendsNothing() throws Exception {
        // With no active network, neither the type monitor nor the signal watch may send anything
        // within 300 ms, and the network type must be the empty string.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Lua lua = new Lua();
        AdsHelpFunc.monitorNetworkType(lua.handle);
        NetStateFunc.startGetNetState(lua.handle, 1);
        assertEquals("", NetStateFunc.GetNetworkType());
        assertNull(lua.poll(300));
    }

    @Test
    public void signalWatchPollsWifiAndCellUntilClosed() throws Exception {
        // With an RSSI of -75, every tick must report Wi-Fi level 3. With interval argument 1, the
        // second tick must come more than 700 ms after the first.
        wifi(-75, "02:00:00:3c:4d:5e");
        Lua lua = new Lua();
        NetStateFunc.startGetNetState(lua.handle, 1);
        assertEquals("{\"type\":\"WIFI\",\"level\":3}", lua.next());
        long first = System.currentTimeMillis();
        assertEquals("{\"type\":\"WIFI\",\"level\":3}", lua.next());
        assertTrue(System.currentTimeMillis() - first > 700);
        // After closing, a 100 ms pause lets any tick already under way land before the queue is
        // cleared. Nothing may then arrive for 1.3 s, longer than one interval.
        NetStateFunc.closeGetNetState();
        Thread.sleep(100);
        lua.values.clear();
        assertNull(lua.poll(1300));

        // The watch starts before the empty SignalStrength is set, so the level 0 must come from
        // the signal change seen on this UMTS connection.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        shadowOf(tm).setSimOperator("46000");
        Lua cell = new Lua();
        NetStateFunc.startGetNetState(cell.handle, 1);
        shadowOf(tm).setSignalStrength(ReflectionHelpers.callConstructor(SignalStrength.class)); // no signal
        assertEquals("{\"type\":\"SIGNAL\",\"level\":0}", cell.next());
        // Once the watch is closed and the looper idled, a fresh signal-strength change must send
        // nothing.
        NetStateFunc.closeGetNetState();
        Launch.idle(10);
        shadowOf(tm).setSignalStrength(ReflectionHelpers.callConstructor(SignalStrength.class));
        assertNull(cell.poll(300));
    }

    @Test
    public void clipboardCopiesAndReadsBackButIgnoresBlank() {
        // getClipBoard must return the copied text once getClipBoardData has run. The blank text
        // set afterwards must leave the system clipboard still holding the earlier text.
        DeviceFunc.setClipBoard("房间号 8866");
        DeviceFunc.getClipBoardData();
        assertEquals("房间号 8866", DeviceFunc.getClipBoard());
        DeviceFunc.setClipBoard("  ");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("房间号 8866", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void luaPrintLogsDebug() {
        // The message must be logged at DEBUG level under the tag luaprint.
        LogFunc.luaprint("出牌");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("luaprint").get(0);
        assertEquals(Log.DEBUG, item.type);
        assertEquals("出牌", item.msg);
    }

    @Test
    public void apkUpdateAsksForStorageThenGoesToInstaller() throws Exception {
        // A small file in the app's files directory is the APK handed to the installer; its path
        // is what the FileProvider URI below is built from.
        File apk = new File(activity.getFilesDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[] {'P', 'K', 3, 4});
        }
        // The first call has no storage permission, so it must request WRITE_EXTERNAL_STORAGE. A
        // denial must show the toast and start no installer, even after 200 ms.
        UpdateFunc.InstallUpdateFile(apk.getPath());
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("程序需要授权存储权限", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Granting the permission and replaying the result must start the installer. A second
        // call, with the permission already held, must start it again without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertInstallerStarted();
        UpdateFunc.InstallUpdateFile(apk.getPath());
        assertInstallerStarted();
    }

    /**
     * Tries up to 100 times, sleeping 10 ms and idling each time, since the intent may be started
     * after the call returns; the loop stops as soon as one is found. If none shows up within
     * about a second, install stays null and getAction throws. The intent must then be a VIEW of
     * the APK MIME type on the app's FileProvider URI, with the read grant and new-task flags set.
     */
    private void assertInstallerStarted() throws Exception {
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(10);
            Launch.idle(10);
            install = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.daldetor.ddz.fileprovider/files/update.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Replaces the active network with a connected NetworkInfo of the given type and subtype, so
     * the helpers' type checks see that connection.
     */
    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Makes Wi-Fi the active network and sets the Wi-Fi manager's connection to the given RSSI and
     * MAC.
     */
    private void wifi(int rssi, String mac) {
        network(ConnectivityManager.TYPE_WIFI, 0);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
