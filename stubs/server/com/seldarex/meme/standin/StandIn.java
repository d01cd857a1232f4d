// Shared set-up of the stand-in for the app's API server, used by the Robolectric tests and the
// start command; it is not the real service. It starts a StandInServer and routes the app to it.
package com.seldarex.meme.standin;

import android.os.Looper;

import com.seldarex.meme.common.ActivityExt;
import com.seldarex.meme.http.api.ApiCommon;
import com.seldarex.meme.model.AppContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class StandIn {
    private static StandInServer current;

    private StandIn() {
    }

    /**
     * Stops the server this class started before (if any), starts a new one, sends plain-HTTP
     * traffic through it as a proxy and switches the app to the http://test.example base URL.
     * Call it after the Android Application exists (in a Robolectric test method or @Before).
     */
    public static synchronized StandInServer start() {
        stop();
        current = new StandInServer().start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(current.port()));
        AppContext.getInstance().getCurApp().setNetPrivate(1);
        return current;
    }

    /** Stops the server started by start(), if it is still running. */
    public static synchronized void stop() {
        if (current != null) {
            current.stop();
            current = null;
        }
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive there), failing
     * after 10 s.
     */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The GIFs in the list of a screen (its adapter's data); empty before the first page. */
    @SuppressWarnings("unchecked")
    public static List<ApiCommon.ApiSearchGifs> items(ActivityExt activity) {
        try {
            Field adapterField = activity.getClass().getDeclaredField("mAdapter");
            adapterField.setAccessible(true);
            Object adapter = adapterField.get(activity);
            if (adapter == null) {
                return new ArrayList<>();
            }
            Field data = adapter.getClass().getSuperclass().getDeclaredField("mDatas");
            data.setAccessible(true);
            return new ArrayList<>((List<ApiCommon.ApiSearchGifs>) data.get(adapter));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
