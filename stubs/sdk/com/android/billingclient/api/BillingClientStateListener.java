/*
 * Stand-in for com.android.billingclient.api.BillingClientStateListener of Google Play Billing (Play's billing service
 * cannot run here): told when the stand-in store is connected.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
