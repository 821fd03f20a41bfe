package com.fennelin.ecom.mads;

/**
 * 广告事件监听
 */
public interface AdListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);

    /**
     * onShowAd takes no Ad. AdWebView calls it when its page finishes loading.
     */
    void onShowAd();

    void onClick(Ad ad);

    void onAdDismiss(Ad ad);
}
