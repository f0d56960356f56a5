/*
 * Replacement for android-image-cropper's CropImageActivity (com.theartofdev.edmodo:
 * android-image-cropper is not served here). It shows no crop window: in onCreate it crops the
 * centre of the source image to the asked aspect ratio (the whole image when the ratio is not
 * fixed), saves the crop as a new JPEG file in the cache dir, returns that file's Uri with
 * RESULT_OK and finishes. A source it cannot read or decode returns
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri source = request.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        int aspectRatioX = request.getIntExtra(CropImage.CROP_IMAGE_EXTRA_ASPECT_RATIO_X, 1);
        int aspectRatioY = request.getIntExtra(CropImage.CROP_IMAGE_EXTRA_ASPECT_RATIO_Y, 1);
        boolean fixAspectRatio = request.getBooleanExtra(CropImage.CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO, false);

        Intent result = new Intent();
        try {
            Uri cropped = crop(source, fixAspectRatio ? aspectRatioX : 0, fixAspectRatio ? aspectRatioY : 0);
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(cropped, null));
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null, e));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    /**
     * With a ratio of 0:0 the whole image is kept.
     */
    private Uri crop(Uri source, int aspectRatioX, int aspectRatioY) throws IOException {
        if (source == null) {
            throw new IOException("No image to crop");
        }
        Bitmap bitmap;
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            // Too wide for the ratio: keep the full height; otherwise keep the full width.
            if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
                width = (int) ((long) height * aspectRatioX / aspectRatioY);
            } else {
                height = (int) ((long) width * aspectRatioY / aspectRatioX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, Math.max(width, 1), Math.max(height, 1));

        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        OutputStream out = new FileOutputStream(file);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }
}
