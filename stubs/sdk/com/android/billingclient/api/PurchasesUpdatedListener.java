/*
 * Stand-in for com.android.billingclient.api.PurchasesUpdatedListener of Google Play Billing (Play's billing service
 * cannot run here): told how a purchase flow ended (purchases is null unless OK).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
