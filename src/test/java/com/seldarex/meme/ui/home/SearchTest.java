/*
 * Tests searching from the home screen. An empty field only shows a toast. A query sent with the
 * keyboard's search action opens SearchActivity, which shows the query as its title, pages through
 * the matching GIFs, refreshes back to the first page and closes with back_title. The server's
 * uidsMatching gives the expected results.
 */
package com.seldarex.meme.ui.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.seldarex.meme.R;
import com.seldarex.meme.standin.StandIn;
import com.seldarex.meme.standin.StandInServer;
import com.seldarex.meme.ui.widget.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void emptyFieldToastsAndTagListsOnlyMatches() {
        StandInServer server = StandIn.start();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.search_img).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // An empty query must not start SearchActivity.
        assertNull(shadowOf(home).getNextStartedActivity());

        EditText field = (EditText) home.findViewById(R.id.search_edit);
        field.setText("可爱");
        // The keyboard's search action must start the same search as the search button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        assertEquals("可爱", ((TextView) search.findViewById(R.id.home_title)).getText().toString());
        StandIn.await(() -> StandIn.items(search).size() == 10);
        XRecyclerView list = (XRecyclerView) search.findViewById(R.id.my_recycler_view);
        // Scrolling to the end and then reporting idle asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        StandIn.await(() -> true);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The server matches a row when any of its lowercased tags contains the query. One more
        // page is expected to bring in all the matches.
        List<String> matching = server.uidsMatching("可爱");
        StandIn.await(() -> StandIn.items(search).size() == matching.size());
        assertEquals(matching, HomeTest.uids(StandIn.items(search)));
        HomeTest.pullToRefresh(list);
        // After the refresh, only the first 10 matches remain.
        StandIn.await(() -> StandIn.items(search).size() == 10);
        assertEquals(matching.subList(0, 10), HomeTest.uids(StandIn.items(search)));

        search.findViewById(R.id.back_title).performClick();
        assertTrue(search.isFinishing());
    }
}
