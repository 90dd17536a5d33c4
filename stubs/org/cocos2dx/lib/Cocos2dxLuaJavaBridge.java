/*
 * Stand-in for the Cocos2d-x Lua bridge. The game's scripts register a function and get its
 * handle (here the start or a test registers it, as Lua would); Java calls it by handle with a
 * string and releases it when done.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";
    private static final Map<Integer, LuaFunction> functions = new ConcurrentHashMap<>();
    private static final AtomicInteger nextHandle = new AtomicInteger(1);

    /** A Lua function that takes one string. */
    public interface LuaFunction {
        void call(String value);
    }

    public static int registerLuaFunction(LuaFunction function) {
        int handle = nextHandle.getAndIncrement();
        functions.put(handle, function);
        return handle;
    }

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        LuaFunction function = functions.get(luaFunctionId);
        if (function == null) {
            Log.e(TAG, "no Lua function for handle " + luaFunctionId);
            return;
        }
        function.call(value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        functions.remove(luaFunctionId);
    }
}
