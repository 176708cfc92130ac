/*
 * Stand-in for com.android.billingclient.api.PurchasesResponseListener of Google Play Billing (Play's billing service
 * cannot run here): receives the purchases the user owns.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
