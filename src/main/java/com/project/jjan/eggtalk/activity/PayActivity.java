/*
 * Shows the ad-removal purchase and drives it through PayUtil. onCreate builds PayUtil, loads or
 * hides the banner and lowers the lock flag. A background thread then polls PayUtil for a
 * connection and reports back through handler, which either fills in the purchase button or shows
 * a connection error. Back and the up arrow both leave through FunctionUtil.setResultOkFinish. The
 * lock flag is raised on pause and checked on resume, as in the other screens.
 */
package com.project.jjan.eggtalk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.project.jjan.eggtalk.Constant;
import com.project.jjan.eggtalk.MyApplication;
import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.util.FunctionUtil;
import com.project.jjan.eggtalk.util.PayUtil;
import com.project.jjan.eggtalk.util.PreferenceUtil;

public class PayActivity extends AppCompatActivity {

    private Context mContext = this;

    //[START button section]
    private Button mBtnAdRemove;
    //[END button section]

    //[START pay util]
    private PayUtil mPayUtil;
    //[END pay util]

    Handler handler = new Handler(msg -> {
        if (msg.what == 0) {
            setViewValue();
        } else {
            FunctionUtil.showToast(mContext, "인터넷 연결 상태가 원활하지 않습니다!");
        }

        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        mPayUtil = new PayUtil(this);

        if(!PreferenceUtil.isAdRemove(mContext)) {
            initAdmob();
        } else {
            hideAdmob();
        }

        initActionBar();

        initView();

        // Lowered because the launching activity raised it in onPause. Otherwise this screen's
        // first onResume would show the lock screen.
        MyApplication.getInstance().setLock(false);

        // Polls up to 10 times with 300 ms between tries, about 3 seconds in all. The first
        // successful check sends 0 and stops; if none succeeds, 1 is sent after the loop.
        new Thread(() -> {
            boolean available = false;
            int i = 0;
            while (i < 10) {
                try {
                    if (mPayUtil.isConnected()) {
                        handler.sendEmptyMessage(0);
                        available = true;
                        break;
                    } else {
                        Thread.sleep(300);
                        i++;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (available == false) {
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        FunctionUtil.setResultOkFinish(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(MyApplication.getInstance().isLock()) {
            String lockType = PreferenceUtil.getLockType(mContext);

            if(lockType == null || lockType.isEmpty())
                lockType = "N";

            if(!lockType.equals("N"))
                FunctionUtil.runLockActivity(PayActivity.this, lockType);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Raised on every pause, so leaving the app from this screen locks it on return.
        MyApplication.getInstance().setLock(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For the lock screen's result, a result other than RESULT_OK closes this screen.
        // RESULT_OK lowers the flag so the next onResume does not launch the lock screen again.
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
            // The up arrow leaves the same way as back; super is still called afterwards.
            FunctionUtil.setResultOkFinish(this);
        }

        return super.onOptionsItemSelected(item);
    }

    //[START admob]
    private void initAdmob() {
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

    //[START initialize action bar]
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }
    //[END initialize action bar]

    //[START initialize view]
    private void initView() {
        mBtnAdRemove = findViewById(R.id.btnAdRemove);
    }
    //[END initialize view]

    //[START set view value]
    private void setViewValue() {
        // A null sku means the product details were not available, so the button shows the error
        // text. Otherwise it shows the purchased text, or the price taken from sku.
        SkuDetails sku = mPayUtil.getSkuAdRemove();

        if(sku == null) {
            mBtnAdRemove.setText("인터넷 연결 오류!");
        } else {
            boolean isAdRemove =PreferenceUtil.isAdRemove(mContext);

            mBtnAdRemove.setText(isAdRemove ? "구매 완료" : "광고 제거 구매 " + sku.getPrice());
        }
    }
    //[END set view value]

    public void onClick(View v) {
        // Dispatches by view id. btnAdRemove starts the ad-removal billing flow, btnPurchase calls
        // purchase and btnRestore calls getAdRemove; other ids do nothing.
        switch (v.getId()) {
            case R.id.btnAdRemove:
                mPayUtil.doBillingFlowAdRemove();
                break;
            case R.id.btnPurchase:
                mPayUtil.purchase();
                break;
            case R.id.btnRestore:
                mPayUtil.getAdRemove();
                break;
            default:
                break;
        }
    }
}
