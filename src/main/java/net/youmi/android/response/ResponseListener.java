package net.youmi.android.response;

import org.json.JSONObject;

/**
 * 解析广告扩展信息，由SDK的调用者提供
 */
public interface ResponseListener {

    /**
     * Both the new extras and the current info are passed in; the returned info is what the SDK
     * keeps.
     */
    AdExtraInfo parseExtras(JSONObject extrasJson, AdExtraInfo current);
}
