package com.fennelin.ecom.mads;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 向广告服务器请求广告，在UI线程把应答交给 {@link AdResponseHandler}
 */
public class AdServerAccess extends AsyncTask<String, Void, String> {

    private final String userAgent;
    private final AdResponseHandler handler;
    /**
     * Set in doInBackground and read in onPostExecute. AsyncTask makes the write visible on the UI
     * thread.
     */
    private Exception error;

    public AdServerAccess(String userAgent, AdResponseHandler handler) {
        this.userAgent = userAgent;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... urls) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            // Only the first url is used.
            HttpGet httpGet = new HttpGet(urls[0]);
            if (userAgent != null) {
                httpGet.setHeader("User-Agent", userAgent);
            }
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Any status other than 200 becomes an error, including other 2xx codes.
            if (statusCode != HttpStatus.SC_OK) {
                throw new Exception("Ad server answered " + statusCode);
            }
            return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        } catch (Exception e) {
            error = e;
            return null;
        } finally {
            // Runs on every path, so the connection is closed after errors too.
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // Runs on the UI thread. A cancelled task never reaches this method.
        if (error != null) {
            handler.processError("Ad request failed: " + error.getMessage(), error);
        } else {
            handler.processResponse(response);
        }
    }
}
