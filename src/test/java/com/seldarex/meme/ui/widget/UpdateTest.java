/*
 * Tests the update dialog that the home screen's version check opens. start() builds MainActivity,
 * waits for the first page, and returns the latest dialog, or null if none was shown. The download
 * tests put half of the APK in the cache first, tap download, and expect an install intent for the
 * whole APK. This must work whether the server resumes with a range or sends the whole APK again.
 */
package com.seldarex.meme.ui.widget;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.seldarex.meme.R;
import com.seldarex.meme.standin.StandIn;
import com.seldarex.meme.standin.StandInServer;
import com.seldarex.meme.ui.home.MainActivity;
import com.seldarex.meme.utility.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private StandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    /** Starts the home screen and waits for its version check to end with the first page. */
    private Dialog start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> !StandIn.items(activity).isEmpty());
        // Robolectric gives null here when no dialog has been shown, which the same-version check
        // relies on.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionDownloadsAndStartsInstaller() throws Exception {
        // Numerically newer; as text "1.0.10" sorts before "1.0.2".
        server.setLatest("1.0.10");
        Dialog dialog = start();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        // The dialog's text must name the offered version.
        assertTrue(((TextView) dialog.findViewById(R.id.update_info_view)).getText().toString().contains("1.0.10"));
        downloadsWholeApk(dialog);
    }

    @Test
    public void serverWithoutRangesStillGivesWholeApk() throws Exception {
        server.setLatest("1.0.10");
        // Without ranges, the server ignores Range and sends the whole APK with status 200. The
        // app must still hand over exactly the APK and not the half plus the whole.
        server.setRanges(false);
        downloadsWholeApk(start());
    }

    /** Half of the APK came down before; the download goes on and hands the whole APK over. */
    private void downloadsWholeApk(Dialog dialog) throws Exception {
        String url = "http://test.example/apk/meme-1.0.10.apk";
        // The partial file is named by the MD5 hex of the APK URL plus ".tmp" in the cache folder.
        // The URL is built the way the server's version answer builds it from latest.
        String name = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(url.getBytes()));
        byte[] apk = server.apkBytes();
        // Example: the APK has 65536 bytes, so 32768 are written. A request for "bytes=32768-"
        // gets status 206 with "bytes 32768-65535/65536".
        Files.write(new File(FileHelper.getCacheDir(activity), name + ".tmp").toPath(), Arrays.copyOf(apk, apk.length / 2));
        dialog.findViewById(R.id.update_download_btn).performClick();
        Intent[] started = new Intent[1];
        // The installer intent is expected from the application context, so it is looked up there
        // and not on the activity.
        StandIn.await(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(started[0].getData().getPath()).toPath()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelClosesAndSameVersionAsksNothing() {
        Dialog dialog = start();
        dialog.findViewById(R.id.update_cancel_btn).performClick();
        assertFalse(dialog.isShowing());

        // reset clears the latest dialog, so the second start() returns null unless a new dialog
        // is shown.
        ShadowDialog.reset();
        // The same version as the app asks nothing, while the default latest, 1.0.3, opened the
        // dialog above.
        server.setLatest("1.0.2");
        assertNull(start());
    }

    @Test
    public void forcedUpdateHasNoCancel() {
        server.setForce(1);
        // With force set to 1, the dialog must hide its cancel button.
        assertEquals(View.GONE, start().findViewById(R.id.update_cancel_btn).getVisibility());
    }
}
