/*
 * Sends a fire-and-forget GET to params[0] on a background thread. It tries up to three times,
 * with one-second pauses, when the request throws; any HTTP status ends the attempts, and non-200
 * codes are only logged.
 */
package ecom.fennelin.mads.offerwall.sender;

import android.os.AsyncTask;

import ecom.fennelin.mads.offerwall.util.HttpUtils;
import ecom.fennelin.mads.offerwall.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class LogSender extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		return sendLog(params);
	}

	protected Void sendLog(String... params) {
		int time = 0;
		HttpClient client = null;
		do {
			try {
				client = HttpUtils.createHttpClient(20000, 20000);
				HttpGet get = HttpUtils.createHttpGet(params[0]);
				HttpResponse response = client.execute(get);
				int statusCode = response.getStatusLine().getStatusCode();
				// A reply with any status counts as delivered and is not retried.
				if (statusCode != HttpStatus.SC_OK) {
					Logger.w("LogSender", "[CIF] status code: " + statusCode);
				}
				return null;
			} catch (Exception e) {
				time++;
				if (time >= 3) {
					Logger.e("LogSender", "LogSender", e);
					return null;
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
					}
				}
			} finally {
				// Shuts the client down after every attempt, so each retry builds a fresh one.
				if (client != null) {
					client.getConnectionManager().shutdown();
					client = null;
				}
			}
		} while (time < 3);
		return null;
	}
}
