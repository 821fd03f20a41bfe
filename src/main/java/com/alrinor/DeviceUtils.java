/*
 * Static helpers for an Android library. They cover screen and memory metrics, phone and network
 * identifiers, and string storage in the private SharedPreferences file "preferences". They also
 * handle properties files in the Android folder of external storage, lowercase hex MD5 and an RC4
 * byte cipher. buildQueryString joins device details into a URL query, and buildAuthParams appends
 * a scrambled time value with an MD5 signature made by sign. Many lookups return an empty string,
 * null, zero or an empty collection instead of throwing when they fail.
 */
package com.alrinor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DeviceUtils
{
    /**
     * Reads the pixel height of the activity's default display at the time of the call.
     */
    static int getScreenHeight(Activity activity)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int dipToPx(Context context, float dip)
    {
        // Adding 0.5 before the int cast rounds to nearest. For example, 3 dip at density 1.5
        // gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int)(dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    static String getSdcardPath()
    {
        // Stays null unless external storage reports MEDIA_MOUNTED.
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            path = Environment.getExternalStorageDirectory().toString();
        return path;
    }

    static String getSubscriberId(Context context)
    {
        // Null when READ_PHONE_STATE is not granted. An empty string when it is granted but the
        // telephony service or subscriber id is unavailable.
        String subscriberId = null;
        if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED)
        {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
                subscriberId = telephonyManager.getSubscriberId();
            if (subscriberId == null)
                subscriberId = "";
        }
        return subscriberId;
    }

    // kind 1 gives the version name, 2 the version code
    static String getAppVersion(Context context, int kind)
    {
        String version = "";
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (kind == 1)
                version = packageInfo.versionName;
            // The version code is appended to an empty string to turn the int into text, so code
            // 12 gives "12". Any other kind, or a failed package lookup, returns "".
            if (kind == 2)
                version = version + packageInfo.versionCode;
            return version;
        }
        catch (Exception e)
        {
        }
        return version;
    }

    static String getPref(Context context, String key, String defaultValue)
    {
        // Reads the same private "preferences" file that setPref writes, so both sides must use
        // that name.
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    static String collectionToString(Collection collection)
    {
        return collection.toString();
    }

    static String mapToJson(HashMap map)
    {
        return new JSONObject(map).toString();
    }

    /**
     * Turns each byte into two lowercase hex digits, so the output is twice as long as the input.
     */
    private static String bytesToHex(byte[] bytes)
    {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
        {
            // high nibble first, then low nibble
            int nibble = 0xF & bytes[i] >>> 4;
            for (int k = 0; k < 2; k++)
            {
                // Values 0-9 map to chars 48-57 ('0'-'9') and 10-15 to 'a'-'f'. For example, byte
                // 0x3C gives '3' and then 'c'.
                if ((nibble >= 0) && (nibble <= 9))
                    hex.append((char)(nibble + 48));
                else
                    hex.append((char)(97 + (nibble - 10)));
                // Loads the low nibble for the second pass of the inner loop.
                nibble = 0xF & bytes[i];
            }
        }
        return hex.toString();
    }

    /**
     * Creates the Android folder if it is missing, then loads fileName from it.
     */
    static Properties loadProperties(String fileName)
    {
        Properties properties = new Properties();
        String sdcardPath = getSdcardPath();
        FileInputStream in = null;
        try
        {
            File dir = new File(sdcardPath + "/Android");
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(sdcardPath + "/Android", fileName);
            in = new FileInputStream(file);
            properties.load(in);
        }
        catch (Exception e)
        {
            // Any failure, including a missing file, yields a fresh empty Properties. Callers
            // never see a partly loaded set.
            properties = new Properties();
        }
        finally
        {
            // Close errors are ignored, so a read that succeeded is still returned.
            if (in != null)
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
        }
        return properties;
    }

    static void saveProperties(Properties properties, String fileName)
    {
        String sdcardPath = getSdcardPath();
        // Every save stamps LastSaveTime with the current milliseconds, which also changes the
        // caller's Properties object.
        properties.put("LastSaveTime", "" + System.currentTimeMillis());
        FileOutputStream out = null;
        try
        {
            File dir = new File(sdcardPath + "/Android");
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(sdcardPath + "/Android", fileName);
            out = new FileOutputStream(file);
            // Write failures are swallowed, so callers cannot tell whether the file was written.
            properties.save(out, null);
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (out != null)
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                }
        }
    }

    static boolean isApkValid(Context context, String apkPath)
    {
        // Counts the file as valid when the package manager can parse it as an archive and returns
        // non-null info.
        return context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES) != null;
    }

    /**
     * Applies RC4: it shuffles a 256-entry permutation by the key, then XORs each data byte with
     * the next keystream byte. The keystream does not depend on the data, so a second call with
     * the same key restores the input. The key must be non-empty, because its length is used as a
     * modulus.
     */
    public static byte[] rc4Crypt(byte[] data, String key)
    {
        int[] state = new int[256];
        byte[] keyBytes = new byte[256];
        for (int i = 0; i < 256; i++)
            state[i] = i;
        for (int i = 0; i < 256; i++)
            keyBytes[i] = (byte)key.charAt(i % key.length());
        int j = 0;
        // Key scheduling: swaps each state entry with one chosen by the running sum of the state
        // and key bytes, so the permutation depends on the key.
        for (int i = 0; i < 256; i++)
        {
            j = (j + state[i] + keyBytes[i]) % 256;
            int swap = state[i];
            state[i] = state[j];
            state[j] = swap;
        }
        byte[] result = new byte[data.length];
        int pos = 0;
        int x = 0;
        int y = 0;
        // Each step advances x, moves y by state[x] and swaps those two entries. The keystream
        // byte is the entry indexed by their sum mod 256.
        while (pos < data.length)
        {
            x++;
            x %= 256;
            y = (y + state[x]) % 256;
            int swap = state[x];
            state[x] = state[y];
            state[y] = swap;
            result[pos] = ((byte)(data[pos] ^ (byte)state[((state[x] + state[y] % 256) % 256)]));
            pos++;
        }
        return result;
    }

    static int getScreenWidth(Activity activity)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    // Total memory in MB
    public static long getMemTotal()
    {
        long totalMb = 0L;
        try
        {
            // The first line of /proc/meminfo is MemTotal in kB. The second whitespace-separated
            // field is divided by 1024, so 3906252 kB gives 3814. An IOException leaves 0.
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            totalMb = Integer.parseInt(reader.readLine().split("\\s+")[1]) / 1024;
            reader.close();
            return totalMb;
        }
        catch (IOException e)
        {
        }
        return totalMb;
    }

    public static String getDeviceId(Context context)
    {
        String deviceId = null;
        try
        {
            // Any exception, including one raised while reading or lowercasing the telephony id,
            // drops to the fallback.
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
                deviceId = telephonyManager.getDeviceId().toLowerCase();
            boolean noDeviceId = true;
            // An empty id, the all-zero 15-digit id or "0" is treated as no id, and
            // "emulator0000000" is returned instead.
            if ((deviceId != null) && (deviceId.length() != 0) && (!deviceId.equals("000000000000000")) && (!deviceId.equals("0")))
            {
                deviceId = deviceId.toLowerCase();
                noDeviceId = false;
            }
            if (noDeviceId)
                deviceId = "emulator0000000";
        }
        catch (Exception e)
        {
            deviceId = "emulator0000000";
        }
        return deviceId;
    }

    static String getPrefOrEmpty(Context context, String key)
    {
        return getPref(context, key, "");
    }

    static String md5(String text)
    {
        // Returns 32 lowercase hex digits. If hashing throws, the 32-zero placeholder is returned
        // instead.
        String hash = "00000000000000000000000000000000";
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes by that
            // encoding.
            hash = bytesToHex(digest.digest(text.getBytes()));
            return hash;
        }
        catch (Exception e)
        {
        }
        return hash;
    }

    static void setPref(Context context, String key, String value)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }

    static String getNetworkTypeName(Context context)
    {
        // Returns "" without ACCESS_NETWORK_STATE, without a connectivity service or with no
        // active network. Otherwise it returns the type name, such as "WIFI" or "MOBILE".
        String name = "";
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED)
            return name;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return name;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null)
            return "";
        return networkInfo.getTypeName();
    }

    // Writes the default back when the stored value equals it
    static String getOrInitPref(Context context, String key, String defaultValue)
    {
        // An absent key makes getPref return the default, so the first read persists it. A stored
        // value that differs is returned without writing.
        String value = getPref(context, key, defaultValue);
        if ((value != null) && (value.equals(defaultValue)))
            setPref(context, key, defaultValue);
        return value;
    }

    static String buildAuthParams(String query)
    {
        // t is the current millisecond time multiplied by a random factor from 0 to 9999, so it
        // can be 0. The same t goes into both the signed string and the returned parameters.
        long time = System.currentTimeMillis() * new Random().nextInt(10000);
        return "&t=" + time + "&auth=" + sign(query + "&t=" + time);
    }

    static LinkedList getItemList(Context context, String key)
    {
        LinkedList items = new LinkedList();
        String json = getPrefOrEmpty(context, key);
        // Empty text or the literal "[null]" gives an empty list. A JSON error keeps the elements
        // parsed before it.
        if (json.trim().equals("") || json.trim().equals("[null]"))
            return items;
        try
        {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
                items.add(ItemParser.parse(array.get(i).toString()));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return items;
    }

    public static String getNetworkParam(Context context)
    {
        // Without an active network, or on Wi-Fi, only the type name is returned. Otherwise the
        // type name, extra info, subtype name and subtype number are joined by commas and
        // URL-encoded.
        NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null)
            return getNetworkTypeName(context);
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return getNetworkTypeName(context);
        return URLEncoder.encode(getNetworkTypeName(context) + "," + networkInfo.getExtraInfo() + "," + networkInfo.getSubtypeName() + "," + networkInfo.getSubtype());
    }

    // Takes every third character, starting from the last one
    static String reverseChars(String text)
    {
        // For example, "abcdef" gives "fc" by taking index 5 and then index 2.
        char[] chars = text.toCharArray();
        char[] result = new char[chars.length / 3];
        int count = 0;
        for (int i = chars.length - 1; i >= 0; i -= 3)
        {
            result[count] = chars[i];
            count++;
        }
        return new String(result);
    }

    /**
     * Works like getItemList, but parses each element with EntryParser.
     */
    static LinkedList getEntryList(Context context, String key)
    {
        LinkedList entries = new LinkedList();
        String json = getPrefOrEmpty(context, key);
        if (json.trim().equals("") || json.trim().equals("[null]"))
            return entries;
        try
        {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
                entries.add(EntryParser.parse(array.get(i).toString()));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return entries;
    }

    static void putPref(Context context, String key, String value)
    {
        // Delegates directly to setPref.
        setPref(context, key, value);
    }

    public static String buildQueryString(Context context, String appId)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        Configuration configuration = context.getResources().getConfiguration();
        // Only device_name, os_version and net are URL-encoded, and other values are inserted as
        // they are. screen_layout_size keeps just the size bits of screenLayout.
        String query = "device_id=" + getDeviceId(context) + "&"
                + "imsi=" + getSubscriberId(context) + "&"
                + "device_name=" + URLEncoder.encode(Build.MODEL) + "&"
                + "os_type=android&"
                + "os_version=" + URLEncoder.encode(Build.VERSION.RELEASE) + "&"
                + "country_code=" + Locale.getDefault().getCountry() + "&"
                + "language=" + Locale.getDefault().getLanguage() + "&"
                + "app_package_name=" + context.getPackageName() + "&"
                + AppPrefs.cidKey + "=" + AppPrefs.getCid(context) + "&"
                + "app_version=" + getAppVersion(context, 1) + "&"
                + "appvc=" + getAppVersion(context, 2) + "&"
                + "library_version=3.5.1.nv&"
                + "screen_density=" + metrics.densityDpi + "&"
                + "screen_layout_size=" + (Configuration.SCREENLAYOUT_SIZE_MASK & configuration.screenLayout) + "&"
                + "screen_width=" + metrics.widthPixels + "&"
                + "screen_height=" + metrics.heightPixels
                + "&net=" + getNetworkParam(context)
                + "&" + AppPrefs.verifyIdKey + "=" + ConfigStrings.part5;
        // An empty appId falls back to the stored id from AppPrefs. A null appId throws here.
        if (appId.equals(""))
            return query + "&app_id=" + AppPrefs.getAppId(context);
        return query + "&app_id=" + appId;
    }

    static HashMap jsonToMap(String json)
    {
        HashMap map = new HashMap();
        String key = "";
        try
        {
            JSONObject object = new JSONObject(json);
            Iterator keys = object.keys();
            while (keys.hasNext())
            {
                key = keys.next().toString();
                // getString gives each value as text, so numbers become strings. A parse error
                // leaves the entries copied so far.
                map.put(key, object.getString(key));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return map;
    }

    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            // Checks every network, not just the active one, and returns true at the first
            // CONNECTED state.
            NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
            if (networks != null)
                for (int i = 0; i < networks.length; i++)
                    if (networks[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
        }
        return false;
    }

    public static int getNetworkType(Context context)
    {
        // Returns 0 when nothing is connected or there is no active network, 1 for Wi-Fi and 2 for
        // any other type.
        if (isNetworkConnected(context))
        {
            NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null)
            {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    return 1;
                return 2;
            }
        }
        return 0;
    }

    public static String formatCount(String count)
    {
        String text = "";
        try
        {
            // Counts above 10000 are shown in ten-thousands with one decimal and the 万人 suffix, so
            // "25300" gives "2.5万人". Exactly 10000 gives "10000人". Non-numeric input returns "".
            if (Integer.parseInt(count) - 10000 > 0)
                text = new DecimalFormat("#.0").format(Integer.parseInt(count) / 10000.0F) + "万人";
            else
                text = count + "人";
            return text;
        }
        catch (Exception e)
        {
        }
        return text;
    }

    private static String sign(String text)
    {
        // Signs by hashing the text joined with the MD5 of three AppPrefs values, concatenated
        // fourth, first, third and passed through Encoder.encode.
        return md5(text + md5(Encoder.encode((AppPrefs.decodedFourth + AppPrefs.decodedFirst + AppPrefs.decodedThird).getBytes())));
    }
}
