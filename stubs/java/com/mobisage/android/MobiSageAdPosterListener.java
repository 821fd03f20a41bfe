/* Stand-in for the MobiSage ad SDK's poster listener (the ad network is not rebuilt here). */
package com.mobisage.android;

public interface MobiSageAdPosterListener {
    void onMobiSagePosterClose();

    void onMobiSagePosterClick();

    void onMobiSagePosterPreShow();

    void onMobiSagePosterError();
}
