package com.fennelin.ecom.mads.util;

import android.os.AsyncTask;

import java.util.Map;

/**
 * 后台上报：以 {url, Map data, Boolean} 执行，把数据POST到url。唯一的调用者传入false，不再做其他处理
 */
public class ReportTask extends AsyncTask<Object, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		try {
			// A param of the wrong type throws ClassCastException, which is logged and gives
			// false.
			return HttpUtils.post((String) params[0], (Map<String, String>) params[1]);
		} catch (Exception e) {
			LogUtils.e("ReportTask", "Report failed", e);
			return false;
		}
	}
}
