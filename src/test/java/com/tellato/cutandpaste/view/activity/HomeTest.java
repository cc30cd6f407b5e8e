/*
 * Checks app start and the home screen: the fonts, notification channel and database set up at
 * start, the photo grid and favourite tab read from the database, the permission flow that makes
 * the photo folders, the seven-page tutorial and the settings links. Tests seed permissions,
 * preferences or database rows before starting a screen, then read views, shadows and files on
 * disk. Home starts the tutorial when tutorial_complete is unset, and asks for permissions through
 * the permission library's screen when they are not granted.
 */
package com.tellato.cutandpaste.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tellato.cutandpaste.AppTestBase;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.container.list.PhotoListAdapter;
import com.tellato.cutandpaste.manager.DBManager;
import com.tellato.cutandpaste.manager.Definition;
import com.tellato.cutandpaste.model.Common.PhotoData;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App start, home grid, permissions and folders, tutorial, settings.
 */
public class HomeTest extends AppTestBase {

    @Test
    public void appStartLoadsFontsMakesChannelOnceAndOpensDatabase() {
        grantPermissions();
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));

        Button myPhotos = main.findViewById(R.id.btnMyPhotos);
        Button favorite = main.findViewById(R.id.btnFavorite);
        Button setting = main.findViewById(R.id.btnSetting);
        // Both tab buttons share one typeface object while the settings button uses another, so
        // each font is expected to load once and be reused.
        assertNotNull(myPhotos.getTypeface());
        assertSame(myPhotos.getTypeface(), favorite.getTypeface());
        assertFalse(myPhotos.getTypeface() == setting.getTypeface());

        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notices.getNotificationChannel("photocut_channel"));
        // After the channel is deleted, the test expects a second onCreate not to make it again.
        notices.deleteNotificationChannel("photocut_channel");
        app().onCreate();
        assertNull(notices.getNotificationChannel("photocut_channel"));

        assertTrue(app().getDatabasePath(Definition.DB_NAME).exists());
        // A new database holds no photos.
        assertEquals(0, app().getDatabase().fetchPhotos(0).getCount());

        // A copy that fails leaves no database behind, so the next start copies again.
        app().getDatabase().close();
        // Deleting the file makes the next open copy it from assets again.
        app().deleteDatabase(Definition.DB_NAME);
        // Its asset manager is a new, empty one, so the bundled database cannot be copied.
        Context noAssets = new ContextWrapper(app()) {
            @Override
            public AssetManager getAssets() {
                return new AssetManager();
            }
        };
        assertThrows(Error.class, () -> DBManager.getInstance(noAssets).open());
        assertFalse(app().getDatabasePath(Definition.DB_NAME).exists());
    }

    @Test
    public void homeListsPhotosNewestFirstAndFavoriteTabFilters() {
        grantPermissions();
        // Rows are inserted out of order and only the first is a favourite, flag 1, so the list
        // checks both the newest-first order and the filter.
        app().getDatabase().createPhoto("20260101000000000", 1);
        app().getDatabase().createPhoto("20260301000000000", 0);
        app().getDatabase().createPhoto("20260201000000000", 0);
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));

        PhotoListAdapter list = (PhotoListAdapter) ((RecyclerView) main.findViewById(R.id.listPhoto)).getAdapter();
        assertEquals(Arrays.asList("20260301000000000", "20260201000000000", "20260101000000000"), dates(list));
        // A two-column grid, with the guide hidden while there are photos.
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) main.findViewById(R.id.listPhoto)).getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, main.findViewById(R.id.textGuide).getVisibility());

        main.findViewById(R.id.btnFavorite).performClick();
        assertEquals(Arrays.asList("20260101000000000"), dates(list));
        // Back on the first tab all three rows return.
        main.findViewById(R.id.btnMyPhotos).performClick();
        assertEquals(3, list.getItemCount());
    }

    @Test
    public void emptyHomeAndEmptyFavoriteTabShowTheirGuides() {
        grantPermissions();
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        TextView guide = main.findViewById(R.id.textGuide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(main.getString(R.string.home_no_post), guide.getText().toString());

        // A photo added after start is not a favourite, so the favourite tab shows its own empty
        // guide.
        app().getDatabase().createPhoto("20260101000000000", 0);
        main.findViewById(R.id.btnFavorite).performClick();
        assertEquals(main.getString(R.string.home_no_favorite), guide.getText().toString());
    }

    @Test
    public void grantedPermissionsLeaveTheFoldersAndADenialAsksAgain() {
        // Without grantPermissions, home asks through the permission library's screen.
        app().getDataManager().setPrefBoolean("tutorial_complete", true);
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());

        // A denial: the same permissions are asked for again.
        TedPermissionActivity first = start(TedPermissionActivity.class, ask);
        String[] permissions = ask.getStringArrayExtra("permissions");
        assertEquals(3, permissions.length);
        // Denying the first of the three permissions is expected to make home start the same
        // request again.
        first.onRequestPermissionsResult(10, permissions, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), again.getComponent().getClassName());

        // Removes the four folders and their .nomedia markers, so the folders checked after the
        // second grant must be made by it.
        for (String folder : new String[]{Definition.FOLDER_PHOTO, Definition.FOLDER_PHOTO_THUMB, Definition.FOLDER_PHOTOBOX, Definition.FOLDER_GALLERY}) {
            new File(photoDir(folder) + ".nomedia").delete();
            assertTrue(new File(photoDir(folder)).delete());
        }
        TedPermissionActivity second = start(TedPermissionActivity.class, again);
        // With all three granted, three folders get a .nomedia marker, the gallery folder exists
        // without one, and home asks for no more permissions.
        second.onRequestPermissionsResult(10, permissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        for (String folder : new String[]{Definition.FOLDER_PHOTO, Definition.FOLDER_PHOTO_THUMB, Definition.FOLDER_PHOTOBOX})
            assertTrue(folder, new File(photoDir(folder) + ".nomedia").exists());
        assertTrue(new File(photoDir(Definition.FOLDER_GALLERY)).isDirectory());
        assertFalse(new File(photoDir(Definition.FOLDER_GALLERY) + ".nomedia").exists());
        // Drains every remaining started intent to check none is another permission request.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; )
            assertFalse(String.valueOf(next.getComponent()).contains("TedPermissionActivity"));
    }

    @Test
    public void tutorialRunsSevenPagesThenFinishesAndSwallowsBack() {
        grantPermissions();
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // tutorial_complete is unset here, so home starts the tutorial.
        TutorialActivity tutorial = startNext(main, TutorialActivity.class);

        // Prev on page 1 stays on page 1.
        tutorial.findViewById(R.id.tutorialPrevBtn).performClick();
        assertEquals(1, tutorial.numOfTutorial);
        // Back is consumed and leaves the tutorial open.
        assertTrue(tutorial.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(tutorial.isFinishing());

        // Six Next taps move from page 1 to 7, where the Next button shows the finish drawable and
        // completion is not yet stored.
        for (int page = 2; page <= 7; page++)
            tutorial.findViewById(R.id.tutorialNextBtn).performClick();
        assertEquals(7, tutorial.numOfTutorial);
        assertEquals(R.drawable.guide_btn_finish, shadowOf(tutorial.findViewById(R.id.tutorialNextBtn).getBackground()).getCreatedFromResId());
        assertFalse(app().getDataManager().getPrefBoolean("tutorial_complete", false));

        // One more tap on page 7 stores tutorial_complete and finishes.
        tutorial.findViewById(R.id.tutorialNextBtn).performClick();
        assertTrue(tutorial.isFinishing());
        assertTrue(app().getDataManager().getPrefBoolean("tutorial_complete", false));
    }

    @Test
    public void settingsOpensTutorialSharesRecommendationAndMailsDeviceInfo() {
        SettingActivity setting = start(SettingActivity.class, new Intent());

        setting.findViewById(R.id.layoutTutorial).performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        setting.findViewById(R.id.layoutRecommend).performClick();
        // Share and mail are wrapped in a chooser, so the real intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(setting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(setting.getString(R.string.recommend_text) + setting.getString(R.string.recommend_url), share.getStringExtra(Intent.EXTRA_TEXT));

        setting.findViewById(R.id.layoutQnA).performClick();
        String mail = ((Intent) shadowOf(setting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The mail body is expected to carry the app version, device model and OS release.
        assertTrue(mail, mail.contains("APP Version : 1.0.1"));
        assertTrue(mail, mail.contains("Device : " + Build.MODEL));
        assertTrue(mail, mail.contains("SDK Version : " + Build.VERSION.RELEASE));
    }

    /**
     * Collects each photo's create_date in adapter order, so order checks compare plain strings.
     */
    private static List<String> dates(PhotoListAdapter list) {
        List<String> dates = new ArrayList<>();
        for (PhotoData photo : list.getList())
            dates.add(photo.create_date);
        return dates;
    }
}
