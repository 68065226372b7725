// Stand-in for the Google Play Billing Library (com.android.billingclient.api); it always answers UNPAID.
// BillingClient stands for the client of Google Play's billing service. Setup succeeds only when the
// Play Store package is installed; the catalogue has "ad_remove"; every flow ends without a purchase and
// no purchase is ever reported. All callbacks are posted on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final Map<String, String> CATALOGUE = new LinkedHashMap<>();

    static {
        CATALOGUE.put("ad_remove", "\u20A91,200");
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Unlike the real client, no billing service is bound: the result only reflects whether the
     * Play Store package is installed, and onBillingServiceDisconnected is never called.
     */
    public void startConnection(BillingClientStateListener listener) {
        final int responseCode = isPlayStoreInstalled()
                ? BillingResponseCode.OK
                : BillingResponseCode.BILLING_UNAVAILABLE;
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(responseCode)));
    }

    /**
     * The real client asks Google Play for these ids; here unknown ids are dropped silently and
     * the result is OK even when none match.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String price = CATALOGUE.get(sku);
            if (price != null) {
                found.add(new SkuDetails(sku, price));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(
                new BillingResult(BillingResponseCode.OK), Collections.unmodifiableList(found)));
    }

    /**
     * No purchase screen appears, unlike the real client; the listener always hears USER_CANCELED
     * with null purchases, while the call itself returns OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (purchasesUpdatedListener != null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * The sku type is ignored here.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        mainHandler.post(() -> listener.onQueryPurchasesResponse(
                new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        final String purchaseToken = params.getPurchaseToken();
        mainHandler.post(() -> listener.onConsumeResponse(
                new BillingResult(BillingResponseCode.OK), purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(
                new BillingResult(BillingResponseCode.OK)));
    }

    private boolean isPlayStoreInstalled() {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {

        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {

        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
