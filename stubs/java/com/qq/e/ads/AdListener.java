/* Stand-in for the GDT ad SDK's banner listener (the ad network is not rebuilt here). */
package com.qq.e.ads;

public interface AdListener {
    void onAdReceiv();

    void onNoAd();

    void onBannerClosed();
}
