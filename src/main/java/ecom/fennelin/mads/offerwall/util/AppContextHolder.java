/*
 * Keeps a process-wide application context; getApplicationContext returns null until setContext
 * runs.
 */
package ecom.fennelin.mads.offerwall.util;

import android.content.Context;

public class AppContextHolder {

	public static Context applicationContext;

	public static void setContext(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}
}
