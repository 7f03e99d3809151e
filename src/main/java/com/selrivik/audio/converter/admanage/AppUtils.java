package com.selrivik.audio.converter.admanage;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Hands the screens' ad calls to the ad service.
 */
public class AppUtils {
    private static InterstitialAd fullScreenAd;

    public static void showBannerAd(AdView adView, Context context) {
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /** Requests a full-screen ad, for showFullScreenAd to show once it has loaded. */
    public static void viewNowFullScreenAd(Context context) {
        if (fullScreenAd == null) {
            fullScreenAd = new InterstitialAd(context.getApplicationContext());
        }
        fullScreenAd.loadAd(new AdRequest.Builder().build());
    }

    public static void showFullScreenAd(Context context) {
        if (fullScreenAd != null && fullScreenAd.isLoaded()) {
            fullScreenAd.show();
        }
    }
}
