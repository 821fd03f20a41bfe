/*
 * Holds one offer's fields and the web view showing it, built through the nested builder because
 * the constructor is private. build returns the very instance the builder writes to, so setters
 * called after build still change it. Equality and hash code depend only on streamUrl, so two
 * offers with the same stream URL compare equal.
 */
package ecom.fennelin.mads.offerwall.f;

import ecom.fennelin.mads.offerwall.OfferWebView;

public class WallItem {
	private String offerId;
	private String streamUrl;
	private String endLog;
	private String alog;
	private String appName;
	private String packageName;
	private int points;
	/**
	 * InstallTracker uses this view to run the finish script, and AppUtils posts the activation
	 * log send to its handler.
	 */
	private OfferWebView webView;

	private WallItem() {
	}

	public String getId() {
		return offerId;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public String getAlog() {
		return alog;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getPoints() {
		return points;
	}

	public OfferWebView getWebView() {
		return webView;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With a null streamUrl the result is 31 * 1 + 0 = 31; otherwise it is 31 +
		// streamUrl.hashCode().
		result = prime * result + ((streamUrl == null) ? 0 : streamUrl.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals a plain
		// WallItem.
		if (getClass() != obj.getClass())
			return false;
		WallItem other = (WallItem) obj;
		if (streamUrl == null) {
			if (other.streamUrl != null)
				return false;
		} else if (!streamUrl.equals(other.streamUrl))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "WallItem [stream=" + streamUrl + ", appName=" + appName + ", packageName=" + packageName
				+ ", points=" + points + "]";
	}

	public static class WallItemBuilder {
		/**
		 * Protected, so builder subclasses can reach the item under construction.
		 */
		protected WallItem item;

		public WallItemBuilder() {
			item = new WallItem();
		}

		public WallItemBuilder setOfferId(String id) {
			item.offerId = id;
			return this;
		}

		public WallItemBuilder setStreamUrl(String durl) {
			item.streamUrl = durl;
			return this;
		}

		public WallItemBuilder setEndLog(String endlog) {
			item.endLog = endlog;
			return this;
		}

		public WallItemBuilder setAlog(String alog) {
			item.alog = alog;
			return this;
		}

		public WallItemBuilder setAppName(String appName) {
			item.appName = appName;
			return this;
		}

		public WallItemBuilder setPackageName(String packageName) {
			item.packageName = packageName;
			return this;
		}

		public WallItemBuilder setPoints(int points) {
			item.points = points;
			return this;
		}

		public WallItemBuilder setWebView(OfferWebView webView) {
			item.webView = webView;
			return this;
		}

		public WallItem build() {
			return item;
		}
	}
}
