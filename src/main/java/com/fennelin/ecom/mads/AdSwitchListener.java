package com.fennelin.ecom.mads;

/**
 * 聚合横幅广告（{@link AdSwitchLayout}）的事件监听
 */
public interface AdSwitchListener {

    /**
     * AdSwitchLayout calls onFailedToReceiveAd when no ration can be picked.
     */
    void onReceiveAd();

    void onFailedToReceiveAd();

    void onShowAd();

    void onClick();
}
