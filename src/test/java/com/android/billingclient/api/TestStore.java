package com.android.billingclient.api;

/** Test code only: makes the billing stand-in end its purchase flows paid, or unpaid again. */
public final class TestStore {

    private TestStore() {
    }

    public static void setPaid(boolean paid) {
        BillingClient.paidForTests = paid;
    }
}
