// Stand-in for the Google Play Billing Library (com.android.billingclient.api); it always answers UNPAID.
// SkuDetailsParams stands for the request of BillingClient.querySkuDetailsAsync: the product ids
// (every one is an in-app product).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SkuDetailsParams {

    private final List<String> skusList;

    private SkuDetailsParams(List<String> skusList) {
        this.skusList = skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return skusList;
    }

    public static final class Builder {

        private List<String> skusList = Collections.emptyList();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = Collections.unmodifiableList(new ArrayList<>(skusList));
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList);
        }
    }
}
