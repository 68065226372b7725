/*
 * Walks the lock through its screens: choosing a PIN, pattern or biometric lock in Settings, the
 * result each LockActivity sends back, and the lock screen asked for when the list starts or a
 * screen comes back to the front. Each test drives the views as the user would, through clicks,
 * drawn touch events and the biometric prompt's shadow, then reads the stored secrets through
 * PreferenceUtil. openSettings, next and app are package-visible, open to the package's other
 * tests.
 */
package com.project.jjan.eggtalk.activity;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.project.jjan.eggtalk.AppTestBase;
import com.project.jjan.eggtalk.Constant;
import com.project.jjan.eggtalk.MyApplication;
import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBiometricPrompt;

public class LockTest extends AppTestBase {

    /**
     * Indexed by digit, so DIGITS[3] is the id of the 3 button.
     */
    private static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens Settings from the list's drawer, as the user does. */
    static SettingActivity openSettings(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Settings is started for a result from the list; the queue is then cleared so that a
        // later next(main) sees only new starts.
        Intent intent = next(main).intent;
        shadowOf(main).clearNextStartedActivities();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    static SettingActivity openSettings() {
        return openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static IntentForResult next(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static IntentForResult click(Activity a, int id) {
        a.findViewById(id).performClick();
        return next(a);
    }

    /**
     * Checks that the started intent is a lock screen of the given type, then builds it and runs
     * posted work so its fragment is in place.
     */
    private static Activity lockScreen(IntentForResult started, String type) {
        assertEquals(LockActivity.class.getName(), started.intent.getComponent().getClassName());
        // Every lock screen is started for a result under REQUEST_ACTIVITY_LOCK.
        assertEquals(Constant.REQUEST_ACTIVITY_LOCK, started.requestCode);
        assertEquals(type, started.intent.getStringExtra("lockType"));
        Activity lock = Robolectric.buildActivity(LockActivity.class, started.intent).setup().get();
        idle();
        return lock;
    }

    private static void type(Activity lock, String pin) {
        // c - '0' turns the character into its digit: '7' gives 7.
        for (char c : pin.toCharArray()) lock.findViewById(DIGITS[c - '0']).performClick();
    }

    /** Draws a pattern over the dots numbered 0..8 row by row. */
    private static void draw(Activity lock, int... dots) {
        View v = lock.findViewById(R.id.patternLockView);
        // Each column is one third of the width; rows use the same size, so the view is taken to
        // be square.
        float cell = v.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Dot 5 is column 2, row 1, so it is touched at 2.5 and 1.5 cells.
            float x = (dots[i] % 3 + .5f) * cell, y = (dots[i] / 3 + .5f) * cell;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            // The pattern ends only with the ACTION_UP after the last dot.
            if (i == dots.length - 1) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.tvDescription)).getText().toString();
    }

    private static boolean checked(Activity a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    private static void assertOk(Activity lock) {
        assertTrue(lock.isFinishing());
        assertEquals(RESULT_OK, shadowOf(lock).getResultCode());
    }

    @Test
    public void choosingAPinInSettingsStoresItAsTheLock() {
        SettingActivity setting = openSettings();
        IntentForResult started = click(setting, R.id.layoutPinNumber);
        Activity lock = lockScreen(started, "I");

        // Setting up asks for the PIN twice, the second time to confirm it.
        type(lock, "1234");
        type(lock, "1234");
        assertOk(lock);
        assertEquals("1234", PreferenceUtil.getLockPinNumber(app()));

        shadowOf(setting).receiveResult(started.intent, RESULT_OK, null);
        assertEquals("I", PreferenceUtil.getLockType(app()));
        assertTrue(checked(setting, R.id.rbPinNumber));
    }

    @Test
    public void aMismatchedPinIsRefusedAndCancellingPutsTheChoiceBack() {
        SettingActivity setting = openSettings();
        IntentForResult started = click(setting, R.id.layoutPinNumber);
        Activity lock = lockScreen(started, "I");
        type(lock, "1234");
        type(lock, "5678");
        // A differing second entry leaves the screen open and stores no PIN.
        assertEquals("처음에 입력한 PIN 번호와 다릅니다!", text(lock));
        assertFalse(lock.isFinishing());
        assertEquals("", PreferenceUtil.getLockPinNumber(app()));

        shadowOf(setting).receiveResult(started.intent, RESULT_CANCELED, null);
        assertTrue(checked(setting, R.id.rbNotUse));
        assertFalse(checked(setting, R.id.rbPinNumber));
        // A cancelled setup leaves the lock type empty, whereas choosing none in Settings stores
        // N.
        assertEquals("", PreferenceUtil.getLockType(app()));
        // No setup is pending any more: another choice opens the lock screen again.
        lockScreen(click(setting, R.id.layoutPattern), "P");
    }

    @Test
    public void aPatternNeedsFourDotsTwiceAndThenUnlocks() {
        Intent intent = new Intent(app(), LockActivity.class).putExtra("lockType", "P");
        Activity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        draw(lock, 0, 1, 2);
        assertEquals("패턴이 짧습니다!\n4개 이상으로 설정해주세요!", text(lock));
        // Four dots are enough; the drawing after it must repeat them.
        draw(lock, 0, 1, 2, 5);
        draw(lock, 0, 1, 2, 4);
        assertEquals("처음에 입력한 패턴과 다릅니다!", text(lock));
        assertEquals("", PreferenceUtil.getLockPattern(app()));
        // After a mismatch the first pattern is still held, so repeating it now completes the
        // setup.
        draw(lock, 0, 1, 2, 5);
        assertOk(lock);
        // The test checks only that a pattern was stored, not its form.
        assertFalse(PreferenceUtil.getLockPattern(app()).isEmpty());

        // With a pattern stored, a second lock screen checks drawings against it instead of
        // setting one up.
        Activity unlock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        draw(unlock, 0, 1, 2, 4);
        assertEquals("패턴이 틀렸습니다!", text(unlock));
        assertFalse(unlock.isFinishing());
        draw(unlock, 0, 1, 2, 5);
        assertOk(unlock);
    }

    @Test
    public void biometricReplacesThePinAndNoneClearsEverySecret() {
        PreferenceUtil.setLockType(app(), "I");
        PreferenceUtil.setLockPinNumber(app(), "1234");
        PreferenceUtil.setLockPattern(app(), "p");
        SettingActivity setting = openSettings();
        IntentForResult started = click(setting, R.id.layoutBioAuth);
        Activity lock = lockScreen(started, "B");

        // The shadow fails the running prompt once and then lets it succeed; the screen stays open
        // after the failure.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        assertEquals("실패...", text(lock));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertOk(lock);
        shadowOf(setting).receiveResult(started.intent, RESULT_OK, null);
        // Choosing biometric clears the PIN and pattern and stores 1 as its flag.
        assertEquals("B", PreferenceUtil.getLockType(app()));
        assertEquals("", PreferenceUtil.getLockPinNumber(app()));
        assertEquals("", PreferenceUtil.getLockPattern(app()));
        assertEquals("1", PreferenceUtil.getLockBioMetric(app()));

        PreferenceUtil.setLockPattern(app(), "p");
        PreferenceUtil.setLockPinNumber(app(), "1");
        // Choosing none clears all three secrets at once and starts no lock screen.
        setting.findViewById(R.id.layoutNotUse).performClick();
        assertEquals("N", PreferenceUtil.getLockType(app()));
        assertEquals("", PreferenceUtil.getLockPinNumber(app()));
        assertEquals("", PreferenceUtil.getLockPattern(app()));
        assertEquals("", PreferenceUtil.getLockBioMetric(app()));
        assertNull(next(setting));
    }

    private static void setPin() {
        PreferenceUtil.setLockType(app(), "I");
        PreferenceUtil.setLockPinNumber(app(), "1234");
    }

    @Test
    public void aPinIsAskedOnStartAndOnReturnFromSettings() {
        setPin();
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = ctl.get();
        // With a PIN set, the list asks for it as soon as it starts.
        IntentForResult started = next(main);
        Activity lock = lockScreen(started, "I");
        type(lock, "1111");
        assertEquals("PIN 번호가 틀렸습니다!", text(lock));
        type(lock, "1234");
        assertOk(lock);
        ctl.pause();
        // RESULT_OK from the lock lets the list resume without asking again.
        shadowOf(main).receiveResult(started.intent, RESULT_OK, null);
        ctl.resume();
        assertNull(next(main));

        Intent settings = openSettings(main).getIntent();
        ctl.pause();
        // Coming back from Settings asks for the PIN again, even with RESULT_OK.
        shadowOf(main).receiveResult(settings, RESULT_OK, null);
        ctl.resume();
        started = next(main);
        lockScreen(started, "I");
        shadowOf(main).receiveResult(started.intent, RESULT_CANCELED, null);
        // Cancelling the lock closes the list.
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingAndComingBackToAnyScreenAsksAgain() throws Exception {
        setPin();
        for (Class<? extends Activity> c : new Class[]{KakaoChatActivity.class, PayActivity.class,
                EtcActivity.class, PictureActivity.class}) {
            Intent intent = new Intent(app(), c).putExtra("packageName", "com.kakao.talk").putExtra("roomName", "r")
                    .putExtra("pictureFilePath", "p.png");
            // The screen it was opened from raised the flag when it paused.
            MyApplication.getInstance().setLock(true);
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent).setup();
            Activity a = ctl.get();
            // A freshly opened screen does not ask, even with the flag raised.
            assertNull(c.getName(), next(a));

            // Leaving and coming back is a pause followed by a resume, and that is what makes the
            // screen ask.
            ctl.pause().resume();
            IntentForResult started = next(a);
            assertNotNull(c.getName(), started);
            lockScreen(started, "I");
            shadowOf(a).receiveResult(started.intent, RESULT_CANCELED, null);
            // Each screen closes when the lock is cancelled.
            assertTrue(c.getName(), a.isFinishing());
        }
    }
}
