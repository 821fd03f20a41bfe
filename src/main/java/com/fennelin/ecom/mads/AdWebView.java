package com.fennelin.ecom.mads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 展示广告内容的网页视图：点击链接交给 {@link WebViewCallback}，内容加载完成后通知 {@link AdListener#onShowAd()}
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class AdWebView extends WebView {

    public interface WebViewCallback {
        void onClick(String url);
    }

    private WebViewCallback webViewCallback;
    private AdListener adListener;

    public AdWebView(Context context, Dimensions dimensions) {
        super(context);
        // The size in pixels is fixed from Dimensions and does not follow the content.
        setLayoutParams(new ViewGroup.LayoutParams(dimensions.width, dimensions.height));
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (webViewCallback != null) {
                    webViewCallback.onClick(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The listener is read when the page finishes, so one set after loading starts is
                // still called.
                if (adListener != null) {
                    adListener.onShowAd();
                }
            }
        });
    }

    public void setWebViewCallback(WebViewCallback webViewCallback) {
        this.webViewCallback = webViewCallback;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
