/*
 * Shares a saved gif to the app whose package is PACKAGE_NAME, through SnsUtils.shareGif.
 */
package com.seldarex.meme.sns;

import android.app.Activity;

public class SnsQQ {

    private static final String PACKAGE_NAME = "com.tencent.mobileqq";

    private final Activity mActivity;

    public SnsQQ(Activity activity) {
        mActivity = activity;
    }

    public void shareGif(SnsObj obj) {
        SnsUtils.shareGif(mActivity, PACKAGE_NAME, "QQ", obj);
    }
}
