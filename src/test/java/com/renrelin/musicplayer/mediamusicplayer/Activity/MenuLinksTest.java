/*
 * Robolectric tests of the main activity's side menu and its interstitial timing. The remove-ads
 * item is tried first while the billing client answers unpaid and then once it answers paid, with
 * the ad area and the item itself checked each time. The link items and the about dialog are
 * checked next. MainActivity.showAd is then called repeatedly on an ad that is always loaded and
 * counts its shows. Its static counters are reset beforehand, because statics can carry over from
 * earlier tests.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.InterstitialAd;
import com.renrelin.musicplayer.mediamusicplayer.AppFixture;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.SettingsPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuLinksTest extends AppFixture {

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Runs the main looper so posted callbacks and toasts complete before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removeAdsStaysUnpaidUntilTheStoreAnswersPaid() throws Exception {
        MainActivity main = launch();
        click(main, R.id.menu_remove_ads);
        assertEquals("The purchase did not go through", ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsPreferences.isRemoveAds(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.adLayout).getVisibility());

        // Switches the billing client to answer that the purchase is paid.
        BillingClient.setPaidForTest(true);
        click(main, R.id.menu_remove_ads);
        assertTrue(SettingsPreferences.isRemoveAds(main));
        assertEquals(View.GONE, main.findViewById(R.id.adLayout).getVisibility());
        // After a paid purchase the remove-ads item hides itself along with the ad area.
        assertEquals(View.GONE, main.findViewById(R.id.menu_remove_ads).getVisibility());
    }

    @Test
    public void moreAppsPrivacyAndAboutOpen() throws Exception {
        MainActivity main = launch();
        click(main, R.id.menu_more_app);
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://developer.example/apps", more.getDataString());
        click(main, R.id.menu_privacy_policy);
        assertEquals("https://developer.example/privacy-statement.html",
                shadowOf(main).getNextStartedActivity().getDataString());
        click(main, R.id.menu_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Music Player 1.0", shadowOf(about).getMessage().toString());
    }

    /** An interstitial that has loaded, which the stand-in never does; counts its shows. */
    private static class LoadedAd extends InterstitialAd {
        /**
         * Counts show calls, so the test can see each point where showAd decided to show.
         */
        int shows;

        LoadedAd(Context context) {
            super(context);
        }

        @Override
        public boolean isLoaded() {
            return true;
        }

        @Override
        public void show() {
            shows++;
        }
    }

    @Test
    public void interstitialShowsOnTheSecondClickThenEverySixth() throws Exception {
        MainActivity main = launch();
        MainActivity.clickCount = 0;
        MainActivity.isShowAd = false;
        LoadedAd ad = new LoadedAd(main);
        // Replaces the activity's interstitial so showAd sees a loaded ad.
        main.mInterstitial = ad;
        int[] showsAfter = new int[14];
        for (int i = 0; i < showsAfter.length; i++) {
            main.showAd();
            showsAfter[i] = ad.shows;
        }
        // Shows happen on calls 2, 8 and 14: on the second call, then every sixth call after that.
        assertEquals("[0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 3]", java.util.Arrays.toString(showsAfter));

        // With ads removed nothing shows, but the count keeps cycling.
        SettingsPreferences.setRemoveAds(main, true);
        for (int i = 0; i < 6; i++) {
            main.showAd();
        }
        assertEquals(3, ad.shows);
        assertTrue(MainActivity.isShowAd);
    }
}
