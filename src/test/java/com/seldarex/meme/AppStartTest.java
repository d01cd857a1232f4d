/*
 * Boots the application under Robolectric and checks what its start-up set: the current app's user
 * agent prefix and a true "update" flag in the "app" shared preferences. It then drives an
 * ActivityExt through setup, pause and stop, then start, and checks that isForeground follows the
 * activity being started or stopped.
 */
package com.seldarex.meme;

import com.seldarex.meme.common.ActivityExt;
import com.seldarex.meme.model.AppContext;
import com.seldarex.meme.utility.SpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsUpAppAndFollowsForeground() {
        MemeApplication app = (MemeApplication) RuntimeEnvironment.getApplication();
        assertTrue(AppContext.getInstance().getCurApp().getUserAgent().startsWith("meme/Android 1.0.2: c=offical"));
        assertTrue(SpHelper.getSharedPreferences(app, "app").getBoolean("update", false));

        ActivityController<ActivityExt> controller = Robolectric.buildActivity(ActivityExt.class).setup();
        assertTrue(app.isForeground());
        // After the only activity stops, the app must report background; start alone must bring it
        // back.
        controller.pause().stop();
        assertFalse(app.isForeground());
        controller.start();
        assertTrue(app.isForeground());
    }
}
