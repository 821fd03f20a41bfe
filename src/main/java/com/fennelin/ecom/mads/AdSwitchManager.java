/*
 * Loads ad-source configuration for one publisher and chooses among the configured sources by
 * weight. fetchConfig2 reads JSON cached in a SharedPreferences file named after the publisher id.
 * It fetches fresh text over HTTP when that cache is missing or older than configExpireTime,
 * stores it with a timestamp, and passes it to parseConfig. Parsing fills rations and totalWeight
 * and sets configReady; pickRation then draws one ration in proportion to its weight, while
 * resetRollover and rolloverRation give an ordered fallback list after a ration fails. The expiry
 * time and config version are static, so every instance shares them.
 */
package com.fennelin.ecom.mads;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置管理类，负责获取数据。
 * 按配置生成广告源实体（{@link AdRation}实例对象），存储在列表中并按权重调度，配置信息缓存到Prefs文件中
 */
public class AdSwitchManager {

    private static final String TAG = "AdSwitchManager";

    /**
     * Shared by all instances and used only to throw the dart in pickRation.
     */
    private static final Random RANDOM = new Random();


    /**
     * Cache lifetime in milliseconds, where 1800000 is 30 minutes; it is static and so shared by
     * every instance. parseControl replaces it from a minute count, and -1 turns off use of the
     * stored cache in fetchConfig2.
     */
    private static long configExpireTime = 1800000L;

    /**
     * Version string from the last parsed config; AdView2 appends it to its ad request as cfgv, so
     * it stays empty until some instance parses a config that carries a version.
     */
    private static String configVersion = "";

    /**
     * Seconds between source switches, set from the config's control block; this class only stores
     * it for callers.
     */
    private int switchIntervalSeconds = 30;

    /**
     * Volatile because it is set by whatever thread runs fetchConfig2 and read by callers of
     * isConfigReady; it turns true after parsing even when parsing failed.
     */
    private volatile boolean configReady = false;

    // Cached info.
    private WeakReference<Context> contextReference;
    /**
     * Also used as the SharedPreferences file name, in the request query, and as the key for
     * rations with id 1.
     */
    public String publisherId;

    /**
     * Fallback queue built by resetRollover from copies of rations; rolloverRation removes
     * entries, so it shrinks as sources fail.
     */
    private List<AdRation> rolloverRations;
    /**
     * Rations with positive weight in config order; parseAds replaces the whole list.
     */
    private List<AdRation> rations;

    /**
     * Sum of the weights in rations, rebuilt by parseAds; pickRation scales its random dart to it.
     */
    private double totalWeight = 0;

    /**
     * Static setter, so a value applied here or by parseControl changes the cache check of every
     * instance.
     */
    public static void setConfigExpireTime(long configExpireTime) {
        AdSwitchManager.configExpireTime = configExpireTime;
    }

    /**
     * 配置管理类构造函数
     *
     * @param contextReference 广告控件依赖容器
     * @param publisherId      开发者编码
     */
    public AdSwitchManager(WeakReference<Context> contextReference, String publisherId) {
        LogUtils.i(TAG, "Creating AdSwitchManager...");
        this.contextReference = contextReference;
        this.publisherId = publisherId;
        // Seeds the SDK-wide context only when none is set yet and the weak reference still holds
        // one.
        if (SDKUtils.getContext() == null && contextReference.get() != null) {
            SDKUtils.setContext(contextReference.get());
        }
    }

    public boolean isConfigReady() {
        return configReady;
    }

    public int getSwitchIntervalSeconds() {
        return switchIntervalSeconds;
    }

    public void setSwitchIntervalSeconds(int switchIntervalSeconds) {
        this.switchIntervalSeconds = switchIntervalSeconds;
    }

