/*
 * Plugs the in-package AdView2 banner into AdSwitchLayout's rotation. request creates an AdView2
 * for the layout's activity and publisher id and starts loading it, and this object receives the
 * results as its AdListener. Unlike the SDK-based adapters, the view is attached to the layout
 * only after a successful receive, and that receive also resets the rollover. Failures record
 * statistics, detach the listener from the failed ad and call the layout's rollover with this
 * ration, while clicks and shows record statistics and notify the layout's listener.
 */
package com.fennelin.ecom.mads.adapter;

import android.app.Activity;

import com.fennelin.ecom.mads.Ad;
import com.fennelin.ecom.mads.AdListener;
import com.fennelin.ecom.mads.AdSwitchLayout;
import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.AdView2;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.StatisticsUtils;

public class FennelinBannerAdapter extends AdapterBase implements AdListener {

    /**
     * Created on each request; destroy calls its destroy method and then clears the field.
     */
    private AdView2 fennelinBanner;

    public FennelinBannerAdapter(AdSwitchLayout adSwitchLayout, AdRation ration) {
        super(adSwitchLayout, ration);
        LogUtils.d("FennelinAdapter", "Create FennelinAdapter");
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

        // The publisher id comes from the layout, not from the ration.
        fennelinBanner = new AdView2(activity, AdView2.AdType.BANNER, adSwitchLayout.getPublisherId());
        fennelinBanner.setAdListener(this);
        fennelinBanner.loadAd();

        // Rotation is scheduled as soon as loading starts, before the ad's result is known.
        if (rotate && (adSwitchLayout.isHasWindow())) {
            adSwitchLayout.rotateThreadedDelayed();
        }
    }

    @Override
    public void onReceiveAd(Ad ad) {
        if (destroyed) {
            return;
        }

        AdSwitchLayout container = layoutRef.get();
        if (container == null) {
            return;
        }

        if (container.getAdSwitchListener() != null) {
            container.getAdSwitchListener().onReceiveAd();
        }
        // Only an AdView2 result leads to attaching; the posted view is the field, not the ad
        // argument, and other Ad types are only logged, with no post and no rollover reset.
        if (!(ad instanceof AdView2)) {
            LogUtils.i("invalid AdView", "");
        } else {
            container.handler.post(new AdSwitchLayout.AdViewPoster(container, fennelinBanner));
            container.resetRollover();
        }
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        if (destroyed) {
            return;
        }

        if (ration != null) {
            StatisticsUtils.recordFail(ration.getId(),
                    2, ration.getPublisherId());
            StatisticsUtils.save();
        }

        // Detaching the listener stops any further callbacks from the failed ad reaching this
        // adapter.
        ad.setAdListener(null);

        AdSwitchLayout adSwitchLayout = layoutRef.get();
        if (adSwitchLayout != null) {
            if (adSwitchLayout.getAdSwitchListener() != null) {
                adSwitchLayout.getAdSwitchListener().onFailedToReceiveAd();
            }

            LogUtils.d("FennelinAdapter", "fetch ad error, and invoke rollvoer().");
            // Unlike the Baidu banner path, rollover here needs only the layout, not its activity.
            adSwitchLayout.rollover(ration);
        }
    }

    @Override
    public void onClick(Ad ad) {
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
    public void onAdDismiss(Ad ad) {
    }

    @Override
    public void destroy() {
        // destroyed is set first so that later onReceiveAd or onFailedToReceiveAd calls return
        // early; the view is then torn down through its own destroy.
        destroyed = true;
        if (fennelinBanner != null) {
            fennelinBanner.destroy();
            fennelinBanner = null;
        }
    }

    @Override
    public void onShowAd() {
        // There is no destroyed check here, so a show after destroy is still recorded while the
        // layout is reachable.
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
        }
    }

}
