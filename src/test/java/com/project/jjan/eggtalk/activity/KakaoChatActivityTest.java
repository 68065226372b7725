/*
 * Drives the chat screen end to end. Messages are put straight into the database or posted through
 * NotiListenerService; the list is then launched, a room row is tapped, and the chat is built from
 * the intent the list started. The checks cover paging and order, marking messages viewed, live
 * messages for the open room, sending through a notification's reply action, and taps on links and
 * pictures. open sets mainCtl, chatCtl and chatIntent for the test that called it.
 */
package com.project.jjan.eggtalk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.eggtalk.AppTestBase;
import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.data.KakaoChatData;
import com.project.jjan.eggtalk.data.NotiData;
import com.project.jjan.eggtalk.service.NotiListenerService;
import com.project.jjan.eggtalk.sqlite.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

public class KakaoChatActivityTest extends AppTestBase {
    private static final String KAKAO = "com.kakao.talk";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mainCtl;
    private ActivityController<KakaoChatActivity> chatCtl;
    private Intent chatIntent;

    /**
     * Stores a message as a captured notification: the sender goes in the title and the room in
     * subText, grouped, with no label or large icon. An empty sender stands for the user's own
     * message.
     */
    private void insert(String room, String sender, String text, String picture, boolean viewed) {
        DBHelper.getInstance(app).insertNoti(new NotiData(-1, KAKAO, "", sender, text, room, "", "", "", picture, true, viewed));
    }

    /**
     * Reads the first 100 stored messages of a room, newest first, so get(0) is the latest
     * message.
     */
    private List<KakaoChatData> stored(String pkg, String room) {
        return DBHelper.getInstance(app).selectKakaoChatList(pkg, room, 0, 100);
    }