    /**
     * 调度广告源
     *
     * @return 获取相应 {@link com.fennelin.ecom.mads.AdRation} 对象
     */
    public AdRation pickRation() {
        // Returns null until parseAds has produced at least one ration.
        if (rations == null || rations.isEmpty()) {
            return null;
        }
        // Weighted pick: the dart falls in [0, totalWeight) and the first ration whose running
        // weight sum reaches it wins. With weights 3 and 1, a dart of 2.5 is reached by the first
        // (3 >= 2.5), while 3.6 passes the first (3) and lands on the second (4).
        double dart = RANDOM.nextDouble() * totalWeight;
        double rollingWeight = 0;

        LogUtils.d(TAG, "Dart is <" + dart + "> of <" + totalWeight + ">");

        AdRation ration = null;
        for (Iterator<AdRation> iter = rations.iterator(); iter.hasNext(); ) {
            ration = iter.next();
            rollingWeight += ration.getWeight();
            if (rollingWeight >= dart) {
                break;
            }
        }
        // ration is non-null here because the list was checked to be non-empty.
        LogUtils.d(TAG, ration.getName() + " provide service, and weight is " + ration.getWeight());

        return ration;
    }

    /**
     * 轮询调度广告源 （主要是对调度算法的补充。当调度出现异常时，从剩余广告源中选取下一个）
     *
     * @return 获取相应 {@link com.fennelin.ecom.mads.AdRation} 对象
     */
    public AdRation rolloverRation(AdRation currentRation) {
        // Null until resetRollover has run at least once.
        if (rolloverRations == null) {
            return null;
        }

        // Drops the failing ration so it is not offered again; since the queue holds copies,
        // removal relies on AdRation's equality.
        rolloverRations.remove(currentRation);

        AdRation ration = null;
        // Takes only the head of the queue, which is the greatest ration in AdRation's ordering,
        // or null once the queue is empty.
        for (Iterator<AdRation> iter = rolloverRations.iterator(); iter.hasNext(); ) {
            ration = iter.next();
            break;
        }

        if (ration != null) {
            LogUtils.d(TAG, "[Rollover] " + currentRation.getName() + " hanppen error, and "
                    + ration.getName() + " provide service");
        }

        return ration;
    }

    /**
     * 重置调度广告源的顺序
     */
    public void resetRollover() {
        // Rebuilds the queue from copies, so removals in rolloverRation do not touch rations
        // itself; rations must already be loaded by a parse.
        rolloverRations = new ArrayList<>();
        for (AdRation ration : rations) {
            rolloverRations.add(ration.copy());
        }
        // Sorted by AdRation's natural order and then reversed, so the greatest ration comes first
        // and is the first rollover candidate.
        Collections.sort(rolloverRations);
        Collections.reverse(rolloverRations);
    }

