package com.fennelin.ecom.mads;

import java.util.Map;

/**
 * 一次广告请求附带的额外参数
 */
public class AdRequest {

    private final Map<String, String> requestMap;

    public AdRequest(Map<String, String> requestMap) {
        // The map is stored as passed, so later changes by the caller show through.
        this.requestMap = requestMap;
    }

    public Map<String, String> getRequestMap() {
        return requestMap;
    }
}
