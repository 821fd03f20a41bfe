/*
 * Connects the MobiSage banner SDK to AdSwitchLayout's rotation. request initialises the SDK
 * manager with the ration's key, builds a MobiSageAdBanner, registers this object as its listener
 * and posts the banner's view to the layout's handler. Error callbacks record a failure, notify
 * the layout's listener and call the layout's rollover with this ration, while show callbacks
 * record the show, notify the listener and reset the rollover. Both of these drop events after
 * destroy, but clicks are still recorded. Close, hide and popup events have empty bodies.
 */
package com.fennelin.ecom.mads.adapter;

import android.app.Activity;

import com.fennelin.ecom.mads.AdSwitchLayout;
import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.StatisticsUtils;
import com.mobisage.android.MobiSageAdBanner;
import com.mobisage.android.MobiSageAdBannerListener;
import com.mobisage.android.MobiSageManager;

public class MobiSageBannerAdapter extends AdapterBase implements
        MobiSageAdBannerListener {

    private MobiSageAdBanner banner;

    public MobiSageBannerAdapter(AdSwitchLayout adSwitchLayout,
                                 AdRation ration) {
        super(adSwitchLayout, ration);
        LogUtils.d("AdsageAdapter", "Create AdsageAdapter");
    }

    @Override
    public void request(boolean rotate) {
        AdSwitchLayout adSwitchLayout = layoutRef.get();
        if (adSwitchLayout == null) {
            return;
        }

        Activity activity = adSwitchLayout.activityReference.get();
        if (activity == null) {
            return;
        }

        // The SDK manager is initialised with the ration key on every request, before the banner
        // is constructed.
        MobiSageManager.getInstance().initMobiSageManager(activity,
                ration.getKey());

        banner = new MobiSageAdBanner(activity);
        banner.setMobiSageAdBannerListener(this);

        // The banner's inner view, not the banner object itself, is what gets attached to the
        // layout.
        adSwitchLayout.handler.post(new AdSwitchLayout.AdViewPoster(adSwitchLayout, banner
                .getAdView()));

        if (rotate && (adSwitchLayout.isHasWindow())) {
            adSwitchLayout.rotateThreadedDelayed();
        }
    }

    @Override
    public void destroy() {
        // super.destroy runs before destroyed is set, the reverse of the Baidu banner's order;
        // destroyAdView then tears down the SDK view.
        super.destroy();
        destroyed = true;
        if (banner != null) {
            banner.destroyAdView();
            banner = null;
        }
    }

    @Override
    public void onMobiSageBannerClick(MobiSageAdBanner bannerView) {
        // This callback has no destroyed check, so clicks are recorded even after destroy.
        if (ration != null) {
            StatisticsUtils.recordClick(ration.getId(),
                    2, ration.getPublisherId());
            StatisticsUtils.save();
        }

        AdSwitchLayout container = layoutRef.get();
        if (container != null) {
            if (container.getAdSwitchListener() != null) {
                container.getAdSwitchListener().onClick();
            }
        }
    }

    @Override
    public void onMobiSageBannerClose(MobiSageAdBanner arg0) {

    }

    @Override
    public void onMobiSageBannerError(MobiSageAdBanner bannerView) {
        if (destroyed) {
            return;
        }
        if (ration != null) {
            StatisticsUtils.recordFail(ration.getId(),
                    2, ration.getPublisherId());
            StatisticsUtils.save();
        }

        AdSwitchLayout adSwitchLayout = layoutRef.get();
        if (adSwitchLayout != null) {
            if (adSwitchLayout.getAdSwitchListener() != null) {
                adSwitchLayout.getAdSwitchListener().onFailedToReceiveAd();
            }

            LogUtils.d("AdsageAdapter",
                    "fetch ad error, and invoke rollvoer().");
            // Unlike the Baidu banner, rollover here does not depend on the activity still being
            // available.
            adSwitchLayout.rollover(ration);
        }
    }

    @Override
    public void onMobiSageBannerHide(MobiSageAdBanner arg0) {

    }

    @Override
    public void onMobiSageBannerHideWindow(MobiSageAdBanner arg0) {

    }

    @Override
    public void onMobiSageBannerPopupWindow(MobiSageAdBanner arg0) {

    }

    @Override
    public void onMobiSageBannerShow(MobiSageAdBanner bannerView) {
        if (destroyed) {
            return;
        }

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
            LogUtils.d("AdsageAdapter", "广告展示");
            // A shown banner is treated as success, so the rollover state is reset here.
            container.resetRollover();
        }
    }
}
