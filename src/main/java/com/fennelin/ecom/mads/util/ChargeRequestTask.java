package com.fennelin.ecom.mads.util;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 发送点击计费请求
 */
public class ChargeRequestTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... urls) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			// getResponseCode sends the request. The body is never read, and the status is only
			// logged.
			LogUtils.d("ChargeRequestTask", "[charge] status " + conn.getResponseCode());
			conn.disconnect();
		} catch (Exception e) {
			LogUtils.e("ChargeRequestTask", "Charge request failed", e);
		}
		return null;
	}
}
