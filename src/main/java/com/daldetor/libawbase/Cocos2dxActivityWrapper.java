/*
 * Builds the plug-ins in onCreate, passes lifecycle callbacks on to registered observers, and
 * holds back runnables until the activity is resumed. In onCreate, the subclass registers plug-ins
 * through onSetupPlugins, they are initialized in registration order, and then each observer gets
 * onCreate. Observers added by then, for example by a plug-in's initialize, see onCreate. The
 * onResumed queue and the resumed flag share one lock, so runOnResumed from any thread either
 * queues its runnable or runs it, never both.
 */
package com.daldetor.libawbase;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it sets up the plug-ins and passes its lifecycle on to the observers.
 */
public abstract class Cocos2dxActivityWrapper extends Cocos2dxActivity {
    private PluginManager pluginManager;
    /**
     * Copy-on-write, so adding an observer while a dispatch loop runs doesn't disturb it; the loop
     * walks the list as it was when the loop began.
     */
    private final CopyOnWriteArrayList<ILifecycleObserver> observers = new CopyOnWriteArrayList<>();
    private final List<Runnable> onResumed = new ArrayList<>();
    private boolean resumed;

    /**
     * The running activity, or null before the first one is created.
     */
    public static Cocos2dxActivityWrapper getContext() {
        // The cast holds only while the engine's current activity is a subclass of this class.
        return (Cocos2dxActivityWrapper) Cocos2dxActivity.getContext();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * An observer that is already there is not added twice.
     */
    public void addObserver(ILifecycleObserver observer) {
        observers.addIfAbsent(observer);
    }

    protected abstract void onSetupPlugins(PluginManager pm);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluginManager = new PluginManager();
        onSetupPlugins(pluginManager);
        // Plug-ins initialize before the observer loop, so observers they add during initialize
        // still receive onCreate.
        pluginManager.initialize();
        for (ILifecycleObserver observer : observers) {
            observer.onCreate(this, savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The queue is copied and cleared under the lock and run outside it, so game code never
        // runs while the lock is held.
        List<Runnable> pending;
        synchronized (onResumed) {
            resumed = true;
            pending = new ArrayList<>(onResumed);
            onResumed.clear();
        }
        for (Runnable runnable : pending) {
            runnable.run();
        }
    }

    @Override
    protected void onPause() {
        synchronized (onResumed) {
            // Cleared before super.onPause, so anything passed to runOnResumed from now on waits
            // for the next resume.
            resumed = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Observers hear onDestroy before super.onDestroy, while the activity is still intact.
        for (ILifecycleObserver observer : observers) {
            observer.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ILifecycleObserver observer : observers) {
            observer.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (ILifecycleObserver observer : observers) {
            observer.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs now while the activity is resumed, otherwise when it next resumes.
     */
    void runOnResumed(Runnable runnable) {
        // When resumed, the runnable runs on the caller's thread, after the lock is released.
        synchronized (onResumed) {
            if (!resumed) {
                onResumed.add(runnable);
                return;
            }
        }
        runnable.run();
    }
}
