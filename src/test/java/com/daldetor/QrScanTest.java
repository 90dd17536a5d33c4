/*
 * Drives a QR scan from the ZxingBridge call through CaptureActivity and back to the Lua handle.
 * StartScanQRCode must first hold the camera and storage permissions, and then starts
 * CaptureActivity for a result. The test builds that activity from the started intent, feeds its
 * camera one NV21 frame, and passes its result back to the launching activity. Decoded text must
 * reach Lua unchanged on the GL thread. Denied permissions, a blank frame or a back press must
 * send nothing.
 */
package com.daldetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.daldetor.Launch.Lua;
import com.daldetor.libmsa.msa.AppActivityEx;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

import zxing.android.scanner.CaptureActivity;
import zxing.android.scanner.ZxingBridge;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    /**
     * The two permissions the scan needs, in the order the permission request is expected to list
     * them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private AppActivityEx activity;

    @Before
    public void launch() throws Exception {
        activity = Launch.app();
    }

    @Test
    public void scannedQrTextReachesLua() throws Exception {
        // Granting both up front lets each scan start at once. The loop covers text with Chinese
        // characters and a JSON string, so the UTF-8 hint in the encoder matters.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        for (String text : new String[] {"邀请码 8866", "{\"room\":8866,\"seat\":2}"}) {
            Lua lua = new Lua();
            ZxingBridge.StartScanQRCode(lua.handle);
            IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
            CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
            frame(capture, text);
            // A frame that decodes must finish the capture activity at once.
            assertTrue(capture.isFinishing());
            shadowOf(activity).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
            assertEquals(text, lua.next());
            assertEquals("GLThread", lua.thread);
        }
    }

    @Test
    public void permissionsAskedFirstAndBlankFrameOrBackSendNothing() throws Exception {
        Lua lua = new Lua();
        // Without the permissions, the call only requests them, and denying both must start no
        // scan; replaying the result after granting starts it.
        ZxingBridge.StartScanQRCode(lua.handle);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission dialog
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // A plain white frame holds no code, so the capture stays open. Back then yields
        // RESULT_CANCELED, and Lua gets nothing.
        frame(capture, null);
        assertFalse(capture.isFinishing());
        capture.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, shadowOf(capture).getResultIntent());
        assertNull(lua.values.poll());
    }

    /** The camera's next preview frame (NV21): the QR code of text on white, or white alone. */
    private static void frame(CaptureActivity capture, String text) throws Exception {
        // The private camera field gives both the preview size and the shadow whose preview
        // callback gets the frame.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size Y plane followed by V/U pairs at quarter resolution, so a 640x480
        // preview needs 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // A Y of 0xFF is white, and the chroma after the Y plane is set to 0x80, the neutral
        // value, so the frame has no colour.
        Arrays.fill(nv21, (byte) 0xFF);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
        if (text != null) {
            // The code is drawn as a square of the smaller side from the top-left corner. Only the
            // Y bytes of dark modules, at index y * width + x, become 0 (black).
            int side = Math.min(size.width, size.height);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        nv21[y * size.width + x] = 0;
                    }
                }
            }
        }
        // Fires the preview callback the capture activity registered, with this frame as its data.
        shadowOf(camera).invokePreviewCallback(nv21);
    }
}
