/*
 * Shows one picture file, named by the "pictureFilePath" extra, under an action bar with an up
 * arrow and an optional banner. It uses the same lock flag pattern as the other screens: the flag
 * is lowered on creation, raised on pause and checked on resume.
 */
package com.project.jjan.eggtalk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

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

public class PictureActivity extends AppCompatActivity {

    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);

        if(!PreferenceUtil.isAdRemove(mContext)) {
            initAdmob();
        } else {
            hideAdmob();
        }

        initActionBar();

        // Lowered so that the flag raised when the previous screen paused does not make this
        // screen's first onResume show the lock screen.
        MyApplication.getInstance().setLock(false);

        Bundle bundle = getIntent().getExtras();
        // Without extras no image is set and the view stays empty. A missing key passes null on to
        // FunctionUtil.setImageViewForFile.
        if(bundle != null) {
            String pictureFilePath = bundle.getString("pictureFilePath");

            ImageView ivPicture = findViewById(R.id.ivPicture);
            FunctionUtil.setImageViewForFile(mContext, pictureFilePath, ivPicture);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves through FunctionUtil.setResultOkFinish rather than the default back handling.
        FunctionUtil.setResultOkFinish(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A missing or empty lock type is treated as "N", and "N" never opens the lock screen.
        if(MyApplication.getInstance().isLock()) {
            String lockType = PreferenceUtil.getLockType(mContext);

            if(lockType == null || lockType.isEmpty())
                lockType = "N";

            if(!lockType.equals("N"))
                FunctionUtil.runLockActivity(PictureActivity.this, lockType);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MyApplication.getInstance().setLock(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the lock screen's result is handled. A result other than RESULT_OK closes this
        // screen, and RESULT_OK lowers the flag so resuming does not ask again.
        if (requestCode == Constant.REQUEST_ACTIVITY_LOCK) {
            if (resultCode != Activity.RESULT_OK) {
                finish();
            } else {
                MyApplication.getInstance().setLock(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            FunctionUtil.setResultOkFinish(this);
        }

        return super.onOptionsItemSelected(item);
    }

    //[START admob]
    private void initAdmob() {
        // The banner is requested without waiting for the empty completion callback.
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void hideAdmob() {
        AdView adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
    }
    //[END admob]

    //[START customize Action Bar]
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }
    //[END customize Action Bar]
}
