package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Play Store's billing client, which is not served here. No store is reachable,
 * so every purchase comes back unpaid; only a test's own call to setPaidForTest makes it answer
 * paid.
 */
public class BillingClient {
    public static final int OK = 0;
    public static final int SERVICE_UNAVAILABLE = 2;
    private static boolean paid;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, String sku);
    }

    public BillingClient(Context context) {
    }

    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public void launchBillingFlow(Activity activity, String sku, PurchasesUpdatedListener listener) {
        listener.onPurchasesUpdated(paid ? OK : SERVICE_UNAVAILABLE, sku);
    }
}
