// Stand-in for the Google Play Billing Library (com.android.billingclient.api); it always answers UNPAID.
// Purchase stands for a purchase record. The stand-in never makes one; only test code builds them from JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Purchase {

    private final List<String> skus;
    private final int purchaseState;
    private final String purchaseToken;
    private final boolean acknowledged;

    /**
     * Reads {"productIds": [String...], "purchaseState": int (1 for PURCHASED),
     * "purchaseToken": String, "acknowledged": boolean}. "acknowledged" may be left out (false).
     * The signature is not checked.
     */
    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        JSONArray productIds = json.getJSONArray("productIds");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < productIds.length(); i++) {
            list.add(productIds.getString(i));
        }
        skus = Collections.unmodifiableList(list);
        purchaseState = json.getInt("purchaseState");
        purchaseToken = json.getString("purchaseToken");
        acknowledged = json.optBoolean("acknowledged", false);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getSkus() {
        return skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static final class PurchaseState {

        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
