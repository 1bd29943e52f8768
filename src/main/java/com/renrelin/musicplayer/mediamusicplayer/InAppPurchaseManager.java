/*
 * Runs one store purchase for an activity through a lazily created single instance. On an OK
 * answer it saves the remove-ads flag in SettingsPreferences before it sends
 * ACTION_REMOVE_ADS_PURCHASED, so a receiver that reads the flag already sees true. Any other
 * answer only shows a short failure toast.
 */
package com.renrelin.musicplayer.mediamusicplayer;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;

/**
 * Buys the removal of ads from the store. A paid answer is saved and announced with
 * ACTION_REMOVE_ADS_PURCHASED, which hides the ads.
 */
public class InAppPurchaseManager {
    public static final String ACTION_REMOVE_ADS_PURCHASED = "android.action.ACTION_REMOVE_ADS_PURCHASED";
    private static InAppPurchaseManager instance;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized InAppPurchaseManager getInstance() {
        if (instance == null) {
            instance = new InAppPurchaseManager();
        }
        return instance;
    }

    public void startPurchaseFlow(final Activity activity, String sku) {
        // A new BillingClient is made on each call, and the listener keeps the final activity so
        // that it can write preferences, broadcast or toast when the answer arrives.
        new BillingClient(activity).launchBillingFlow(activity, sku, new BillingClient.PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, String sku) {
                if (responseCode == BillingClient.OK) {
                    SettingsPreferences.setRemoveAds(activity, true);
                    activity.sendBroadcast(new Intent(ACTION_REMOVE_ADS_PURCHASED));
                } else {
                    Toast.makeText(activity, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
