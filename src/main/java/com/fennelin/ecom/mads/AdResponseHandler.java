package com.fennelin.ecom.mads;

/**
 * 处理广告服务器的应答
 */
public interface AdResponseHandler {

    void processResponse(String response);

    /**
     * The throwable may be null. InterstitialAd passes null when the ad content is empty.
     */
    void processError(String message, Throwable e);
}
