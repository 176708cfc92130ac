/*
 * Stand-in for com.android.billingclient.api.AcknowledgePurchaseParams of Google Play Billing (Play's billing service
 * cannot run here): the purchase token to act on.
 */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            if (purchaseToken == null) throw new IllegalArgumentException("purchase token required");
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
