/*
 * Connects the Baidu banner SDK to AdSwitchLayout's rotation. request builds an AdView for the
 * layout's activity and posts it to the layout's handler, and the SDK then reports back through
 * this object's AdViewListener callbacks. Those callbacks record click, fail and show statistics
 * against the ration, forward events to the layout's AdSwitchListener, call the layout's rollover
 * with this ration on failure and reset the rollover when an ad is ready. A static block pushes
 * AdTargeting values into the SDK's global AdSettings once, when the class is loaded.
 */
package com.fennelin.ecom.mads.adapter;

import android.app.Activity;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.fennelin.ecom.mads.AdSwitchLayout;
import com.fennelin.ecom.mads.AdTargeting;
import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.StatisticsUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import org.json.JSONObject;

/**
 * 百度横幅广告的适配器
 */
public class BaiduBannerAdapter extends AdapterBase implements AdViewListener {

    /**
     * The banner view most recently built by request; each request replaces it, and destroy drops
     * the reference.
     */
    private AdView baiduBanner;

    static {
        // Runs once per class load, so AdTargeting values changed later are not applied by this
        // block; each value is applied only when present, and empty hobby or keyword sets are
        // skipped.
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
        // Only MALE and FEMALE map to an SDK sex; any other Gender value leaves AdSettings
        // unchanged.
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

    public BaiduBannerAdapter(AdSwitchLayout adSwitchLayout, AdRation ration) {
        super(adSwitchLayout, ration);
        LogUtils.d("BaiduAdapter", "Create BaiduAdapter");
    }

    @Override
    public void request(boolean rotate) {
        // The layout and its activity are reached through references whose get may return null; if
        // either is gone, the request is abandoned silently, with no rollover.
        AdSwitchLayout adSwitchLayout = layoutRef.get();
        if (adSwitchLayout == null) {
            return;
        }

        Activity activtiy = adSwitchLayout.activityReference.get();
        if (activtiy == null) {
            return;
        }

        // The app id and secret come from the ration and are set on the activity before the AdView
        // is constructed.
        AdView.setAppSid(activtiy, ration.getKey());
        AdView.setAppSec(activtiy, ration.getAppSecret());

        baiduBanner = new AdView(activtiy);
        baiduBanner.setListener(this);

        // Attaching the view is posted to the layout's handler instead of being done inline, so it
        // runs on the thread that handler is bound to.
        adSwitchLayout.handler.post(new AdSwitchLayout.AdViewPoster(adSwitchLayout,
                baiduBanner));

        // The next rotation is scheduled only when the caller asked for rotation and the layout
        // currently has a window.
        if (rotate && (adSwitchLayout.isHasWindow())) {
            adSwitchLayout.rotateThreadedDelayed();
        }
    }

    @Override
    public void onAdClick(JSONObject arg0) {
        if (ration != null) {
            // Type code 2 here is the same code that every banner callback in this file passes.
            StatisticsUtils.recordClick(ration.getId(),
                    2, ration.getPublisherId());
            StatisticsUtils.save();
        }

        AdSwitchLayout container = layoutRef.get();
        if (container != null) {
            if (container.getAdSwitchListener() != null) {
                container.getAdSwitchListener().onClick();
            }
            Activity activity = container.activityReference.get();
            if (activity != null && ration != null) {
                // Re-applies this ration's app id and secret on the activity after the click; the
                // failure and show callbacks do the same step.
                AdView.setAppSid(activity, ration.getKey());
                AdView.setAppSec(activity, ration.getAppSecret());
            }
        }
    }

    @Override
    public void onAdFailed(String arg0) {
        // After destroy, late failures neither record statistics nor trigger a rollover.
        if (destroyed) {
            return;
        }

        if (ration != null) {
            StatisticsUtils.recordFail(ration.getId(),
                    2, ration.getPublisherId());
            StatisticsUtils.save();
        }

        LogUtils.d("BaiduAdapter", arg0);

        AdSwitchLayout adSwitchLayout = layoutRef.get();
        if (adSwitchLayout != null) {
            if (adSwitchLayout.getAdSwitchListener() != null) {
                adSwitchLayout.getAdSwitchListener().onFailedToReceiveAd();
            }

            Activity activity = adSwitchLayout.activityReference.get();
            if (activity != null) {
                if (ration != null) {
                    AdView.setAppSid(activity, ration.getKey());
                    AdView.setAppSec(activity, ration.getAppSecret());
                }

                LogUtils.d("BaiduAdapter",
                        "fetch ad error, and invoke rollvoer().");
                // Rollover happens only while the activity is still available; if it is gone, the
                // listener is told of the failure but rollover is not called.
                adSwitchLayout.rollover(ration);
            }
        }
    }

    @Override
    public void onAdReady(AdView arg0) {
        if (destroyed) {
            return;
        }
        AdSwitchLayout container = layoutRef.get();
        if (container != null) {
            // A ready ad resets the layout's rollover state; no statistic is recorded here,
            // because the show is counted in onAdShow.
            container.resetRollover();
        }
    }

    @Override
    public void onAdShow(JSONObject arg0) {
        // Unlike onAdFailed and onAdReady, this callback has no destroyed check, and it records
        // the show only while the layout is still reachable.
        AdSwitchLayout container = layoutRef.get();
        if (container != null) {
            if (ration != null) {
                StatisticsUtils.recordShow(ration.getId(),
                        2, ration.getPublisherId());
                StatisticsUtils.save();
            }

            if (container.getAdSwitchListener() != null) {
                container.getAdSwitchListener().onShowAd();
            }
            LogUtils.d("BaiduAdapter", "广告展示");
            Activity activity = container.activityReference.get();
            if (activity != null && ration != null) {
                AdView.setAppSid(activity, ration.getKey());
                AdView.setAppSec(activity, ration.getAppSecret());
            }
        }
    }

    @Override
    public void onAdSwitch() {
        AdSwitchLayout container = layoutRef.get();
        if (container != null) {
            if (container.getAdSwitchListener() != null) {
                // The SDK's switch event is reported to the layout's listener as a received ad.
                container.getAdSwitchListener().onReceiveAd();
            }
            LogUtils.d("BaiduAdapter", "广告接收");
        }
    }

    /**
     * The video callbacks have empty bodies in this banner adapter.
     */
    @Override
    public void onVideoClickAd() {

    }

    @Override
    public void onVideoClickClose() {

    }

    @Override
    public void onVideoClickReplay() {

    }

    @Override
    public void onVideoError() {

    }

    @Override
    public void onVideoFinish() {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void destroy() {
        // Only the reference is cleared here; no SDK teardown method is called on the AdView.
        destroyed = true;
        super.destroy();
        if (baiduBanner != null) {
            baiduBanner = null;
        }
    }

}
