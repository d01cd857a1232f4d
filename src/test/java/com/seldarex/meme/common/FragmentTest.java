/*
 * Exercises FragmentExt inside an ActivityExt end to end: adding by tag, the HUD shown and hidden
 * within the fragment's view, that HUD surviving a detach and attach, and hiding, showing and
 * removing the fragment by tag. The main looper is idled after calls that schedule fragment
 * transactions, so their results are in place before the asserts.
 */
package com.seldarex.meme.common;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.seldarex.meme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentTest {

    @Test
    public void fragmentHoldsHudAndIsHandledByTag() {
        ActivityExt activity = Robolectric.buildActivity(ActivityExt.class).setup().get();
        FragmentExt fragment = (FragmentExt) activity.addFragment(FragmentExt.class.getName(), null, "f", android.R.id.content);
        shadowOf(Looper.getMainLooper()).idle();
        // A second add with the same tag must return the fragment already there rather than add
        // another.
        assertSame(fragment, activity.addFragment(FragmentExt.class.getName(), null, "f", android.R.id.content));

        TextView hudText = (TextView) fragment.getView().findViewById(R.id.hud_text);
        // The HUD is taken as the parent of its text view, so the visibility checks hit the
        // container and not the text.
        View hud = (View) hudText.getParent();
        assertEquals(View.GONE, hud.getVisibility());
        fragment.showHudProgress("加载中");
        assertEquals(View.VISIBLE, hud.getVisibility());
        assertEquals("加载中", hudText.getText().toString());

        // The view is destroyed and made again: the retained root keeps one HUD, and it still answers.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(1, fragment.rootView.getChildCount());
        // hud is the reference taken before the detach, so hideHud must still act on that same
        // view.
        fragment.hideHud();
        assertEquals(View.GONE, hud.getVisibility());

        activity.hideFragment("f");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.isHidden());
        activity.showFragment("f");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isHidden());
        activity.removeFragment("f");
        shadowOf(Looper.getMainLooper()).idle();
        // After removal, the tag no longer finds any fragment.
        assertNull(activity.findFragment("f"));
    }
}
