/*
 * Stand-in for com.android.billingclient.api.ProductDetailsResponseListener of Google Play Billing (Play's billing service
 * cannot run here): receives the details of the queried products.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
