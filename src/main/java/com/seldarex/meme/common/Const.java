/*
 * Holds the Flurry analytics key that MemeApplication passes to FlurryAgent.init on start.
 */
package com.seldarex.meme.common;

public class Const {

    public static final String FLURRY_APIKEY = "YOUR_FLURRY_API_KEY";

}
