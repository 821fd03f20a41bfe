/*
 * Wraps the Baidu InterstitialAd for full-screen ads. loadAd sets the app id and secret from the
 * ration, builds a new InterstitialAd and registers a listener whose callbacks record click and
 * fail statistics and forward events to the inherited listener. showAd records a show and displays
 * the ad only when the SDK reports it ready, so loadAd must run first. A static block copies
 * AdTargeting values into the SDK's global AdSettings on class load, in the same way as the banner
 * adapter.
 */
package com.fennelin.ecom.mads.adapter;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdSize;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.AdTargeting;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.StatisticsUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

/**
 * 百度全屏广告的适配器
 */
public class BaiduInterstitialAdapter extends InterstitialAdAdapter {

    private InterstitialAd interstitial;

    /**
     * Context used for loading; showAd takes its own context argument instead of this one.
     */
    private Context context;
    /**
     * Supplies the key, secret, id and publisher id; loadAd needs it to be non-null, while the
     * listener callbacks and showAd tolerate null.
     */
    private AdRation adInfo;

    static {
        // Executed once when the class is initialised; unset values and empty sets are skipped.
        Date date = AdTargeting.getBirthday();
        if (date != null) {
            Calendar instance = Calendar.getInstance();
            instance.setTime(date);
            AdSettings.setBirthday(instance);
        }
        String city = AdTargeting.getCity();

        if (city != null) {
            AdSettings.setCity(city);
        }

        Set<String> hobbies = AdTargeting.getHobbies();
        if (hobbies != null && hobbies.size() > 0) {
            AdSettings.setHob(hobbies.toArray(new String[hobbies.size()]));
        }

        Set<String> keywords = AdTargeting.getKeywords();
        if (keywords != null && keywords.size() > 0) {
            AdSettings.setKey(keywords.toArray(new String[keywords.size()]));
        }

        AdTargeting.Gender gender = AdTargeting.getGender();
        if (gender != null) {
            if (gender == AdTargeting.Gender.MALE) {
                AdSettings.setSex(AdSettings.Sex.MALE);
            } else if (gender == AdTargeting.Gender.FEMALE) {
                AdSettings.setSex(AdSettings.Sex.FEMALE);
            }
        }

        String zip = AdTargeting.getZip();
        if (zip != null) {
            AdSettings.setZip(zip);
        }
    }

    @Override
    public void loadAd() {

        InterstitialAd.setAppSid(context, adInfo.getKey());
        InterstitialAd.setAppSec(context, adInfo.getAppSecret());

        // Each load replaces any earlier InterstitialAd, so showAd only ever uses the latest one.
        interstitial = new InterstitialAd(context, AdSize.VideoSwitch, null);
        interstitial.setListener(new InterstitialAdListener() {

            @Override
            public void onAdClick(InterstitialAd interstitial) {
                if (adInfo != null) {
                    // Interstitial events use type code 6, whereas the banner adapters use 2.
                    StatisticsUtils.recordClick(adInfo.getId(),
                            6,
                            adInfo.getPublisherId());
                    StatisticsUtils.save();
                }
                LogUtils.d("BaiduInterstitialAdapter", "onAdClick");
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onAdDismissed() {
                LogUtils.d("BaiduInterstitialAdapter", "onAdDismissed");
                if (listener != null) {
                    listener.onAdDismiss();
                }
            }

            @Override
            public void onAdFailed(String arg0) {
                if (adInfo != null) {
                    StatisticsUtils.recordFail(adInfo.getId(),
                            6,
                            adInfo.getPublisherId());
                    StatisticsUtils.save();
                }
                LogUtils.d("BaiduInterstitialAdapter", "onAdFailed");
                if (listener != null) {
                    listener.onFailedToReceiveAd();
                }
            }

            // Presentation is not reported to the listener; the show is counted in showAd instead.
            @Override
            public void onAdPresent() {
            }

            @Override
            public void onAdReady() {
                // Readiness is reported to the listener as a received ad.
                LogUtils.d("BaiduInterstitialAdapter", "onAdReady");
                if (listener != null) {
                    listener.onReceiveAd();
                }
            }
        });
        interstitial.loadAd();
    }

    public BaiduInterstitialAdapter(Context context, AdRation adInfo) {
        this.context = context;
        this.adInfo = adInfo;
    }

    @Override
    public void showAd(Context context) {
        // Guards against showAd being called before loadAd; nothing is recorded in that case.
        if (interstitial == null) {
            LogUtils.d("BaiduInterstitialAdapter", "Ad is not ready, please load ad first!！");
            return;
        }

        // The show is recorded before isAdReady is checked, so it is counted whether or not the ad
        // is actually displayed.
        if (adInfo != null) {
            StatisticsUtils.recordShow(adInfo.getId(),
                    6,
                    adInfo.getPublisherId());
            StatisticsUtils.save();
        }

        if (interstitial.isAdReady()) {

            // The context must be an Activity; any other Context makes this cast throw
            // ClassCastException.
            interstitial.showAd((Activity) context);
        }
    }

}
