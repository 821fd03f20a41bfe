/*
 * Stand-in for the MobiSage ad SDK's banner (the ad network is not rebuilt here).
 * Its view is empty and fetches nothing; the network's callbacks are made by whoever drives it.
 */
package com.mobisage.android;

import android.app.Activity;
import android.view.View;

public class MobiSageAdBanner {

    private View adView;
    MobiSageAdBannerListener listener;

    public MobiSageAdBanner(Activity activity) {
        adView = new View(activity);
    }

    public void setMobiSageAdBannerListener(MobiSageAdBannerListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return adView;
    }

    public void destroyAdView() {
        adView = null;
    }
}
