// Stand-in for the Google Play Billing Library (com.android.billingclient.api); it always answers UNPAID.
// SkuDetails stands for a product of the store catalogue: its id and its display price.
package com.android.billingclient.api;

public final class SkuDetails {

    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
