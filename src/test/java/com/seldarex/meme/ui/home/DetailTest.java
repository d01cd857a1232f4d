/*
 * Tests the GIF detail screen, ContentActivity, opened the way the home list opens it. setUp taps
 * the first home cell, decodes the gifJsonContent extra of the captured intent, builds
 * ContentActivity from that intent, and waits for its related list. The tests then check image
 * sizing, reloading through newIntent, sharing, saving and reporting. Each of these is checked
 * against what the StandInServer returns or records, such as served GIF bytes, share counts per
 * platform, and reports in order.
 */
package com.seldarex.meme.ui.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.seldarex.meme.R;
import com.seldarex.meme.http.api.ApiCommon;
import com.seldarex.meme.standin.StandIn;
import com.seldarex.meme.standin.StandInServer;
import com.seldarex.meme.utility.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    private StandInServer server;
    private ActivityController<ContentActivity> controller;
    private ContentActivity activity;
    /**
     * This is decoded from the same extra the activity receives, so the expectations use exactly
     * the GIF it shows.
     */
    private ApiCommon.ApiSearchGifs gif;

    /** Opens the detail screen the way the home list does, for the first GIF. */
    @Before
    public void setUp() {
        server = StandIn.start();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // firstCell needs a GIF cell on screen, so this waits for the home list's first page.
        StandIn.await(() -> !StandIn.items(home).isEmpty());
        HomeTest.firstCell((RecyclerView) home.findViewById(R.id.my_recycler_view)).performClick();
        // Robolectric records started activities instead of launching them, so the test builds
        // ContentActivity itself from the captured intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        gif = new Gson().fromJson(intent.getStringExtra("gifJsonContent"), ApiCommon.ApiSearchGifs.class);
        controller = Robolectric.buildActivity(ContentActivity.class, intent).setup();
        activity = controller.get();
        StandIn.await(() -> !StandIn.items(activity).isEmpty());
    }

    private Intent nextStarted() {
        Intent[] started = new Intent[1];
        // Shares start their intent only after asynchronous work, so this polls.
        // getNextStartedActivity removes the intent it returns, and each call sees the next one.
        StandIn.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void showsGifAtScreenWidthAndReloadsForRelatedGif() {
        View image = activity.findViewById(R.id.content_img);
        int width = Helper.screenDisplaySize().width;
        assertEquals(width, image.getLayoutParams().width);
        // The height keeps the GIF's aspect ratio and is truncated to an int. For example, a
        // screen 480 wide and a 200×150 GIF give 480 * 150 / 200 = 360.
        assertEquals((int) (width * gif.height * 1.0f / (gif.width * 1.0f)), image.getLayoutParams().height);
        List<String> related = server.relatedUids(gif.uid);
        // The server's related list holds the other catalogue rows that share a tag with this GIF,
        // in catalogue order.
        assertEquals(related, HomeTest.uids(StandIn.items(activity)));

        HomeTest.firstCell((RecyclerView) activity.findViewById(R.id.my_recycler_view)).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String next = new Gson().fromJson(intent.getStringExtra("gifJsonContent"), ApiCommon.ApiSearchGifs.class).uid;
        // The tapped related GIF goes to the same activity through onNewIntent, not to a new
        // activity.
        controller.newIntent(intent);
        List<String> nextRelated = server.relatedUids(next);
        // After the reload, the new related GIFs come first and the earlier ones stay after them.
        // So the size is the sum of both lists, and only the leading part is compared.
        StandIn.await(() -> StandIn.items(activity).size() == nextRelated.size() + related.size());
        assertEquals(nextRelated, HomeTest.uids(StandIn.items(activity)).subList(0, nextRelated.size()));

        click(R.id.back_title);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharesSavedGifToEachInstalledApp() throws Exception {
        // packages and buttons are parallel arrays, and each package must be installed for its
        // button to share.
        String[] packages = {"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"};
        int[] buttons = {R.id.icon_weixin_img, R.id.icon_qq_img, R.id.icon_weibo_img};
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        // Sharing needs the downloaded GIF, which the test takes to be there once content_img has
        // a background.
        StandIn.await(() -> activity.findViewById(R.id.content_img).getBackground() != null);
        for (int i = 0; i < 3; i++) {
            click(buttons[i]);
            Intent send = nextStarted();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals("image/gif", send.getType());
            File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            assertArrayEquals(server.gif(gif.uid), Files.readAllBytes(file.toPath()));
            // The expected platform numbers follow the button order: weixin 1, qq 2, weibo 3. The
            // copy to a local gives the lambda an effectively final value.
            int platform = i + 1;
            StandIn.await(() -> server.shareCount(gif.uid, platform) == 1);
        }
    }

    @Test
    public void shareToMissingAppToastsAndStartsNothing() {
        StandIn.await(() -> activity.findViewById(R.id.content_img).getBackground() != null);
        click(R.id.icon_weibo_img);
        // This test installs no packages, so the weibo tap must show this toast and start no
        // activity.
        StandIn.await(() -> "未安装微博".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadSavesGifOnceAndCountsEachTap() throws Exception {
        click(R.id.icon_download_img);
        StandIn.await(() -> ShadowToast.getTextOfLatestToast().startsWith("路径："));
        String message = ShadowToast.getTextOfLatestToast();
        // The toast text is "路径：" followed by the saved file's path.
        File file = new File(message.substring("路径：".length()));
        assertArrayEquals(server.gif(gif.uid), Files.readAllBytes(file.toPath()));
        StandIn.await(() -> server.shareCount(gif.uid, ApiCommon.PLATFORM_INT_PHOTOGALLERY) == 1);

        click(R.id.icon_download_img);
        // A second tap shows the same path, and the folder still holds a single meme_ file, so the
        // GIF is not written twice. The server still counts the tap, which brings the count to 2.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(1, file.getParentFile().list((dir, name) -> name.startsWith("meme_")).length);
        StandIn.await(() -> server.shareCount(gif.uid, ApiCommon.PLATFORM_INT_PHOTOGALLERY) == 2);
    }

    @Test
    public void reportPostsChosenReason() {
        click(R.id.icon_jubao_img);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists six reasons, as many as the atype values the server accepts (1–5 and
        // 9).
        assertEquals(6, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(2);
        StandIn.await(() -> server.reports().size() == 1);

        click(R.id.icon_jubao_img);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        StandIn.await(() -> server.reports().size() == 2);
        // Reports are kept in arrival order. Item position 2 posted atype 3 and position 5 posted
        // atype 9.
        assertEquals(Arrays.asList(gif.uid + ":3", gif.uid + ":9"), server.reports());
    }
}
