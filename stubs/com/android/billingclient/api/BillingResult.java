// Stand-in for the Google Play Billing Library (com.android.billingclient.api); it always answers UNPAID.
// BillingResult stands for the outcome of a billing call: a BillingClient.BillingResponseCode.
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
