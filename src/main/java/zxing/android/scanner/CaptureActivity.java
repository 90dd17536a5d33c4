/*
 * Holds the camera only between onResume and onPause. It opens the default camera, draws the
 * preview into the layout's surface view, and receives each frame in onPreviewFrame. Each frame's
 * full area is read as luminance, binarized and passed to a QR reader. The first decoded text is
 * returned under result with RESULT_OK. A camera that can't be opened or started finishes the
 * activity with no result.
 */
package zxing.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.daldetor.ddz.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its frames; the first QR code ends it with RESULT_OK and
 * its text under "result". Back ends it with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceView preview;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        preview = findViewById(R.id.preview_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(preview.getHolder());
            // Set before startPreview, so the first frame already reaches onPreviewFrame.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera can't be opened", e);
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before stop and release so no frame arrives for a released
            // camera. Setting camera to null makes a second onPause a no-op.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames can still arrive after finish until onPause; this check keeps a later frame from
        // overwriting the first result.
        if (isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Reads the first width*height bytes of the frame, the luminance plane of the preview's
        // default NV21 format, over the whole frame and unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (ReaderException e) {
            // no QR code in this frame: wait for the next one
        } finally {
            // Clears the reader's state after every frame, decoded or not, so it starts each frame
            // fresh.
            reader.reset();
        }
    }
}
