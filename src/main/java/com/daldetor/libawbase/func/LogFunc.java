/*
 * Writes messages from Lua scripts to the Android debug log under the tag "luaprint".
 */
package com.daldetor.libawbase.func;

import android.util.Log;

/**
 * lua脚本log日志输出
 */
public class LogFunc {
    public static void luaprint(String msg){
        Log.d("luaprint", msg);
    }
}
