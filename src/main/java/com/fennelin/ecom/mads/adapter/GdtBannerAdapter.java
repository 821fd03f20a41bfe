/*
 * Connects a banner view from an external ad SDK to AdSwitchLayout's rotation. request builds and
 * fetches a banner, and the SDK then calls back onAdReceiv or onNoAd on this object. A received
 * banner is posted to the layout's handler for display and resets rollover. A missing banner
 * records a failure statistic and asks the layout to roll over to the next ration. Both callbacks
 * first check the destroyed flag and the weakly held layout, so late callbacks do nothing.
 */
package com.fennelin.ecom.mads.adapter;

import android.app.Activity;

import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.AdSwitchLayout;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.StatisticsUtils;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

/**
 * 广点通适配器
 * 
 * @class GdtBannerAdapter.java
 * @package com.fennelin.ecom.mads.adapter
 */
public class GdtBannerAdapter extends AdapterBase implements AdListener {

	/**
	 * Replaced on every request; onAdReceiv posts whichever view was created most recently.
	 */
	private AdView bannerAd;

	public GdtBannerAdapter(AdSwitchLayout adSwitchLayout, AdRation ration) {
		super(adSwitchLayout, ration);
		LogUtils.d("GdtAdapter", "Create GdtAdapter");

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
		// No banner is built once either the layout or its activity has been collected, because of
		// the early returns above.
		bannerAd = new AdView(activity, AdSize.BANNER, ration.getKey(),
				ration.getAppSecret());

		AdRequest adr = new AdRequest();

		adr.setRefresh(30);
		bannerAd.setAdListener(this);

		bannerAd.fetchAd(adr);
		// Rotation is scheduled right after the fetch starts, whatever its outcome, and only while
		// the layout is attached to a window.
		if (rotate && adSwitchLayout.isHasWindow()) {
			adSwitchLayout.rotateThreadedDelayed();
		}

	}

	/** 广告接收 */
	@Override
	public void onAdReceiv() {
		if (destroyed) {
			return;
		}
		AdSwitchLayout adSwitchLayout = layoutRef.get();
		if (adSwitchLayout == null) {
			return;
		}
		if (adSwitchLayout.getAdSwitchListener() != null) {
			adSwitchLayout.getAdSwitchListener().onReceiveAd();
		}
		// Display goes through the layout's handler rather than happening directly inside the SDK
		// callback.
		adSwitchLayout.handler.post(new AdSwitchLayout.AdViewPoster(
				adSwitchLayout, bannerAd));
		adSwitchLayout.resetRollover();
	}

	/** 广告接收错误 */
	@Override
	public void onNoAd() {
		if (destroyed) {
			return;
		}
		if (ration != null) {
			StatisticsUtils.recordFail(ration.getId(), 2, ration.getPublisherId());
			StatisticsUtils.save();
		}
		AdSwitchLayout adSwitchLayout = layoutRef.get();
		if (adSwitchLayout == null) {
			return;
		}
		if (adSwitchLayout.getAdSwitchListener() != null) {
			adSwitchLayout.getAdSwitchListener().onFailedToReceiveAd();
		}
		LogUtils.d("GdtAdapter", "fetch ad error, and invoke rollvoer().");

		// Passing the failed ration lets the layout move past it to another one.
		adSwitchLayout.rollover(ration);
	}

	/** 广告关闭 */
	@Override
	public void onBannerClosed() {
	}

	@Override
	public void destroy() {
		destroyed = true;

		super.destroy();
		if (bannerAd != null) {
			bannerAd = null;

		}

	}
}
