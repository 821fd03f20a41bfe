package com.fennelin.ecom.mads;

/**
 * 广告接口：加载、停止加载、是否就绪以及广告事件监听
 */
public interface Ad {

    boolean isReady();

    /**
     * In InterstitialAd, each call first clears readiness and then reports through the AdListener
     * that is set.
     */
    void loadAd();

    void stopLoading();

    void setAdListener(AdListener adListener);

    AdListener getAdListener();
}
