/*
 * Stand-in for the Cocos2d-x engine's GL view: it draws nothing, but runs the queued events on
 * one GL thread, in order, as the engine does.
 */
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxGLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GLThread");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Cocos2dxGLSurfaceView() {
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void queueEvent(Runnable runnable) {
        glThread.execute(runnable);
    }
}
