/*
 * Starts the scanner activity for ZxingBridge and sends its result back. scanQRCode launches
 * CaptureActivity with request code 1 once camera and storage permissions are granted, and
 * otherwise requests them with code 2. The observer registered in initialize gets both answers. A
 * permission result retries scanQRCode when every requested permission was granted, and a
 * successful activity result has its "result" extra forwarded to ZxingBridge.callScanCallback.
 */
package zxing.android.scanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.daldetor.libawbase.Cocos2dxActivityWrapper;
import com.daldetor.libawbase.ILifecycleObserver;
import com.daldetor.libawbase.IPlugin;
import com.daldetor.libawbase.LifecycleObserverAdapter;

public class ZxingPlugin extends LifecycleObserverAdapter implements IPlugin {

    private String id;
    private static final int REQUEST_CODE_SCANNING = 1;
    private static final int PERMISSIONS_REQUEST_CODE = 2;

    @Override
    public void initialize() {
        // The inner observer is registered rather than this object, so permission and activity
        // results are handled by its overrides.
        Cocos2dxActivityWrapper.getContext().addObserver(observer);
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public void scanQRCode() {

        // When permission must still be requested nothing launches here; the scan restarts from
        // onRequestPermissionsResult once the user grants it.
        if (requestPermission()) {
            Intent intent = new Intent();
            intent.setClass(Cocos2dxActivityWrapper.getContext(), CaptureActivity.class);
            Cocos2dxActivityWrapper.getContext().startActivityForResult(intent, REQUEST_CODE_SCANNING);
        }
    }

    private final ILifecycleObserver observer = new LifecycleObserverAdapter() {

        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            // An empty result array, as when the request is interrupted, is treated as a denial.
            if (grantResults.length == 0) {
                Log.e("Alipay", "需要授权手机相关权限");
                return;
            }

            // Results for other request codes count as not granted
            int numResults = 0;
            if (requestCode == PERMISSIONS_REQUEST_CODE) {
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        numResults++;
                    }
                }
            }

            // Every result must be granted: for code 2 with results granted and denied the count
            // is 1 of 2, so the scan does not restart.
            if (numResults == grantResults.length) {
                scanQRCode();
                return;
            }

            Log.e("Alipay", "需要授权手机相关权限");
        }

        //回调处理扫描结果
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            Log.d("onActivityResult", "onActivityResult: requestCode" + requestCode + "  resultCode" + resultCode);
            // Only a successful result for the scan request is forwarded; cancelled scans and
            // other request codes never reach the Lua callback.
            if (requestCode == REQUEST_CODE_SCANNING && resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                // The "result" extra holds the scan result string that ZxingBridge passes to Lua
                // unchanged.
                String scanJson = bundle.getString("result");
                Log.d("QRResult", "onActivityResult: The QR Code is" + scanJson);

                ZxingBridge.callScanCallback(scanJson);
            }
        }
    };

    /**
     * 相机和存储权限都已授予时返回 true，否则发起权限请求并返回 false
     **/
    private boolean requestPermission() {
        // Before Android 6.0 permissions are granted at install time, so the check is skipped and
        // true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(Cocos2dxActivityWrapper.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(Cocos2dxActivityWrapper.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            // Both permissions are requested together even if one is already granted, and the
            // answer reaches the observer under PERMISSIONS_REQUEST_CODE.
            ActivityCompat.requestPermissions(Cocos2dxActivityWrapper.getContext(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
            return false;
        }
        else {
            return true;
        }
    }
}
