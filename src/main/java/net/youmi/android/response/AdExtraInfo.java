package net.youmi.android.response;

import org.json.JSONObject;

/**
 * 广告扩展信息，由SDK的调用者提供
 */
public interface AdExtraInfo {

    /**
     * The shape of this object is up to the SDK caller.
     */
    JSONObject toJson();
}
