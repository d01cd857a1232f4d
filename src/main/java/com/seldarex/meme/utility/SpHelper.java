/*
 * Opens SharedPreferences files by name and writes single values to them, sending the "user" file
 * to a per-user file named from the current user id and the app's network mode. Callers get a
 * SharedPreferences from getSharedPreferences and pass it to a put overload, which writes one
 * value through its own editor.
 */
package com.seldarex.meme.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.seldarex.meme.model.AppContext;

public class SpHelper {


    public static final String SP_NAME_APP  = "app";

    /**
     * Asking for this name opens a per-user file instead of a file literally called "user".
     */
    public static final String SP_NAME_USER = "user";


    public static final String SP_APP_NET_PRIVATE  = "net_private";

    public static final String SP_APP_LAST_USER_ID = "last_user_id";

    public static final String SP_APP_SHORTCUT     = "shortcut";

    public static final String SP_APP_Update       = "update";

    public static final String SP_APP_Loading      = "loading";

    public static final String SP_APP_UPDATE_ID    = "update_id";

    public static final String SP_APP_TOKEN        = "token";

    public static final String SP_APP_LOGIN_PHOONEL    = "login_phone";

    public static final String SP_APP_LOGIN_PASSWORD    = "login_password";

    public static final String SP_APP_NOTIFY_VIBRATE    = "notify_vibrate";

    public static final String SP_APP_NOTIFY_SOUND    = "notify_sound";

    public static final String SP_APP_Longitude   = "longitude";

    public static final String SP_APP_Latitude    = "latitude";

    public static final String SP_APP_CityCode    = "city_code";

    public static final String SP_USER_PROVIDER_NAME    = "provider_name";

    public static final String SP_USER_INDEX_AD_CLOSE_TIMESTAMP = "index_ad_close_timestamp";

    public static final String SP_USER_MSG_LIKE_PORTRAIT = "msg_like_portrait";

    public static final String SP_USER_MSG_LIKE_UNREAD   = "msg_like_unread";

    public static final String SP_USER_MSG_COMMENT_PORTRAIT   = "msg_comment_portrait";

    public static final String SP_USER_MSG_COMMENT_UNREAD   = "msg_comment_unread";

    public static final String SP_USER_MSG_NOTICE_PORTRAIT   = "msg_notice_portrait";

    public static final String SP_USER_MSG_NOTICE_UNREAD = "msg_notice_unread";
    public static final String SP_USER_MSG_NOTICE_TEXT   = "msg_notice_text";


    /**
     * Opens the file in MODE_PRIVATE, readable only by this app.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return getSharedPreferences(context, name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        SharedPreferences sp;
        // Any other name opens the file of that name directly; "user" first reads the current user
        // id from AppContext.
        if (name.equals(SpHelper.SP_NAME_USER)) {
            String userId = AppContext.getInstance().getCurUser().getId();
            // A null or empty id falls back to the last user.
            if (TextUtils.isEmpty(userId))
                userId = AppContext.getInstance().getCurApp().getLastUserId();
            String spInfoFile = null;
            // The network mode picks the suffix: for user id 42, mode 0 gives "42.db", mode 1
            // "42_D.db" and mode 2 "42_bug.db".
            switch (AppContext.getInstance().getCurApp().getNetPrivate()) {
                case 0:
                    spInfoFile = userId + ".db";
                    break;
                case 1:
                    spInfoFile = userId + "_D.db";
                    break;
                case 2:
                    spInfoFile = userId + "_bug.db";
                    break;
            }
            sp = context.getSharedPreferences(spInfoFile, mode);
        }
        else {
            sp = context.getSharedPreferences(name, mode);
        }
        return sp;
    }


    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so no
     * success flag comes back; because each put opens its own editor, storing several values means
     * several writes.
     */
    public static void put(SharedPreferences sp, String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }


    public static void put(SharedPreferences sp, String key, int value) {
        sp.edit().putInt(key, value).apply();
    }


    public static void put(SharedPreferences sp, String key, long value) {
        sp.edit().putLong(key, value).apply();
    }


    public static void put(SharedPreferences sp, String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
