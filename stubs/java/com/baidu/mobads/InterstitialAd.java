/*
 * Stand-in for the Baidu ad SDK's interstitial (the ad network is not rebuilt here).
 * It fetches nothing, so no ad is ever ready; the network's callbacks are made by whoever drives it.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {

    InterstitialAdListener listener;

    public InterstitialAd(Context context, AdSize adSize, String adPlaceId) {
    }

    public static void setAppSid(Context context, String sid) {
    }

    public static void setAppSec(Context context, String sec) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd(Activity activity) {
    }
}
