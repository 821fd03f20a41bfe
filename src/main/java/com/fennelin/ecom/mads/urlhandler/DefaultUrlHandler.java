/*
 * Fallback handler that declines every url by returning false, without using the context, uri or
 * web view.
 */
package com.fennelin.ecom.mads.urlhandler;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

/**
 * 默认Url处理类
 * 
 */
public class DefaultUrlHandler implements UrlHandler {

	@Override
	public boolean handleUrl(Context context, Uri uri, WebView webView) {
		return false;
	}

}
