/*
 * Drives the app's photo screens under Robolectric: each test seeds pictures on disk and rows in
 * the database, starts an activity, clicks its views, and follows every screen it opens with
 * startNext and returnTo. Photos and cuts are keyed by a 17-digit date string that names both the
 * row and its files, so the helpers write the picture, its thumbnail and the row together. Checks
 * read back database counts through cursors, file existence, adapter contents and pixels of the
 * saved pictures. All data is seeded before the first activity starts.
 */
package com.tellato.cutandpaste.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tellato.cutandpaste.AppTestBase;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.container.list.PhotoListAdapter;
import com.tellato.cutandpaste.container.list.PhotoboxListAdapter;
import com.tellato.cutandpaste.manager.Definition;
import com.tellato.cutandpaste.model.Common.PhotoData;
import com.tellato.cutandpaste.view.popup.PopupPhotoDetails;
import com.tellato.cutandpaste.view.popup.PopupSelection;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Photo viewer, editor (new photo and modify photo), cut library and cut details. Native
 * graphics, so saved pictures hold real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends AppTestBase {
    /**
     * Painted into every seeded cut; assertShowsCutOverBackground looks for it at a saved
     * picture's centre, so any background a test checks must be a different colour.
     */
    static final int CUT = Color.RED;

    /**
     * Grants permissions and sets the tutorial_complete preference before the launch, so
     * MainActivity starts with both already in place; tests seed their data before calling this.
     */
    private MainActivity startHome() {
        grantPermissions();
        app().getDataManager().setPrefBoolean("tutorial_complete", true);
        return start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /**
     * A 120x120 picture and a 40x40 thumbnail share the name PHOTO_<date>.png in two folders, so
     * date, e.g. "20260101000000000", finds the row and both files; favorite is 0 or 1, the value
     * fetchPhotos(1) counts.
     */
    private void savePhoto(String date, int favorite, int color) throws IOException {
        writePicture(photoDir(Definition.FOLDER_PHOTO) + "PHOTO_" + date + ".png", solid(120, 120, color));
        writePicture(photoDir(Definition.FOLDER_PHOTO_THUMB) + "PHOTO_" + date + ".png", solid(40, 40, color));
        app().getDatabase().createPhoto(date, favorite);
    }

    /** A cut: red in its middle third, transparent around. */
    private void saveCut(String date, int favorite) throws IOException {
        // 90x90 and transparent; the loops fill x and y from 30 to 59, so the centre pixel (45,45)
        // is CUT while a corner such as (2,2) stays transparent and later shows whatever the cut
        // is pasted on.
        Bitmap cut = solid(90, 90, Color.TRANSPARENT);
        for (int x = 30; x < 60; x++)
            for (int y = 30; y < 60; y++)
                cut.setPixel(x, y, CUT);
        writePicture(photoDir(Definition.FOLDER_PHOTOBOX) + "PHOTOBOX_" + date + ".png", cut);
        writePicture(photoDir(Definition.FOLDER_PHOTOBOX) + "PHOTOBOX_" + date + "_Thumb.jpg", solid(30, 30, CUT));
        app().getDatabase().createPhotoInPhotoBox(date, 0, 0, favorite);
    }

    private static PhotoListAdapter photos(MainActivity main) {
        return (PhotoListAdapter) ((RecyclerView) main.findViewById(R.id.listPhoto)).getAdapter();
    }

    private static PhotoboxListAdapter cuts(CutLibraryActivity library) {
        return (PhotoboxListAdapter) ((RecyclerView) library.findViewById(R.id.listPhotobox)).getAdapter();
    }

    /**
     * findViewHolderForAdapterPosition gives null until the list has laid out that row, so the
     * click waits for a holder first.
     */
    private static void tap(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Closes the cursor after reading its size, so a test can pass a fetch result straight in
     * without leaking it.
     */
    private int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Picks the first cut of the library that the editor opens, and pastes it. */
    private void pasteFirstCut(EditorActivity editor) {
        editor.findViewById(R.id.btnCutLibrary).performClick();
        CutLibraryActivity library = startNext(editor, CutLibraryActivity.class);
        tap(library.findViewById(R.id.listPhotobox), 0);
        PopupPhotoDetails details = startNext(library, PopupPhotoDetails.class);
        details.findViewById(R.id.imgContents).performClick();
        returnTo(library, details);
        // Picking in the details popup finishes the library as well, which is what lets the editor
        // come back next.
        assertTrue(library.isFinishing());
        returnTo(editor, library);
    }

    /**
     * Passes only if the picture is square, its centre pixel is CUT and pixel (2,2) equals
     * background; e.g. a cut pasted on a white board gives red at the centre and white at the
     * corner, since the cut's border is transparent.
     */
    private static void assertShowsCutOverBackground(String path, int background) {
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(saved.getWidth(), saved.getHeight());
        assertEquals(CUT, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(background, saved.getPixel(2, 2));
    }

    @Test
    public void viewerStarWritesFavoriteSharesThroughProviderAndHomeReloads() throws IOException {
        savePhoto("20260101000000000", 0, Color.BLUE);
        savePhoto("20260201000000000", 0, Color.GREEN);
        MainActivity main = startHome();
        PhotoData tapped = photos(main).getItem(1);
        // Position 1 of two photos; the viewer must open on the same page, as the next check
        // shows.
        tap(main.findViewById(R.id.listPhoto), 1);

        PhotoSlideActivity viewer = startNext(main, PhotoSlideActivity.class);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.postPager)).getCurrentItem());
        viewer.findViewById(R.id.btnStar).performClick();
        // One star click leaves exactly one favorite row.
        assertEquals(1, count(app().getDatabase().fetchPhotos(1)));

        viewer.findViewById(R.id.btnShare).performClick();
        // The share button starts a chooser; the wrapped intent in EXTRA_INTENT carries the
        // picture as EXTRA_STREAM, which must be a content uri from the app's file provider rather
        // than a file path.
        Uri shared = ((Intent) shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.tellato.cutandpaste.fileprovider", shared.getAuthority());

        viewer.findViewById(R.id.btnHome).performClick();
        returnTo(main, viewer);
        // A different object at position 1 proves home rebuilt its list after the viewer closed,
        // and the new item carries the favorite.
        assertNotSame(tapped, photos(main).getItem(1));
        assertEquals(1, photos(main).getItem(1).favorite);
    }

    @Test
    public void viewerDeleteAfterYesRemovesRowAndFiles() throws IOException {
        savePhoto("20260101000000000", 0, Color.BLUE);
        savePhoto("20260201000000000", 0, Color.GREEN);
        MainActivity main = startHome();
        tap(main.findViewById(R.id.listPhoto), 1); // the viewer's last page
        PhotoSlideActivity viewer = startNext(main, PhotoSlideActivity.class);

        // Two rounds: after the first yes one row is left and the viewer stays open, after the
        // second none are left and the viewer finishes.
        for (int left = 1; left >= 0; left--) {
            viewer.findViewById(R.id.btnDelete).performClick();
            PopupSelection ask = startNext(viewer, PopupSelection.class);
            ask.findViewById(R.id.btnPopupFirst).performClick();
            returnTo(viewer, ask);
            assertEquals(left, count(app().getDatabase().fetchPhotos(0)));
            assertEquals(left == 0, viewer.isFinishing());
        }
        returnTo(main, viewer);
        assertEquals(0, photos(main).getItemCount());
        for (String date : new String[]{"20260101000000000", "20260201000000000"}) {
            assertFalse(new File(photoDir(Definition.FOLDER_PHOTO) + "PHOTO_" + date + ".png").exists());
            assertFalse(new File(photoDir(Definition.FOLDER_PHOTO_THUMB) + "PHOTO_" + date + ".png").exists());
        }
    }

    @Test
    public void viewerSaveWritesJpegToGalleryAndTenthSaveAsksFirst() throws IOException {
        savePhoto("20260101000000000", 0, Color.BLUE);
        MainActivity main = startHome();
        tap(main.findViewById(R.id.listPhoto), 0);
        PhotoSlideActivity viewer = startNext(main, PhotoSlideActivity.class);

        viewer.findViewById(R.id.btnSave).performClick();
        File gallery = new File(photoDir(Definition.FOLDER_GALLERY) + "PHOTO_20260101000000000.jpg");
        // Saving runs in the background, so the test waits until the gallery file has content.
        assertTrue(waitFor(() -> gallery.length() > 0));
        try (FileInputStream in = new FileInputStream(gallery)) {
            // A JPEG starts with the bytes FF D8, so these two reads prove the gallery copy is
            // JPEG even though the photo is stored as PNG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        // With nine saves counted, the next save asks first instead of saving; the file is deleted
        // so the later wait proves a new write.
        app().getDataManager().setPrefInteger("save_count", 9);
        gallery.delete();
        viewer.findViewById(R.id.btnSave).performClick();
        assertEquals(1050, shadowOf(viewer).peekNextStartedActivityForResult().requestCode);
        // Still 9: the asking save is not counted until the popup is answered.
        assertEquals(9, app().getDataManager().getPrefInteger("save_count", 0));

        // A no to the recommendation still saves, and counts.
        PopupSelection ask = startNext(viewer, PopupSelection.class);
        ask.findViewById(R.id.btnPopupSecond).performClick();
        returnTo(viewer, ask);
        assertTrue(waitFor(() -> gallery.length() > 0));
        viewer.findViewById(R.id.btnSave).performClick();
        // 11 after two more saves, so the save that followed the no counted as the tenth and the
        // plain save after it as the eleventh.
        assertEquals(11, app().getDataManager().getPrefInteger("save_count", 0));
    }

    @Test
    public void editorPastesAPickedCutOnAWhiteBoardAndHomeShowsItFirst() throws IOException {
        savePhoto("20260101000000000", 0, Color.BLUE);
        saveCut("20260101000000000", 0);
        MainActivity main = startHome();
        // addPhoto opens the editor on an empty board for a new photo.
        main.findViewById(R.id.addPhoto).performClick();
        EditorActivity editor = startNext(main, EditorActivity.class);

        pasteFirstCut(editor);
        editor.findViewById(R.id.btnSave).performClick();
        returnTo(main, editor);

        // The seeded photo plus the new one.
        assertEquals(2, count(app().getDatabase().fetchPhotos(0)));
        String date = photos(main).getItem(0).create_date;
        // Home lists newest first, so item 0 is the new photo, whose date sorts after the seeded
        // one.
        assertTrue(date.compareTo("20260101000000000") > 0);
        // White is the corner colour because a new photo's board is white.
        assertShowsCutOverBackground(photoDir(Definition.FOLDER_PHOTO) + "PHOTO_" + date + ".png", Color.WHITE);
        assertTrue(new File(photoDir(Definition.FOLDER_PHOTO_THUMB) + "PHOTO_" + date + ".png").exists());
    }

    @Test
    public void editorModifiesTheViewedPhotoInPlace() throws IOException {
        // Seeded as a favorite so the count below can show the same row was kept.
        savePhoto("20260101000000000", 1, Color.BLUE);
        saveCut("20260101000000000", 0);
        MainActivity main = startHome();
        tap(main.findViewById(R.id.listPhoto), 0);
        PhotoSlideActivity viewer = startNext(main, PhotoSlideActivity.class);
        viewer.findViewById(R.id.btnEdit).performClick();
        returnTo(main, viewer);
        EditorActivity editor = startNext(main, EditorActivity.class);
        // The viewer's edit button hands off to home, which starts the editor in modify mode.
        assertEquals(EditorActivity.MODE_MODIFY, editor.getIntent().getIntExtra("EmoticonMode", -1));

        pasteFirstCut(editor);
        editor.findViewById(R.id.btnSave).performClick();
        returnTo(main, editor);

        // Still one favorite row: modifying rewrites the existing photo rather than adding one.
        assertEquals(1, count(app().getDatabase().fetchPhotos(1)));
        // Blue corners in both the picture and the thumbnail show the cut was drawn over the
        // viewed photo, under its original name.
        assertShowsCutOverBackground(photoDir(Definition.FOLDER_PHOTO) + "PHOTO_20260101000000000.png", Color.BLUE);
        assertShowsCutOverBackground(photoDir(Definition.FOLDER_PHOTO_THUMB) + "PHOTO_20260101000000000.png", Color.BLUE);
    }

    @Test
    public void libraryListsCutsNewestFirstAndStarShowsFavoritesOnly() throws IOException {
        saveCut("20260101000000000", 0);
        saveCut("20260201000000000", 0);
        // CutFrom true opens the library as from home.
        CutLibraryActivity library = start(CutLibraryActivity.class, new Intent().putExtra("CutFrom", true));
        assertEquals("20260201000000000", cuts(library).getItem(0).date);
        assertEquals(2, cuts(library).getItemCount());

        library.findViewById(R.id.btnStar).performClick();
        // Neither cut is a favorite, so the star filter empties the list and both guide texts
        // switch to their favorite-only wording.
        assertEquals(0, cuts(library).getItemCount());
        assertEquals(library.getString(R.string.cut_guide_favorite), ((TextView) library.findViewById(R.id.textCutGuide)).getText().toString());
        assertEquals(library.getString(R.string.cut_no_favorite), ((TextView) library.findViewById(R.id.textGuide)).getText().toString());

        app().getDatabase().updatePhotoInPhotoBox(1, 1); // the older cut, inserted first
        // Two clicks turn the filter off and on again, and the list then reflects the row marked
        // as a favorite after the first click.
        library.findViewById(R.id.btnStar).performClick();
        library.findViewById(R.id.btnStar).performClick();
        assertEquals(1, cuts(library).getItemCount());
        assertEquals("20260101000000000", cuts(library).getItem(0).date);
    }

    @Test
    public void detailsToggleFavoriteDeleteAndEditFromHome() throws IOException {
        saveCut("20260101000000000", 0);
        CutLibraryActivity library = start(CutLibraryActivity.class, new Intent().putExtra("CutFrom", true));
        tap(library.findViewById(R.id.listPhotobox), 0);
        PopupPhotoDetails details = startNext(library, PopupPhotoDetails.class);

        // From home a tap on the picture picks nothing.
        details.findViewById(R.id.imgContents).performClick();
        assertFalse(details.isFinishing());
        // The favorite button marks the only cut, so one favorite row exists.
        details.findViewById(R.id.btnFavorite).performClick();
        assertEquals(1, count(app().getDatabase().fetchAllPhotobox(1)));

        details.findViewById(R.id.btnEdit).performClick();
        returnTo(library, details);
        // Edit closes the popup; the library then starts PhotoEraseActivity for a result, after
        // writing the cut to the temporary file it checks next.
        assertEquals(PhotoEraseActivity.class.getName(), shadowOf(library).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(new File(photoDir(Definition.FOLDER_PHOTOBOX) + Definition.SAVE_TMP_PHOTO).exists());

        tap(library.findViewById(R.id.listPhotobox), 0);
        details = startNext(library, PopupPhotoDetails.class);
        // A second popup is opened because the first was closed by the edit.
        details.findViewById(R.id.btnDelete).performClick();
        PopupSelection ask = startNext(details, PopupSelection.class);
        ask.findViewById(R.id.btnPopupFirst).performClick();
        returnTo(details, ask);
        returnTo(library, details);
        assertEquals(0, count(app().getDatabase().fetchAllPhotobox(0)));
        assertFalse(new File(photoDir(Definition.FOLDER_PHOTOBOX) + "PHOTOBOX_20260101000000000.png").exists());
        assertFalse(new File(photoDir(Definition.FOLDER_PHOTOBOX) + "PHOTOBOX_20260101000000000_Thumb.jpg").exists());
        assertEquals(0, cuts(library).getItemCount());
        // The details popup answers RESULT_OK after the delete, and the library's list is already
        // empty.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }
}
