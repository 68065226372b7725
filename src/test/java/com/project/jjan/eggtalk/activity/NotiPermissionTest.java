/*
 * Checks how MainActivity handles notification-listener access. Without access, setup shows a
 * dialog and a visible btnNotiPermission, and each one opens the system listener settings and then
 * PopupActivity. With access granted before launch, both stay hidden. A separate test checks that
 * a tap closes PopupActivity.
 */
package com.project.jjan.eggtalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.project.jjan.eggtalk.AppTestBase;
import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.service.NotiListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NotiPermissionTest extends AppTestBase {

    /** Robolectric hands back the started activities newest first. */
    private void assertOpensSettingsThenPopup(MainActivity activity) {
        // The popup is read first because it was started last, after the settings screen.
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
    }

    @Test
    public void withoutAccessTheDialogAndTheButtonOpenTheSettingsWithThePopup() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View button = activity.findViewById(R.id.btnNotiPermission);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Setup is the only thing that has run so far, so the latest dialog is the one it showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnPositive).performClick();
        assertOpensSettingsThenPopup(activity);

        button.performClick();
        assertOpensSettingsThenPopup(activity);
    }

    @Test
    public void withAccessNeitherTheDialogNorTheButtonShows() {
        // The secure setting enabled_notification_listeners holds the flattened component names of
        // enabled listeners. Writing the app's NotiListenerService there grants access before the
        // activity is created.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners",
                new ComponentName("com.project.jjan.eggtalk", NotiListenerService.class.getName()).flattenToString());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNull(ShadowDialog.getLatestDialog());
        // With access granted, the button is GONE rather than INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.btnNotiPermission).getVisibility());
    }

    @Test
    public void thePopupClosesOnATap() {
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class).setup().get();
        popup.findViewById(R.id.tvPopup).performClick();
        assertEquals(true, popup.isFinishing());
    }
}
