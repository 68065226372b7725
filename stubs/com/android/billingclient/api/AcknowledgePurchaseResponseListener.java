// Stand-in for the Google Play Billing Library (com.android.billingclient.api); it always answers UNPAID.
// AcknowledgePurchaseResponseListener stands for the listener of BillingClient.acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
