/*
 * Starts the app through Launch.app under Robolectric and checks what the launch leaves behind.
 * The application must be an ApplicationEx, and the activity must be the one the wrapper hands out
 * as its context. Each of the three plugin classes must be registered with the plugin manager. The
 * SDK tag must log the expected init message. The device-id JSON kept in Constants must report
 * support, carry VAID and AAID, and hold an OAID that GetSysInfo(11) also returns.
 */
package com.daldetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.daldetor.libawbase.Cocos2dxActivityWrapper;
import com.daldetor.libawbase.Constants;
import com.daldetor.libawbase.PluginManager;
import com.daldetor.libawbase.func.AdsHelpFunc;
import com.daldetor.libawbase.func.DeviceFunc;
import com.daldetor.libmsa.msa.AppActivityEx;
import com.daldetor.libmsa.msa.ApplicationEx;
import com.daldetor.sdk.uc.UcPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import zxing.android.scanner.ZxingPlugin;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchRegistersPluginsInitsChannelAndStoresDeviceIds() throws Exception {
        AppActivityEx activity = Launch.app();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationEx);
        assertSame(activity, Cocos2dxActivityWrapper.getContext());
        PluginManager pm = activity.getPluginManager();
        // A count of exactly one per class fails both when a plugin is absent and when it is
        // registered twice.
        for (Class<?> plugin : new Class<?>[] {DeviceFunc.class, ZxingPlugin.class, UcPlugin.class}) {
            assertEquals(1, pm.findPluginByClass(plugin).size());
        }
        assertTrue(ShadowLog.getLogsForTag("SDK").stream().anyMatch(log -> log.msg.equals("初始化成功")));

        JSONObject ids = new JSONObject(Constants.getDeviceMsa());
        assertTrue(ids.getBoolean("support"));
        assertTrue(ids.has("VAID") && ids.has("AAID"));
        assertEquals(ids.getString("OAID"), AdsHelpFunc.GetSysInfo(11));
    }
}
