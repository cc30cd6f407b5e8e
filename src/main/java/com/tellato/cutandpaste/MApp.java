/*
 * Application subclass that prepares shared state once per process before any activity runs.
 * onCreate publishes the instance for the static getMAppContext, and sets the debug and admin
 * flags from the build's debuggable flag. It then loads two typefaces, sizes the editor board from
 * the screen width, and starts Mobile Ads. Finally it creates the notification channel on first
 * launch and opens the database. getMAppContext throws until onCreate has set the instance and
 * again after onTerminate clears it. getDataManager attaches this context to the DataManager
 * singleton on first access.
 */
package com.tellato.cutandpaste;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.widget.TextView;

import com.tellato.cutandpaste.manager.DBManager;
import com.tellato.cutandpaste.manager.DataManager;
import com.tellato.cutandpaste.manager.Definition;
import com.google.android.gms.ads.MobileAds;

public class MApp extends MultiDexApplication
{
	private Typeface regularType;
	private Typeface boldType;
	DBManager mDatabase;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// This is set first so that getMAppContext works for anything reached during the rest of
		// onCreate.
		instance = this;

		// 데이터 관련 정의
		Definition.DEBUG_MODE = isDebuggable(this);
		// Non-debuggable builds always run with ADMIN_MODE off. Debuggable builds keep whatever
		// value Definition holds.
		if (!Definition.DEBUG_MODE)
			Definition.ADMIN_MODE = false;
		
		setBaseFont();						

		// The editor's board is a square as wide as the screen; the cropper cuts at its ratio.
		getDataManager().boardWidth = getResources().getDisplayMetrics().widthPixels;
		getDataManager().boardHeight = getDataManager().boardWidth;
		
		MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));			
    
		// The preference flag limits channel creation to the first run on API 26 or later. The
		// channel id must match the one FCMIntentService posts to.
		if(Build.VERSION.SDK_INT >= 26 && !getDataManager().getPrefBoolean("notification_channel",false)){			
			getDataManager().setPrefBoolean("notification_channel",true);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel channelMessage = new NotificationChannel("photocut_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			channelMessage.setDescription(getString(R.string.app_name));
			channelMessage.enableLights(true);
			channelMessage.setLightColor(Color.GREEN);
			channelMessage.enableVibration(true);
			channelMessage.setVibrationPattern(new long[]{ 0L, 0L });
			channelMessage.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

			mNotificationManager.createNotificationChannel(channelMessage);
		}

		// The database is opened eagerly here, so later getDatabase calls return the already open
		// instance.
		getDatabase();		
	}
	
	public void setBaseFont()
	{
		regularType = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.otf");
		boldType = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.otf");
	}

	@Override
	public void onTerminate()
	{
		// Android calls onTerminate only in emulated processes, not on production devices, so this
		// cleanup cannot be relied on.
		super.onTerminate();

		if (mDatabase != null)
			mDatabase.close();

		instance = null;
	}	
	
	/**
	 * This lazily fetches the DBManager singleton and opens it once, the first time mDatabase is
	 * null.
	 */
	public DBManager getDatabase() {
		if (mDatabase == null) {
			mDatabase = DBManager.getInstance(this);
			mDatabase.open();
		}
		return mDatabase;
	}
	
	/**
	 * The application context is attached to DataManager only while it has none. Every call
	 * returns the same singleton.
	 */
	public DataManager getDataManager()
	{
		if (DataManager.getInstance().getContext() == null)
			DataManager.getInstance().setContext(this);
		return DataManager.getInstance();
	}

	
	/**
	 * Views get the typefaces loaded in setBaseFont. Before that has run the fields are null.
	 */
	public void setNormalFontToView(TextView... views) {
		for (TextView view : views) {
			view.setTypeface(regularType);
		}
	}

	public void setBoldFontToView(TextView... views) {
		for (TextView view : views) {
			view.setTypeface(boldType);
		}
	}

	/**
	 * volatile makes the value written in onCreate or onTerminate visible to other threads that
	 * call getMAppContext.
	 */
	private static volatile MApp instance = null;

	/**
	 * This throws IllegalStateException when called before onCreate or after onTerminate.
	 */
	public static MApp getMAppContext()
	{
		if (instance == null)
			throw new IllegalStateException("this application does not inherit MultiDexApplication");
		return instance;
	}	
	
	/**
	 * The check reads FLAG_DEBUGGABLE from the app's own ApplicationInfo and returns false if the
	 * package lookup fails.
	 */
	private boolean isDebuggable(Context ctx)
	{
	    boolean debuggable = false;

	    PackageManager pm = ctx.getPackageManager();
	    try
	    {
	        ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(),0);
	        debuggable = (0 != ( appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	    }
	    catch(PackageManager.NameNotFoundException e)
	    {
	        /*debuggable variable will remain false*/
	    }

	    return debuggable;
	}
}
