/*
 * Gives the app tests a Robolectric base with steps to reset shared state after each test, start a
 * stub backend, grant runtime permissions and drive screens. A test opens one screen with start,
 * then follows each startActivityForResult with startNext, and once the child has set its result
 * passes it back with returnTo, so the parent's onActivityResult runs as it would on a device.
 * waitFor drains the main looper while slower work completes. writePicture and solid make image
 * files of known size and colour under the photo root that photoDir reads from UtilManager.
 */
package com.tellato.cutandpaste;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;
import com.tellato.cutandpaste.manager.DataManager;
import com.tellato.cutandpaste.manager.UtilManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared steps of the tests: each test starts as a fresh process would, with MApp created by
 * Robolectric, and chains screens the way Android does, handing each result back to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Set by startServer and stopped in endProcess; it stays null in tests that run without a
     * backend, which endProcess checks before stopping.
     */
    protected StubServer server;

    /**
     * Runs after each test so state held in static singletons does not carry over into the next
     * test.
     */
    @After
    public void endProcess() throws ReflectiveOperationException {
        // A new process binds DataManager to its own application again, and FileProvider finds
        // this test's new storage folders.
        DataManager.getInstance().setContext(null);
        // FileProvider keeps parsed path roots in a private static map; clearing it through
        // reflection makes the next test resolve its own folders instead of the previous test's
        // paths. A missing field surfaces as ReflectiveOperationException.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Glide's singleton keeps the previous application's context, so it is torn down for the
        // next test to build again.
        Glide.tearDown();
        if (server != null)
            server.stop();
    }

    /**
     * Reads MApp's static accessor, so it is valid only once Robolectric has created the
     * application for the current test.
     */
    protected MApp app() {
        return MApp.getMAppContext();
    }

    /**
     * Grants the three permissions on the shadow application so screens that check them go ahead
     * without starting a request.
     */
    protected void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Takes key and value in turn to override the loaded settings, e.g.
     * startServer("latest_version", "9.0.0") sets one property; an even count of arguments is
     * expected. The started server is kept so endProcess stops it.
     */
    protected void startServer(String... settings) throws IOException {
        Properties properties = StubServer.loadSettings();
        for (int i = 0; i < settings.length; i += 2)
            properties.setProperty(settings[i], settings[i + 1]);
        server = new StubServer(properties).start();
    }

    /** Lets the main thread run until the condition holds (or 10 s pass). */
    protected static boolean waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, so other threads get real time to run while the main
        // looper is drained on each pass.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs queued main-thread tasks first, so callbacks posted by other threads are
            // delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            // Checked after the condition, so a condition that holds at the deadline still returns
            // true.
            if (System.currentTimeMillis() > end)
                return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if time had run out.
                return false;
            }
        }
    }

    /**
     * setup drives the activity through create, start, post-create, resume and visible, so its
     * views exist and its listeners are attached.
     */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that parent asked for with startActivityForResult. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity parent, Class<T> type) {
        // Peeks rather than pops, so the started intent stays queued on the parent.
        ShadowActivity.IntentForResult next = shadowOf(parent).peekNextStartedActivityForResult();
        // Fails the test, naming the intent that did start, when no screen was started or it is of
        // another class.
        if (next == null || !type.getName().equals(next.intent.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + (next == null ? null : next.intent));
        return start(type, next.intent);
    }

    /** Hands a finished screen's result back to the parent that started it. */
    protected static void returnTo(Activity parent, Activity child) {
        // Passes the child's own starting intent so the shadow matches it to the pending request
        // and calls the parent's onActivityResult with the child's result code and data; the child
        // must have set its result first.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static String photoDir(String folder) {
        // Joins the root and folder with no separator added; callers then append file names the
        // same way.
        return UtilManager.getInstance().getPhotoDir() + folder;
    }

    protected static File writePicture(String path, Bitmap bitmap) throws IOException {
        File file = new File(path);
        // Creates any missing parent folders; an existing folder is left as is.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The extension picks the format: a path ending in .jpg is written as JPEG and any
            // other as PNG, both at quality 100.
            bitmap.compress(path.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel, so any pixel read back has the given colour.
        bitmap.eraseColor(color);
        return bitmap;
    }
}
