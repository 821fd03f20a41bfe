/*
 * Wraps the library's InterstitialAd. loadAd creates a 300x250 ad and relays its callbacks to the
 * base listener, recording failure and click statistics on the way. showAd records a show and
 * displays the ad only once it reports ready. Calling showAd before loadAd does nothing because
 * interstitialAd is still null.
 */
package com.fennelin.ecom.mads.adapter;

import android.content.Context;

import com.fennelin.ecom.mads.Ad;
import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.AdListener;
import com.fennelin.ecom.mads.InterstitialAd;
import com.fennelin.ecom.mads.util.StatisticsUtils;

public class SdkInterstitialAdapter extends InterstitialAdAdapter {

	InterstitialAd interstitialAd;
	private Context context;
	private AdRation adInfo;

	@Override
	public void loadAd() {

		// Each load replaces the previous ad object, so only the latest one can be shown.
		interstitialAd = new InterstitialAd(context,
				InterstitialAd.AdSize.SIZE_300x250, adInfo.getKey());
		interstitialAd.loadAd();
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad ad) {
				if (listener != null) {
					listener.onReceiveAd();
				}
			}

			@Override
			public void onFailedToReceiveAd(Ad ad) {
				// 失败
				if (adInfo != null) {
					// Channel code 6 is used for the failure, click and show records alike in this
					// adapter.
					StatisticsUtils.recordFail(adInfo.getId(), 6,
							adInfo.getPublisherId());
					StatisticsUtils.save();
				}
				if (listener != null) {
					listener.onFailedToReceiveAd();
				}
			}

			@Override
			public void onShowAd() {
				// do nothing
			}

			@Override
			public void onClick(Ad ad) {
				// 点击
				if (adInfo != null) {
					StatisticsUtils.recordClick(adInfo.getId(), 6,
							adInfo.getPublisherId());
					StatisticsUtils.save();
				}
				if (listener != null) {
					listener.onClick();
				}
			}

			@Override
			public void onAdDismiss(Ad ad) {
				if (listener != null) {
					listener.onAdDismiss();
				}
			}
		});
	}

	public SdkInterstitialAdapter(Context context, AdRation ad) {
		this.context = context;
		this.adInfo = ad;
	}

	@Override
	public void showAd(Context context) {
		// 显示

		if (interstitialAd != null && interstitialAd.isReady()) {
			if (adInfo != null) {
				StatisticsUtils.recordShow(adInfo.getId(), 6,
						adInfo.getPublisherId());
				StatisticsUtils.save();
			}
			interstitialAd.show(context);
		}
	}

}