    /**
     * Loads config from cache or network, then parses it, and does nothing once the context has
     * been collected. The network path blocks the calling thread on an HTTP request.
     */
    public void fetchConfig2() {
        Context context = contextReference.get();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(publisherId, Context.MODE_PRIVATE);
            String storedConfig = prefs.getString("config", null);
            // -1 marks a missing timestamp; with no stored config the fetch path is taken anyway.
            long timestamp = prefs.getLong("timestamp", -1);
            LogUtils.d(TAG, "Prefs{" + publisherId + "}: {\"" + "config" + "\": \"" + storedConfig + "\", \"" + "timestamp" + "\": " + timestamp + "}");

            // The cache is used only when text is stored, expiry is not -1 and save time plus
            // expiry is still ahead. Saved at t with expiry 1800000, a read before t+1800000 uses
            // the cache and a later one refetches.
            boolean usingStoredConfig = (storedConfig != null) && (-1 != configExpireTime) && (System.currentTimeMillis() < timestamp + configExpireTime);
            if (usingStoredConfig){
                LogUtils.i(TAG, "Using stored config data");
            } else {
                LogUtils.i(TAG, "Stored config info not present or expired, fetching fresh data");
                HttpClient httpClient = new DefaultHttpClient();
                // The query carries the publisher id plus fixed ver and ct parameters.
                String requestURL = "http://adm.ads.example/adloopconfig?publisher=" + publisherId +
                        "&ver=1.6.7" +
                        "&ct=1";
                HttpGet httpGet = new HttpGet(requestURL);
                try {
                    HttpResponse httpResponse = httpClient.execute(httpGet);

                    LogUtils.d(TAG, httpResponse.getStatusLine().toString());
                    // Only a 200 response with a body replaces the cache; the text is saved with
                    // the current time, so the expiry window restarts.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = httpResponse.getEntity();
                        if (entity != null) {
                            InputStream inputStream = entity.getContent();
                            String requestResult = convertStreamToString(inputStream);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("config", requestResult);
                            editor.putLong("timestamp", System.currentTimeMillis());
                            // commit writes synchronously, so the new cache is persisted before
                            // parsing starts.
                            editor.commit();
                            storedConfig = requestResult;
                        }
                    } else {
                        LogUtils.d(TAG, "Can not estabish connection to server, check the network please!");
                    }
                } catch (ClientProtocolException e) {
                    LogUtils.e(TAG, "Caught ClientProtocolException in fetchConfig()", e);
                }catch (IOException e) {
                    LogUtils.e(TAG, "Caught IOException in fetchConfig()", e);
                } finally {
                    // Releases the client's connections on every path, including after an
                    // exception.
                    httpClient.getConnectionManager().shutdown();
                }
            }
            // Parses whatever text is at hand: fresh, cached, or, when the fetch failed, the stale
            // stored copy or null.
            parseConfig(storedConfig);
        }
    }

    /**
     * Reads the stream line by line into one string, adding a newline after each line, then closes
     * the stream. Returns null if reading or closing fails; the return in the close handler
     * overrides any text already read.
     */
    private String convertStreamToString(InputStream is) {
        String result = null;
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader( is ), 8192);
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line + "\n");

            }
            result = sb.toString();
        } catch (IOException e) {
            ExceptionTracker.getInstance().report(e);
            LogUtils.e(TAG, "Caught IOException in convertStreamToString()", e);
            result = null;
        } finally {

            try {
                is.close();
            } catch (IOException e) {
                ExceptionTracker.getInstance().report(e);
                LogUtils.e(TAG, "Caught IOException in convertStreamToString()", e);
                return null;
            }
        }

        return result;
    }

    /**
     * 配置信息解析
     *
     * @param jsonString 配置信息
     */
    private void parseConfig(String jsonString) {
        LogUtils.d(TAG, "Received jsonString: " + jsonString);
        try {
            // Top-level keys are an optional version, an optional control object and a required ad
            // array; a missing ad array throws into the catch below.
            JSONObject json = new JSONObject(jsonString);
            if (json.opt("version") != null) {
                configVersion = json.getString("version");
            }

            if (json.opt("control") != null) {
                parseControl(json.getJSONObject("control"));
            }

            parseAds(json.getJSONArray("ad"));
        } catch (JSONException e) {
            ExceptionTracker.getInstance().report(new Exception("data:" + jsonString, e));
            LogUtils.e(TAG, "Unable to parse response from JSON. This may or may not be fatal.", e);
            // Even on failure configReady becomes true, so isConfigReady reports ready although
            // rations kept their previous value.
            configReady = true;
        } catch (NullPointerException e) {
            ExceptionTracker.getInstance().report(e);
            LogUtils.e(TAG, "Unable to parse response from JSON. This may or may not be fatal.", e);
            configReady = true;
        }
        LogUtils.i(TAG, "Fetch ration config success.");
    }

    /**
     * 控制配置信息解析
     *
     * @param control JSON对象
     */
    private void parseControl(JSONObject control) {
        try {
            // Both keys are required: a missing configExpireMinutes also skips switchSeconds.
            // Minutes become milliseconds, so 15 gives 900000, applied to the shared static
            // expiry.
            long configExpireMinutes = control.getLong("configExpireMinutes");
            setConfigExpireTime(configExpireMinutes * 60 * 1000);

            int switchSeconds = control.getInt("switchSeconds");
            setSwitchIntervalSeconds(switchSeconds);
        } catch (JSONException e) {
            ExceptionTracker.getInstance().report(e);
            LogUtils.e(TAG, "JSONException in parsing control JSON. This may or may not be fatal.", e);
        }
    }

    /**
     * 广告信息解析
     *
     * @param ads JSON对象
     */
    private void parseAds(JSONArray ads) {
        // Builds into a new list and assigns it only at the end, so rations keeps its previous
        // list until parsing ends; totalWeight is reset and grown in place.
        List<AdRation> newRations = new ArrayList<AdRation>();
        totalWeight = 0;
        try {
            for (int i = 0, length = ads.length(); i < length; i++) {
                JSONObject ad = ads.getJSONObject(i);
                int weight = ad.getInt("weight");
                // Entries with zero or negative weight are skipped before their other fields are
                // read.
                if (weight > 0) {
                    int id = ad.getInt("id");
                    boolean autoLoad = true;
                    // al is optional: absence keeps auto-load on, the value 1 keeps it on, and any
                    // other integer turns it off.
                    if (ad.opt("al") != null) {
                        int autoLoadI = ad.getInt("al");
                        autoLoad = (autoLoadI == 1) ? true : false;
                    }
                    AdRation ration = new AdRation();
                    ration.setId(id);
                    ration.setWeight(weight);
                    ration.setPublisherId(publisherId);
                    ration.setAutoLoad(autoLoad);
                    // Only ids 1 to 4 are handled; any other id is dropped. Each accepted ration
                    // adds its weight to totalWeight and is named after its slice of the range, so
                    // a first weight of 3 gives ADS[0.0, 3.0] and a following weight of 1 gets
                    // [3.0, 4.0].
                    switch (ration.getId()) {
                        case 1:
                            ration.setName("ADS" + "[" + totalWeight + ", " + (totalWeight + weight) + "]");
                            // Id 1 needs no library check and uses the publisher id as its key.
                            ration.setKey(publisherId);
                            totalWeight += ration.getWeight();
                            newRations.add(ration);
                            break;
                        case 2:
                            try {
                                // Class.forName checks that the third-party view class is on the
                                // classpath; if it is absent, the ration is skipped and the error
                                // reported.
                                Class.forName("com.baidu.mobads.AdView");
                                ration.setName("BAIDU" + "[" + totalWeight + ", " + (totalWeight + weight) + "]");
                                if (ad.opt("appid") != null) {
                                    ration.setKey(ad.getString("appid"));
                                    // Kept only with a non-empty appid; this type also reads
                                    // chargeid, whose absence throws and ends the whole loop.
                                    if (ration.getKey() != null && !"".equals(ration.getKey())) {
                                        ration.setAppSecret(ad.getString("chargeid"));
                                        totalWeight += ration.getWeight();
                                        newRations.add(ration);
                                    }
                                }
                            } catch (ClassNotFoundException e) {
                                LogUtils.e(TAG, "jar file[ads_mads_SDK_2_1.6.4.jar] is lost, check the classpath please!");
                                ExceptionTracker.getInstance().report(e);
                            }
                            break;
                        case 3:
                            try {
                                // Same classpath check as above, but this type needs only a
                                // non-empty appid and no chargeid.
                                Class.forName("com.mobisage.android.MobiSageAdBanner");
                                ration.setName("ADSAGE" + "[" + totalWeight + ", " + (totalWeight + weight) + "]");
                                if (ad.opt("appid") != null) {
                                    ration.setKey(ad.getString("appid"));
                                    if (ration.getKey() != null && !"".equals(ration.getKey())) {
                                        totalWeight += ration.getWeight();
                                        newRations.add(ration);
                                    }
                                }
                            } catch (ClassNotFoundException e) {
                                LogUtils.e(TAG, "jar file[ads_mads_SDK_3_1.6.4.jar] is lost, check the classpath please!");
                                ExceptionTracker.getInstance().report(e);
                            }
                            break;
                        case 4:
                            try {
                                // Same check and rules as id 2: a non-empty appid plus a required
                                // chargeid.
                                Class.forName("com.qq.e.ads.AdView");
                                ration.setName("GDT" + "[" + totalWeight + ", "+ (totalWeight + weight) + "]");

                                if (ad.opt("appid") != null) {
                                    ration.setKey(ad.getString("appid"));
                                    if (ration.getKey() != null && !"".equals(ration.getKey())) {
                                        ration.setAppSecret(ad.getString("chargeid"));
                                        totalWeight += ration.getWeight();
                                        newRations.add(ration);
                                    }
                                }
                            } catch (ClassNotFoundException e) {
                                LogUtils.e(TAG, "jar file[ads_mads_SDK_4_1.6.4.jar] is lost, check the classpath please!");
                                ExceptionTracker.getInstance().report(e);
                            }
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error stops the loop, but the rations built before it are still installed
            // below.
            ExceptionTracker.getInstance().report(e);
            LogUtils.e(TAG, "JSONException in parsing ad JSON. This may or may not be fatal.", e);
        }

        // Readiness is set only after the new list is in place.
        rations = newRations;
        configReady = true;
    }

    /**
     * Static, so AdView2 can read it without holding an instance.
     */
    public static String getVersion() {
        return configVersion;
    }
}
