/*
 * Boots the app through Launch.app and prints what it reached: the application class, the resumed
 * launcher activity, package, version, channel and operator from AdsHelpFunc, and the stored
 * device ids. It asserts nothing, so it passes whenever start-up completes without throwing.
 */
package com.daldetor;

import com.daldetor.libawbase.Constants;
import com.daldetor.libawbase.func.AdsHelpFunc;
import com.daldetor.libmsa.msa.AppActivityEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start under Robolectric, its host here: mvn -q test -Dtest=AppStart */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppActivityEx activity = Launch.app();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("activity: " + activity.getClass().getName() + ", resumed");
        System.out.println("app " + AdsHelpFunc.getPakName() + " " + AdsHelpFunc.GetAppVersion()
                + ", channel " + AdsHelpFunc.GetChannel() + ", operator " + AdsHelpFunc.GetOperatorsID());
        // Launch.app waits at most 100 rounds of 20 ms for these ids, so this may still print an
        // empty string.
        System.out.println("device ids: " + Constants.getDeviceMsa());
    }
}
