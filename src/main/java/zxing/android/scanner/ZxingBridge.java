/*
 * Lets Lua start a QR scan and receive its result. StartScanQRCode stores the Lua function handle
 * in a static field and asks the first registered ZxingPlugin to scan. ZxingPlugin later calls
 * callScanCallback with the result string, which is passed to that Lua function on the GL thread.
 */
package zxing.android.scanner;

import android.util.Log;

import com.daldetor.libawbase.Cocos2dxActivityUtil;
import com.daldetor.libawbase.Cocos2dxActivityWrapper;
import com.daldetor.libawbase.IPlugin;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ZxingBridge {
    private static final String TAG = "ZxingBridge";

    /**
     * Lua function handle for the pending scan, or -1 when none is held; it stays set after a
     * callback runs and is replaced only by the next StartScanQRCode.
     */
    private static int scanResultCallback = -1;

    private static ZxingPlugin getZxingPlugin() {
        if (null == Cocos2dxActivityWrapper.getContext()) {
            return null;
        }
        List<IPlugin> plugins = Cocos2dxActivityWrapper.getContext().getPluginManager().findPluginByClass(ZxingPlugin.class);
        if (null != plugins && plugins.size() > 0) {
            return (ZxingPlugin) plugins.get(0);
        }
        Log.d(TAG, "ZxingPlugin not found");
        return null;
    }

    public static void StartScanQRCode(int callback) {
        // The old handle is released before being overwritten, so at most one Lua function is held
        // at a time.
        if (scanResultCallback != -1) {
            Log.d(TAG, "release lua function " + scanResultCallback);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(scanResultCallback);
            scanResultCallback = -1;
        }

        scanResultCallback = callback;

        // If no plugin is found, the handle is still stored but no scan starts.
        ZxingPlugin plugin = getZxingPlugin();
        if (null != plugin) {
            plugin.scanQRCode();
        }
    }

    static void callScanCallback(final String json) {
        if (-1 == scanResultCallback) {
            Log.e(TAG, "no scan result callback");
            return;
        }

        // The scan result arrives on the UI thread, and Lua runs only on the GL thread.
        Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(scanResultCallback, json);
            }
        });
    }

}
