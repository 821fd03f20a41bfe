/*
 * Adapts the MobiSage poster SDK to the InterstitialAdAdapter contract. loadAd initialises the SDK
 * manager with the ration's key, creates a MobiSageAdPoster and attaches a listener that records
 * click and failure statistics. That listener forwards close, click, pre-show and error events to
 * the inherited listener. showAd records a show and asks the poster to display itself, so it
 * relies on loadAd having created the poster first.
 */
package com.fennelin.ecom.mads.adapter;

import android.content.Context;

import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.StatisticsUtils;
import com.mobisage.android.MobiSageAdPoster;
import com.mobisage.android.MobiSageAdPosterListener;
import com.mobisage.android.MobiSageManager;

/**
 * MobiSage全屏广告的适配器
 */
public class MobiSageInterstitialAdapter extends InterstitialAdAdapter {

    /**
     * Created by loadAd; showAd dereferences it without a null check.
     */
    private MobiSageAdPoster poster;
    private Context context;
    private AdRation adInfo;

    @Override
    public void loadAd() {
        // adInfo is dereferenced here without a null check, so the adapter must be built with a
        // non-null AdRation before loading.
        MobiSageManager.getInstance().initMobiSageManager(context,
                adInfo.getKey());

        // A new poster is created on every load, replacing any earlier one.
        poster = new MobiSageAdPoster(context);
        poster.setMobiSageAdPosterListener(new MobiSageAdPosterListener() {

            @Override
            public void onMobiSagePosterClose() {
                LogUtils.d("AdsageInterstitialAdapter", "onAdDismissed");
                if (listener != null) {
                    listener.onAdDismiss();
                }
            }

            @Override
            public void onMobiSagePosterClick() {
                if (adInfo != null) {
                    StatisticsUtils.recordClick(adInfo.getId(),
                            6,
                            adInfo.getPublisherId());
                    StatisticsUtils.save();
                }
                LogUtils.d("AdsageInterstitialAdapter", "onAdClick");
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onMobiSagePosterPreShow() {
                // The pre-show event is what the listener receives as a received ad.
                LogUtils.d("AdsageInterstitialAdapter", "onReceiveAd");
                if (listener != null) {
                    listener.onReceiveAd();
                }
            }

            @Override
            public void onMobiSagePosterError() {
                if (adInfo != null) {
                    // Interstitial failures use type code 6, the same code as the Baidu
                    // interstitial.
                    StatisticsUtils.recordFail(adInfo.getId(),
                            6,
                            adInfo.getPublisherId());
                    StatisticsUtils.save();
                }
                LogUtils.d("AdsageInterstitialAdapter", "onAdFailed");
                if (listener != null) {
                    listener.onFailedToReceiveAd();
                }
            }
        });
    }

    public MobiSageInterstitialAdapter(Context context, AdRation adInfo) {
        this.context = context;
        this.adInfo = adInfo;
    }

    @Override
    public void showAd(Context context) {
        // Unlike the Baidu interstitial, there is no readiness check: the show is recorded and
        // displayed unconditionally, using the context passed here rather than the one given at
        // construction.
        if (adInfo != null) {
            StatisticsUtils.recordShow(adInfo.getId(),
                    6,
                    adInfo.getPublisherId());
            StatisticsUtils.save();
        }
        poster.show(context);
    }

}
