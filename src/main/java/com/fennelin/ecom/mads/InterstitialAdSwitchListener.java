package com.fennelin.ecom.mads;

/**
 * 全屏广告适配器的事件监听
 */
public interface InterstitialAdSwitchListener {

    /**
     * Like AdSwitchListener, but it has onAdDismiss in place of onShowAd.
     */
    void onReceiveAd();

    void onFailedToReceiveAd();

    void onClick();

    void onAdDismiss();
}
