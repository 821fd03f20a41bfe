/*
 * Ad view that asks an ad server for HTML, shows it in an embedded AdWebView and re-requests on a
 * timer. loadAd builds the request URL from adServerSettings and hands it to AdServerAccess, which
 * reports back through processResponse or processError. A good response posts the HTML through
 * AdViewHandler so the web view is loaded on the handler's thread, applies the server's ctl
 * settings and schedules the next reload. Visibility and detach callbacks pause and resume that
 * timer, clicks trigger a charge request, and destroy drops the handler, task and web view.
 */
package com.fennelin.ecom.mads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fennelin.ecom.mads.util.ChargeRequestTask;
import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdView 是广告控件组件。<br></br>
 * 控件向广告服务器请求广告内容，并在内嵌网页视图中展示（目前仅支持两种类型：TEXT、BANNER），可按服务器下发的间隔自动刷新。
 */
public class AdView2 extends RelativeLayout implements Ad, AdResponseHandler, AdWebView.WebViewCallback {

    /**
     * Uses Handler's no-argument constructor, so it is bound to the looper of the thread that
     * builds the view; what == 1 carries ad HTML for that view's web view.
     */
    private static class AdViewHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                AdContentMessage<String> msg = (AdContentMessage<String>) message.obj;
                // The web view is null after destroy or when the constructor returned early, so
                // such messages are dropped.
                if (msg.getAdView().webView == null) {
                    return;
                }
                // The listener is attached again on each load, so the latest setAdListener value
                // applies.
                msg.getAdView().webView.setAdListener(msg.getAdView().adListener);
                // Only the first data element is used, as the page HTML.
                msg.getAdView().webView.loadDataWithBaseURL(null, msg.getData()[0], "text/html", "UTF-8", null);
            }
        }
    }

    /**
     * Pairs the target view with its payload so the static handler reaches the view through the
     * message.
     */
    private static class AdContentMessage<Data> {

        final AdView2 adView;
        final Data[] data;

        AdContentMessage(AdView2 adView, Data... data) {
            this.adView = adView;
            this.data = data;
        }

        public AdView2 getAdView() {
            return adView;
        }

        public Data[] getData() {
            return data;
        }
    }

    /**
     * Selects the sty request setting: TEXT sends 1 and BANNER sends 2.
     */
    public static enum AdType {
        BANNER, TEXT;
    }

    /**
     * Width and height in pixels. forDisplay picks a base size by screen width: below 480 the
     * small one, 480 to 719 the medium one, 720 and above the large one.
     */
    public static class AdSize2 {
        private static final AdSize2 SMALL_BANNER_SIZE = new AdSize2(310, 45);
        private static final AdSize2 MEDIUM_BANNER_SIZE = new AdSize2(470, 65);
        private static final AdSize2 LARGE_BANNER_SIZE = new AdSize2(710, 100);
        private int width;
        private int height;

        public static AdSize2 forDisplay(DisplayMetrics metrics) {
            if (320 > metrics.widthPixels) {
                return SMALL_BANNER_SIZE;
            } else if (320 <= metrics.widthPixels && metrics.widthPixels < 480) {
                return SMALL_BANNER_SIZE;
            } else if (480 <= metrics.widthPixels && metrics.widthPixels < 720) {
                return MEDIUM_BANNER_SIZE;
            } else {
                return LARGE_BANNER_SIZE;
            }
        }

        public AdSize2(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    private AdViewHandler handler = new AdViewHandler();
    private AdWebView webView;
    private AdReloadTask reloadTask;
    private AdServerAccess adServerAccess;
    /**
     * Delay between reloads; applyControl replaces it from the server's ris value given in
     * seconds.
     */
    private volatile int refreshIntervalMillis = 30000;
    /**
     * Server-controlled; when false, scheduleReload and cancelReload do nothing and visibility
     * changes are ignored.
     */
    private volatile boolean autoRefresh = true;
    /**
     * Set by cancelReload when the view is hidden and cleared when it shows again, so only a
     * paused view is resumed.
     */
    private volatile boolean paused = false;
    private volatile boolean ready = false;
    private volatile boolean loading = false;
    /**
     * Turns true after the first response or error; onVisibilityChanged ignores events before
     * that.
     */
    private volatile boolean hasResponded = false;
    private volatile boolean destroyed = false;
    private String userAgent;
    private AdServerSettings adServerSettings;
    private AdRequest lastAdRequest;
    private AdListener adListener;
    private AdType adType = AdType.BANNER;
    /**
     * Guards the loading flag, so the check in loadAd and the updates from the callbacks go
     * through one lock.
     */
    private Lock loadingLock = new ReentrantLock();
    /**
     * Split from the publisher string and also sent with every click charge request.
     */
    private String publisherMuid;
    private String publisherMmid;

    public AdView2(Context context, AdType adType, String publisher) {
        this(context, adType, publisher, null);
    }

    public AdView2(Context context, AdType adType, String publisher, AttributeSet attrs) {
        this(context, adType, publisher, attrs, 0);
    }

    /**
     * A non-Activity context leaves the view empty: webView, settings and reloadTask stay null, so
     * loadAd stops at its settings check.
     */
    public AdView2(Context context, AdType adType, String publisher, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!(context instanceof Activity)) {
            LogUtils.i("AdView", "AdView was initialized with a Context that wasn't an Activity.");
            return;
        }
        if (SDKUtils.getContext() == null) {
            SDKUtils.setContext(context);
        }
        setGravity(Gravity.CENTER);
        // Web view height is the computed ad height minus 5 pixels, in both its Dimensions and its
        // layout params.
        AdSize2 adSize = getAdSize(context);
        Dimensions dimensions = new Dimensions(adSize.getWidth(), adSize.getHeight() - 5);
        webView = new AdWebView(context, dimensions);
        webView.setWebViewCallback(this);
        RelativeLayout.LayoutParams webViewlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, adSize.getHeight() - 5);
        addView(webView, webViewlp);
        userAgent = SDKUtils.getUserAgent();
        adServerSettings = new AdServerSettings();
        adServerSettings.addSetting("fmt", adSize.toString());
        if (publisher != null) {
            // The publisher string is split at underscores: abc_def gives muid abc and mmid def,
            // while abc alone gives an empty mmid.
            String[] items = publisher.split("_");
            publisherMuid = items[0];
            publisherMmid = items.length > 1 ? items[1] : "";
            adServerSettings.addSetting("muid", publisherMuid);
            adServerSettings.addSetting("mmid", publisherMmid);
        }

        if (adType != null) {
            this.adType = adType;
        }
        switch (this.adType) {
            case TEXT:
                adServerSettings.addSetting("sty", "1");
                break;
            case BANNER:
                adServerSettings.addSetting("sty", "2");
                break;
        }
        reloadTask = new AdReloadTask(this);
    }

    private boolean isPaused() {
        return paused;
    }

    private void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        loadAd(lastAdRequest);
    }

    /**
     * Guards run in order: destroyed, no context, already loading, no settings. A new request's
     * map is merged into the settings and kept, so later reloads through loadAd() reuse it.
     */
    protected void loadAd(AdRequest request) {
        if (destroyed) {
            LogUtils.i("AdView", "AdView is destroyed.");
            return;
        }
        if (getContext() == null) {
            return;
        }
        if (isLoading()) {
            LogUtils.i("AdView", "loadAd called while the ad is already loading.");
            return;
        }
        if (adServerSettings == null) {
            LogUtils.w("AdView", "AdServerSettings object is null.");
            return;
        }
        if (request != null) {
            lastAdRequest = request;
            Map<String, String> requestMap = request.getRequestMap();
            adServerSettings.addSettings(requestMap);
        }
        if (SDKUtils.isOnline()) {
            setLoading(true);
            // cfgv carries AdSwitchManager's shared config version, which is empty until a config
            // with a version has been parsed.
            String adUrl = adServerSettings.getRequestUrl() + "&cfgv=" + AdSwitchManager.getVersion();
            LogUtils.i("AdView", "[loadAd] Send AdServer request");
            adServerAccess = new AdServerAccess(userAgent, this);
            // The loading flag is set before the request starts and cleared in processResponse or
            // processError.
            adServerAccess.execute(new String[]{adUrl});
        } else {
            LogUtils.i("AdView", "No network connection - not requesting ads.");
            // Offline, the view hides and goes through processError, which still schedules the
            // next reload attempt.
            setVisibility(View.GONE);
            processError("No network connection.", new Exception("No network connection"));
        }
    }

    @Override
    public void stopLoading() {
        if (adServerAccess != null) {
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

    protected boolean isLoading() {
        loadingLock.lock();
        try {
            return loading;
        } finally {
            loadingLock.unlock();
        }
    }

    protected void setLoading(boolean loading) {
        loadingLock.lock();
        try {
            this.loading = loading;
        } finally {
            loadingLock.unlock();
        }
    }

    /**
     * Scales the base size to the full screen width while keeping its aspect ratio. A 1080 pixel
     * wide screen picks 710x100, a ratio of about 1.521, so the height is 152.1, truncated to 152,
     * giving 1080x152.
     */
    public static AdSize2 getAdSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        AdSize2 defaultAdViewSize = AdSize2.forDisplay(dm);
        int widthAdView = dm.widthPixels;
        float widthRatio = (float) widthAdView / (float) defaultAdViewSize.getWidth();
        float heightAdView = widthRatio * defaultAdViewSize.getHeight();

        return new AdSize2(widthAdView, (int) heightAdView);
    }

    /**
     * Hands the HTML to the handler so the web view is loaded on the handler's thread rather than
     * the caller's.
     */
    private void postAdContent(String content) {
        if (handler == null) {
            LogUtils.i("AdView", "handler is null.");
            return;
        }
        handler.obtainMessage(1, new AdContentMessage<String>(this, new String[]{content})).sendToTarget();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Ignores the view's own visibility changes, events before the first response, and every
        // event when auto-refresh is off.
        if (!hasResponded || !autoRefresh || this == changedView) {
            return;
        }

        if (visibility == View.VISIBLE) {
            // Resumes only a paused view that is actually shown; hiding cancels the pending reload
            // and marks the view paused.
            if (isPaused() && isShown()) {
                LogUtils.d("AdView", "[Parent UI onVisibilityChanged -VISIBLE] Start auto reload ad.");
                setPaused(false);
                scheduleReload();
            }
        } else if (!isPaused()) {
            LogUtils.d("AdView", "[Parent UI onVisibilityChanged -INVISIBLE] Stop auto reload ad.");
            cancelReload();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching cancels any pending reload; onWindowVisibilityChanged can resume it when the
        // window shows again.
        if (!isPaused()) {
            LogUtils.d("AdView", "[onDetachedFromWindow] Stop auto reload ad.");
            cancelReload();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Unlike onVisibilityChanged, this also acts before the first response has arrived.
        if (autoRefresh) {
            if (visibility == View.VISIBLE) {
                if (isPaused() && isShown()) {
                    LogUtils.d("AdView", "[onWindowVisibilityChanged -VISIBLE] Start auto reload ad.");
                    setPaused(false);
                    scheduleReload();
                }
            } else if (!isPaused()) {
                LogUtils.d("AdView", "[onWindowVisibilityChanged -GONE -INVISIBLE] Stop auto reload ad.");
                cancelReload();
            }
        }
    }

    @Override
    public void processResponse(String response) {
        // Clears loading first, so the next reload can start whatever this response holds.
        setLoading(false);
        ready = true;
        if (response != null && response.length() > 0) {
            if (adListener != null) {
                // onReceiveAd fires for any non-empty response, before its JSON is checked.
                adListener.onReceiveAd(this);
            }
            try {
                JSONObject rootObj = new JSONObject(response);
                // Expects an ad object with a content string and a ctl object; a missing key
                // throws and is routed to processError.
                String content = ((JSONObject) rootObj.get("ad")).getString("content");
                if (content == null || "".equals(content)) {
                    setVisibility(View.GONE);
                } else {
                    LogUtils.i("AdView", "Ad found and loading... [" + getId() + "]");
                    postAdContent(content);
                    int visibility = getVisibility();
                    // A hidden view has its web view cleared before it is made visible again.
                    if (View.GONE == visibility || INVISIBLE == visibility) {
                        if (webView != null) {
                            webView.clearView();
                        }
                        setVisibility(View.VISIBLE);
                    }
                }
                JSONObject ctlObj = (JSONObject) rootObj.get("ctl");
                // Applied before scheduleReload below, so a new ris already sets the delay after
                // this response.
                applyControl(ctlObj);
            } catch (JSONException e) {
                ExceptionTracker.getInstance().report(e);
                setVisibility(View.GONE);
                LogUtils.e("AdView", response, e);
                processError("[Banner] json format error!", e);
                return;
            }
        } else {
            if (adListener != null) {
                adListener.onFailedToReceiveAd(this);
            }
            setVisibility(View.GONE);
        }
        // hasResponded is set after scheduling, so visibility events act only from here on.
        scheduleReload();
        hasResponded = true;
    }

    private void scheduleReload() {
        if (!autoRefresh || isPaused() || reloadTask == null || handler == null || !isShown()) {
            return;
        }
        // Removing first leaves at most one pending reload of this task.
        handler.removeCallbacks(reloadTask);
        handler.postDelayed(reloadTask, refreshIntervalMillis);
        LogUtils.d("AdView", "Ad reload period interval is " + refreshIntervalMillis + " Milli.");
    }

    private void cancelReload() {
        if (!autoRefresh || reloadTask == null || handler == null) {
            return;
        }
        // Marks the view paused so a later visibility change knows to resume it.
        setPaused(true);
        handler.removeCallbacks(reloadTask);
    }

    @Override
    public void processError(String message, Throwable e) {
        // Every failure hides the view and still schedules a retry after refreshIntervalMillis.
        setLoading(false);

        // Inform Ad listener of failure.
        if (adListener != null) {
            adListener.onFailedToReceiveAd(this);
        }
        setVisibility(View.GONE);
        scheduleReload();
        hasResponded = true;
    }

    @Override
    public void onClick(String url) {
        if (adListener != null) {
            adListener.onClick(this);
        }
        //计费处理
        StringBuilder urlBuilder = new StringBuilder();
        // The charge URL is the click URL with view=2 and both publisher ids appended using &, so
        // url is expected to carry a query already; ChargeRequestTask sends it.
        urlBuilder.append(url);
        urlBuilder.append("&view=2").append("&muid=").append(publisherMuid).append("&mmid=").append(publisherMmid);
        new ChargeRequestTask().execute(new String[]{urlBuilder.toString()});
        LogUtils.d("AdView", "[charge] " + urlBuilder.toString());
    }

    private void applyControl(JSONObject cotrolObj) {
        try {
            // ris is required and given in seconds, so 45 gives 45000 ms; when it is missing,
            // refresh and reportbug are not read either.
            refreshIntervalMillis = cotrolObj.getInt("ris") * 1000;
            if (cotrolObj.opt("refresh") != null) {
                autoRefresh = cotrolObj.getBoolean("refresh");
            }

            if (cotrolObj.opt("reportbug") != null) {
                ExceptionTracker.getInstance().setReportBug(cotrolObj.getBoolean("reportbug"));
            }
        } catch (JSONException e) {
            ExceptionTracker.getInstance().report(e);
            LogUtils.e("AdView", cotrolObj.toString(), e);
        }
    }

    public void destroy() {
        // The reload callback is removed before handler and task are nulled; afterwards loadAd
        // returns at its destroyed check, and posting and scheduling return early on their null
        // checks.
        destroyed = true;
        handler.removeCallbacks(reloadTask);
        webView = null;
        handler = null;
        reloadTask = null;
    }
}
