package ecom.fennelin.mads.offerwall.net;

import android.util.Log;

import ecom.fennelin.mads.offerwall.AdServerSettings;
import ecom.fennelin.mads.offerwall.util.AppContextHolder;
import ecom.fennelin.mads.offerwall.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 把每条错误日志（标签、信息、堆栈及默认参数）在后台线程上报到 bugreport
 */
public class LogListener {

    /**
     * The report thread name lets onError recognise calls made from its own report threads.
     */
    private static final String REPORT_THREAD = "LogListener-report";

    public void onError(final String tag, final String msg, final Throwable tr) {
        if (REPORT_THREAD.equals(Thread.currentThread().getName())) {
            return; // an error raised while a report is built is not reported again
        }
        // Each report gets its own thread, so the caller, including the main thread, never waits
        // on the network.
        new Thread(REPORT_THREAD) {
            @Override
            public void run() {
                send(tag, msg, tr);
            }
        }.start();
    }

    private void send(String tag, String msg, Throwable tr) {
        // The connection manager is shut down in finally, whether or not the post succeeds.
        HttpClient client = HttpUtils.createHttpClient(20000, 20000);
        try {
            List<NameValuePair> fields = new ArrayList<NameValuePair>();
            fields.add(new BasicNameValuePair("tag", tag));
            fields.add(new BasicNameValuePair("message", msg));
            // tr is null for Logger.e(tag, msg); getStackTraceString then gives an empty field.
            fields.add(new BasicNameValuePair("stackTrace", Log.getStackTraceString(tr)));
            Map<String, String> settings = AdServerSettings.getDefaultSettings(AppContextHolder.getApplicationContext());
            for (Map.Entry<String, String> entry : settings.entrySet()) {
                fields.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            HttpPost post = HttpUtils.createHttpPost(AdServerSettings.getBugReportUrl());
            post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
            client.execute(post);
        } catch (Exception e) {
            // Send failures use Log.w, not Logger, so they never start another report.
            Log.w("LogListener", "bug report not sent", e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
