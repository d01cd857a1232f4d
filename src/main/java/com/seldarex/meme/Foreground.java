/*
 * Counts started activities to tell the listener when the application comes to the foreground and
 * when it leaves it. Only the step from 0 to 1 started activities calls onBecameForeground, and
 * only the step from 1 to 0 calls onBecameBackground, so moving between the app's own activities
 * raises neither. The other lifecycle callbacks are ignored.
 */
package com.seldarex.meme;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the started activities and tells the listener when the first one starts and when the
 * last one stops.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private final Listener listener;
    private int started = 0;

    public Foreground(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The check uses the count from before the increment, so only a start from zero sees 0.
        if (started++ == 0) {
            listener.onBecameForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            listener.onBecameBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
