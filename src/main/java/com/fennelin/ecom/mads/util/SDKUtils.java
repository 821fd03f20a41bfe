package com.fennelin.ecom.mads.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import ecom.fennelin.mads.offerwall.util.AppUtils;
import ecom.fennelin.mads.offerwall.util.DeviceInfo;

/**
 * SDK使用的应用上下文及设备、应用信息
 */
public class SDKUtils {

	/**
	 * Holds the application context only, so an activity passed in is not kept.
	 */
	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context value) {
		// value must not be null. Call this before any getter that reads the context.
		context = value.getApplicationContext();
	}

	public static String getUserAgent() {
		// Needs setContext first, because the context is null until then.
		return WebSettings.getDefaultUserAgent(context);
	}

	public static boolean isOnline() {
		return DeviceInfo.isOnline(context);
	}

	public static int getNetworkType() {
		return DeviceInfo.getNetworkType(context);
	}

	public static String getDeviceId() {
		return DeviceInfo.getDeviceId(context);
	}

	public static String getMobileNumber() {
		try {
			// Gives an empty string when the permission is missing. The number itself may still be
			// null.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getPackageName() {
		return AppUtils.getPackageName(context);
	}

	public static String getAppName() {
		return AppUtils.getAppName(context);
	}

	public static String getAppVersion() {
		return AppUtils.getVersionName(context);
	}
}
