/*
 * Static entry point of the offer wall: it holds the publisher id and the earn-points listener,
 * opens the wall as a dialog or an activity, and forwards points and currency calls to
 * PointsManager2. Loading the class registers a log listener and installs a crash handler. Both
 * show methods validate the publisher id first and throw if it is unset or malformed. They then
 * skip without error when the context is null or required permissions are missing. Point methods
 * pass the context straight through without a null check.
 */
package ecom.fennelin.mads.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import ecom.fennelin.mads.offerwall.currency.PointsChangeListener;
import ecom.fennelin.mads.offerwall.currency.PointsManager2;
import ecom.fennelin.mads.offerwall.net.CrashHandler;
import ecom.fennelin.mads.offerwall.net.LogListener;
import ecom.fennelin.mads.offerwall.util.Logger;

import java.lang.Thread.UncaughtExceptionHandler;

public class OfferWalls {
    /**
     * Shared across the process; it must be set before any show call or OfferWallView creation,
     * and the page reads it back through JavaScriptInterface.getPublisherId.
     */
    private static String publisherId;

    /**
     * Stored as given; the setter and getter do no checks, and null is accepted.
     */
    private static EarnPointsListener earnPointsListener;

    static {
        // Runs once, when the class is first used, before any static method body.
        Logger.addLoggerListener(new LogListener());

        // 设置异常捕捉器
        UncaughtExceptionHandler defaultHandler = Thread
                .getDefaultUncaughtExceptionHandler();
        // The previous default handler is passed in rather than simply replaced, so CrashHandler
        // has it available for chaining.
        UncaughtExceptionHandler handler = new CrashHandler(defaultHandler);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Gets publisher id.
     * 
     * @return publisherId
     */
    public static String getPublisherId() {
        return publisherId;
    }

    /**
     * Sets publisher id.
     * 
     * @param publisherId The Publisher ID
     */
    public static void setPublisherId(String publisherId) {
        OfferWalls.publisherId = publisherId;
    }

    /**
     * Opens offer wall as dialog.
     * 
     * @throw IllegalArgumentException
     * @param context The context
     */
    public static void showOfferWallDialog(Context context) {
        checkPublisherId();

        // If either check fails, the dialog is not shown and only log lines remain;
        // hasRequiredPermissions logs each missing permission.
        if (isContextValid(context) && hasRequiredPermissions(context)) {
            OfferWallDialog offerWallDialog = new OfferWallDialog(context,
                AdServerSettings.getWallUrlNoBack());
            offerWallDialog.show();
        }
    }

    /**
     * Opens offer wall as activity.
     * 
     * @throw IllegalArgumentException
     * @param context The context
     */
    public static void showOfferWallActivity(Context context) {
        checkPublisherId();

        if (isContextValid(context)) {
            // Unlike the dialog path, missing permissions get an extra log line telling the host
            // app to declare them.
            if (!hasRequiredPermissions(context)) {
                Logger.e("OfferWalls", "Setting permission by manual");
            } else {
                Intent intent = new Intent(context, OfferWallActivity.class);
                intent.putExtra("curl", AdServerSettings.getWallUrl());
                // Starting an activity from a non-Activity context such as an Application requires
                // FLAG_ACTIVITY_NEW_TASK, or Android throws.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
    }

    /**
     * Null and empty ids throw NullPointerException; other ids must be one or more digits, an
     * underscore, then one or more digits. Example: 123_45 passes, while 123_ or 12-45 throw
     * IllegalArgumentException. The null check must come first because matches is called on the
     * field itself.
     */
    protected static void checkPublisherId() {
        if (getPublisherId() == null || "".equals(getPublisherId())) {
            throw new NullPointerException("Invoke OfferWalls\u3002setPublisherId()");
        }

        if (!publisherId.matches("^\\d{1,}_\\d{1,}$")) {
            throw new IllegalArgumentException("publisherId format error");
        }
    }

    /**
     * Sets points change listener.
     * 
     * @param context The context
     * @param listener The PointsChangeListener
     */
    public static void setPointsChangeListener(Context context,
            PointsChangeListener listener) {
        // A null context or a null listener is logged and ignored, leaving any earlier listener in
        // place.
        if (isContextValid(context)) {
            if (listener == null) {
                Logger.e("OfferWalls", "listener must not be null");
            } else {
                PointsManager2.getInstance(context).setPointsChangeListener(
                    listener);
            }
        }
    }

    /**
     * Removes points change listener.
     * 
     * @param context The context
     */
    public static void removePointsChangeListener(Context context) {
        if (isContextValid(context)) {
            PointsManager2.getInstance(context).removePointsChangeListener();
        }
    }

    /**
     * Gets earn points listener.
     * 
     * @return The EarnPointsListener
     */
    public static EarnPointsListener getEarnPointsListener() {
        return earnPointsListener;
    }

    /**
     * Sets earn points listener.
     * 
     * @param earnPointsListener The EarnPointsListener
     */
    public static void setEarnPointsListener(
            EarnPointsListener earnPointsListener) {
        OfferWalls.earnPointsListener = earnPointsListener;
    }

    /*
     * ****************************Point Management***************************
     */

    /**
     * Gets currency name.
     * 
     * @param context The Context
     * @return The CurrencyName
     */
    public static String getCurrencyName(Context context) {
        // A null context yields a fixed default name instead of throwing.
        if (!isContextValid(context)) {
            return "\u79ef\u5206";
        } else {
            return PointsManager2.getInstance(context).getCurrencyName();
        }
    }

    /**
     * Add points.
     * 
     * @param context The Context
     * @param amount The amount
     * @return Boolean The result
     */
    public static boolean addPoints(Context context, int amount) {
        // Unlike the listener and currency methods, there is no context check here; the boolean
        // comes straight from PointsManager2.
        return PointsManager2.getInstance(context).addPoints(amount);
    }

    /**
     * Subtract points.
     * 
     * @param context The Context
     * @param amount The amount
     * @return Boolean The result
     */
    public static boolean subPoints(Context context, int amount) {
        return PointsManager2.getInstance(context).subPoints(amount);
    }

    /**
     * Gets points.
     * 
     * @param context The Context
     * @return Points The result
     */
    public static int getPoints(Context context) {
        return PointsManager2.getInstance(context).getPoints();
    }

    /**
     * Returns false only for null, logging the reason; any non-null context passes.
     */
    private static boolean isContextValid(Context context) {
        boolean result = true;

        if (context == null) {
            result = false;
            Logger.e("OfferWalls", "Context can't be null");
        }

        return result;
    }

    /**
     * Checks all five permissions without stopping early, so each missing one gets its own log
     * line, and the result is true only when none is denied. Example: missing INTERNET and
     * READ_PHONE_STATE logs two lines and returns false.
     */
    private static boolean hasRequiredPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        boolean result = true;

        if (PackageManager.PERMISSION_DENIED == pm.checkPermission(
            "android.permission.INTERNET", packageName)) {
            result = false;
            Logger.e("OfferWalls", "Set permission "
                    + "android.permission.INTERNET");
        }

        if (PackageManager.PERMISSION_DENIED == pm.checkPermission(
            "android.permission.ACCESS_NETWORK_STATE", packageName)) {
            result = false;
            Logger.e("OfferWalls", "Set permission "
                    + "android.permission.ACCESS_NETWORK_STATE");
        }

        if (PackageManager.PERMISSION_DENIED == pm.checkPermission(
            "android.permission.WRITE_EXTERNAL_STORAGE", packageName)) {
            result = false;
            Logger.e("OfferWalls", "Set permission "
                    + "android.permission.WRITE_EXTERNAL_STORAGE");
        }

        if (PackageManager.PERMISSION_DENIED == pm.checkPermission(
            "android.permission.READ_PHONE_STATE", packageName)) {
            result = false;
            Logger.e("OfferWalls", "Set permission "
                    + "android.permission.READ_PHONE_STATE");
        }

        if (PackageManager.PERMISSION_DENIED == pm.checkPermission(
            "android.permission.ACCESS_WIFI_STATE", packageName)) {
            result = false;
            Logger.e("OfferWalls", "Set permission "
                    + "android.permission.ACCESS_WIFI_STATE");
        }

        return result;
    }
}
