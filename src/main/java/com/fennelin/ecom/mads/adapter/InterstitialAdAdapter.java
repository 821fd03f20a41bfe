/*
 * Abstract base for interstitial ad channels, with a static factory that picks a subclass from the
 * ration's id. Callers set a listener, call loadAd, and later call showAd.
 */
package com.fennelin.ecom.mads.adapter;

import android.content.Context;

import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.InterstitialAdSwitchListener;
import com.fennelin.ecom.mads.util.LogUtils;

/**
 * int id 渠道 id 1 SDK 2 百度 3 MobiSage
 * 
 * @class InterstitialAdAdapter.java
 * @package com.fennelin.ecom.mads.adapter
 */
public abstract class InterstitialAdAdapter {

	public static InterstitialAdAdapter create(Context context,
												String publisherId, AdRation ad)
			throws Throwable {
		InterstitialAdAdapter intersAdAdapter = null;
		// Ids 1, 2 and 3 map to the three concrete adapters. Any other id logs a warning and
		// returns null, so callers must null-check the result.
		switch (ad.getId()) {
			case 1:
				// 易搜
				intersAdAdapter = new SdkInterstitialAdapter(context, ad);
				break;
			case 2:
				// 百度
				intersAdAdapter = new BaiduInterstitialAdapter(context, ad);
				break;
			case 3:
				// Mobisage
				intersAdAdapter = new MobiSageInterstitialAdapter(context, ad);
				break;
			default:
				intersAdAdapter = createFallback(ad);
				break;
		}
		return intersAdAdapter;
	}
	

	private static InterstitialAdAdapter createFallback(AdRation ad) {
		LogUtils.w("InterstitialAdAdapter", "Unsupported RandomAd id: "
				+ ad.getId());
		return null;
	}

	/**
	 * Subclasses forward their SDK callbacks to this listener; it may be null, and each use is
	 * guarded.
	 */
	protected InterstitialAdSwitchListener listener;

	// 回调
	public void setListener(InterstitialAdSwitchListener listener) {
		this.listener = listener;
	}

	// 加载广告
	public abstract void loadAd();

	// 显示广告
	public abstract void showAd(Context context);
}
