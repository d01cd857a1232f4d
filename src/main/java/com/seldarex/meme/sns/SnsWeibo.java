/*
 * Shares a saved gif to the app whose package is PACKAGE_NAME, through SnsUtils.shareGif.
 */
package com.seldarex.meme.sns;

import android.app.Activity;

public class SnsWeibo {

    private static final String PACKAGE_NAME = "com.sina.weibo";

    private final Activity mActivity;

    public SnsWeibo(Activity activity) {
        mActivity = activity;
    }

    public void shareGif(SnsObj obj) {
        SnsUtils.shareGif(mActivity, PACKAGE_NAME, "微博", obj);
    }
}
