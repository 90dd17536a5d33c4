/*
 * Checks the SDK bridge against the channel's session server that Launch.app starts. Login is
 * verified and reported to the Lua callbacks; a wrong API key or an unknown sid is refused; logout
 * reaches Lua and exit finishes the activity. Both pay entries pass the order to the channel, and
 * the HTTP helpers are checked against a loopback server. Each test launches a new activity and
 * registers three new Lua handles for login, auto-login and logout.
 */
package com.daldetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.SessionServer;
import cn.uc.gamesdk.UCGameSdk;

import com.daldetor.Launch.Lua;
import com.daldetor.base.Constants;
import com.daldetor.libmsa.msa.AppActivityEx;
import com.daldetor.libsdkbase.HttpUtil;
import com.daldetor.libsdkbase.SdkBridge;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    /**
     * Posted to directly, with a hand-built signed request, in the refusal test.
     */
    private static final String VERIFY = "http://sgsdkaccount.9game.cn/sg/cp/sgaccount.verifySession";
    private AppActivityEx activity;
    private final Lua login = new Lua();
    private final Lua autoLogin = new Lua();
    private final Lua logout = new Lua();

    @Before
    public void launch() throws Exception {
        activity = Launch.app();
        SdkBridge.regSdkCallbacks(login.handle, autoLogin.handle, logout.handle);
    }

    @Test
    public void loginIsVerifiedBySessionServer() throws Exception {
        SdkBridge.SDKLogin("1");
        // Auto-login gets "1" on success and "0" on refusal.
        assertEquals("1", autoLogin.next());
        // The login value is #@@#-separated: a word field, then a field of word characters or
        // hyphens, then an empty field.
        assertTrue(login.next().matches("#@@#\\w+#@@#[\\w-]+#@@##@@#"));
    }

    @Test
    public void sessionWithWrongKeyOrUnknownSidIsRefused() throws Exception {
        // Only the server's key changes, so the app's signature no longer matches. The finally
        // block restores Constants.API_KEY for later tests.
        SessionServer.apiKey = "not-the-game-key";
        try {
            SdkBridge.SDKLogin("1");
            assertEquals("0", autoLogin.next());
            // No login value may arrive within 300 ms.
            assertNull(login.poll(300));
        } finally {
            SessionServer.apiKey = Constants.API_KEY;
        }
        String sid = "00000000-0000-0000-0000-000000000000";
        // The sign is the MD5 of "sid=" + sid + the API key. %032x pads it to 32 hex digits, since
        // BigInteger drops leading zeros.
        byte[] sign = MessageDigest.getInstance("MD5").digest(("sid=" + sid + Constants.API_KEY).getBytes("UTF-8"));
        String request = "{\"data\":{\"sid\":\"" + sid + "\"},\"sign\":\"" + String.format("%032x", new java.math.BigInteger(1, sign)) + "\"}";
        // The signature is valid, so only the unknown sid makes the server leave accountId out.
        assertFalse(HttpUtil.sendPost(VERIFY, request).contains("accountId"));
    }

    @Test
    public void logoutReachesLua() throws Exception {
        SdkBridge.SDKLogout();
        // Logout reaches Lua with an empty string.
        assertEquals("", logout.next());
    }

    @Test
    public void exitFinishesActivityOnly() {
        SdkBridge.SDKExit();
        Launch.idle(60);
        // Exit has to finish the activity once the posted work runs.
        assertTrue(activity.isFinishing());
    }

    /** Lua's two pay entries take the same JSON and the same path. */
    private static final List<Consumer<String>> PAY_ENTRIES = Arrays.asList(SdkBridge::rechargeSDK, SdkBridge::recharge);

    /**
     * Each entry gets its own order number, so the last pay the SDK saw can be matched to this
     * call.
     */
    @Test
    public void payReachesChannelAndIsNotPaid() {
        for (int i = 0; i < PAY_ENTRIES.size(); i++) {
            PAY_ENTRIES.get(i).accept("{\"goodsName\":\"60钻石\",\"price\":\"6.00\",\"orderNumber\":\"20261217000" + i + "\",\"payType\":2}");
            Launch.idle(60);
            SDKParams pay = UCGameSdk.defaultSdk().getLastPay();
            assertEquals("60钻石", pay.get("product_name"));
            assertEquals("6.00", pay.get("order_amount"));
            assertEquals("20261217000" + i, pay.get("cp_order_id"));
            // The log count grows by one per entry, since logs build up across the loop; each
            // payment is reported as failed.
            assertEquals(i + 1, ShadowLog.getLogsForTag("sdk").stream().filter(log -> log.msg.equals("sdk支付失败========")).count());
        }
    }

    @Test
    public void payWithoutGoodsNameStopsWithToast() {
        // Kept so that assertSame can prove that neither call reached the channel.
        SDKParams before = UCGameSdk.defaultSdk().getLastPay();
        for (int i = 0; i < PAY_ENTRIES.size(); i++) {
            PAY_ENTRIES.get(i).accept("{\"price\":\"6.00\",\"orderNumber\":\"202612170002\",\"payType\":2}");
            Launch.idle(60);
            // One more toast per entry, so both entries stop at the same check.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("no find key, goodsname or paytype!", ShadowToast.getTextOfLatestToast());
        }
        assertSame(before, UCGameSdk.defaultSdk().getLastPay());
    }

    @Test
    public void httpHelpersReturnLocalServerBody() throws Exception {
        // Port 0 lets the system pick a free port, bound to loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            // Echoes the method, the raw query and the body, so each helper's encoding shows in
            // the answer.
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
            Map<String, String> params = new LinkedHashMap<>();
            params.put("uid", "7");
            params.put("room", "8866");
            params.put("nick", "Li Lei");
            // GET puts the parameters in the query in insertion order, encodes the space as %20
            // and sends no body, hence the trailing space.
            assertEquals("GET uid=7&room=8866&nick=Li%20Lei ", HttpUtil.sendGet(url, params));
            // POST sends the parameters as the body with the space left as is, and no query, so
            // the raw query prints as null.
            assertEquals("POST null uid=7&room=8866&nick=Li Lei", HttpUtil.sendPost(url, params));
            assertEquals("POST null {\"a\":1}", HttpUtil.sendPost(url, "{\"a\":1}"));
        } finally {
            // stop(0) frees the port at once, even if a test failed.
            server.stop(0);
        }
    }
}
