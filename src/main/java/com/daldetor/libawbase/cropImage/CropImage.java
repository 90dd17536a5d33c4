/*
 * Decodes the file named by the image-path extra and shows it. On Save it overwrites that same
 * file with a centred crop, as JPEG at quality 90, and returns RESULT_OK with the path. Discard, a
 * missing path, an undecodable file or a failed write all finish without setting a result, so the
 * caller sees RESULT_CANCELED.
 */
package com.daldetor.libawbase.cropImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.daldetor.ddz.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture at image-path and, on Save, writes back the largest centred area of
 * aspectX:aspectY. The result holds image-path; Cancel, or a picture that can't be read, cancels.
 */
public class CropImage extends Activity {
    private String mImagePath;
    private Bitmap mBitmap;
    private int mAspectX;
    private int mAspectY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropimage);
        Intent intent = getIntent();
        mImagePath = intent.getStringExtra("image-path");
        mAspectX = intent.getIntExtra("aspectX", 0);
        mAspectY = intent.getIntExtra("aspectY", 0);
        // A null path skips decoding and takes the same exit as a bad file.
        mBitmap = mImagePath == null ? null : BitmapFactory.decodeFile(mImagePath);
        if (mBitmap == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.image)).setImageBitmap(mBitmap);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onSaveClicked() {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        // The aspect applies only when both parts are positive; otherwise the whole picture is
        // written back. For 300x200 at 1:1, width = min(300, 200*1/1) = 200 and height = 200*1/1 =
        // 200, cut from offsets (50, 0).
        if (mAspectX > 0 && mAspectY > 0) {
            // Width is capped by what the height allows, so the derived height never exceeds the
            // original height; integer division rounds down.
            width = Math.min(width, height * mAspectX / mAspectY);
            height = width * mAspectY / mAspectX;
        }
        Bitmap cropped = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - width) / 2,
                (mBitmap.getHeight() - height) / 2, width, height);
        // Writing to the path it was read from replaces the original picture.
        try (FileOutputStream out = new FileOutputStream(mImagePath)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("image-path", mImagePath));
        finish();
    }
}
