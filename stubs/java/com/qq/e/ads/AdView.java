/*
 * Stand-in for the GDT ad SDK's banner view (the ad network is not rebuilt here).
 * An empty view that fetches nothing; the network's callbacks are made by whoever drives it.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    AdListener listener;

    public AdView(Activity activity, AdSize adSize, String appId, String positionId) {
        super(activity);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void fetchAd(AdRequest request) {
    }
}
