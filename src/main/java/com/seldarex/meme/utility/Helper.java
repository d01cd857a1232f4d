/*
 * Static helpers for toasts, debug and error logging, empty-string checks, screen width, dp
 * conversion, hiding the soft keyboard and comparing version strings. The methods keep no state;
 * screenDisplaySize() without an argument uses the MemeApplication instance as its context.
 */
package com.seldarex.meme.utility;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.seldarex.meme.MemeApplication;

public class Helper {

    /**
     * Screen size in pixels.
     */
    public static class DisplaySize {
        /**
         * The only field filled, from DisplayMetrics.widthPixels.
         */
        public int width;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" before logging.
        Log.d(tag, String.valueOf(msg));
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static boolean isNotNullString(String str) {
        // False for both null and "".
        return !TextUtils.isEmpty(str);
    }

    /**
     * The size of the screen the application runs on.
     */
    public static DisplaySize screenDisplaySize() {
        return screenDisplaySize(MemeApplication.getInstance());
    }

    public static DisplaySize screenDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        DisplaySize size = new DisplaySize();
        size.width = metrics.widthPixels;
        return size;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 1.5 is 15.0 and gives 15, and 3dp gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void hideSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no input method service nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Compares dotted numeric versions part by part; a missing part counts as 0. Above 0 when
     * version1 is newer, e.g. "1.0.10" against "1.0.2".
     */
    public static int versionCompare(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // A part that is not an integer, such as the last part of "1.0b", makes parseInt throw
            // NumberFormatException.
            int v1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
            int v2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
            if (v1 != v2) {
                // Only the sign is returned: 1 or -1 at the first differing part, 0 when all parts
                // match, so "1.2" and "1.2.0" compare equal.
                return v1 > v2 ? 1 : -1;
            }
        }
        return 0;
    }
}
