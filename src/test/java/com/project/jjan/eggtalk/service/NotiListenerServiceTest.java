/*
 * Passes built notifications straight to NotiListenerService.onNotificationPosted and checks what
 * it keeps: chat rows, a saved sender icon, reply entries in MyApplication, and which
 * notifications it skips. post is public and static so MainActivityTest can reuse it to create
 * rooms.
 */
package com.project.jjan.eggtalk.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.project.jjan.eggtalk.AppTestBase;
import com.project.jjan.eggtalk.MyApplication;
import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.data.KakaoRoomData;
import com.project.jjan.eggtalk.sqlite.DBHelper;
import com.project.jjan.eggtalk.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Set;

public class NotiListenerServiceTest extends AppTestBase {
    static final String KAKAO = "com.kakao.talk";

    /** Posts a notification as the system hands it to the app's listener. */
    public static void post(String pkg, String title, String text, String subText) {
        Context c = RuntimeEnvironment.getApplication();
        // Adds a 4 by 4 large icon and a reply action with a RemoteInput, so the service has an
        // icon to save and a reply entry to keep.
        Notification.Builder b = new Notification.Builder(c, "ch").setSmallIcon(R.drawable.ic_talk)
                .setContentTitle(title).setContentText(text).setSubText(subText)
                .setLargeIcon(Icon.createWithBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
                .addAction(new Notification.Action.Builder(null, "reply",
                        PendingIntent.getBroadcast(c, 0, new Intent("reply"), PendingIntent.FLAG_IMMUTABLE))
                        .addRemoteInput(new RemoteInput.Builder("key").build()).build());
        // Each call sets up a new service instance and delivers a notification with id 1, no tag
        // and post time 0.
        Robolectric.setupService(NotiListenerService.class).onNotificationPosted(new StatusBarNotification(
                pkg, pkg, 1, null, 0, 0, b.build(), Process.myUserHandle(), null, 0L));
    }

    private static Set<String> rooms() {
        Set<String> names = new HashSet<>();
        // Reads up to 99 rooms, which is more than any of these tests creates.
        for (KakaoRoomData r : DBHelper.getInstance(RuntimeEnvironment.getApplication()).selectKakaoRoomList(0, 99))
            names.add(r.getRoomName());
        return names;
    }

    @Test
    public void aKakaoTalkNotificationIsStoredWithItsIconAndReplyAction() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        post(KAKAO, "Kim", "hi", "Friends");
        post(KAKAO, "Lee", "hello", "Friends");

        // Both messages share the subtext Friends, so they land in one room, and the newest one is
        // first.
        assertEquals("hello", DBHelper.getInstance(c).selectKakaoChatList(KAKAO, "Friends", 0, 20).get(0).getText());
        byte[] magic = new byte[4];
        // The icon is saved in the files folder as the package name, then the title, then .png.
        // Its first four bytes must be the PNG signature.
        try (FileInputStream in = new FileInputStream(new File(c.getFilesDir(), KAKAO + ".Kim.png"))) {
            in.read(magic);
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, magic);
        // Two posts to the same room leave a single reply entry.
        assertEquals(1, MyApplication.getInstance().notificationWears.size());
        assertEquals("Friends", MyApplication.getInstance().notificationWears.get(0).roomName);
    }

    @Test
    public void ignoredNotificationsAreNotStoredAndARoomWithoutSubTextIsNamedByItsTitle() {
        Context c = RuntimeEnvironment.getApplication();
        // Going down this list: another app's post is skipped, an empty title is skipped, and a
        // Messenger post with exactly that title is skipped. Park, which has no subtext, is stored
        // under its title, and KakaoTalk is switched off before the last post. That leaves only
        // Park and the guide row.
        post("com.other.app", "Kim", "hi", "Other");
        post(KAKAO, "", "hi", "Empty");
        post("com.facebook.orca", "활성 챗 헤드", "hi", "Heads");
        post("com.facebook.orca", "Park", "hey", null);
        PreferenceUtil.setUseKakaoTalk(c, false);
        post(KAKAO, "Kim", "hi", "Off");

        assertEquals(Set.of("Park", "앱 사용 전에 읽어보세요!"), rooms());
    }
}
