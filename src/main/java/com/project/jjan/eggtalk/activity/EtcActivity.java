/*
 * Shows a simple screen with a banner ad unless ads were removed and an Up button, and returns
 * RESULT_OK to its caller on back or Up. It takes part in the app-wide lock scheme. onPause raises
 * the shared lock flag, and onResume shows the lock screen when the flag is set and the stored
 * lock type is anything other than "N". onActivityResult then either clears the flag or closes
 * this screen.
 */
package com.project.jjan.eggtalk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.project.jjan.eggtalk.Constant;
import com.project.jjan.eggtalk.MyApplication;
import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.util.FunctionUtil;
import com.project.jjan.eggtalk.util.PreferenceUtil;

public class EtcActivity extends AppCompatActivity {

    private Context mContext = EtcActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etc);

        if (!PreferenceUtil.isAdRemove(mContext)) {
            initAdmob();
        } else {
            hideAdmob();
        }

        setActionbar();

        // Cleared here because the screen that launched this one raised the flag in its own
        // onPause; without this, simply opening this screen would bring up the lock.
        MyApplication.getInstance().setLock(false);
    }

    @Override
    public void onBackPressed() {
        FunctionUtil.setResultOkFinish(EtcActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 잠금
        if (MyApplication.getInstance().isLock()) {
            String lockType = PreferenceUtil.getLockType(mContext);
            // A missing or empty stored type is treated as "N", and "N" never launches the lock
            // screen.
            if (lockType == null || lockType.isEmpty()) {
                lockType = "N";
            }
            if (!lockType.equals("N")) {
                FunctionUtil.runLockActivity(EtcActivity.this, lockType);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Set on every pause, including when this screen starts another one, so any later resume
        // runs the lock check unless something clears the flag first.
        MyApplication.getInstance().setLock(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Constant.REQUEST_ACTIVITY_LOCK:
                // Android delivers this result before onResume, so clearing the flag on success
                // keeps onResume from launching the lock screen again; a failed unlock closes this
                // screen.
                if (resultCode != RESULT_OK) {
                    finish();
                } else {
                    MyApplication.getInstance().setLock(false);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                FunctionUtil.setResultOkFinish(EtcActivity.this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initAdmob() {
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    private void hideAdmob() {
        AdView adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
    }

    private void setActionbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
