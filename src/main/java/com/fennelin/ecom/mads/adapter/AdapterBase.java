package com.fennelin.ecom.mads.adapter;

import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.AdSwitchLayout;

import java.lang.ref.WeakReference;

/**
 * 横幅广告适配器的基类：一个广告平台在 {@link AdSwitchLayout} 中的请求与回调
 */
public abstract class AdapterBase {

    /**
     * Held weakly, so subclasses must handle a reference that has been cleared.
     */
    protected final WeakReference<AdSwitchLayout> layoutRef;
    protected final AdRation ration;
    /**
     * Set by destroy and never cleared. Once true, it stays true for this adapter.
     */
    protected volatile boolean destroyed = false;

    public AdapterBase(AdSwitchLayout adSwitchLayout, AdRation ration) {
        this.layoutRef = new WeakReference<AdSwitchLayout>(adSwitchLayout);
        this.ration = ration;
    }

    /**
     * 请求广告
     *
     * @param rotate 是否在请求后安排下一次轮换
     */
    public abstract void request(boolean rotate);

    /**
     * Only sets the flag. Subclasses add any release of their own.
     */
    public void destroy() {
        destroyed = true;
    }
}
