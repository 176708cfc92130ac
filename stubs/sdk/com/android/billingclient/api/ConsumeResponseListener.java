/*
 * Stand-in for com.android.billingclient.api.ConsumeResponseListener of Google Play Billing (Play's billing service
 * cannot run here): told how a consumption went, with the purchase token.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
