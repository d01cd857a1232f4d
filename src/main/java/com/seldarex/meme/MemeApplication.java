/*
 * Holds process-wide app state: on start it records itself as the static instance, hooks a
 * Foreground listener into the activity lifecycle callbacks, sets up the AppContext singleton,
 * marks the "update" preference and starts Flurry analytics. The Foreground callbacks then keep
 * the isForeground flag current.
 */
package com.seldarex.meme;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.seldarex.meme.common.ActivityExt;
import com.seldarex.meme.common.Const;
import com.seldarex.meme.model.AppContext;
import com.seldarex.meme.utility.SpHelper;
import com.flurry.android.FlurryAgent;

public class MemeApplication extends Application implements Foreground.Listener {

	/**
	 * Set in onCreate; getInstance returns null before that has run.
	 */
	private static MemeApplication mInstance;

	private final String TAG = MemeApplication.class.getSimpleName();

	private ActivityExt activityExt;

	private boolean isNormalStart = false;

	/**
	 * Starts true and only changes through the Foreground callbacks below.
	 */
	private boolean isForeground = true;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		registerActivityLifecycleCallbacks(new Foreground(this));
		AppContext.getInstance();
		SharedPreferences sharedPreferences = SpHelper.getSharedPreferences(this, "app");
		// Written as true on every process start, whatever value was stored before.
		SpHelper.put(sharedPreferences, "update", true);
		FlurryAgent.init(this, Const.FLURRY_APIKEY);
	}

	public void setActivityExt(ActivityExt activityExt) {
		this.activityExt = activityExt;
	}

	public ActivityExt getActivityExt() {
		return activityExt;
	}

	public static synchronized MemeApplication getInstance() {
		return mInstance;
	}

	public boolean isNormalStart() {
		return isNormalStart;
	}

	public void setNormalStart(boolean isNormalStart) {
		this.isNormalStart = isNormalStart;
	}

	public boolean isForeground() {
		return isForeground;
	}

	@Override
	public void onBecameForeground() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted as soon as any of its screens comes to the
		// front.
		nm.cancelAll();
		isForeground = true;
	}

	@Override
	public void onBecameBackground() {
		isForeground = false;
	}

}
