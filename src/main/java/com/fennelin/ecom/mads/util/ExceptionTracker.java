/*
 * Singleton that turns a throwable into a full stack-trace string and, when reporting is on, posts
 * it with device and app details to a bug-report endpoint through ReportTask. setPublisherId
 * splits the publisher id into muid and mmid. report reads the current values of muid and mmid on
 * each call, so they are only sent once that setter has run. getStackTrace is also called on its
 * own and returns null for a null throwable.
 */
package com.fennelin.ecom.mads.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 收集程序异常，上报线上bugreport
 * 
 */
public class ExceptionTracker {
	/**
	 * When false, report returns without building or sending anything.
	 */
	private boolean reportBug = true; // 是否上报异常信息
	
	private ExceptionTracker() {
	}
	
	private final static ExceptionTracker instance = new ExceptionTracker();

	private static String publisherId;
	private static String muid;
	private static String mmid;

	public static ExceptionTracker getInstance() {
		return instance;
	}

	public void report(Throwable e) {
		if (reportBug) {
			String stackTrace = getStackTrace(e);
			// The check is a substring match on the whole trace text, causes included, so a
			// timeout anywhere in the cause chain also suppresses the report.
			if(stackTrace.contains("com.fennelin.ecom.mads") && !stackTrace.contains("SocketTimeoutException")){//不把SocketTimeoutException作为问题反馈
				String ver = "1.6.7";
				String ua = "";
				// A user-agent failure is only logged and leaves ua empty, so the report still
				// goes out.
				try{
					ua = SDKUtils.getUserAgent();
				}catch (Exception re) {
					LogUtils.e("ExceptionTracker","error occured while get user-agent!");
				}
				
				String nett = String.valueOf(SDKUtils.getNetworkType());
				
				String mid = SDKUtils.getDeviceId();
				String mob = SDKUtils.getMobileNumber();
				String packageName = SDKUtils.getPackageName();
				String appName = SDKUtils.getAppName();
				String appVersion = SDKUtils.getAppVersion();
				
				Map<String, String> data = new HashMap<String, String>();
				data.put("stackTrace", stackTrace);
				data.put("ver", ver);
				data.put("ua", ua);
				data.put("nett", nett);
				data.put("mid", mid);
				data.put("mob", mob);
				data.put("packageName", packageName);
				data.put("appVersion", appVersion);
				data.put("appName", appName);
				data.put("mmid", mmid);
				data.put("muid", muid);
				data.put("ct", "1");
				data.put("errf", "adclient");

				// Nothing is queued while offline; the report is simply dropped.
				if (SDKUtils.isOnline()){
					new ReportTask().execute("http://stats.example/bugreport", data, false);
				}
			}
		}
	}

	/**
	 * 错误堆栈信息
	 */
	public static String getStackTrace(Throwable e) {
		String stackTrace = null;
		if (e != null) {
			try {
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				Throwable cause = e.getCause();
				// Each cause is printed again after the top trace, so the text can repeat frames
				// that printStackTrace already shows in its Caused by sections.
				while (cause != null) {
					cause.printStackTrace(printWriter);
					cause = cause.getCause();
				}
				stackTrace = stringWriter.toString();
				printWriter.close();
				stringWriter.close();
			} catch (Exception e1) {
				LogUtils.e("ExceptionTracker","Throwable getStackTrace error", e1);
			}
		}
		return stackTrace;
	}

	public static void setMmid(String mmidValue) {
		mmid = mmidValue;
	}

	public static void setMuid(String muidValue) {
		muid = muidValue;
	}

	public void setReportBug(boolean reportbug) {
		this.reportBug = reportbug;
	}

	public static void setPublisherId(String publisherIdValue) {
		publisherId = publisherIdValue;
		// For "12_34", split gives muid "12" and mmid "34"; a null id leaves both unchanged.
		if(publisherIdValue != null) {
			String tmp[] = publisherIdValue.split("_");
			setMuid(tmp[0]);
			setMmid(tmp[1]);
		}
	}
}
