package com.tellato.cutandpaste;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tellato.cutandpaste.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.StubServer;

/**
 * The README's start: Robolectric, the host here, starts the app as a phone does (MApp, then
 * MainActivity from its launcher intent) with the stub backend running, lets pending work finish
 * and writes the screen to target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(StubServer.loadSettings()).start();
        try {
            MApp app = MApp.getMAppContext();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            View screen = main.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            File file = new File("target/screen.png").getAbsoluteFile();
            try (OutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen of " + main.getLocalClassName() + ": " + file);
        } finally {
            server.stop();
        }
    }
}
