package com.fennelin.ecom.mads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.fennelin.ecom.mads.adapter.AdapterBase;
import com.fennelin.ecom.mads.adapter.BaiduBannerAdapter;
import com.fennelin.ecom.mads.adapter.FennelinBannerAdapter;
import com.fennelin.ecom.mads.adapter.GdtBannerAdapter;
import com.fennelin.ecom.mads.adapter.MobiSageBannerAdapter;
import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;
import com.fennelin.ecom.mads.util.StatisticsUtils;

import java.lang.ref.WeakReference;

/**
 * 聚合横幅广告容器：按 {@link AdSwitchManager} 的配置与权重在各广告平台之间轮换，失败时切换到下一个平台
 */
public class AdSwitchLayout extends RelativeLayout {

    /**
     * 把广告视图放进容器，替换上一个
     */
    public static class AdViewPoster implements Runnable {
        private final AdSwitchLayout layout;
        private final View adView;

        public AdViewPoster(AdSwitchLayout layout, View adView) {
            this.layout = layout;
            this.adView = adView;
        }

        @Override
        public void run() {
            // Only one ad view is shown at a time, so the previous one is removed first.
            layout.removeAllViews();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(adView, lp);
        }
    }

    /**
     * Held weakly, so the layout does not keep a finished activity alive.
     */
    public final WeakReference<Activity> activityReference;
    /**
     * Bound to the looper of the thread that builds the layout. rotateAd and handle run on that
     * thread.
     */
    public final Handler handler = new Handler();
    private final AdSwitchManager adSwitchManager;
    private final String publisherId;
    private AdSwitchListener adSwitchListener;
    private AdapterBase adapter;
    private boolean hasWindow = false;

    /**
     * A single shared instance, so that removeCallbacks can cancel a pending delayed rotation.
     */
    private final Runnable rotation = new Runnable() {
        @Override
        public void run() {
            rotateThreaded();
        }
    };

    public AdSwitchLayout(Activity activity, String publisherId) {
        super(activity);
        this.activityReference = new WeakReference<Activity>(activity);
        this.publisherId = publisherId;
        // SDK-wide state is set before the manager is built and before the first rotation starts.
        SDKUtils.setContext(activity);
        ExceptionTracker.setPublisherId(publisherId);
        StatisticsUtils.start2();
        adSwitchManager = new AdSwitchManager(new WeakReference<Context>(activity), publisherId);
        // The first rotation starts at construction, before the layout is attached to a window.
        rotateThreaded();
    }

    public String getPublisherId() {
        return publisherId;
    }

    public AdSwitchListener getAdSwitchListener() {
        return adSwitchListener;
    }

    public void setAdSwitchListener(AdSwitchListener adSwitchListener) {
        this.adSwitchListener = adSwitchListener;
    }

    public boolean isHasWindow() {
        return hasWindow;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        hasWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hasWindow = false;
        // Cancels only a pending delayed rotation. A fetch already running on its thread still
        // posts rotateAd.
        handler.removeCallbacks(rotation);
    }

    /**
     * 下一次轮换在配置的切换间隔之后
     */
    public void rotateThreadedDelayed() {
        // Removing first keeps at most one delayed rotation pending.
        handler.removeCallbacks(rotation);
        // Converts seconds to milliseconds in long arithmetic; for example, 30 gives 30000.
        handler.postDelayed(rotation, adSwitchManager.getSwitchIntervalSeconds() * 1000L);
    }

    /**
     * 在后台线程获取配置，再回到UI线程按权重选出广告平台并请求
     */
    private void rotateThreaded() {
        new Thread() {
            @Override
            public void run() {
                // The config is fetched off the UI thread. Selection then runs on the handler's
                // thread.
                adSwitchManager.fetchConfig2();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rotateAd();
                    }
                });
            }
        }.start();
    }

    private void rotateAd() {
        AdRation ration = adSwitchManager.pickRation();
        // When no ration is left, the listener is told of the failure, and no retry is scheduled
        // here.
        if (ration == null) {
            if (adSwitchListener != null) {
                adSwitchListener.onFailedToReceiveAd();
            }
            return;
        }
        // Rollover state is reset before the new adapter is requested.
        adSwitchManager.resetRollover();
        handle(ration, true);
    }

    public void resetRollover() {
        adSwitchManager.resetRollover();
    }

    /**
     * 当前广告平台失败后，切换到下一个平台（不再安排轮换）
     */
    public void rollover(AdRation failedRation) {
        // A null result means no platform remains, so nothing is recorded or posted.
        final AdRation next = adSwitchManager.rolloverRation(failedRation);
        if (next == null) {
            return;
        }
        StatisticsUtils.recordSwitch(next.getId(), 2, publisherId);
        StatisticsUtils.save();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // rotate is false, so the rollover adapter does not schedule another rotation.
                handle(next, false);
            }
        });
    }

    private void handle(AdRation ration, boolean rotate) {
        // The old adapter is marked destroyed before a new one replaces it.
        if (adapter != null) {
            adapter.destroy();
        }
        switch (ration.getId()) {
            case 1:
                adapter = new FennelinBannerAdapter(this, ration);
                break;
            case 2:
                adapter = new BaiduBannerAdapter(this, ration);
                break;
            case 3:
                adapter = new MobiSageBannerAdapter(this, ration);
                break;
            case 4:
                adapter = new GdtBannerAdapter(this, ration);
                break;
            // An unknown id leaves no adapter. Nothing is recorded or requested, and no rollover
            // is tried.
            default:
                LogUtils.w("AdSwitchLayout", "Unsupported ration id: " + ration.getId());
                adapter = null;
                return;
        }
        // Invoke statistics are recorded only for ids that got an adapter.
        StatisticsUtils.recordInvoke(ration.getId(), 2, publisherId);
        StatisticsUtils.save();
        adapter.request(rotate);
    }
}
