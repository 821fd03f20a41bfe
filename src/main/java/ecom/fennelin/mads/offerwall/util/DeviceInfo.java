/*
 * Gathers device facts for the offer wall: screen size and density, a device identifier,
 * connectivity state and an emulator check. Display metrics, the device id and the fallback UUID
 * are cached in static fields after the first successful lookup, so later calls ignore their
 * Context argument. getDeviceId falls back to getUuid, which keeps a random UUID in a file under
 * the app's files directory so the same value survives restarts. The two network helpers query
 * ConnectivityManager on every call and keep no state.
 */
package ecom.fennelin.mads.offerwall.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class DeviceInfo
{
    private static String deviceId;
    private static String uuid;
    /**
     * Filled by whichever of getDensity, getScreenHeight or getScreenWidth runs first, and the
     * other two reuse it; it is never refreshed, so all three report the display as it was at that
     * first call.
     */
    private static DisplayMetrics displayMetrics; // Cached after first use.

    //--------Device Information--------------------------

    /**
     * Pixel density.
     */
    public static float getDensity(Context context)
    {
        if (displayMetrics == null)
        {
            WindowManager w = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            displayMetrics = new DisplayMetrics();
            w.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.density;
    }

    /**
     * height in pixels
     */
    public static int getScreenHeight(Context context)
    {
        if (displayMetrics == null)
        {
            WindowManager w = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            displayMetrics = new DisplayMetrics();
            w.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.heightPixels;
    }

    /**
     * width in pixels
     */
    public static int getScreenWidth(Context context)
    {
        if (displayMetrics == null)
        {
            WindowManager w = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            displayMetrics = new DisplayMetrics();
            w.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.widthPixels;
    }

    /**
     * The IMEI / ESN / MEID of the phone. If this is not available, we will
     * fall back to getUuid(Context)
     */
    public static String getDeviceId(Context context)
    {
        // deviceId stays null if both the telephony lookup and getUuid fail, so the whole lookup
        // runs again on the next call.
        if (deviceId == null)
        {
            TelephonyManager telMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            try {
                // A SecurityException, for example when the phone-state permission is not granted,
                // is caught and replaced by the UUID; a null result is handled by the check below.
                deviceId = telMgr.getDeviceId();
            } catch (SecurityException e) {
                Logger.w("OfferWallUtils", "TelephonyManager not available, using replacement UID.");
                deviceId = getUuid(context);
            }
            if (deviceId == null) {
                deviceId = getUuid(context);
            }
        }

        return deviceId;
    }

    /**
     * Returns a UUID kept in a hidden file in the internal storage,
     * creating the file on first use.
     */
    public synchronized static String getUuid(Context context)
    {

        // The method is synchronized, so two first-time callers cannot both find the file missing
        // and each write a different UUID.
        if (uuid == null)
        {

            File id = new File(context.getFilesDir(), ".easouuid");
            try
            {
                // The file is written only when absent, so every later read, including after a
                // restart, returns the same UUID.
                if (!id.exists())
                    writeUuid(id);
                uuid = readUuid(id);
            }
            catch (Exception e)
            {
                // On any failure uuid stays null and null is returned, so the next call tries
                // again.
                Logger.w("OfferWallUtils", "getCookieReplStr");
            }
        }
        return uuid;
    }

    /**
     * Generates a new UUID and writes it to a file.
     */
    private static void writeUuid(File id) throws IOException
    {
        FileOutputStream out = new FileOutputStream(id);
        // Produces a 36-character hyphenated string, written with the platform default charset and
        // read back whole by readUuid.
        String newUuid = UUID.randomUUID().toString();

        out.write(newUuid.getBytes());
        out.close();
    }

    /**
     * Reads the randomly generated UUID from the internal storage file.
     */
    private static String readUuid(File id) throws IOException
    {
        RandomAccessFile r = new RandomAccessFile(id, "r");
        // The buffer is sized to the whole file, so the returned string is exactly what writeUuid
        // stored, with nothing to trim.
        byte[] buffer = new byte[(int) r.length()];
        r.readFully(buffer);
        r.close();
        return new String(buffer);
    }

    /**
     * Leans towards true: a missing ACCESS_NETWORK_STATE permission or any exception while
     * querying counts as online, and only a null context or no mobile or Wi-Fi network that is
     * connected or connecting gives false.
     */
    public static boolean isOnline(Context context)
    {
        if (context != null)
        {
            PackageManager pm = context.getPackageManager();
            int hasPerm = pm.checkPermission("android.permission.ACCESS_NETWORK_STATE",
                    context.getPackageName());

            if (hasPerm != PackageManager.PERMISSION_GRANTED)
            {
                Logger.w("OfferWallUtils", "Access Network State not granted in Manifest - assuming ONLINE.");
                return true;
            }
            else
            {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                try
                {
                    NetworkInfo mobile = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // && binds tighter than ||, so each null check pairs with its own state test;
                    // for example Wi-Fi CONNECTING with mobile null matches the fourth clause and
                    // returns true.
                    if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED
                            || wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED
                            || mobile != null && mobile.getState() == NetworkInfo.State.CONNECTING
                            || wifi != null && wifi.getState() == NetworkInfo.State.CONNECTING)
                    {
                        return true;
                    }
                }
                catch (Exception e)
                {
                    // If in doubt, treat ourselves as ONLINE!
                    Logger.e("OfferWallUtils", "isOnline", e);
                    return true;
                }
            }
        }

        // Reached for a null context, or when neither network is connected or connecting.
        return false;
    }

    /**
     * 获取当前网络的类型: 未就绪:7, 移动网络:1, cmnet接入点:2, WiFi:3.
     */
    @SuppressLint("DefaultLocale")
    public static int getNetworkType(Context context)
    {
        // 7 is kept when there is no active network or the active one is neither mobile nor Wi-Fi.
        int netType = 7;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                netType = 1;
                // Only mobile networks are split further: extra info equal to "cmnet" ignoring
                // case gives 2, anything else, including none, stays 1; for example "CMNET" gives
                // 2.
                String extraInfo = networkInfo.getExtraInfo();
                if (!TextUtils.isEmpty(extraInfo)) {
                    if (extraInfo.toLowerCase().equals("cmnet"))
                        netType = 2;
                    else
                        netType = 1;
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 3;
            }
        }
        return netType;
    }

    @SuppressLint("DefaultLocale")
    public static boolean isEmulator()
    {
        // True when board, device and brand all match these values, or when the trimmed,
        // lowercased model is "sdk" or "google_sdk"; for example a model of " SDK " gives true.
        if ("unknown".equals(Build.BOARD) && "generic".equals(Build.DEVICE)
                && "generic".equals(Build.BRAND))
        {
            return true;
        }
        else
        {
            String model = Build.MODEL;
            if (model != null)
            {
                model = model.trim();
                model = model.toLowerCase();
                if (model.equals("sdk") || model.equals("google_sdk"))
                {
                    return true;
                }
            }
        }

        return false;
    }
}
