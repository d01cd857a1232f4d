/*
 * Tests the home list of MainActivity against the StandInServer catalogue: the first page of 10,
 * opening a tapped GIF, loading further pages, pull-to-refresh and leaving with two back presses.
 * uids, firstCell and pullToRefresh are static because DetailTest and SearchTest use them too.
 */
package com.seldarex.meme.ui.home;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.seldarex.meme.R;
import com.seldarex.meme.http.api.ApiCommon;
import com.seldarex.meme.standin.StandIn;
import com.seldarex.meme.standin.StandInServer;
import com.seldarex.meme.ui.widget.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private StandInServer server;
    private MainActivity activity;
    private XRecyclerView list;

    @Before
    public void setUp() {
        server = StandIn.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (XRecyclerView) activity.findViewById(R.id.my_recycler_view);
        // Pages hold 10 GIFs, so a size of 10 means the first page has arrived.
        StandIn.await(() -> StandIn.items(activity).size() == 10);
    }

    static List<String> uids(List<ApiCommon.ApiSearchGifs> gifs) {
        List<String> uids = new ArrayList<>();
        for (ApiCommon.ApiSearchGifs gif : gifs) {
            uids.add(gif.uid);
        }
        return uids;
    }

    /** The first GIF cell on screen. */
    static View firstCell(RecyclerView list) {
        // This skips children that hold no card_image view, and fails the test if there is no GIF
        // cell at all.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.card_image) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no GIF cell on screen");
    }

    @Test
    public void showsFirstPageAndOpensTappedGif() {
        assertEquals(server.uids().subList(0, 10), uids(StandIn.items(activity)));

        View cell = firstCell(list);
        cell.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        ApiCommon.ApiSearchGifs gif = new Gson().fromJson(next.getStringExtra("gifJsonContent"), ApiCommon.ApiSearchGifs.class);
        // The image's tag is the GIF uri with "!gl" appended. StandInServer serves a GIF path with
        // or without that suffix.
        assertEquals(gif.uri + "!gl", cell.findViewById(R.id.card_image).getTag());
    }

    @Test
    public void loadsNextPagesThenPullRefreshes() {
        // The catalogue is expected to hold 25 rows. Offsets 0, 10 and 20 give 10, 10 and 5 items,
        // so the list grows to 20, then 25.
        for (int size : new int[]{20, 25}) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // A condition that is always true runs the main looper once, so the scroll is laid out
            // before the idle callback is called.
            StandIn.await(() -> true);
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            StandIn.await(() -> StandIn.items(activity).size() == size);
        }
        assertEquals(server.uids(), uids(StandIn.items(activity)));

        // The refreshed first page replaces what was there.
        pullToRefresh(list);
        // Refreshing replaces the pages loaded before instead of adding to them, so the size
        // returns to 10.
        StandIn.await(() -> StandIn.items(activity).size() == 10);
        assertEquals(server.uids().subList(0, 10), uids(StandIn.items(activity)));
    }

    static void pullToRefresh(XRecyclerView list) {
        list.scrollToPosition(0);
        StandIn.await(() -> true);
        long now = SystemClock.uptimeMillis();
        // The gesture is a down, a 300 px downward move and an up, within 100 ms, at the top of
        // the list.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void backTwiceWithinDelayLeavesHome() {
        pressBack();
        // The first back press only shows the confirm_exit toast; the second, sent right after,
        // finishes the activity.
        assertEquals(activity.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    private void pressBack() {
        // A down and an up event are both sent, as with a real key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
