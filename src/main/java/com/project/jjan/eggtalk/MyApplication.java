/*
 * Process-wide state holder: onCreate records the running Application as the singleton and seeds
 * two usage preferences. Activities then share the instance's list of reply-capable notifications
 * plus its lifecycle and lock flags.
 */
package com.project.jjan.eggtalk;

import android.app.Application;

import com.project.jjan.eggtalk.data.NotificationWear;
import com.project.jjan.eggtalk.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * A mutable list shared across screens, which KakaoChatActivity scans by room name to find a
     * notification it can reply through.
     */
    public List<NotificationWear> notificationWears = new ArrayList<>();
    private boolean isLifeMainActivity = false;
    private boolean isLifeKakaoChatActivity = false;
    private boolean isLock = false;

    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }

        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before the preference calls below, because they fetch their context through
        // getInstance.
        instance = this;

        // Defaults are written only when the key is absent, so a value the user already chose is
        // never overwritten on later launches.
        if (!PreferenceUtil.isExistsUseKakaoTalk(MyApplication.getInstance())) {
            PreferenceUtil.setUseKakaoTalk(MyApplication.getInstance(), true);
        }
        if (!PreferenceUtil.isExistsUseFaceMessenger(MyApplication.getInstance())) {
            PreferenceUtil.setUseFaceMessenger(MyApplication.getInstance(), true);
        }
    }

    public boolean isLifeMainActivity() {
        return isLifeMainActivity;
    }

    public void setLifeMainActivity(boolean lifeMainActivity) {
        isLifeMainActivity = lifeMainActivity;
    }

    public boolean isLifeKakaoChatActivity() {
        return isLifeKakaoChatActivity;
    }

    public void setLifeKakaoChatActivity(boolean lifeKakaoChatActivity) {
        isLifeKakaoChatActivity = lifeKakaoChatActivity;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }


}
