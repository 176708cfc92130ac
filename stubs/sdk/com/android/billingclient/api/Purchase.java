/*
 * Stand-in for com.android.billingclient.api.Purchase of Google Play Billing (Play's billing
 * service cannot run here): a purchase of the stand-in store. Its JSON carries the order id,
 * package name, product id and type, time, state, token, acknowledgement and renewal; its
 * signature is the Base64 of the SHA-256 of that JSON (not an RSA signature: there is no Play key
 * here), so the stand-in backend can check it by recomputing it.
 */
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    final String orderId;
    final String packageName;
    final String productId;
    final String productType;
    final long purchaseTime;
    final int purchaseState;
    final String purchaseToken;
    final boolean autoRenewing;
    final boolean acknowledged;
    private final String originalJson;

    Purchase(String orderId, String packageName, String productId, String productType, long purchaseTime,
             int purchaseState, String purchaseToken, boolean autoRenewing, boolean acknowledged) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.productType = productType;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.autoRenewing = autoRenewing;
        this.acknowledged = acknowledged;
        this.originalJson = json();
    }

    /** The same purchase, acknowledged; a Purchase is a snapshot, so the app's copy stays as it was. */
    Purchase acknowledged() {
        return new Purchase(orderId, packageName, productId, productType, purchaseTime, purchaseState,
                purchaseToken, autoRenewing, true);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    private String json() {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("productType", productType);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", purchaseState);
            json.put("purchaseToken", purchaseToken);
            json.put("acknowledged", acknowledged);
            json.put("autoRenewing", autoRenewing);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSignature() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Purchase{" + getOriginalJson() + "}";
    }
}
