/*
 * Installs an update APK from a path through ApkUpdate on a background thread. From API 23 on,
 * WRITE_EXTERNAL_STORAGE is checked first. If it is missing, a lifecycle observer is added, the
 * path is stored in a static field and the permission is requested. The observer installs the
 * stored path only when every result is granted; otherwise it shows a toast.
 */
package com.daldetor.libawbase.func;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.daldetor.libawbase.Cocos2dxActivityUtil;
import com.daldetor.libawbase.Cocos2dxActivityWrapper;
import com.daldetor.libawbase.ILifecycleObserver;
import com.daldetor.libawbase.LifecycleObserverAdapter;
import com.daldetor.libawbase.utils.ApkUpdate;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 安装更新包,必要时先申请存储权限
 */
public class UpdateFunc {

    /**
     * Request code for the storage permission request; the observer answers only this code.
     */
    private static int UPDATE_INSTALL_CODE = UpdateFunc.class.hashCode();
    /**
     * Path waiting for the permission answer; a second request made before the answer overwrites
     * it.
     */
    private static String apkPath;
    private static final ILifecycleObserver observer = new LifecycleObserverAdapter() {
        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            if(requestCode != UPDATE_INSTALL_CODE){
                return ;
            }
            // An empty result array means the request was interrupted, so it counts as a denial.
            if(grantResults.length == 0){
                AdsHelpFunc.ToShowToast("程序需要授权存储权限",Toast.LENGTH_SHORT);
                return ;
            }
            int grantedCount = 0;
            for (int r:grantResults){
                if(r == PackageManager.PERMISSION_GRANTED){
                    grantedCount++;
                }
            }
            if (grantedCount != grantResults.length){
                AdsHelpFunc.ToShowToast("程序需要授权存储权限",Toast.LENGTH_SHORT);
            }else{
                InstallApk(apkPath);
            }
        }
    };


    public static void InstallUpdateFile(String fullApk){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(Cocos2dxActivityWrapper.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                InstallApk(fullApk);
            }else{
                Cocos2dxActivityWrapper.getContext().addObserver(observer);
                // Stored before the request so that the observer finds it when the answer arrives.
                apkPath=fullApk;
                ((Activity) Cocos2dxActivity.getContext()).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},UPDATE_INSTALL_CODE);
            }
        }else{
            InstallApk(fullApk);
        }
    }

    public static void InstallApk(final String fullApk){
        // The install always runs through Cocos2dxActivityUtil's background thread, whether it is
        // called directly or from the observer.
        Cocos2dxActivityUtil.runOnBGThread(new Runnable() {
            @Override
            public void run() {
                ApkUpdate apk = new ApkUpdate();
                apk.InstallApk(Cocos2dxActivityWrapper.getContext(),fullApk);
            }
        });
    }
}
