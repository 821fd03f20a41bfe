package com.fennelin.ecom.mads;

/**
 * 按刷新间隔重新加载广告
 */
public class AdReloadTask implements Runnable {

    private final AdView2 adView;

    public AdReloadTask(AdView2 adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        // The task holds a strong reference to the view until it runs or is removed.
        adView.loadAd();
    }
}
