/*
 * Receives Firebase Cloud Messaging tokens and messages and turns each incoming message into a
 * system notification that opens MainActivity. A new token is written to preferences along with a
 * flag that marks it as pending. onMessageReceived reads the title and body from either the data
 * map or the notification payload, and uses the app name when no title is given. sendNotification
 * takes a post id from a "#<id>_" title prefix and passes it as the AlarmPostID extra. It always
 * posts under one fixed id, so a new notice replaces the one still showing.
 */
package com.tellato.cutandpaste;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.tellato.cutandpaste.view.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMIntentService extends FirebaseMessagingService
{
	/**
	 * A new token is stored and flagged, and MainActivity sends it on its next resume.
	 */
	@Override
	public void onNewToken(String token)
	{
		MApp.getMAppContext().getDataManager().setPrefString("fcm_value", token);
		MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", true);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		// A message without a notification payload carries its text in the data map under "title"
		// and "body". The boolean passed on records which payload the text came from.
		if (remoteMessage.getNotification() == null)
		{
			String title = remoteMessage.getData().get("title");
			if (title == null) title = getString(R.string.app_name);
			// When "body" is absent, message is null and is passed on unchanged as the content
			// text.
			String message = remoteMessage.getData().get("body");
			sendNotification(title, message,true);
		}
		else
		{
			String title = remoteMessage.getNotification().getTitle();
			if (title == null) title = getString(R.string.app_name);
			String message = remoteMessage.getNotification().getBody();
			sendNotification(title, message,false);
		}
	}
	
  private void sendNotification(String title, String message,boolean intent_flag) {
	  	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	  	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	  	
	    int post_id=-1;
	    // A title of the form "#<postId>_<text>" carries the post id to open
	    if(title.startsWith("#")) {        
	    	// For "#123_Hello" the first part is "#123", the title becomes "Hello" and post_id is
	    	// 123. A non-numeric id such as "#ab_x" keeps post_id at -1.
	    	String[] parts = title.split("_");
			String postTag = parts[0];
			// replace removes every occurrence of the tag and underscore, not only the leading
			// one. For "#123" with no underscore, nothing is removed, so the title stays "#123"
			// while post_id becomes 123.
			title = title.replace(postTag + "_", "");
			try {
				post_id = Integer.parseInt(postTag.replace("#", "").replace("_", ""));
			} catch (NumberFormatException e) {
				post_id = -1;
			}
			intent.putExtra("AlarmPostID", post_id);
	    }else{
	    	intent.putExtra("AlarmPostID", -1);
	    }
	 
	    // FLAG_UPDATE_CURRENT: the pending intent of an earlier notice would keep its AlarmPostID.
	    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 44431 /* Request code */, intent,
	            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
	 
	    // The launcher icon is decoded to a Bitmap because setLargeIcon takes a bitmap, while
	    // setSmallIcon takes the resource id.
	    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
	    // The sound URI is applied only on the pre-26 path. On API 26 and later, sound comes from
	    // the channel settings.
	    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	 
	    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// "photocut_channel" must match the channel id that MApp.onCreate registers on API 26 and
		// later.
		if(Build.VERSION.SDK_INT >= 26) {
			Notification notification = new Notification.Builder(this, "photocut_channel")
					.setSmallIcon(R.mipmap.ic_launcher)
					.setLargeIcon(icon)
					.setContentTitle(title)
					.setContentText(message)
					.setVibrate(new long[] { 0L, 0L })
					.setAutoCancel(true)
					.setContentIntent(pendingIntent)
					.build();
			// Reusing id 44431 replaces any notification of this app that is still shown, so at
			// most one is visible at a time.
			notificationManager.notify(44431, notification);
		}
		else {
			// Below API 26 there are no channels, so the sound is set on the notification itself.
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setLargeIcon(icon)
					.setContentTitle(title)
					.setContentText(message)
					.setVibrate(new long[] { 0L, 0L })
					.setAutoCancel(true)
					.setSound(defaultSoundUri)
					.setContentIntent(pendingIntent)
					.build();
			notificationManager.notify(44431, notification);
		}
	  }
}
