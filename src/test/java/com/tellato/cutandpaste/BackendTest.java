/*
 * Drives the home screen, the push service, the banner and the exit popup, checking the behaviour
 * that depends on the backend. Tests that need the backend start the stub with its loaded
 * settings, some overridden, before opening a screen; home opens through startHome with
 * permissions granted and the tutorial marked done, so the first screen it starts for a result is
 * the one under test. waitForScreen and waitFor cover starts that happen only after the backend's
 * reply, which may take several looper passes. Assertions read preferences through DataManager and
 * started intents and notifications through Robolectric shadows.
 */
package com.tellato.cutandpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.RemoteMessage;
import com.tellato.cutandpaste.view.activity.MainActivity;
import com.tellato.cutandpaste.view.popup.PopupExitAd;
import com.tellato.cutandpaste.view.popup.PopupNotice;
import com.tellato.cutandpaste.view.popup.PopupSelection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Update check and notice, push token, push notification, banner, back on home and the exit
 * popup's house ad; the backend is the stub server.
 */
public class BackendTest extends AppTestBase {

    /**
     * With permissions granted and tutorial_complete set, home skips both the permission screen
     * and the tutorial.
     */
    private MainActivity startHome() {
        grantPermissions();
        app().getDataManager().setPrefBoolean("tutorial_complete", true);
        return start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Asserts that within waitFor's ten seconds the parent has started a screen for a result, and
     * returns it without taking it off the queue, so startNext can still open it.
     */
    private static ShadowActivity.IntentForResult waitForScreen(Activity parent) {
        assertTrue(waitFor(() -> shadowOf(parent).peekNextStartedActivityForResult() != null));
        return shadowOf(parent).peekNextStartedActivityForResult();
    }

    @Test
    public void newerVersionShowsUpdateNoticeAndOkOpensStoreAndCloses() throws Exception {
        // A latest version of 9.0.0 is above the installed one, so home is expected to show the
        // update notice.
        startServer("latest_version", "9.0.0");
        MainActivity main = startHome();

        ShadowActivity.IntentForResult notice = waitForScreen(main);
        // The test expects the notice's request code and message, and the announced version stored
        // under update_version.
        assertEquals(1053, notice.requestCode);
        assertEquals("Cut & Paste 1.0.1 is out: new filters and a faster eraser.", notice.intent.getStringExtra("PopupMessage"));
        assertEquals("9.0.0", app().getDataManager().getPrefString("update_version", ""));

        PopupNotice popup = startNext(main, PopupNotice.class);
        // Confirming the notice and handing it back is expected to make home open the store page
        // and finish.
        popup.findViewById(R.id.btnNoticeConfirm).performClick();
        returnTo(main, popup);
        assertEquals("market://details?id=com.tellato.cutandpaste", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void currentVersionShowsNoticeOnlyOnceADay() throws Exception {
        startServer();
        grantPermissions();
        app().getDataManager().setPrefBoolean("tutorial_complete", true);
        // 1.10.0 is newer than a stored 1.9.0, though it sorts before it as text.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.10.0";
        app().getDataManager().setPrefString("update_version", "1.9.0");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity main = home.get();

        // With the stored version below the installed one, the expected screen is the plain
        // welcome message under request code 0, not the update notice.
        ShadowActivity.IntentForResult notice = waitForScreen(main);
        assertEquals(0, notice.requestCode);
        assertEquals("Welcome to Cut & Paste!", notice.intent.getStringExtra("PopupMessage"));
        // Takes the notice off the queue so the check below starts from an empty queue.
        shadowOf(main).getNextStartedActivityForResult();

        // Pausing and resuming runs home's resume steps again; after a real-time pause and a
        // looper pass, the test expects no second notice.
        home.pause().resume();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
    }

    @Test
    public void newPushTokenIsSentOnResumeAndRegistrationCleared() throws Exception {
        startServer();
        // A new token only sets the fcm_registration flag; the token is expected to be sent once
        // home resumes.
        Robolectric.setupService(FCMIntentService.class).onNewToken("token-0123456789");
        assertTrue(app().getDataManager().getPrefBoolean("fcm_registration", false));

        startHome();
        // The read defaults to true, so the wait ends only once the preference is actually stored
        // as false; the server must then hold the token.
        assertTrue(waitFor(() -> !app().getDataManager().getPrefBoolean("fcm_registration", true)));
        assertTrue(server.tokens().contains("token-0123456789"));
    }

    @Test
    public void pushMessagesPostNotificationsWithTheirPostId() {
        FCMIntentService service = Robolectric.setupService(FCMIntentService.class);
        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        // A title of the form #number_text is split: the number becomes the AlarmPostID extra of
        // the tap intent and the rest the title, so #12_Hello gives 12 and Hello.
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com").addData("title", "#12_Hello").addData("body", "World").build());
        Notification notification = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("photocut_channel", notification.getChannelId());
        assertEquals("Hello", shadowOf(notification).getContentTitle().toString());
        assertEquals(12, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("AlarmPostID", 0));

        // A message built from notification keys rather than data: its title shows and the post id
        // falls back to -1.
        Bundle payload = new Bundle();
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.title", "Plain");
        service.onMessageReceived(new RemoteMessage(payload));
        // Each message is read back under the same notification id, so every later one replaces
        // the one before.
        notification = shadowOf(notices).getNotification(44431);
        assertEquals("Plain", shadowOf(notification).getContentTitle().toString());
        assertEquals(-1, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("AlarmPostID", 0));

        // With no title the app name is expected instead.
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com").addData("body", "No title").build());
        assertEquals(app().getString(R.string.app_name), shadowOf(shadowOf(notices).getNotification(44431)).getContentTitle().toString());

        // A prefix whose part before the underscore is not a number still leaves the text after it
        // as title, with post id -1.
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com").addData("title", "#ab_x").build());
        notification = shadowOf(notices).getNotification(44431);
        assertEquals("x", shadowOf(notification).getContentTitle().toString());
        assertEquals(-1, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("AlarmPostID", 0));
    }

    @Test
    public void bannerShowsOnlyAfterItsAdLoadsAndGoesOnFailure() {
        MainActivity main = startHome();
        AdView banner = main.findViewById(R.id.adView);
        // The banner starts hidden and follows its listener: shown once an ad loads, hidden again
        // on a failure code, here 3.
        assertEquals(View.GONE, banner.getVisibility());

        banner.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.getAdListener().onAdFailedToLoad(3);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void fifthBackAsksForReviewThenBackOpensExitPopup() {
        MainActivity main = startHome();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Each of the first four back presses is consumed and starts a screen for a result under
        // the same request code.
        for (int press = 1; press <= 4; press++) {
            assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals(1056, shadowOf(main).getNextStartedActivityForResult().requestCode);
        }

        // The fifth press asks for a review; choosing the first button is expected to store a
        // review_count of 20 and open the app's page.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        PopupSelection review = startNext(main, PopupSelection.class);
        review.findViewById(R.id.btnPopupFirst).performClick();
        returnTo(main, review);
        assertEquals(20, app().getDataManager().getPrefInteger("review_count", 0));
        assertEquals(main.getString(R.string.app_url), shadowOf(main).getNextStartedActivity().getDataString());

        // After the review, the next back press is expected to open the exit popup instead.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(PopupExitAd.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void exitPopupShowsHouseAdAndTapOpensItsStorePage() throws Exception {
        startServer();
        PopupExitAd popup = start(PopupExitAd.class, new Intent());
        TextView title = popup.findViewById(R.id.textAdTitle);
        // The ad text arrives from the stub server, so the test waits for the title to fill before
        // reading the other fields.
        assertTrue(waitFor(() -> title.getText().length() > 0));
        assertEquals("Sticker Maker", title.getText().toString());
        assertEquals("Turn your cuts into stickers for every chat.", ((TextView) popup.findViewById(R.id.textAdDescription)).getText().toString());
        assertEquals("10,000 people use it", ((TextView) popup.findViewById(R.id.textAdSocial)).getText().toString());
        assertEquals("Install >", ((TextView) popup.findViewById(R.id.btnMoveToMarket)).getText().toString());

        // Tapping the ad is expected to store 6 under a key named by the ad's title, open its
        // store page and close the popup with RESULT_OK.
        popup.findViewById(R.id.layoutAdClicker).performClick();
        assertEquals(6, app().getDataManager().getPrefInteger("Sticker Maker", 0));
        assertEquals("market://details?id=com.example.stickermaker", shadowOf(popup).getNextStartedActivity().getDataString());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
    }

    @Test
    public void exitPopupClosesAtOnceWhenTheServerIsDown() {
        // No server is started here, so the ad request cannot get a reply and the popup is
        // expected to close itself with RESULT_OK.
        PopupExitAd popup = start(PopupExitAd.class, new Intent());
        assertTrue(waitFor(popup::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
    }
}
