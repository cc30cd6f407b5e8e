/*
 * Checks how a cut is made: pictures come from the camera or the gallery, pass through the crop
 * screen into the working file and open in the eraser, and the eraser and filters rewrite real
 * pixels. addFrom opens the library and its photo source popup, pick answers the gallery request
 * with a picture URI, and each test then follows the started screens with startNext and returnTo.
 * Results are checked on disk, by decoding the working file or a saved cut, and through the app
 * database and the library list.
 */
package com.tellato.cutandpaste.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tellato.cutandpaste.AppTestBase;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.manager.Definition;
import com.tellato.cutandpaste.view.popup.PopupPhotoDetails;
import com.tellato.cutandpaste.view.popup.PopupPhotoSelect;
import com.tellato.cutandpaste.view.popup.PopupSelection;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Adding a cut, the eraser and the filters. Native graphics, so pictures hold real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutTest extends AppTestBase {
    /**
     * The working picture that the crop, eraser and filter screens read and write.
     */
    private final String working = photoDir(Definition.FOLDER_PHOTOBOX) + Definition.SAVE_TMP_PHOTO;

    /** The library's add button, then camera (0) or gallery (1) in the popup. */
    private CutLibraryActivity addFrom(int menu) {
        new File(photoDir(Definition.FOLDER_PHOTOBOX)).mkdirs(); // made by home at start
        CutLibraryActivity library = start(CutLibraryActivity.class, new Intent());
        library.findViewById(R.id.btnAdd).performClick();
        PopupPhotoSelect select = startNext(library, PopupPhotoSelect.class);
        // Menu 0 taps the camera button and any other value the gallery button.
        select.findViewById(menu == 0 ? R.id.btnCamera : R.id.btnGallery).performClick();
        returnTo(library, select);
        return library;
    }

    /**
     * Takes the gallery request off the queue, checks it asks for any image, and answers with
     * RESULT_OK and the picture URI as data.
     */
    private static void pick(CutLibraryActivity library, Uri picture) {
        ShadowActivity.IntentForResult picker = shadowOf(library).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        shadowOf(library).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private static void assertEraserOpened(Activity library) {
        assertEquals(PhotoEraseActivity.class.getName(), shadowOf(library).peekNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void galleryPictureIsCroppedAtTheBoardRatioForTheEraser() throws IOException {
        CutLibraryActivity library = addFrom(1);
        // A 200 by 100 green picture; the crop is expected to come out square at 100 by 100.
        pick(library, Uri.fromFile(writePicture(library.getCacheDir() + "/wide.png", solid(200, 100, Color.GREEN))));
        CropImageActivity crop = startNext(library, CropImageActivity.class);
        returnTo(library, crop);

        assertEraserOpened(library);
        Bitmap cut = BitmapFactory.decodeFile(working);
        assertEquals(100, cut.getWidth());
        assertEquals(100, cut.getHeight());
    }

    @Test
    public void cameraPictureGoesToTheEraser() throws IOException {
        // Registers a camera activity that handles ACTION_IMAGE_CAPTURE in the default category,
        // so the library finds one and sends the capture intent.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capture);
        CutLibraryActivity library = addFrom(0);

        ShadowActivity.IntentForResult shot = shadowOf(library).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture is given a content URI; the file behind it is the one new file in the app's
        // Pictures folder, which the test fills as a camera would.
        assertEquals("content", ((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        File[] photos = library.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, photos.length);
        writePicture(photos[0].getPath(), solid(80, 60, Color.BLUE));
        // A null data intent, since the picture went to EXTRA_OUTPUT; the library is expected to
        // copy that file unchanged into the working picture.
        shadowOf(library).receiveResult(shot.intent, Activity.RESULT_OK, null);

        assertEraserOpened(library);
        assertArrayEquals(Files.readAllBytes(photos[0].toPath()), Files.readAllBytes(new File(working).toPath()));
    }

    @Test
    public void unreadablePictureShowsLoadingErrorAndContentPictureWaitsForStorage() throws IOException {
        CutLibraryActivity library = addFrom(1);
        // A file named .png that holds only text, so it cannot be decoded and the library is
        // expected to toast the loading error after the crop.
        File notPicture = new File(library.getCacheDir(), "note.png");
        try (FileWriter out = new FileWriter(notPicture)) {
            out.write("not a picture");
        }
        pick(library, Uri.fromFile(notPicture));
        CropImageActivity crop = startNext(library, CropImageActivity.class);
        returnTo(library, crop);
        assertEquals(library.getString(R.string.image_loading_filed), ShadowToast.getTextOfLatestToast());

        // A media store content URI needs the storage permission, not granted in this test, so the
        // library is expected to request it under code 201 and open the picture only once the
        // grant arrives.
        Uri content = Uri.parse("content://media/external/images/media/7");
        library.findViewById(R.id.btnAdd).performClick();
        PopupPhotoSelect select = startNext(library, PopupPhotoSelect.class);
        select.findViewById(R.id.btnGallery).performClick();
        returnTo(library, select);
        pick(library, content);
        assertEquals(201, shadowOf(library).getLastRequestedPermission().requestCode);
        library.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(content, shadowOf(library).peekNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void eraserStrokeClearsPixelsAndSaveAddsTheCut() throws IOException {
        // Seeds one cut file and its database row so the library list has an entry to open; the
        // file name joins the PHOTOBOX_ prefix and the stored key.
        writePicture(photoDir(Definition.FOLDER_PHOTOBOX) + "PHOTOBOX_20260101000000000.png", solid(100, 100, Color.RED));
        app().getDatabase().createPhotoInPhotoBox("20260101000000000", 0, 0, 0);
        CutLibraryActivity library = start(CutLibraryActivity.class, new Intent());
        RecyclerView list = library.findViewById(R.id.listPhotobox);
        // Rows bind only after layout, so the test waits for the first holder before clicking it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PopupPhotoDetails details = startNext(library, PopupPhotoDetails.class);
        details.findViewById(R.id.btnEdit).performClick();
        returnTo(library, details);
        PhotoEraseActivity eraser = startNext(library, PhotoEraseActivity.class);

        // A stroke along the picture's middle row, in screen coordinates.
        ImageView picture = eraser.findViewById(R.id.imgContents);
        // The image matrix is only set once the view has a size.
        assertTrue(waitFor(() -> picture.getWidth() > 0));
        // Three points along row 50 of the 100 by 100 picture, at x 10, 50 and 90; mapPoints turns
        // them into view coordinates in place through the image matrix.
        float[] line = {10, 50, 50, 50, 90, 50};
        picture.getImageMatrix().mapPoints(line);
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down, move and up at the mapped points form one stroke.
        for (int i = 0; i < 3; i++)
            picture.dispatchTouchEvent(MotionEvent.obtain(time, time, actions[i], line[2 * i], line[2 * i + 1], 0));

        eraser.findViewById(R.id.btnSave).performClick();
        returnTo(library, eraser);
        // The saved cut joins the seeded one, so the list holds two rows.
        assertEquals(2, ((RecyclerView) library.findViewById(R.id.listPhotobox)).getAdapter().getItemCount());
        // The test reads the newest cut's key from column 4 of the returned cursor and builds its
        // file names from it.
        Cursor newest = app().getDatabase().fetchAllPhotobox(0);
        String saved = photoDir(Definition.FOLDER_PHOTOBOX) + "PHOTOBOX_" + newest.getString(4);
        newest.close();
        Bitmap cut = BitmapFactory.decodeFile(saved + ".png");
        // Pixels on the stroke, at 50,50 and 20,50, are cleared to zero alpha, while 50,5, far
        // from the stroke, stays red and a thumbnail JPEG is written beside the PNG.
        assertEquals(0, Color.alpha(cut.getPixel(50, 50)));
        assertEquals(0, Color.alpha(cut.getPixel(20, 50)));
        assertEquals(Color.RED, cut.getPixel(50, 5));
        assertTrue(new File(saved + "_Thumb.jpg").exists());
    }

    @Test
    public void grayFilterRewritesTheWorkingPicture() throws IOException {
        // Red, green and blue differ in this colour, so a gray result shows as the three channels
        // becoming equal.
        writePicture(working, solid(60, 60, Color.rgb(200, 40, 40)));
        PhotoFilterActivity filter = start(PhotoFilterActivity.class, new Intent());
        filter.findViewById(R.id.btnGray).performClick();
        filter.findViewById(R.id.btnSave).performClick();
        // The save may finish only after further looper passes, so the test waits for it.
        assertTrue(waitFor(filter::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        int pixel = BitmapFactory.decodeFile(working).getPixel(30, 30);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
    }

    @Test
    public void gpuFilterSaveStillClosesAndBackAsksFirst() throws IOException {
        writePicture(working, solid(60, 60, Color.RED));
        PhotoFilterActivity filter = start(PhotoFilterActivity.class, new Intent());
        filter.findViewById(R.id.btnViagnette).performClick();
        filter.findViewById(R.id.btnSave).performClick();
        assertTrue(waitFor(filter::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Filtered or, where the filter failed, untouched: the picture is still there.
        assertEquals(60, BitmapFactory.decodeFile(working).getWidth());

        // A fresh filter screen: back is consumed and opens a confirmation popup instead of
        // finishing, and the popup's first button then closes the screen.
        filter = start(PhotoFilterActivity.class, new Intent());
        assertTrue(filter.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        PopupSelection ask = startNext(filter, PopupSelection.class);
        assertTrue(!filter.isFinishing());
        ask.findViewById(R.id.btnPopupFirst).performClick();
        returnTo(filter, ask);
        assertTrue(filter.isFinishing());
    }
}
