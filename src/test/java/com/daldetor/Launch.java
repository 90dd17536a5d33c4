package com.daldetor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.uc.gamesdk.SessionServer;

import com.daldetor.libawbase.Cocos2dxActivityUtil;
import com.daldetor.libawbase.Constants;
import com.daldetor.libmsa.msa.AppActivityEx;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app the way Android does, and plays the game's Lua side. */
public final class Launch {
    private Launch() {
    }

    /**
     * The channel's session server, then the manifest's launcher activity, created and resumed,
     * once its start thread has stored the device ids.
     */
    public static AppActivityEx app() throws Exception {
        SessionServer.start();
        Constants.setDeviceMsa(""); // as in a new process
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        AppActivityEx activity = (AppActivityEx) Robolectric.buildActivity(launcher, launch).setup().get();
        for (int i = 0; i < 100 && Constants.getDeviceMsa().isEmpty(); i++) {
            Thread.sleep(20);
        }
        return activity;
    }

    /** Runs the main looper's posted and delayed work for that long. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the GL thread has run what was queued on it before. */
    public static void awaitGLThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Cocos2dxActivityUtil.runOnGLThread(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    /** A Lua function, registered as the game's scripts do, that keeps what it is called with. */
    public static final class Lua {
        public final BlockingQueue<String> values = new LinkedBlockingQueue<>();
        public volatile String thread;
        public final int handle = Cocos2dxLuaJavaBridge.registerLuaFunction(value -> {
            thread = Thread.currentThread().getName();
            values.add(value);
        });

        public String next() throws InterruptedException {
            String value = poll(5000);
            assertNotNull("the Lua function was not called", value);
            return value;
        }

        /** The next value within millis while the main looper runs, or null. */
        public String poll(long millis) throws InterruptedException {
            for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
                idle(10);
                String value = values.poll(20, TimeUnit.MILLISECONDS);
                if (value != null) {
                    return value;
                }
            }
            return null;
        }
    }
}
