/*
 * Static helpers around the package manager and activity launching: checking installs, launching
 * or installing apps, opening wireless settings, and caching this app's own version name, label
 * and package name after the first lookup. startAppAndAddPoints, called from the install tracker,
 * launches the installed offer app and then posts the activation log send to the offer web view's
 * handler.
 */
package ecom.fennelin.mads.offerwall.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import ecom.fennelin.mads.offerwall.sender.ActivateLogSender;
import ecom.fennelin.mads.offerwall.f.WallItem;

import java.io.File;

public class AppUtils {

	public static boolean isAppInstalled(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
		}
		// getPackageInfo throws for an unknown package instead of returning null, so the empty
		// catch leaves packageInfo null and the result false.
		return packageInfo != null;
	}

	/**
	 * 启动应用
	 */
	public static void launchApp(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		context.startActivity(intent);

		Logger.i("AppUtils", "launch app: " + packageName);
	}

	/**
	 * 安装应用
	 */
	public static void installApk(Context context, String apkPath) {
		Uri uri = Uri.fromFile(new File(apkPath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets this start from a non-activity context such as the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The package-archive MIME type routes the view intent to the system installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static void startAppAndAddPoints(Context context, final WallItem item) {
		// When the online check fails, neither the launch nor the log send happens, and nothing is
		// logged.
		if(DeviceInfo.isOnline(context)) {
			// An exception from the launch or from reaching the handler lands in the catch, so a
			// failed launch also skips the log send.
			try {
				launchApp(context, item.getPackageName());
				// Posting through the web view's handler runs the send on that view's thread after
				// the current message is handled.
				Handler handler = item.getWebView().getHandler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						new ActivateLogSender(item).execute(item.getAlog());
					}
				});
			} catch (Exception e) {
				Logger.e("AppUtils", "startupApp & addPoints", e);
			}
		}
	}

	/**
	 * 获取版本名
	 */
	private static String versionName;

	public static String getVersionName(Context context) {
		// The result is cached in a static field; a failed lookup caches an empty string, so it is
		// never retried.
		if (versionName == null) {
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionName = pInfo.versionName;
			} catch (NameNotFoundException e) {
				versionName = "";
			}
		}
		return versionName;
	}

	/**
	 * 获取应用名称
	 */
	private static String appName;

	public static String getAppName(Context context) {
		// Cached the same way as the version name, with an empty string when the lookup fails.
		if (appName == null) {
			try {
				PackageManager pManager = context.getPackageManager();
				ApplicationInfo aInfo = pManager.getApplicationInfo(context.getPackageName(), 0);
				appName = pManager.getApplicationLabel(aInfo).toString();
			} catch (NameNotFoundException e) {
				appName = "";
			}
		}
		return appName;
	}

	/**
	 * 获取包名
	 */
	private static String packageName;

	public static String getPackageName(Context context) {
		if (packageName == null) {
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// This is the same name passed to getPackageInfo, cached after the first call.
				packageName = pInfo.packageName;
			} catch (NameNotFoundException e) {
				packageName = "";
			}
		}
		return packageName;
	}
	
	public static void openWirelessSettings(Context context) {
		// NEW_TASK is added for the same reason as in installApk.
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
