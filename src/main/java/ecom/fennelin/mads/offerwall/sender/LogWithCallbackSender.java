/*
 * Sends a GET to params[0] in the background and passes a Boolean to a JavaScript function in an
 * OfferWebView once it finishes. sendCallbackRequest returns the parsed reply body for a 200 with
 * content, and true in every other case, including three failed attempts; onPostExecute then runs
 * jsCallback(result) on the UI thread.
 */
package ecom.fennelin.mads.offerwall.sender;

import android.os.AsyncTask;

import ecom.fennelin.mads.offerwall.OfferWebView;
import ecom.fennelin.mads.offerwall.util.HttpUtils;
import ecom.fennelin.mads.offerwall.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class LogWithCallbackSender extends AsyncTask<String, Void, Boolean> {

	private String jsCallback;
	private OfferWebView webView;

	@Override
	protected Boolean doInBackground(String... params) {
		return sendCallbackRequest(params);
	}

	protected Boolean sendCallbackRequest(String... params) {
		int time = 0;
		Boolean status = true;
		HttpClient client = null;
		do {
			try {
				client = HttpUtils.createHttpClient(20000, 20000);
				HttpGet get = HttpUtils.createHttpGet(params[0]);
				HttpResponse response = client.execute(get);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream is = entity.getContent();
						String tmp = readStream(is);
						if (tmp != null) {
							Logger.i("LogWithCallbackSender","receive data: " + tmp);
							// True only when the trimmed body is "true" in any case; a body of "1"
							// or "ok" gives false.
							status = Boolean.valueOf(tmp.trim());
							return status;
						} else {
							return true;
						}
					}
				} else {
					Logger.w("LogWithCallbackSender", "[CIF] status code: "
							+ statusCode);
				}
				// A non-200 status or a missing entity is not retried and reports true to the
				// callback.
				return true;
			} catch (Exception e) {
				// Each thrown exception counts as an attempt; the first two wait one second before
				// retrying.
				time++;
				if (time >= 3) {
					Logger.e("LogWithCallbackSender", "LogSender", e);
					return true;
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
					}
				}
			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
					client = null;
				}
			}
		} while (time < 3);
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		invokeCallback(result);
	}

	protected void invokeCallback(Boolean result) {
		// The Boolean becomes "true" or "false" in the script text, so jsCallback must name a
		// function that takes one argument; for example, "done" runs "done(false)".
		webView.executeScript(jsCallback + "(" + result + ")");
	}

	public LogWithCallbackSender(String jsCallback, OfferWebView offerWallWebView) {
		super();
		this.jsCallback = jsCallback;
		this.webView = offerWallWebView;
	}

	/**
	 * Unlike readStream in ActivateLogSender, an IOException here is only printed, and the text
	 * read so far is still returned.
	 */
	private static String readStream(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
}
