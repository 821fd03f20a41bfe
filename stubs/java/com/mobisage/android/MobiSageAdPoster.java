/*
 * Stand-in for the MobiSage ad SDK's full-screen poster (the ad network is not rebuilt here).
 * It fetches and shows nothing; the network's callbacks are made by whoever drives it.
 */
package com.mobisage.android;

import android.content.Context;

public class MobiSageAdPoster {

    MobiSageAdPosterListener listener;

    public MobiSageAdPoster(Context context) {
    }

    public void setMobiSageAdPosterListener(MobiSageAdPosterListener listener) {
        this.listener = listener;
    }

    public void show(Context context) {
    }
}
