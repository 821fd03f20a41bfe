package com.fennelin.ecom.mads.urlhandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * 程序启动（仅追踪）：打开链接
 */
public class AppLaunchUrlHandler implements UrlHandler {

	@Override
	public boolean handleUrl(Context context, Uri uri, WebView webView) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK is needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
