package com.fennelin.ecom.mads.urlhandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * 打开电话号码：拨号
 */
public class TelUrlHandler implements UrlHandler {

	@Override
	public boolean handleUrl(Context context, Uri uri, WebView webView) {
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		// ACTION_DIAL only opens the dialer with the number filled in. No call is placed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
