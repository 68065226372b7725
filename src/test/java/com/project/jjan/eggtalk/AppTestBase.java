package com.project.jjan.eggtalk;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.project.jjan.eggtalk.sqlite.DBHelper;
import com.project.jjan.eggtalk.util.KakaoChatObservable;
import com.project.jjan.eggtalk.util.KakaoRoomObservable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The app keeps singletons in static fields, which outlive one test in Robolectric's sandbox:
 * each test starts them anew, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String PLAY_STORE = "com.android.vending";

    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{DBHelper.class, KakaoRoomObservable.class, KakaoChatObservable.class, FirebaseAuth.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // androidx caches the last listener list it read; an empty one is what a device without
        // access holds.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners", "");
        // The device has the Play Store, which the billing stand-in connects through.
        PackageInfo store = new PackageInfo();
        store.packageName = PLAY_STORE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
