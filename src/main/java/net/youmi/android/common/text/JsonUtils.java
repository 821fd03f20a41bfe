package net.youmi.android.common.text;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON读取工具
 */
public class JsonUtils {

    /**
     * @return 文本不是JSON对象时为null
     */
    public static JSONObject parseObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static String optString(JSONObject json, String key, String defaultValue) {
        // optString alone would turn a JSON null into the text "null". Checking isNull returns the
        // default instead.
        return json.has(key) && !json.isNull(key) ? json.optString(key) : defaultValue;
    }

    public static boolean optBoolean(JSONObject json, String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    public static long optLong(JSONObject json, String key, long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    public static JSONObject optJSONObject(JSONObject json, String key, JSONObject defaultValue) {
        JSONObject value = json.optJSONObject(key);
        // A value that is present but is not an object also falls back to the default.
        return value != null ? value : defaultValue;
    }
}
