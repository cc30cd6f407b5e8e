/*
 * Stand-in for com.theartofdev.edmodo:android-image-cropper (not served by the registries here):
 * cuts the largest centred part of the asked ratio out of the picture, writes it to the cache in
 * the asked format and quality, and answers with its uri, or with the error code and the reason.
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
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(request.getData())) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null)
                throw new IllegalArgumentException("Failed to load sampled bitmap: " + request.getData());

            int ratioX = request.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
            int ratioY = request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
            int width = source.getWidth();
            int height = source.getHeight();
            if ((long) width * ratioY > (long) height * ratioX)
                width = (int) ((long) height * ratioX / ratioY);
            else
                height = (int) ((long) width * ratioY / ratioX);
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);

            Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(request.getStringExtra(CropImage.EXTRA_FORMAT));
            File out = new File(getCacheDir(), "cropped." + (format == Bitmap.CompressFormat.PNG ? "png" : "jpg"));
            try (OutputStream stream = new FileOutputStream(out)) {
                cropped.compress(format, request.getIntExtra(CropImage.EXTRA_QUALITY, 90), stream);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
