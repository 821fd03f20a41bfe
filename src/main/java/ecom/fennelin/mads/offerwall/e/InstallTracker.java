/*
 * Listens for package-added broadcasts and, when the new package was registered through
 * startTracker, tells the offer page in its web view that the install finished, then launches the
 * app and sends its activation log after a delay. getInstance creates the single receiver and
 * registers it on the application context on its first call, so installs are matched only against
 * entries added to that instance. Each entry is removed after its first matching install.
 */
package ecom.fennelin.mads.offerwall.e;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import ecom.fennelin.mads.offerwall.OfferWebView;
import ecom.fennelin.mads.offerwall.f.WallItem;
import ecom.fennelin.mads.offerwall.util.AppUtils;
import ecom.fennelin.mads.offerwall.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InstallTracker extends BroadcastReceiver {

	private static InstallTracker instance;
	private static Context appContext;
	/**
	 * Keyed by bare package name. startTracker adds entries and stopTracker removes them once an
	 * install is handled.
	 */
	private Map<String, WallItem> trackers = Collections.synchronizedMap(new HashMap<String, WallItem>());

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			String packageName = intent.getDataString();
			Logger.i("AppInstallTracker", "InstallReceiver: " + packageName);

			// getDataString gives a URI such as package:com.example.app, and stripping the scheme
			// leaves com.example.app, the form used as the map key.
			packageName = packageName.replace("package:", "");
			if (isTracked(packageName)) {
				WallItem item = trackers.get(packageName);
				// isTracked and get are separate calls, so the entry can be gone, or hold a null
				// item, by the time it is read; that case only logs a warning.
				if(item != null) {
					OfferWebView offerWallWebView = item.getWebView();
					if(offerWallWebView != null) {
						// The offer id is pasted in as written, so an id of 42 yields
						// Fennelin.offerManager.installFinish(42).
						String js = "Fennelin.offerManager.installFinish("+item.getId()+")";
						offerWallWebView.executeScript(js);
					}

					// Launches the app and sends the activation log 600 ms after notifying the page,
					// without holding the main thread meanwhile.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							AppUtils.startAppAndAddPoints(context, item);
						}
					}, 600);
					// Removal happens at once, before the delayed launch runs, so a repeat
					// broadcast for the same package is ignored.
					stopTracker(packageName);
				} else {
					Logger.w("AppInstallTracker", "Don't startTracker for " + packageName);
				}
				
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls create and register only one receiver; later
	 * calls ignore their context argument.
	 */
	public static synchronized InstallTracker getInstance(Context context) {
		if (instance == null) {
			instance = new InstallTracker();
			appContext = context.getApplicationContext();
			registerReceiver();
		}
		return instance;
	}

	private static void registerReceiver() {
		Logger.i("AppInstallTracker", "registerPackageAddedReceiver");
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry a package: data URI, and a filter without this scheme would not
		// match them.
		intentFilter.addDataScheme("package");
		appContext.registerReceiver(instance, intentFilter);
	}

	private synchronized boolean isTracked(String packageName) {
		return trackers.containsKey(packageName);
	}

	/**
	 * A second call for the same package replaces the earlier item.
	 */
	public synchronized void startTracker(String packageName, WallItem item) {
		Logger.i("AppInstallTracker", "startTracker: " + packageName);
		trackers.put(packageName, item);
	}

	public void stopTracker(String packageName) {
		Logger.i("AppInstallTracker", "endTracker: " + packageName);
		trackers.remove(packageName);
	}
}
