package com.fennelin.ecom.mads.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP工具类
 */
public class HttpUtils {

	/**
	 * 以表单字段POST数据
	 *
	 * @return 服务器应答200时为true
	 */
	public static boolean post(String url, Map<String, String> data) throws IOException {
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			fields.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost post = new HttpPost(url);
		// Fields are form-encoded in UTF-8, in the map's iteration order.
		post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);
			// Only 200 returns true. Other statuses return false, and network errors throw
			// IOException.
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		} finally {
			// Runs on both return and throw, and closes the connection without reading the body.
			client.getConnectionManager().shutdown();
		}
	}
}
