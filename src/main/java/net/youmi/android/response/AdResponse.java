/*
 * Holds one ad's response data (URLs, channel, flags, title, timings, APK details and
 * listener-parsed extras) keyed by a normalised ad key and its hash, and converts it to and from
 * JSON for caching. toJson writes the key, channel id and click URL through ValueCodec.encode and
 * the rest as plain values; parse reads the same entries back, decoding those three, and applies
 * them only when the stored key matches this object's key. Extras are written by
 * AdExtraInfo.toJson and rebuilt by the ResponseListener passed to the constructor.
 */
package net.youmi.android.response;

import net.youmi.android.ad.apk.ApkInfo;
import net.youmi.android.cache.entry.JsonSerializable;
import net.youmi.android.common.crypto.HashUtils;
import net.youmi.android.common.crypto.ValueCodec;
import net.youmi.android.common.text.JsonUtils;
import net.youmi.android.common.text.StringUtils;

import org.json.JSONObject;

/**
 * 广告响应数据, 可与JSON相互转换以便缓存
 *
 */
public class AdResponse
        implements JsonSerializable {

    /**
     * Token given to ValueCodec.decode for every encoded entry in parse.
     */
    private static final String DEFAULT_TOKEN = "";

    private String clickUrl;

    private String channelId;

    private boolean enabled = false;

    private long timestamp;

    private AdExtraInfo extras;

    private String key;

    private String extraInfo;

    private ApkInfo apkInfo;

    /**
     * Returned by getCacheDuration; no setter, parse step or toJson entry touches it, so every
     * instance reports this same value.
     */
    private long cacheDuration = 480000L;

    /**
     * Starts true while enabled starts false, so a response that is never parsed or set is valid
     * but not enabled.
     */
    private boolean valid = true;

    private String title;

    private long loadTime = 0L;

    private String impressionUrl;

    /**
     * May be null; parse then skips the extras entry and keeps the current extras.
     */
    private ResponseListener listener;

    /**
     * Computed once from the normalised key in the constructor; key has no setter, so hash and key
     * stay consistent.
     */
    private String hash;

    /**
     *
     * @param key     广告标识
     * @param listener 扩展信息事件监听器实例化
     */
    public AdResponse(String key, ResponseListener listener) {
        // The key is normalised before it is stored and hashed, so parse compares the decoded
        // stored key with this normalised form; a null result rejects the key with
        // NullPointerException.
        String k = StringUtils.normalize(key);
        if (k == null)
            throw new NullPointerException("");

        this.key = k;
        this.hash = digest(k);
        this.listener = listener;
    }


    public static String digest(String s) {
        // Static, so the cache hash for a key can be computed without building an AdResponse.
        return HashUtils.digest(s);
    }

    public String getChannelId() {
        return channelId;
    }


    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    /**
     *
     * @param cid 通道标识
     */
    public void setChannelId(String cid) {
        // Trims and maps blank to null, e.g. "  7 " becomes "7" and "   " becomes null; parse also
        // goes through here, so getChannelId never returns a blank string.
        if (cid != null) {
            cid = cid.trim();
            if (cid.length() == 0) {
                cid = null;
            }
        }
        this.channelId = cid;
    }

    /**
     * 设置扩展信息
     *
     * @param extras 扩展信息实例化
     */
    public void setExtras(AdExtraInfo extras) {
        this.extras = extras;
    }

    public void setApkInfo(ApkInfo apkInfo) {
        this.apkInfo = apkInfo;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getKey() {
        return key;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }


    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean parse(String jsonString) {
        // false comes back for unparseable JSON, a missing or undecodable key, or a key differing
        // from this.key; once the key matches, true is returned even if single fields fail.
        boolean result = false;
        try {
            JSONObject root = JsonUtils.parseObject(jsonString);
            if (root != null) {
                // key
                String storedKey = JsonUtils
                        .optString(root,
                                "",
                                null);
                if (storedKey != null) {
                    storedKey = ValueCodec.decode(storedKey, DEFAULT_TOKEN);
                    // Keeps data cached for a different ad from being applied to this instance.
                    if (storedKey != null && storedKey.equals(this.key)) {
                        // channelId
                        try {
                            // Each field has its own try, so one bad value is skipped without
                            // losing the rest; a decoded channel id goes through setChannelId so
                            // the trim-to-null rule applies.
                            String channelId = JsonUtils
                                    .optString(root,
                                            "",
                                            null);
                            if (channelId != null) {
                                channelId = ValueCodec.decode(channelId, DEFAULT_TOKEN);
                                if (channelId != null) {
                                    this.setChannelId(channelId);
                                }
                            }
                        } catch (Throwable e) {

                        }

                        // clickUrl
                        try {
                            String clickUrl = JsonUtils
                                    .optString(root,
                                            "",
                                            null);
                            if (clickUrl != null) {
                                clickUrl = ValueCodec.decode(clickUrl, DEFAULT_TOKEN);
                                if (clickUrl != null) {
                                    this.clickUrl = clickUrl;
                                }
                            }
                        } catch (Throwable e) {

                        }

                        // extraInfo
                        try {
                            // extraInfo, enabled, valid and timestamp pass their current values as
                            // the fallback and so keep them when absent; impressionUrl and title
                            // below pass null and loadTime passes 0, so those are cleared instead.
                            this.extraInfo = JsonUtils
                                    .optString(root,
                                            "",
                                            this.extraInfo);
                        } catch (Throwable e) {

                        }

                        // enabled
                        try {
                            this.enabled = JsonUtils
                                    .optBoolean(root,
                                            "",
                                            this.enabled);
                        } catch (Throwable e) {

                        }

                        // valid
                        try {
                            this.valid = JsonUtils
                                    .optBoolean(root,
                                            "",
                                            this.valid);
                        } catch (Throwable e) {

                        }

                        // timestamp
                        try {
                            this.timestamp = JsonUtils
                                    .optLong(root,
                                            "",
                                            this.timestamp);
                        } catch (Throwable e) {

                        }

                        // impressionUrl
                        try {
                            this.impressionUrl = JsonUtils
                                    .optString(root,
                                            "",
                                            null);
                        } catch (Throwable e) {

                        }

                        // title
                        try {
                            this.title = JsonUtils
                                    .optString(root,
                                            "",
                                            null);
                        } catch (Throwable e) {

                        }

                        // loadTime
                        try {
                            this.loadTime = JsonUtils
                                    .optLong(root,
                                            "",
                                            0L);
                        } catch (Throwable e) {

                        }

                        // apkInfo
                        try {
                            // The four APK entries are read as strings, and the new ApkInfo
                            // replaces the current one only if isValid accepts it; otherwise
                            // apkInfo is left as it was.
                            String version, filesize, pkgName, downloadUrl;

                            //version
                            version = JsonUtils
                                    .optString(root,
                                            "",
                                            null);

                            // filesize
                            filesize = JsonUtils
                                    .optString(root,
                                            "",
                                            null);

                            // pkgName
                            pkgName = JsonUtils
                                    .optString(root,
                                            "",
                                            null);

                            // downloadUrl
                            downloadUrl = JsonUtils
                                    .optString(root,
                                            "",
                                            null);

                            ApkInfo ai = new ApkInfo();

                            ai.setVersion(version);
                            ai.setPackageName(pkgName);
                            ai.setFileSize(filesize);
                            ai.setDownloadUrl(downloadUrl);

                            if (ai.isValid()) {
                                this.apkInfo = ai;
                            }
                        } catch (Throwable e) {

                        }

                        // extras
                        try {
                            // The current extras are handed to the listener along with the JSON,
                            // and whatever it returns becomes the new extras.
                            if (listener != null) {
                                JSONObject extrasJson = JsonUtils
                                        .optJSONObject(root,
                                                "",
                                                null);
                                if (extrasJson != null) {
                                    this.extras = listener.parseExtras(extrasJson,
                                            this.extras);
                                }
                            }

                        } catch (Throwable e) {

                        }
                        // Set only after every field step, each of which swallows its own errors.
                        result = true;
                    }
                }
            }
        } catch (Throwable e) {

        }

        return result;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AdExtraInfo getExtras() {
        return extras;
    }

    public ApkInfo getApkInfo() {
        return apkInfo;
    }

    @Override
    public String toJson() {
        // Stays null if building the object throws, so callers get null rather than partial JSON.
        String jsonString = null;
        try {
            JSONObject jo = new JSONObject();
            // key
            jo.put("",
                    ValueCodec.encode(this.key, ""));

            // channelId
            if (this.channelId != null) {
                // Channel id and click URL are written only when non-null; parse then finds them
                // absent and keeps its current values.
                jo.put("",
                        ValueCodec.encode(this.channelId, ""));
            }

            // clickUrl
            if (this.clickUrl != null) {
                jo.put("",
                        ValueCodec.encode(this.clickUrl, ""));
            }

            // extraInfo
            if (this.extraInfo != null) {
                jo.put("",
                        this.extraInfo);
            }

            // enabled
            jo.put("",
                    this.enabled);

            // timestamp
            jo.put("",
                    this.timestamp);

            // extras
            if (this.extras != null) {
                // A failure inside AdExtraInfo.toJson drops only the extras entry, not the whole
                // result.
                try {
                    JSONObject extrasJson = this.extras.toJson();
                    if (extrasJson != null) {
                        jo.put("",
                                extrasJson);
                    }
                } catch (Throwable e) {

                }

            }

            // apkinfo
            if (this.apkInfo != null && this.apkInfo.isValid()) {
                // Only a valid ApkInfo is written, matching parse, which accepts only a valid one.
                try {
                    jo.put("",
                            apkInfo.getVersion()
                    );
                    jo.put("",
                            apkInfo.getFileSize()
                    );
                    jo.put("",
                            apkInfo.getPackageName()
                    );
                    jo.put("",
                            apkInfo.getDownloadUrl()
                    );
                } catch (Throwable e) {

                }
            }

            // valid, title and loadTime are written unconditionally, unlike the null-guarded
            // entries above.
            jo.put("",
                    valid);
            jo.put("",
                    title);
            jo.put("",
                    this.loadTime);
            // impressionUrl
            try {
                // Left out when null; parse then reads impressionUrl back as null.
                if (this.impressionUrl != null)
                    jo.put("", this.impressionUrl);
            } catch (Throwable e) {

            }

            jsonString = jo.toString();
        } catch (Throwable e) {

        }

        return jsonString;
    }

    @Override
    public long getCacheDuration() {
        return cacheDuration;
    }

    @Override
    public String getHash() {
        return this.hash;
    }
}
