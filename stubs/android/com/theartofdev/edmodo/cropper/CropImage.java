/*
 * Stand-in for com.theartofdev.edmodo:android-image-cropper (not served by the registries here):
 * only what this app calls. It picks a picture with the system's picker and crops the largest
 * centred part of the asked ratio in CropImageActivity, without a crop window.
 */
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

public final class CropImage {
    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_QUALITY = "quality";
    static final String EXTRA_FORMAT = "format";
    static final String EXTRA_ERROR = "error";

    private CropImage() {
    }

    /**
     * Starts a plain ACTION_GET_CONTENT for images, unlike the library, whose picker is a chooser
     * that also offers camera capture.
     */
    public static void startPickImageActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /**
     * Null data gives null in this stub, unlike the library, which returns its camera capture
     * output uri when the result carries no data.
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        return data == null ? null : data.getData();
    }

    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        return "content".equals(uri.getScheme())
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The crop's answer, or null when the crop was cancelled without one.
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null)
            return null;
        return new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri source) {
            intent.setData(source);
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0)
                throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            intent.putExtra(EXTRA_ASPECT_X, aspectRatioX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectRatioY);
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            intent.putExtra(EXTRA_QUALITY, quality);
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            intent.putExtra(EXTRA_FORMAT, format.name());
            return this;
        }

        public void start(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
