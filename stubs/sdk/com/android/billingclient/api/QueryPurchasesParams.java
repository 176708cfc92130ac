/*
 * Stand-in for com.android.billingclient.api.QueryPurchasesParams of Google Play Billing (Play's billing service
 * cannot run here): which type of owned purchases to list.
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            if (productType == null) throw new IllegalArgumentException("product type required");
            return new QueryPurchasesParams(productType);
        }
    }
}
