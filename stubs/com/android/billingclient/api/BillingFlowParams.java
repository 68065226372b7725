// Stand-in for the Google Play Billing Library (com.android.billingclient.api); it always answers UNPAID.
// BillingFlowParams stands for the request of BillingClient.launchBillingFlow. Every flow ends without
// a purchase, so nothing reads the product it names.
package com.android.billingclient.api;

public final class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
