// Stand-in for the Google Play Billing Library (com.android.billingclient.api); it always answers UNPAID.
// BillingClientStateListener stands for the listener of BillingClient.startConnection.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
