// Stand-in for the Google Play Billing Library (com.android.billingclient.api); it always answers UNPAID.
// AcknowledgePurchaseParams stands for the request of BillingClient.acknowledgePurchase. The stand-in
// has no purchase to acknowledge, so nothing reads the token it is given.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
