package com.fennelin.ecom.mads.urlhandler;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

/**
 * 广告链接处理接口
 */
public interface UrlHandler {

	/**
	 * @return 是否已处理该链接
	 */
	boolean handleUrl(Context context, Uri uri, WebView webView);
}
