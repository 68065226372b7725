// Stand-in for the Google Play Billing Library (com.android.billingclient.api); it always answers UNPAID.
// PurchasesUpdatedListener stands for the listener told about the end of a billing flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
