/*
 * Exercises SettingActivity: the per-messenger capture switches and whether their state is kept,
 * Google sign-in and sign-out through an activity result, backing up and restoring the database
 * into a folder-based store, and the notification-access button. Helpers from LockTest open the
 * screen and return the started intents. Notifications are sent straight to NotiListenerService,
 * and rooms reads the stored room names back from the DBHelper singleton, so a test checks what
 * was captured rather than what is shown on screen.
 */
package com.project.jjan.eggtalk.activity;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.project.jjan.eggtalk.activity.LockTest.app;
import static com.project.jjan.eggtalk.activity.LockTest.next;
import static com.project.jjan.eggtalk.activity.LockTest.openSettings;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.project.jjan.eggtalk.AppTestBase;
import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.data.KakaoRoomData;
import com.project.jjan.eggtalk.service.NotiListenerService;
import com.project.jjan.eggtalk.sqlite.DBHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class SettingActivityTest extends AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The notification has a title but no subtext, so the room is named after the title, as the K2
     * and F1 checks show.
     */
    private static void post(String pkg, String title) {
        Notification n = new Notification.Builder(app(), "ch").setContentTitle(title).setContentText("hi").build();
        Robolectric.setupService(NotiListenerService.class).onNotificationPosted(new StatusBarNotification(
                pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0L));
    }

    /**
     * Reads only the first page of 20 rooms, which is enough for these tests.
     */
    private static Set<String> rooms() {
        Set<String> names = new HashSet<>();
        for (KakaoRoomData r : DBHelper.getInstance(app()).selectKakaoRoomList(0, 20)) names.add(r.getRoomName());
        return names;
    }

    private static String text(SettingActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    /**
     * Expects the login click to start a request with code 1000. A null result is sent back as
     * RESULT_CANCELED with no data, which is how a cancelled sign-in is simulated.
     */
    private static void signIn(SettingActivity s, Intent result) {
        s.findViewById(R.id.btnGoogleLogin).performClick();
        IntentForResult started = next(s);
        assertEquals(1000, started.requestCode);
        shadowOf(s).receiveResult(started.intent, result == null ? RESULT_CANCELED : RESULT_OK, result);
        idle();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString();
    }

    /**
     * Clicks the button, then the positive button of the dialog it opens.
     */
    private static void confirm(SettingActivity s, int button) {
        s.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        idle();
    }

    @Test
    public void switchedOffMessengersAreNotCapturedAndTheChoiceIsKept() {
        SettingActivity setting = openSettings();
        Switch kakao = setting.findViewById(R.id.swcKakaoTalk);
        Switch messenger = setting.findViewById(R.id.swcFaceMessenger);
        assertTrue(kakao.isChecked() && messenger.isChecked());

        // Each click toggles a switch. KakaoTalk is off when K1 is posted and Messenger is off
        // when F2 is posted, so only F1 and K2 are stored. The last clicks leave KakaoTalk off and
        // Messenger on, and a new activity must read that state back.
        kakao.performClick();
        post("com.kakao.talk", "K1");
        post("com.facebook.orca", "F1");
        messenger.performClick();
        kakao.performClick();
        post("com.kakao.talk", "K2");
        post("com.facebook.orca", "F2");
        messenger.performClick();
        kakao.performClick();
        Set<String> rooms = rooms();
        assertTrue(rooms.contains("F1") && rooms.contains("K2"));
        assertFalse(rooms.contains("K1") || rooms.contains("F2"));

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.swcKakaoTalk)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.swcFaceMessenger)).isChecked());
    }

    @Test
    public void googleSignInShowsTheAccountAndSigningOutClearsIt() {
        SettingActivity setting = openSettings();
        int accent = setting.getColor(R.color.colorAccent);
        // The account name goes into the result under AccountManager.KEY_ACCOUNT_NAME.
        signIn(setting, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
        assertEquals("me@example.com", text(setting, R.id.tvUserInfo));
        assertEquals("구글 로그아웃", text(setting, R.id.btnGoogleLogin));
        // When signed in, the backup and restore buttons take the accent colour; after sign-out
        // they lose it.
        assertEquals(accent, ((Button) setting.findViewById(R.id.btnBackup)).getCurrentTextColor());
        assertEquals(accent, ((Button) setting.findViewById(R.id.btnRestore)).getCurrentTextColor());

        setting.findViewById(R.id.btnGoogleLogin).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", text(setting, R.id.tvUserInfo));
        assertEquals("구글 로그인", text(setting, R.id.btnGoogleLogin));
        assertNotEquals(accent, ((Button) setting.findViewById(R.id.btnBackup)).getCurrentTextColor());
        assertNotEquals(accent, ((Button) setting.findViewById(R.id.btnRestore)).getCurrentTextColor());

        // A cancelled sign-in leaves the user signed out.
        signIn(setting, null);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("구글 로그인", text(setting, R.id.btnGoogleLogin));
    }

    @Test
    public void backupStoresTheDatabaseAndRestoreBringsItBack() throws Exception {
        File store = tmp.newFolder();
        // The backup is expected in this folder as eggtalk/<uid>.db. The property is cleared in
        // the finally block so it does not leak into other tests.
        System.setProperty("firebase.storage.dir", store.getPath());
        try {
            SettingActivity setting = openSettings();
            confirm(setting, R.id.btnBackup);
            assertEquals("구글 로그인을 해주세요!", dialogText());
            assertEquals("확인", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive)).getText().toString());
            confirm(setting, R.id.btnRestore);
            assertEquals("구글 로그인을 해주세요!", dialogText());
            // Without sign-in, neither action writes anything to the folder.
            assertEquals(0, store.list().length);

            signIn(setting, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
            confirm(setting, R.id.btnRestore);
            // A restore before any backup exists shows the error toast.
            assertTrue(ShadowToast.showedToast("복원 도중 오류가 발생했습니다.\n인터넷 연결을 확인해주세요."));

            confirm(setting, R.id.btnBackup);
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            assertTrue(new File(store, "eggtalk/" + uid + ".db").isFile());
            // The rooms are recorded at backup time. A room added afterwards must disappear once
            // the restore runs.
            Set<String> backedUp = rooms();
            post("com.kakao.talk", "New");
            assertTrue(rooms().contains("New"));

            confirm(setting, R.id.btnRestore);
            assertEquals(backedUp, rooms());
        } finally {
            System.clearProperty("firebase.storage.dir");
        }
    }

    @Test
    public void theNotificationAccessButtonOpensTheSystemSettingsWithThePopup() {
        SettingActivity setting = openSettings();
        // As on the main screen, the settings screen is started before the popup, so the popup is
        // read first.
        setting.findViewById(R.id.btnNotiPermission).performClick();
        Intent popup = shadowOf(setting).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(setting).getNextStartedActivity().getAction());
    }
}
