/*
 * Stand-in for com.android.billingclient.api.BillingClient of Google Play Billing (Play's billing
 * service cannot run here). A plain store of this process:
 * - startConnection: connected at once (OK);
 * - queryProductDetailsAsync: one ProductDetails for every product the app asks about;
 * - launchBillingFlow: every purchase stays unpaid, the flow ends with USER_CANCELED and no
 *   purchase. Only test code may switch the store to paid (the package-private paidForTests,
 *   which no main code sets); then the flow ends OK with a PURCHASED purchase that the user owns
 *   until it is consumed;
 * - queryPurchasesAsync, acknowledgePurchase, consumeAsync: on the purchases owned.
 * Listeners are called on the main thread, as Play Billing does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps purchases in a process-wide map that the client methods read and change, and answers each
 * call by posting its listener callback to the main looper. Unlike Google Play Billing, it binds
 * to no service, shows no purchase screen and keeps nothing across process restarts.
 * startConnection must come first, since the other calls answer SERVICE_DISCONNECTED until then.
 */
public final class BillingClient {
    private static final String TAG = "BillingClient";

    /** Tests only: when true, purchase flows end paid. Main code never sets it. */
    static volatile boolean paidForTests = false;

    /** Purchases the user owns, by purchase token (one store for the whole process). */
    private static final Map<String, Purchase> OWNED = Collections.synchronizedMap(new LinkedHashMap<String, Purchase>());
    private static int orderCount;

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = ProductType.INAPP;
        public static final String SUBS = ProductType.SUBS;

        private SkuType() {
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchases) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(context, listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.purchasesUpdatedListener = listener;
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Marks the client connected at once, where Play Billing first binds to the Play Store
        // service.
        connected = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final BillingResult notConnected = checkConnected();
        final List<ProductDetails> details = new ArrayList<>();
        if (notConnected == null) {
            // Answers for each product asked about, whereas Play returns details only for products
            // set up for the app.
            for (QueryProductDetailsParams.Product product : params.products) {
                details.add(new ProductDetails(product.productId, product.productType));
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(notConnected != null ? notConnected : result(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult notConnected = checkConnected();
        final List<Purchase> owned = new ArrayList<>();
        if (notConnected == null) {
            synchronized (OWNED) {
                for (Purchase purchase : OWNED.values()) {
                    if (purchase.productType.equals(params.productType)) owned.add(purchase);
                }
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(notConnected != null ? notConnected : result(BillingResponseCode.OK, ""), owned);
            }
        });
    }

    /** Shows the (absent) purchase screen; the outcome goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult notConnected = checkConnected();
        if (notConnected != null) return notConnected;
        if (params.productDetailsParamsList.size() != 1) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "exactly one product per purchase flow");
        }
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        final BillingResult outcome;
        final List<Purchase> purchases;
        // Without the test flag no purchase screen appears and the flow ends as if the user
        // cancelled; Play would show its purchase dialog.
        if (paidForTests) {
            Purchase purchase = newPurchase(product);
            OWNED.put(purchase.purchaseToken, purchase);
            outcome = result(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(purchase);
        } else {
            Log.d(TAG, "purchase of " + product.getProductId() + " not paid");
            outcome = result(BillingResponseCode.USER_CANCELED, "The purchase was not paid.");
            purchases = null;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(outcome, purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        BillingResult outcome = checkConnected();
        if (outcome == null) {
            Purchase purchase = OWNED.get(params.purchaseToken);
            if (purchase == null) {
                outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
            } else {
                OWNED.put(purchase.purchaseToken, purchase.acknowledged());
                outcome = result(BillingResponseCode.OK, "");
            }
        }
        final BillingResult done = outcome;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(done);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        BillingResult outcome = checkConnected();
        if (outcome == null) {
            Purchase purchase = OWNED.remove(params.purchaseToken);
            outcome = purchase == null
                    ? result(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token")
                    : result(BillingResponseCode.OK, "");
        }
        final BillingResult done = outcome;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(done, params.purchaseToken);
            }
        });
    }

    private BillingResult checkConnected() {
        return connected ? null : result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
    }

    private Purchase newPurchase(ProductDetails product) {
        byte[] token = new byte[24];
        new SecureRandom().nextBytes(token);
        StringBuilder hex = new StringBuilder();
        for (byte b : token) hex.append(String.format("%02x", b & 0xff));
        int order;
        synchronized (BillingClient.class) {
            order = ++orderCount;
        }
        boolean subscription = ProductType.SUBS.equals(product.getProductType());
        // Order ids come from a counter in this process and tokens from 24 random bytes in hex,
        // not from Google Play.
        return new Purchase("GPA.STAND-IN-" + order, packageName, product.getProductId(), product.getProductType(),
                System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED, hex.toString(), subscription, false);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
