package com.seldarex.meme.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.seldarex.meme.http.api.ApiCommon;
import com.seldarex.meme.http.api.ApiGetgifs;
import com.seldarex.meme.utility.Helper;

import java.io.File;

public class SnsUtils {

    public static SnsObj share(ApiCommon.ApiSearchGifs gif, Bitmap thumb, Bitmap image) {
        // Only wraps the values; the file path is added later through setUrl.
        return new SnsObj(gif, thumb, image);
    }

    /**
     * Tells the server that the gif was shared to the platform; no waiting HUD is shown.
     */
    public static void requestShares(Activity activity, String uid, int platform, String tag) {
        ApiGetgifs api = new ApiGetgifs(ApiGetgifs.APIGETGIFS_SHARE);
        api.showWaiting = false;
        api.setGif_uid(uid);
        api.setPlatform(platform);
        // Both listeners are null, so the reply is not handled here.
        api.post(activity, null, null, tag);
    }

    /**
     * Hands the saved gif file to the app of the package, or toasts when it is not installed.
     */
    static void shareGif(Activity activity, String packageName, String appName, SnsObj obj) {
        try {
            // Only the lookup matters, because it throws when the package is not installed.
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Helper.showToast(activity, "未安装" + appName);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType("image/gif");
        // getUrl must be set by now, since new File(null) throws NullPointerException.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(obj.getUrl())));
        activity.startActivity(intent);
    }
}