    private StatusBarNotification sbn(String pkg, String sender, String text, String room, boolean reply) {
        Notification.Builder b = new Notification.Builder(app, "ch").setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(sender).setContentText(text).setSubText(room);
        if (reply) {
            // The broadcast carries the room in its action string, which lets the send test see
            // which room a reply went to.
            PendingIntent pi = PendingIntent.getBroadcast(app, 0, new Intent("reply:" + room), PendingIntent.FLAG_MUTABLE);
            b.addAction(new Notification.Action.Builder(null, "답장", pi).addRemoteInput(new RemoteInput.Builder("reply").build()).build());
        }
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, b.build(), Process.myUserHandle(), null, 0L);
    }

    private View roomRow(String room) {
        // Runs posted work first so the list shows the latest data; only rows currently on screen
        // are searched.
        idle();
        RecyclerView list = mainCtl.get().findViewById(R.id.rvKakaoRoomList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvRoomName)).getText().toString().equals(room)) return row;
        }
        throw new AssertionError("no row " + room);
    }

    /** Launches the list, taps the room's row and opens the chat it asked for, the list paused. */
    private KakaoChatActivity open(String room) {
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        roomRow(room).findViewById(R.id.layoutKakaoRoom).performClick();
        // This call takes the intent off the started queue, so later checks see only new starts.
        chatIntent = shadowOf(mainCtl.get()).getNextStartedActivity();
        // The list is paused, as it would be under the chat, and stays in that state until it
        // receives the chat's result.
        mainCtl.pause();
        chatCtl = Robolectric.buildActivity(KakaoChatActivity.class, chatIntent).setup();
        idle();
        return chatCtl.get();
    }

    private static RecyclerView list(KakaoChatActivity chat) {
        return chat.findViewById(R.id.rvKakaoChatList);
    }

    /** The row at an adapter position, scrolled into view. */
    private static View chatRow(KakaoChatActivity chat, int position) {
        // The scroll takes effect only on the next layout pass, which idle() runs;
        // findViewByPosition returns null for a row that is not laid out.
        list(chat).scrollToPosition(position);
        idle();
        return list(chat).getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void openingARoomShowsItsPagesNewestAtTheBottomAndMarksThemViewed() {
        // m1..m30, odd ones from A, even ones own; m1..m15 already seen, so m16 (position 14) is the first unread.
        for (int i = 1; i <= 30; i++) insert("R", i % 2 == 1 ? "A" : "", "m" + i, "", i <= 15);
        KakaoChatActivity chat = open("R");
        RecyclerView rv = list(chat);
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();

        // A page holds 20 messages, newest first, so position p holds m(30-p): position 14 is m16,
        // and m1..m10 are not loaded yet.
        assertEquals(20, rv.getAdapter().getItemCount());
        assertTrue(lm.findFirstVisibleItemPosition() <= 14 && lm.findLastVisibleItemPosition() >= 14);
        View own = chatRow(chat, 14), other = chatRow(chat, 15);
        assertEquals("m16", text(own, R.id.tvText));
        assertEquals(View.GONE, own.findViewById(R.id.tvSenderName).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.ivSenderImage).getVisibility());
        // Own messages sit at the end of the row and others' at the start; the mask keeps only the
        // horizontal part of the gravity.
        assertEquals(Gravity.END, ((LinearLayout) own).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals("A", text(other, R.id.tvSenderName));
        assertEquals(View.VISIBLE, other.findViewById(R.id.ivSenderImage).getVisibility());
        assertEquals(Gravity.START, ((LinearLayout) other).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        // Position 14 is newer than position 15 yet drawn lower, so the newest message is at the
        // bottom.
        assertTrue(own.getTop() > other.getTop());
        for (KakaoChatData c : stored(KAKAO, "R")) assertTrue(c.isView());

        // Reaching position 19, the last of the first page, loads the next ten, which brings the
        // oldest message, m1, to position 29.
        chatRow(chat, 19);
        assertEquals(30, rv.getAdapter().getItemCount());
        assertEquals("m1", text(chatRow(chat, 29), R.id.tvText));

        chat.onBackPressed();
        // The chat's own result code is handed to the paused list before it resumes, as the system
        // would do.
        shadowOf(mainCtl.get()).receiveResult(chatIntent, shadowOf(chat).getResultCode(), null);
        mainCtl.resume();
        assertFalse(mainCtl.get().isFinishing());
        assertEquals(View.GONE, roomRow("R").findViewById(R.id.tvNewCount).getVisibility());
        // The guide room keeps its count of eight: opening one room clears only that room's count.
        assertEquals("8", text(roomRow("앱 사용 전에 읽어보세요!"), R.id.tvNewCount));
    }

    @Test
    public void aLiveMessageOfTheOpenRoomIsAddedAndViewedAndALaterReplyActionEnablesTheInput() {
        insert("R", "A", "old", "", false);
        KakaoChatActivity chat = open("R");
        EditText et = chat.findViewById(R.id.etSend);
        NotiListenerService service = Robolectric.setupService(NotiListenerService.class);

        // Only the first message belongs to the open room; the second goes to room S and carries a
        // reply action.
        service.onNotificationPosted(sbn(KAKAO, "A", "new", "R", false));
        service.onNotificationPosted(sbn(KAKAO, "B", "elsewhere", "S", true));
        idle();
        assertEquals(2, list(chat).getAdapter().getItemCount());
        assertEquals("new", text(list(chat).getLayoutManager().findViewByPosition(0), R.id.tvText));
        assertTrue(stored(KAKAO, "R").get(0).isView());
        assertFalse(stored(KAKAO, "S").get(0).isView());
        // S's reply action does not enable the input of room R.
        assertFalse(et.isEnabled());

        // A later notification of R with a reply action enables the input and switches its hint.
        service.onNotificationPosted(sbn(KAKAO, "A", "again", "R", true));
        assertTrue(et.isEnabled());
        assertEquals(chat.getString(R.string.send_message_enabled_hint), et.getHint().toString());
    }

    @Test
    public void aClosedChatNoLongerMarksItsRoomsMessagesViewed() {
        insert("X", "A", "x", "", false);
        insert("Y", "B", "y", "", false);
        open("X");
        chatCtl.get().onBackPressed();
        chatCtl.pause().stop().destroy();
        open("Y");

        Robolectric.setupService(NotiListenerService.class).onNotificationPosted(sbn(KAKAO, "A", "unseen", "X", false));
        // A message to X, which is no longer shown, stays unviewed while Y is open.
        assertFalse(stored(KAKAO, "X").get(0).isView());
    }

    @Test
    public void sendFiresTheReplyActionWithTheTextAndShowsItAsOwnMessage() {
        // Posting through the service both stores hi and gives room R a reply action to send with.
        Robolectric.setupService(NotiListenerService.class).onNotificationPosted(sbn(KAKAO, "A", "hi", "R", true));
        KakaoChatActivity chat = open("R");
        EditText et = chat.findViewById(R.id.etSend);
        View send = chat.findViewById(R.id.btnSend);

        et.setText("hello");
        send.performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        // The reply goes out as the action's broadcast, with the typed text under the remote input
        // key reply.
        assertEquals("reply:R", sent.get(0).getAction());
        assertEquals("hello", RemoteInput.getResultsFromIntent(sent.get(0)).getCharSequence("reply").toString());
        // The sent text is stored as the newest message with an empty sender, so it shows as the
        // user's own.
        KakaoChatData own = stored(KAKAO, "R").get(0);
        assertEquals("", own.getSenderName());
        assertEquals("hello", own.getText());
        View row = chatRow(chat, 0);
        assertEquals("hello", text(row, R.id.tvText));
        assertEquals(View.GONE, row.findViewById(R.id.tvSenderName).getVisibility());
        assertEquals("", et.getText().toString());

        // With the input now empty, a second tap sends and stores nothing: there is still one
        // broadcast, and still only hi and hello.
        send.performClick();
        assertEquals(1, sent.size());
        assertEquals(2, list(chat).getAdapter().getItemCount());

        // A reply action cancelled since (its notification dismissed) delivers nothing: nothing is
        // stored or cleared, and the user is told.
        PendingIntent.getBroadcast(app, 0, new Intent("reply:R"), PendingIntent.FLAG_MUTABLE).cancel();
        // The PendingIntent cancelled just above is the one in the reply action: it has the same
        // request code and the same action string.
        et.setText("lost");
        send.performClick();
        assertEquals(2, stored(KAKAO, "R").size());
        assertEquals("lost", et.getText().toString());
        assertEquals("메세지를 보내지 못했습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAReplyActionTheInputIsDisabledAndAMessengerReplyStaysInItsRoom() {
        insert("R", "A", "hi", "", false);
        KakaoChatActivity chat = open("R");
        EditText et = chat.findViewById(R.id.etSend);
        // Room R was only inserted, never posted with a reply action, so the input starts
        // disabled.
        assertFalse(et.isEnabled());
        assertEquals(chat.getString(R.string.send_message_disabled_hint), et.getHint().toString());
        et.setText("x");
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals(1, stored(KAKAO, "R").size());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        String orca = "com.facebook.orca";
        Robolectric.setupService(NotiListenerService.class).onNotificationPosted(sbn(orca, "B", "yo", "M", true));
        // open builds a new list, which now shows room M under the second package.
        chat = open("M");
        ((EditText) chat.findViewById(R.id.etSend)).setText("back");
        chat.findViewById(R.id.btnSend).performClick();
        // The reply is stored under the package and room it was sent to, not under the KAKAO
        // package.
        assertEquals("back", stored(orca, "M").get(0).getText());
    }

    @Test
    public void aTapOnALinkOpensTheBrowserAndOnAPictureOpensItInPictureActivity() throws Exception {
        File png = new File(app.getFilesDir(), "picture.png");
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        insert("R", "A", "plain", "", true);
        insert("R", "A", "see https://example.com/a?b=1 now", "", true);
        insert("R", "A", "", png.getPath(), true);
        KakaoChatActivity chat = open("R");

        // Newest first: position 0 is the picture, 1 the link text and 2 the plain text, whose tap
        // starts nothing.
        chatRow(chat, 2).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
        chatRow(chat, 1).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a?b=1", view.getDataString());

        chatRow(chat, 0).findViewById(R.id.ivPicture).performClick();
        Intent picture = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(png.getPath(), picture.getStringExtra("pictureFilePath"));
        ImageView iv = Robolectric.buildActivity(PictureActivity.class, picture).setup().get().findViewById(R.id.ivPicture);
        // The picture appears only after setup, so the loop runs posted work and waits 10 ms a
        // round, giving up after 1000 rounds.
        for (int i = 0; i < 1000 && iv.getDrawable() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        Drawable d = iv.getDrawable();
        // The 8 by 4 image keeps its shape: its width is twice its height.
        assertEquals(2 * d.getIntrinsicHeight(), d.getIntrinsicWidth());
    }
}
