package com.daldetor.libawbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the lifecycle events that Cocos2dxActivityWrapper passes on to its observers.
 */
public interface ILifecycleObserver {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
