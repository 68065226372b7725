/*
 * Keeps the app's lock settings, the ad-removal flag and two usage switches in one private
 * SharedPreferences file, behind static typed getters and setters. Each public accessor maps to
 * one fixed key through the private put and get wrappers, which fetch the file again on every
 * call. Writes use commit, so each setter returns only after its value is written.
 */
package com.project.jjan.eggtalk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    /**
     * Renaming this file or any key below makes values saved earlier unreachable, because reads
     * would then look in a different file or under a different key.
     */
    private static final String FILE_NAME = "secretkakao";

    private static final String KEY_LOCK_TYPE = "lock_type";
    private static final String KEY_LOCK_PIN_NUMBER = "pin_number";
    private static final String KEY_LOCK_PATTERN = "pattern";
    private static final String KEY_LOCK_BIO_METRIC = "bio_metric";
    private static final String KEY_AD_REMOVE = "ad_remove";
    private static final String KEY_USE_KAKAOTALK = "use_kakaotalk";
    private static final String KEY_USE_FACEMESSENGER = "use_facemessenger";

    private static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app; the framework hands back the same cached
        // instance for a given name, so repeated lookups are cheap.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    // String, Int, Boolean Type 의 wrapper method
    private static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
    }

    private static String getString(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    private static String getString(Context context, String key) {
        // A missing string reads as empty, so an unset lock type, PIN, pattern or biometric value
        // returns "" and not null.
        return getString(context, key, "");
    }

    private static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    private static int getInt(Context context, String key, int defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    private static int getInt(Context context, String key) {
        // A missing int reads as -1.
        return getInt(context, key, -1);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    private static boolean getBoolean(Context context, String key) {
        // A missing boolean reads as false, so ad removal stays off until a purchase is recorded.
        return getBoolean(context, key, false);
    }

    public static boolean isAdRemove(Context context) {
        return getBoolean(context, KEY_AD_REMOVE);
    }

    public static void setAdRemove(Context context, boolean adRemove) {
        putBoolean(context, KEY_AD_REMOVE, adRemove);
    }

    public static String getLockType(Context context) {
        return getString(context, KEY_LOCK_TYPE);
    }

    public static void setLockType(Context context, String lockType) {
        putString(context, KEY_LOCK_TYPE, lockType);
    }

    public static String getLockPinNumber(Context context) {
        return getString(context, KEY_LOCK_PIN_NUMBER);
    }

    public static void setLockPinNumber(Context context, String pinNumber) {
        putString(context, KEY_LOCK_PIN_NUMBER, pinNumber);
    }

    public static String getLockPattern(Context context) {
        return getString(context, KEY_LOCK_PATTERN);
    }

    public static void setLockPattern(Context context, String pattern) {
        putString(context, KEY_LOCK_PATTERN, pattern);
    }

    public static String getLockBioMetric(Context context) {
        return getString(context, KEY_LOCK_BIO_METRIC);
    }

    public static void setLockBioMetric(Context context, String biometric) {
        putString(context, KEY_LOCK_BIO_METRIC, biometric);
    }

    public static boolean isExistsUseKakaoTalk(Context context) {
        // Returns true once any value, even false, has been stored under the key. isUseKakaoTalk
        // alone cannot tell an unset switch from one turned off, since both read as false.
        return getSharedPreferences(context).getAll().get(KEY_USE_KAKAOTALK) != null;
    }

    public static boolean isUseKakaoTalk(Context context) {
        return getBoolean(context, KEY_USE_KAKAOTALK);
    }

    public static void setUseKakaoTalk(Context context, boolean value) {
        putBoolean(context, KEY_USE_KAKAOTALK, value);
    }

    public static boolean isExistsUseFaceMessenger(Context context) {
        // Same existence check for the second switch, used to tell an unset value from a stored
        // false.
        return getSharedPreferences(context).getAll().get(KEY_USE_FACEMESSENGER) != null;
    }

    public static boolean isUseFaceMessenger(Context context) {
        return getBoolean(context, KEY_USE_FACEMESSENGER);
    }

    public static void setUseFaceMessenger(Context context, boolean value) {
        putBoolean(context, KEY_USE_FACEMESSENGER, value);
    }
}
