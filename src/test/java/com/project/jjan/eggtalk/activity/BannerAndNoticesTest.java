/*
 * Covers two things the screens share: the banner, which shows on each of six screens until the
 * ad-removal preference is set, and the notices screen, whose RESULT_OK on both up and back keeps
 * the paused list from locking.
 */
package com.project.jjan.eggtalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.project.jjan.eggtalk.AppTestBase;
import com.project.jjan.eggtalk.MyApplication;
import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class BannerAndNoticesTest extends AppTestBase {

    private static final Class<?>[] SCREENS = {MainActivity.class, KakaoChatActivity.class, SettingActivity.class,
            PayActivity.class, EtcActivity.class, PictureActivity.class};

    @SuppressWarnings("unchecked")
    private static View banner(Class<?> screen) {
        // One intent with room, package and picture extras serves all six screens, so the helper
        // needs no case per screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("roomName", "앱 사용 전에 읽어보세요!").putExtra("packageName", "").putExtra("pictureFilePath", "");
        Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
        return activity.findViewById(R.id.adView);
    }

    @Test
    public void everyScreenShowsTheBannerUntilAdsAreRemoved() {
        for (Class<?> screen : SCREENS) {
            View adView = banner(screen);
            assertEquals(screen.getSimpleName(), View.VISIBLE, adView.getVisibility());
            // Here the banner view is a TextView, and the check reads its text.
            assertEquals("AD", ((TextView) adView).getText().toString());
        }

        // Every screen built after the preference is set must hide the banner with GONE rather
        // than INVISIBLE, so it leaves no empty space.
        PreferenceUtil.setAdRemove(RuntimeEnvironment.getApplication(), true);
        for (Class<?> screen : SCREENS) {
            assertEquals(screen.getSimpleName(), View.GONE, banner(screen).getVisibility());
        }
    }

    @Test
    public void upAndBackOnTheNoticesReturnOkToTheList() {
        // The drawer's announcement item must start EtcActivity; both screens below are built from
        // that same intent.
        Intent intent = PayActivityTest.startedFromDrawer(R.id.nav_etc_announce);
        assertEquals(EtcActivity.class.getName(), intent.getComponent().getClassName());

        EtcActivity up = Robolectric.buildActivity(EtcActivity.class, intent).setup().get();
        MenuItem home = new RoboMenuItem(android.R.id.home);
        // The up arrow arrives as the android.R.id.home menu item.
        up.onOptionsItemSelected(home);
        assertTrue(up.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());

        ActivityController<EtcActivity> back = Robolectric.buildActivity(EtcActivity.class, intent).setup();
        back.get().onBackPressed();
        assertTrue(back.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back.get()).getResultCode());

        // The list takes RESULT_OK from the notices as no reason to lock again.
        MyApplication.getInstance().setLock(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The list is paused before the result arrives, as it would be while the notices screen
        // covers it.
        main.pause();
        shadowOf(main.get()).receiveResult(intent, Activity.RESULT_OK, null);
        assertFalse(MyApplication.getInstance().isLock());
        assertFalse(main.get().isFinishing());
    }
}
