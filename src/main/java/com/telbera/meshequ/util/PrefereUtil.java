/*
 * Reads and writes single values in one private SharedPreferences file, reached through
 * MyApplication.applicationContext on every call, so that context must be set before the first
 * use. Every write commits at once on the calling thread. Doubles go through text, and remove
 * clears several keys in one commit; the key constants name where each value lives.
 */
package com.telbera.meshequ.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbera.meshequ.MyApplication;

/**
 * SharedPreferences 存取, with the keys the app stores under.
 */
public class PrefereUtil {
    /**
     * Values saved under another file name are not seen here, so changing it makes every stored
     * value read as its default.
     */
    private static final String FILE_NAME = "meshequ_config";

    /**
     * Each constant is the stored key itself; changing its text leaves values saved under the old
     * text unread.
     */
    public static final String ADDRESS = "address";
    public static final String ADDRESS_HISTORY = "address_history";
    public static final String ALL_THING_HISTORY = "all_thing_history";
    public static final String AVATARURL = "avatarurl";
    public static final String BACKGROUNDTYPE = "backgroundtype";
    public static final String BACKGROUNDURL = "backgroundurl";
    public static final String CAMPAIGN_HISTORY = "campaign_history";
    public static final String CERTIFICATESTATE = "certificatestate";
    public static final String CITY = "city";
    public static final String CONTACTUSPHONE = "contactusphone";
    public static final String FIGURETYPE = "figuretype";
    public static final String GROUP_HISTORY = "group_history";
    public static final String GUIDE = "guide";
    public static final String HAS_FRIEND = "has_friend";
    public static final String HAS_SHARE = "has_share";
    public static final String HOME_BACKGROUND = "home_background";
    public static final String HOME_USER_FIGURE = "home_user_figure";
    public static final String IGNORE_UPDATE = "ignore_update";
    public static final String IS_IN_LINE = "is_in_line";
    public static final String IS_ROBOT_FACE_AUDIT = "is_robot_face_audit";
    public static final String LATITUDE = "latitude";
    public static final String LIVE_HISTORY = "live_history";
    public static final String LONGITUDE = "longitude";
    public static final String MAIN_GROUP_ID = "main_group_id";
    public static final String MAIN_GROUP_NAME = "main_group_name";
    public static final String MAIN_ID = "main_id";
    public static final String MAIN_SHARE_BG_URL = "main_share_bg_url";
    public static final String NOTICE_UNREADNUM = "notice_unreadnum";
    public static final String NOTICE_UNREADTIPS = "notice_unreadtips";
    public static final String PHONENUMBER = "phonenumber";
    public static final String RECOMMENDCODE = "recommendcode";
    public static final String REPLAY_HISTORY = "replay_history";
    public static final String ROBOTBRAINGRADE = "robotbraingrade";
    public static final String ROBOTID = "robotid";
    public static final String ROBOTNUMBER = "robotnumber";
    public static final String ROBOT_CHAT_OPEN_VOICE = "robot_chat_open_voice";
    public static final String ROBOT_SET_FLOAT = "robot_set_float";
    public static final String ROBOT_SET_KIND = "robot_set_kind";
    public static final String ROBOT_SET_KIND_SHOW = "robot_set_kind_show";
    public static final String ROBOT_THEME_TYPE = "robot_theme_type";
    public static final String SHARE_HISTORY = "share_history";
    public static final String TALENT_HISTORY = "talent_history";
    /**
     * USERACCOUNT and USERPASSWORD are what MyHttpRequest.autoLogin sends to log in again.
     */
    public static final String USERACCOUNT = "useraccount";
    /**
     * Tools.isUnLogin treats an empty or missing USERID as logged out.
     */
    public static final String USERID = "userid";
    public static final String USERNAME = "username";
    public static final String USERPASSWORD = "userpassword";
    public static final String USERTOKEN = "usertoken";
    public static final String USERTYPE = "usertype";
    public static final String VERSION_NAME = "version_name";
    public static final String VOICEPARAME = "voiceparame";
    public static final String VOICETYPE = "voicetype";
    public static final String XIAOMEUSERID = "xiaomeuserid";

    /**
     * The framework returns the same instance for the same name within a process, so repeated
     * calls share one in-memory copy.
     */
    private static SharedPreferences sp() {
        return MyApplication.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** The stored text, or "" when nothing is stored. */
    public static String getString(String key) {
        // A missing key and a stored "" look the same to callers.
        return sp().getString(key, "");
    }

    public static void putString(String key, String value) {
        // commit writes to disk before returning, unlike apply, so a call on the main thread waits
        // for the write.
        sp().edit().putString(key, value).commit();
    }

    /**
     * A key that holds another type makes the framework throw ClassCastException.
     */
    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    /** Doubles are kept as text, which SharedPreferences can hold without loss. */
    public static double getDouble(String key, double defValue) {
        // Reading as a string means a key written by putString with non-numeric text also falls
        // back to defValue, as does a missing key. Example: putDouble(LATITUDE, 30.5) stores
        // "30.5", which reads back as 30.5.
        String value = sp().getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static void putDouble(String key, double value) {
        sp().edit().putString(key, String.valueOf(value)).commit();
    }

    /** Forgets the keys: their getters answer their defaults again. */
    public static void remove(String... keys) {
        // One editor and one commit for all keys; with no keys it commits without changes.
        SharedPreferences.Editor editor = sp().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }
}
