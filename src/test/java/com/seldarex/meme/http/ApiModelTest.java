/*
 * Checks how ApiModel requests fail and what the user then sees, against the StandInServer that
 * StandIn.start() routes HTTP traffic to. Each test builds an ActivityExt, sends one request
 * through failure(), which runs the main looper until the failure listener fires, and then checks
 * the returned ApiMeta and the toast, HUD or update dialog left behind. The last test also reads
 * the raw form the server received, to check how string and list parameters are encoded.
 */
package com.seldarex.meme.http;

import com.android.volley.Request;
import com.seldarex.meme.R;
import com.seldarex.meme.common.ActivityExt;
import com.seldarex.meme.http.api.ApiCommon;
import com.seldarex.meme.http.api.ApiGetgifs;
import com.seldarex.meme.http.api.ApiVersion;
import com.seldarex.meme.standin.StandIn;
import com.seldarex.meme.standin.StandInServer;
import com.seldarex.meme.ui.widget.UpdateDialog;
import com.seldarex.meme.utility.SpHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ApiModelTest {

    private StandInServer server;
    private ActivityExt activity;

    @Before
    public void setUp() {
        // Each test gets a new server, so a setter such as setMinimum in one test does not carry
        // over to the next.
        server = StandIn.start();
        activity = Robolectric.buildActivity(ActivityExt.class).setup().get();
    }

    /** Sends the request and waits for its failure. */
    private ApiCommon.ApiMeta failure(ApiModel api, int method) {
        // The lambda can capture only an effectively final local, so the listener stores the meta
        // in slot 0 of this array.
        ApiCommon.ApiMeta[] meta = new ApiCommon.ApiMeta[1];
        ApiModel.SuccessListener success = rsp -> fail("unexpected success");
        ApiModel.FailureListener failure = m -> meta[0] = m;
        if (method == Request.Method.GET) {
            api.get(activity, success, failure, "test");
        } else {
            api.post(activity, success, failure, "test");
        }
        // Answers are delivered on the main looper, so await keeps running it until the meta is
        // stored, and fails after 10 s.
        StandIn.await(() -> meta[0] != null);
        return meta[0];
    }

    @Test
    public void serverErrorToastsItsMessage() {
        ApiGetgifs api = new ApiGetgifs(ApiGetgifs.APIGETGIFS_MESSAGE);
        // No catalogue row has this uid, so the server answers with code 404, and the toast must
        // show that meta's own message.
        api.setGif_uid("missing");
        ApiCommon.ApiMeta meta = failure(api, Request.Method.GET);
        assertEquals(404, meta.code);
        assertEquals(meta.message, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.mHUD.getView().isShown());
    }

    @Test
    public void deprecatedVersionShowsUpdateDialogOnce() {
        // With the minimum at 1.0.3, the server answers any /v1 request whose User-Agent version
        // compares lower with code 1002 and the latest version data. The test expects this as
        // ERROR_DEPRECATED, shown as a dialog and not as a toast.
        server.setMinimum("1.0.3");
        assertEquals(ApiModel.ERROR_DEPRECATED, failure(new ApiVersion(), Request.Method.GET).code);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertFalse(SpHelper.getSharedPreferences(activity, "app").getBoolean("update", true));

        // The second deprecated answer fails with the same code, but the dialog count stays at
        // one.
        assertEquals(ApiModel.ERROR_DEPRECATED, failure(new ApiVersion(), Request.Method.GET).code);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bodyThatIsNoJsonToastsDataError() {
        // The URL points at a GIF file, so the body is image bytes, and parsing them as JSON must
        // end in err_data.
        ApiModel api = new ApiModel() {
            @Override
            public String url() {
                return "/gif/cat01.gif";
            }
        };
        api.setIsRemoveV(false);
        assertEquals(activity.getString(R.string.err_data), failure(api, Request.Method.GET).message);
        assertEquals(activity.getString(R.string.err_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerToastsNetworkError() {
        // Stopping the server leaves the proxy properties on a closed port, so the connection
        // fails and err_network is expected.
        StandIn.stop();
        assertEquals(activity.getString(R.string.err_network), failure(new ApiVersion(), Request.Method.GET).message);
        assertEquals(activity.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getQueryHoldsStringsAndFormBodyHoldsLists() {
        ApiModel api = new ApiModel() {
            {
                // For the expected URL below, a space becomes "+", "&" becomes "%26", and 猫
                // becomes its three UTF-8 bytes "%E7%8C%AB". The list parameter does not appear in
                // the GET query.
                setParam("q", "a b&猫");
                setParam("tags", Arrays.asList("x", "y"));
            }

            @Override
            public String url() {
                return "/g/cat01/report";
            }
        };
        assertEquals("http://test.example/v1/g/cat01/report?q=a+b%26%E7%8C%AB", api.getUrl(Request.Method.GET));

        failure(api, Request.Method.POST);
        String body = server.lastForm();
        assertTrue(body, body.contains("q=a+b%26%E7%8C%AB&"));
        // Both checks end in "&", so each pair must be followed by another. The list is sent as
        // one repeated tags key per element.
        assertTrue(body, body.contains("tags=x&tags=y&"));
    }
}
