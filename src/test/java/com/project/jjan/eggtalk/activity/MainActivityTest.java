/*
 * Drives MainActivity through Robolectric and checks the room list in rvKakaoRoomList: how rows
 * are ordered and counted as notifications arrive, how pages load, how a room is deleted through
 * its long-press dialogs, and how the drawer menu and Back behave. Rooms reach the database in two
 * ways. NotiListenerServiceTest.post sends a notification to the listener service, and insert
 * writes a row straight through the DBHelper singleton. Each test calls launch before row, because
 * row reads the list field that launch fills in.
 */
package com.project.jjan.eggtalk.activity;

import static com.project.jjan.eggtalk.service.NotiListenerServiceTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.project.jjan.eggtalk.AppTestBase;
import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.data.NotiData;
import com.project.jjan.eggtalk.sqlite.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MainActivityTest extends AppTestBase {
    static final String KAKAO = "com.kakao.talk";

    private MainActivity activity;
    private RecyclerView list;

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.rvKakaoRoomList);
    }

    private String row(int position, int id) {
        View v = list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Skips the listener service, so these tests insert before calling launch.
     */
    private static void insert(String room, String text) {
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertNoti(
                new NotiData(-1L, KAKAO, "", "Kim", text, room, "", "", "", "", true, false));
    }

    @Test
    public void newRoomsGoToTheTopAndAKnownRoomMovesThereWithItsNewTextAndCount() {
        MainActivity destroyed = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
        launch();
        // The fourth argument is the subtext, which names the room. The newer post, B, is expected
        // on top.
        post(KAKAO, "Kim", "one", "A");
        post(KAKAO, "Lee", "two", "B");
        idle();
        assertEquals("B", row(0, R.id.tvRoomName));
        assertEquals("A", row(1, R.id.tvRoomName));

        // A second message to A moves A above B, shows its latest text and raises its count to 2.
        // The total of 3 is A, B and the guide row.
        post(KAKAO, "Kim", "three", "A");
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("A", row(0, R.id.tvRoomName));
        assertEquals("three", row(0, R.id.tvText));
        assertEquals("2", row(0, R.id.tvNewCount));
        assertEquals("B", row(1, R.id.tvRoomName));
        assertEquals(1, ((RecyclerView) destroyed.findViewById(R.id.rvKakaoRoomList)).getAdapter().getItemCount());
    }

    @Test
    public void twentyRoomsAPageAndScrollingToTheLastLoadsTheRest() {
        for (int i = 0; i < 24; i++) insert("room" + i, "t");
        // Rooms are ordered by time: each row a minute apart, newest last.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("update noti set datetime = datetime(datetime, '+' || idx || ' minutes')");
        launch();
        // There are 24 rooms, but the first page holds exactly 20, so the guide row is not shown
        // yet.
        assertEquals(20, list.getAdapter().getItemCount());

        // Scrolling to the last loaded position loads the remaining 4 rooms plus the guide row: 20
        // + 4 + 1 = 25.
        list.scrollToPosition(19);
        idle();
        assertEquals(25, list.getAdapter().getItemCount());
        list.scrollToPosition(24);
        idle();
        // After the time update room0 is the oldest room, so it comes last among the rooms, and
        // the guide row follows it at the end.
        assertEquals("room0", row(23, R.id.tvRoomName));
        assertEquals("앱 사용 전에 읽어보세요!", row(24, R.id.tvRoomName));
    }

    @Test
    public void deletingARoomRemovesItsRowAndItsMessages() {
        insert("A", "one");
        insert("A", "two");
        launch();
        // Both inserts go to room A, so the list holds only A and the guide row; this finds A's
        // position without assuming their order.
        int at = "A".equals(row(0, R.id.tvRoomName)) ? 0 : 1;

        // Keeps the row's view so it can still be tapped after its row is removed.
        View removed = list.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.layoutKakaoRoom);
        removed.performLongClick();
        // Picks the first item of the list dialog, then confirms in the custom dialog that
        // follows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // Until the next layout the removed row has no adapter position: taps on it do nothing.
        removed.performClick();
        assertTrue(removed.performLongClick());
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("앱 사용 전에 읽어보세요!", row(0, R.id.tvRoomName));
        // The room's messages are gone from the database as well, not just its row.
        assertTrue(DBHelper.getInstance(activity).selectKakaoChatList(KAKAO, "A", 0, 20).isEmpty());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackClosesTheDrawerFirst() {
        launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_ad_remove, R.id.nav_settings, R.id.nav_other_app, R.id.nav_etc_announce};
        // Robolectric returns started intents newest first, so the checks below run from the last
        // item to the first. They expect EtcActivity, then a Play Store view intent, then
        // SettingActivity, then PayActivity.
        for (int item : items) nav.getMenu().performIdentifierAction(item, 0);
        assertEquals(EtcActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // The drawer slides shut as frames are drawn: let time pass, then draw one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first Back only closes the drawer; the second one finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
