/*
 * Drives the avatar flow end to end. Lua calls ChooseFaceFunc, the player picks an item in a
 * three-item dialog, and the picture comes from the gallery or the camera. CropImage is then run
 * by hand on the intent the app started, and its result is fed back to the app. Success is judged
 * by the name the Lua callback receives and by MyIcon.png in the files dir; a refusal or a cancel
 * must leave both untouched. Each test starts from a newly launched activity with its own Lua
 * callback.
 */
package com.daldetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.daldetor.Launch.Lua;
import com.daldetor.ddz.R;
import com.daldetor.libawbase.cropImage.CropImage;
import com.daldetor.libawbase.cropImage.InternalStorageContentProvider;
import com.daldetor.libawbase.func.ChooseFaceFunc;
import com.daldetor.libmsa.msa.AppActivityEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    private AppActivityEx activity;
    /**
     * Its handle is what ChooseFaceFunc receives; whatever the app sends back is queued for next
     * and poll.
     */
    private final Lua lua = new Lua();

    @Before
    public void launch() throws Exception {
        activity = Launch.app();
    }

    @Test
    public void galleryPictureIsCroppedSavedAndSentToLua() throws Exception {
        // Item 0 is the gallery, which the app opens with a GET_CONTENT request for any image
        // type.
        choose(0);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The content resolver now answers this URI with a 300x200 PNG, as a gallery app would.
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png(300, 200)));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        crop(R.id.save);
        assertEquals("MyIcon.png", lua.next());
        Bitmap icon = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "MyIcon.png").getPath());
        // A 300x200 picture giving a 200x200 icon shows that the largest centred square was kept.
        assertEquals(200, icon.getWidth());
        assertEquals(200, icon.getHeight());
    }

    @Test
    public void cameraShotAfterPermissionsIsCroppedAndSentToLua() throws Exception {
        // Item 1 is the camera, which first asks for storage and camera permissions.
        choose(1);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, request.requestedPermissions);
        // Robolectric only records the request, so the test grants the permissions and then
        // delivers the callback itself.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Lets work the app posted to the main looper run before the next check.
        Launch.idle(60);
        IntentForResult camera = nextForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write into the provider, so the shot written through the resolver
        // lands in temp.jpg.
        assertEquals(InternalStorageContentProvider.CONTENT_URI, output);
        try (OutputStream shot = activity.getContentResolver().openOutputStream(output)) {
            shot.write(png(240, 320));
        }
        // The camera result carries no data; the app has to read the shot from temp.jpg.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(R.id.save);
        assertEquals("MyIcon.png", lua.next());
        // 240x320 at 1:1 gives width = min(240, 320) = 240, so a height of 240 shows the crop was
        // square.
        assertEquals(240, BitmapFactory.decodeFile(new File(activity.getFilesDir(), "MyIcon.png").getPath()).getHeight());
    }

    @Test
    public void deniedCameraAndCancelledCropDoNothing() throws Exception {
        choose(1);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Denial only shows this toast.
        assertEquals("需要授权相机和存储权限", ShadowToast.getTextOfLatestToast());
        Launch.idle(60);
        // No camera was started after the denial.
        assertNull(nextForResult());

        choose(0);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Uri picture = Uri.parse("content://media/external/images/media/8");
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png(300, 200)));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // Discard finishes CropImage without a result, which reaches the app as RESULT_CANCELED.
        crop(R.id.discard);
        assertFalse(new File(activity.getFilesDir(), "MyIcon.png").exists());
        // Waits 300 ms to be sure Lua is never called.
        assertNull(lua.poll(300));
    }

    /** Lua asks for an avatar and the player picks this dialog item. */
    private void choose(int item) {
        ChooseFaceFunc.apply(lua.handle);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog must offer exactly three items.
        assertEquals(3, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(item);
        Launch.idle(60);
    }

    /** The started activity for result, past the system's permission dialog. */
    private IntentForResult nextForResult() {
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // requestPermissions is itself recorded as a started activity whose action ends in
        // REQUEST_PERMISSIONS; one such entry is skipped.
        if (next != null && next.intent.getAction() != null && next.intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    /** CropImage runs on the picture in temp.jpg, the player presses the button, and its result comes back. */
    private void crop(int button) {
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // setup takes CropImage through create, start and resume, so its buttons exist before the
        // click.
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        cropImage.findViewById(button).performClick();
        // For Discard no result was set, so this forwards RESULT_CANCELED and a null intent.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
    }

    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill decodes the same after any crop, so the tests check only sizes.
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
