/*
 * A WebView configured for the offer wall page, with JavaScript, zoom and file access on and a 5
 * MB application cache in the app's private "database" directory. Constructing it changes shared
 * state: it stores this view's default user agent in AdServerSettings and the activity in
 * AppContextHolder. It also exposes a JavaScriptInterface to the page as "esofw". Native code runs
 * page scripts through executeScript, and the dialog reads the detail flag to decide how to handle
 * back presses.
 */
package ecom.fennelin.mads.offerwall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ecom.fennelin.mads.offerwall.util.AppContextHolder;
import ecom.fennelin.mads.offerwall.util.Logger;

import java.lang.ref.WeakReference;

@SuppressLint({ "SetJavaScriptEnabled", "ViewConstructor" })
public class OfferWebView extends WebView {
	
	// Created during construction, so it is bound to the looper of the constructing thread.
	private Handler handler = new Handler();
	// Changed only through setDetailShown; OfferWallDialog reads it to route back presses.
	private boolean detailShown = false;
	// getActivity returns null once the activity has been collected.
	private WeakReference<Activity> activityRef;
	private WebViewClient webClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;

			// Any URL that contains "http" anywhere, https included, returns true, which stops the
			// WebView from loading it; nothing else is done with such a URL here. Any other URL
			// returns false and loads in place.
			if (url.contains("http")) {
				result = true;
			}
			
			return result;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logger.e(getClass().getSimpleName(), String.format("OfferWall WebView triggered an error. Error code: %d, error description: %s. Failing URL: %s", errorCode, description, failingUrl));
			// Replaces the failed page with an inline error page and keeps the current URL as the
			// base URL.
			view.loadDataWithBaseURL(view.getUrl(), buildErrorPage(), "text/html", "UTF-8", null);
		}
		
		private String buildErrorPage() {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("<html lang=\"en-US\"><head><meta charset=\"UTF-8\">")
						.append("<meta name=\"viewport\" content=\"width=480,initial-scale=0.66,minimum-scale=0.66,maximum-scale=0.66\" />")
						.append("<title>error</title>")
						.append("<style type=\"text/css\"> *{ -webkit-tap-highlight-color: rgba(255, 255, 255, 0);} body, ul, li, p, h1, h2, div{")
						.append("margin: 0; padding: 0;} #error{position: absolute;height: 100%;width: 100%;left: 0;padding-top: 64px;box-sizing: border-box;")
						.append("display: table;}#error .error_cell{display: table-cell;vertical-align: middle;text-align: center;}")
						.append("#error h2{font-size: 24px;color: #373737;margin-bottom: 15px;} #error .btn{font-size: 18px;width: 102px;height: 46px;}")
						.append("</style></head><body><div id=\"error\"><div class=\"error_cell\">")
						.append("<h2>加载失败，请检查您的网络环境...</h2>")
						.append("<button class=\"btn\" onclick=\"esofw.setNetworkState();\">设置网络</button>")
						.append("<button class=\"btn\" onclick=\"location.reload();\">重新加载</button>")
						.append("</div></div></body></html>");
			return stringBuffer.toString();
		}
	};

	public OfferWebView(Activity activity) {
		super(activity);
		
		activityRef = new WeakReference<Activity>(activity);
		
		setFocusable(true);
		setClickable(true);
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setWebViewClient(webClient);
		
		String cachePath = activity.getApplicationContext()
				.getDir("database", activity.MODE_PRIVATE).getPath();
		
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setNeedInitialFocus(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(cachePath);
		// The limit is 1024 * 1024 * 5 = 5,242,880 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 5);

		// AdServerSettings puts this value into the "ua" parameter of every map it builds
		// afterwards.
		AdServerSettings.setUserAgent(webSettings.getUserAgentString());
		AppContextHolder.setContext(activity);
		
		this.setWebChromeClient(new WebChromeClient());
		// The name "esofw" must match the calls in the page scripts, such as
		// esofw.setNetworkState() on the error page.
		this.addJavascriptInterface(
				new JavaScriptInterface(getActivity(), this), "esofw");
	}
	
	public Activity getActivity() {
		return activityRef.get();
	}
	
	// Null scripts are dropped. Any other script is posted to the handler so that loadUrl runs on
	// the handler's thread even when called from elsewhere, for example from a JavaScript
	// interface method, which the WebView calls off the UI thread.
	public void executeScript(final String script) {
		if (script != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A "javascript:" URL evaluates the script in the current page instead of
					// navigating away.
					loadUrl("javascript:" + script);
				}
			});
		}
	}
	
	public boolean isDetailShown() {
		return detailShown;
	}
	
	public void setDetailShown(boolean detailShown) {
		this.detailShown = detailShown;
	}
	
	@Override
	public Handler getHandler() {
		return handler;
	}
}
