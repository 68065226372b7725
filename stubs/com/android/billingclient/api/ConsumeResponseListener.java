// Stand-in for the Google Play Billing Library (com.android.billingclient.api); it always answers UNPAID.
// ConsumeResponseListener stands for the listener of BillingClient.consumeAsync.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
