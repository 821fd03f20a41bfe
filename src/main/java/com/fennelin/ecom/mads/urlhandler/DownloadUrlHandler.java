package com.fennelin.ecom.mads.urlhandler;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.fennelin.ecom.mads.download.Apk;
import com.fennelin.ecom.mads.download.DownloadManager;

/**
 * 程序启动（下载追踪）：下载链接指向的APK
 */
public class DownloadUrlHandler implements UrlHandler {

	@Override
	public boolean handleUrl(Context context, Uri uri, WebView webView) {
		// The whole uri string becomes the APK url. The web view is not used.
		DownloadManager.getInstance(context).download(Apk.build(uri.toString()));
		return true;
	}
}
