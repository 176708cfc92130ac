/*
 * Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener of Google Play Billing (Play's billing service
 * cannot run here): told how an acknowledgement went.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
