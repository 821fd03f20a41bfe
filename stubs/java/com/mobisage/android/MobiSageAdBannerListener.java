/* Stand-in for the MobiSage ad SDK's banner listener (the ad network is not rebuilt here). */
package com.mobisage.android;

public interface MobiSageAdBannerListener {
    void onMobiSageBannerClick(MobiSageAdBanner banner);

    void onMobiSageBannerClose(MobiSageAdBanner banner);

    void onMobiSageBannerError(MobiSageAdBanner banner);

    void onMobiSageBannerHide(MobiSageAdBanner banner);

    void onMobiSageBannerHideWindow(MobiSageAdBanner banner);

    void onMobiSageBannerPopupWindow(MobiSageAdBanner banner);

    void onMobiSageBannerShow(MobiSageAdBanner banner);
}
