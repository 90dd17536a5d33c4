package com.daldetor.libawbase;

import android.os.Handler;
import android.os.Looper;

/**
 * Moves work onto the thread it must run on: the UI thread, the engine's GL thread (where Lua
 * runs) or a background thread.
 */
public class Cocos2dxActivityUtil {
    public static void runOnUIThread(Runnable runnable) {
        Cocos2dxActivityWrapper.getContext().runOnUiThread(runnable);
    }

    public static void runOnUIThreadDelay(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static void runOnGLThread(Runnable runnable) {
        Cocos2dxActivityWrapper.getContext().runOnGLThread(runnable);
    }

    public static void runOnGLThreadDelay(final Runnable runnable, long delayMillis) {
        runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                runOnGLThread(runnable);
            }
        }, delayMillis);
    }

    public static void runOnBGThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    public static void runOnResumed(Runnable runnable) {
        Cocos2dxActivityWrapper.getContext().runOnResumed(runnable);
    }
}
