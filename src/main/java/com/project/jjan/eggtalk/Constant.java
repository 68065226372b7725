/*
 * Shared constants: a debug log tag, a notification id, and the request codes that activities pass
 * to startActivityForResult and match in onActivityResult.
 */
package com.project.jjan.eggtalk;

public class Constant {

    public static final String TAG = "JJAN_DEBUG";

    /** notification id */
    public static final int NOTIFICATION_ID_PARSING = 1;

    /** request activity code */
    public static final int REQUEST_ACTIVITY_SETTING = 1;
    /**
     * Each value must stay distinct, because a switch on requestCode picks its handler by value.
     */
    public static final int REQUEST_ACTIVITY_KAKAO_CHAT = 2;
    public static final int REQUEST_ACTIVITY_LOCK = 3;
    public static final int REQUEST_ACTIVITY_NOTIFICATION_LISTENER_SETTINGS = 4;
    public static final int REQUEST_ACTIVITY_TUTORIAL = 5;
    public static final int REQUEST_ACTIVITY_PAY = 6;
    public static final int REQUEST_ACTIVITY_ETC = 7;
    public static final int REQUEST_ACTIVITY_PICTURE = 8;

}
