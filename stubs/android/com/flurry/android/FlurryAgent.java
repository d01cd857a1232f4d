/*
 * Stand-in for the Flurry analytics SDK, whose served versions lack FlurryAgent.init(Context,
 * String). Not the real SDK: it records and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    public static void init(Context context, String apiKey) {
    }
}
