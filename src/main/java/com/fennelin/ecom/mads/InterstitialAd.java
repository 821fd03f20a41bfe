package com.fennelin.ecom.mads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全屏广告：与 {@link AdView2} 一样向广告服务器请求内容，在调用 {@link #show(Context)} 时以对话框展示
 */
public class InterstitialAd implements Ad, AdResponseHandler, AdWebView.WebViewCallback {

    public static class AdSize {
        /**
         * The only size offered. Its toString value, "300x250", is sent as the fmt parameter.
         */
        public static final AdSize SIZE_300x250 = new AdSize(300, 250);
        private final int width;
        private final int height;

        private AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    private final AdSize adSize;
    private final AdServerSettings adServerSettings = new AdServerSettings();
    private final String userAgent;
    private AdServerAccess adServerAccess;
    private AdListener adListener;
    /**
     * Volatile, so isReady sees the latest value from whatever thread set it.
     */
    private volatile boolean ready = false;
    private String content;

    public InterstitialAd(Context context, AdSize adSize, String publisherId) {
        // An existing SDK context is kept. One is set here only if none exists.
        if (SDKUtils.getContext() == null) {
            SDKUtils.setContext(context);
        }
        this.adSize = adSize;
        // Must follow the context setup above, because getUserAgent reads the SDK context.
        userAgent = SDKUtils.getUserAgent();
        adServerSettings.addSetting("fmt", adSize.toString());
        // publisherId needs an underscore: "abc_12" gives muid "abc" and mmid "12". With no
        // underscore, items[1] throws, and any part after a second underscore is dropped.
        String[] items = publisherId.split("_");
        adServerSettings.addSetting("muid", items[0]);
        adServerSettings.addSetting("mmid", items[1]);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        // isReady reports false until this load succeeds, so older content cannot be shown
        // meanwhile.
        ready = false;
        if (SDKUtils.isOnline()) {
            adServerAccess = new AdServerAccess(userAgent, this);
            // fmt is always added first, so the '&' before cfgv always follows a parameter.
            adServerAccess.execute(adServerSettings.getRequestUrl() + "&cfgv=" + AdSwitchManager.getVersion());
        } else {
            // Posted, so that a listener set right after loadAd() returns still hears the failure
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    processError("No network connection.", new Exception("No network connection"));
                }
            });
        }
    }

    @Override
    public void stopLoading() {
        if (adServerAccess != null) {
            // A cancelled task skips onPostExecute, so no listener callback follows.
            adServerAccess.cancel(true);
        }
    }

    @Override
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    @Override
    public void processResponse(String response) {
        try {
            // Expects {"ad":{"content":...}}. A missing key throws JSONException and is reported
            // as a failure.
            content = new JSONObject(response).getJSONObject("ad").getString("content");
        } catch (JSONException e) {
            processError("[Interstitial] json format error!", e);
            return;
        }
        // Empty content is a failure even when the JSON parses.
        if ("".equals(content)) {
            processError("[Interstitial] no ad content", null);
            return;
        }
        // Set before onReceiveAd, so the listener may call show() from inside that callback.
        ready = true;
        if (adListener != null) {
            adListener.onReceiveAd(this);
        }
    }

    @Override
    public void processError(String message, Throwable e) {
        // loadAd already cleared ready, so a failed load leaves nothing that can be shown.
        LogUtils.i("InterstitialAd", message);
        if (adListener != null) {
            adListener.onFailedToReceiveAd(this);
        }
    }

    public void show(Context context) {
        // Calling show() before a successful load only logs and calls no listener.
        if (!ready) {
            LogUtils.i("InterstitialAd", "Ad is not ready.");
            return;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        AdWebView webView = new AdWebView(context, new Dimensions(adSize.width, adSize.height));
        webView.setWebViewCallback(this);
        // The listener is shared, so onShowAd fires when the dialog's page finishes loading.
        webView.setAdListener(adListener);
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        dialog.setContentView(webView);
        // Fires on any dismissal, including back press and cancel, and reports onAdDismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (adListener != null) {
                    adListener.onAdDismiss(InterstitialAd.this);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(String url) {
        // The clicked url is not used here. AdWebView has already kept it from loading.
        if (adListener != null) {
            adListener.onClick(this);
        }
    }
}
