package com.tellato.cutandpaste.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.tellato.cutandpaste.AppTestBase;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.manager.Definition;

import org.junit.Test;

/**
 * J1 app start, J2 home grid, J3 permissions and folders, J4 tutorial, J19 settings.
 */
public class HomeTest extends AppTestBase {

    @Test
    public void appStartLoadsFontsMakesChannelOnceAndOpensDatabase() {
        grantPermissions();
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));

        Button myPhotos = main.findViewById(R.id.btnMyPhotos);
        Button favorite = main.findViewById(R.id.btnFavorite);
        Button setting = main.findViewById(R.id.btnSetting);
        assertNotNull(myPhotos.getTypeface());
        assertSame(myPhotos.getTypeface(), favorite.getTypeface());
        assertFalse(myPhotos.getTypeface() == setting.getTypeface());

        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notices.getNotificationChannel("photocut_channel"));
        notices.deleteNotificationChannel("photocut_channel");
        app().onCreate();
        assertNull(notices.getNotificationChannel("photocut_channel"));

        assertTrue(app().getDatabasePath(Definition.DB_NAME).exists());
        assertEquals(0, app().getDatabase().fetchPhotos(0).getCount());
    }
}
