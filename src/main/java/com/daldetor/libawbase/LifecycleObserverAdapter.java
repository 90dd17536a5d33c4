/*
 * Implements every ILifecycleObserver callback as a no-op, so a subclass passed to addObserver
 * overrides only the events it handles and inherits empty bodies for the rest.
 */
package com.daldetor.libawbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Empty bodies, so an observer overrides only the events it needs.
 */
public class LifecycleObserverAdapter implements ILifecycleObserver {
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
