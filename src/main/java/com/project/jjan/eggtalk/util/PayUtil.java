/*
 * Wraps a billing client for one in-app product, the ad-removal SKU, and copies its ownership into
 * the ad-remove preference. The constructor starts connecting at once. When setup succeeds, the
 * product's details are queried and isConnected turns true, and doBillingFlowAdRemove and
 * getAdRemove refuse to run before then. Purchase results arrive in onPurchasesUpdated, which
 * acknowledges new purchases and sets the flag. getAdRemove restores the flag from owned
 * purchases, and purchase consumes owned purchases and clears it. Toasts from billing callbacks
 * are posted through runOnUiThread.
 */
package com.project.jjan.eggtalk.util;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class PayUtil implements PurchasesUpdatedListener, ConsumeResponseListener {

    /**
     * The activity is held for the object's lifetime and used for toasts, preference writes and
     * launching the billing flow.
     */
    private Activity mActivity;
    private BillingClient mBillingClient;

    /**
     * Product id matched against the queried details and against each purchase's SKU list.
     */
    private final String SKU_ID_AD_REMOVE = "ad_remove";

    /**
     * Set only by a successful details query that returns this SKU; otherwise it stays null.
     */
    private SkuDetails skuAdRemove;
    /**
     * Becomes true when the details response arrives, whatever that response's result, and no code
     * shown here sets it back to false.
     */
    private boolean isConnected = false;

    public PayUtil(Activity activity) {
        mActivity = activity;
        // The connection is asynchronous, so the object is not ready when the constructor returns;
        // isConnected reports when it is.
        initialize();
    }

    private void initialize() {
        // 결제 요청이 실행되면 발동되는 Listener 를 여기서 set 해주고,
        // Biling Client 를 빌드해줍니다!
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this)
                .enablePendingPurchases().build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // A failed setup never reaches the details query, so isConnected stays false and
                // the methods that check it stop early.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 서버와의 연결이 이루어진 경우에 수행하는 부분입니다.
                    List<String> skuList = new ArrayList<>();
                    skuList.add(SKU_ID_AD_REMOVE);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // INAPP limits the query to one-time products.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                                    // 실질적으로 여기를 지나면서 skuDetails 를 쌓아주는 것입니다!
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();
                                            // Only the ad-removal entry is kept; any other SKU in
                                            // the list is ignored.
                                            if (sku.equals(SKU_ID_AD_REMOVE)) {
                                                skuAdRemove = skuDetails;
                                            }
                                        }
                                    }
                                    // billingClient 와 서버와의 연결에 성공했으므로,
                                    // isConnected flag 를 true 로 바꾸어 줍니다!
                                    isConnected = true;
                                }
                            });
                }
            }
            @Override
            public void onBillingServiceDisconnected() { }
        });
    }

    // 실질적인 구매가 일어나는 logic 은 여기에서!
    public void doBillingFlowAdRemove() {
        // Before setup completes, the purchase is refused with a toast.
        if (!isConnected) {
            FunctionUtil.showToast(mActivity, "인터넷 연결 상태가 원활하지 않습니다!");
            return;
        }
        // Uses the details cached by the connection callback in skuAdRemove.
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuAdRemove).build();
        // launchBillingFlow only opens the purchase screen. The outcome arrives later in
        // onPurchasesUpdated, while the returned code reports immediate results such as the item
        // already being owned.
        int respCode = mBillingClient.launchBillingFlow(mActivity, params).getResponseCode();

        // 이미 구매 이력이 있는 경우
        if (respCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FunctionUtil.showToast(mActivity, "이미 구매한 항목입니다!");
        }
    }

    // 어플 실행시 AdView 삭제를 위한 method
    public void getAdRemove() {
        if (!isConnected) {
            FunctionUtil.showToast(mActivity, "구글 플레이에 접속되지 않았습니다!");
            return;
        }
        // Returns the in-app purchases the account currently owns. Consumed ones are not included,
        // so after purchase() has consumed the product this reports no record.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // flag stops both loops at the first purchased ad-removal SKU, so the toast and
                // the preference write happen once.
                boolean flag = false;
                for (Purchase purchase : list) {
                    // Pending purchases are skipped; only the PURCHASED state counts as ownership.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    List<String> skus = purchase.getSkus();
                    for (String sku : skus) {
                        if (sku.equals(SKU_ID_AD_REMOVE)) {
                            // 구매 항목이 있는 경우 구매를 확인하고 Preference 값 변경함
                            flag = true;
                            mActivity.runOnUiThread(() -> FunctionUtil.showToast(mActivity, "구매 기록이 복구되었습니다!\n앱을 다시 실행해주세요!"));
                            PreferenceUtil.setAdRemove(mActivity, true);
                            break;
                        }
                    }
                    if (flag) {
                        break;
                    }
                }
                // 구매 항목 없음
                if (!flag) {
                    // Reached when nothing owned matches, including when the list is empty.
                    mActivity.runOnUiThread(() -> FunctionUtil.showToast(mActivity, "구매 기록이 없습니다!"));
                }
            }
        });
    }


    /**
     * Returns null before the connection finishes and when the details query did not return the
     * product.
     */
    public SkuDetails getSkuAdRemove() {
        if (!isConnected)
            return null;
        return skuAdRemove;
    }

    /**
     * Consumes every owned in-app purchase, not only the ad-removal one, which makes them
     * purchasable again. The ad-remove preference is set to false after each consume response,
     * whatever that response's result.
     */
    public void purchase() {
        // BillingClient.SkuType.INAPP = "inapp"
        mBillingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                for (Purchase purchase : list) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                            FunctionUtil.log("onConsumeResponse: " + s);
                            PreferenceUtil.setAdRemove(mActivity, false);
                            mActivity.runOnUiThread(() -> FunctionUtil.showToast(mActivity, "소모"));
                        }
                    });
                }
            }
        });
    }

    /**
     * Acknowledges a completed purchase; purchases left unacknowledged are refunded by Play after
     * three days.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Purchases that are already acknowledged are skipped.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        // The toast is shown whatever billingResult reports.
                        mActivity.runOnUiThread(() -> FunctionUtil.showToast(mActivity, "구매가 확인되었습니다.\n앱을 재시작해주세요!"));
                    }
                });
            }
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Empty; purchase() passes its own anonymous listener to consumeAsync instead.
     */
    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Cancelled or failed flows arrive with another code or a null list and change nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
                // The preference is written as soon as the purchase is PURCHASED, without waiting
                // for the acknowledgement started above to complete.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && purchase.getSkus().contains(SKU_ID_AD_REMOVE)) {
                    PreferenceUtil.setAdRemove(mActivity, true);
                }
            }
        }
    }
}
