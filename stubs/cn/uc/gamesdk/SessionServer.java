/*
 * Stand-in for the channel's account server, which can't be reached from here. It answers the
 * session check on this machine, on loopback at the port of the http.proxyHost/http.proxyPort
 * setting that points the channel's host here: a sid that the SDK stand-in issued, signed as
 * md5("sid=" + sid + apiKey), gets {"data":{"accountId":...}}; anything else gets an error body.
 */
package cn.uc.gamesdk;

import com.daldetor.base.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionServer {
    private static HttpServer server;
    /** The game's key at the channel, which signs the session check. */
    public static volatile String apiKey = Constants.API_KEY;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Integer port = Integer.getInteger("http.proxyPort");
        if (port == null) {
            throw new IllegalStateException("set http.proxyHost=127.0.0.1 and http.proxyPort to point the channel's host here");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sg/cp/sgaccount.verifySession", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = verify(read(exchange.getRequestBody())).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    static String verify(String request) {
        try {
            JSONObject json = new JSONObject(request);
            String sid = json.getJSONObject("data").getString("sid");
            String accountId = UCGameSdk.sessions.get(sid);
            if (accountId != null && md5("sid=" + sid + apiKey).equals(json.getString("sign"))) {
                return new JSONObject().put("data", new JSONObject().put("accountId", accountId)).toString();
            }
        } catch (JSONException e) {
            // answered as a refused session below
        }
        return "{\"state\":{\"code\":10,\"msg\":\"invalid session\"}}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
