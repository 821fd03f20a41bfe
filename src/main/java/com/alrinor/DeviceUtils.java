package com.alrinor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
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
    static int getScreenHeight(Activity paramActivity)
    {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        paramActivity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        return localDisplayMetrics.heightPixels;
    }

    public static int dipToPx(Context paramContext, float paramFloat)
    {
        return (int)(paramFloat * paramContext.getResources().getDisplayMetrics().density + 0.5F);
    }

    static String getSdcardPath()
    {
        String str = null;
        if (Environment.getExternalStorageState().equals("mounted"))
            str = Environment.getExternalStorageDirectory().toString();
        return str;
    }

    static String getSubscriberId(Context paramContext)
    {
        String str = null;
        if (paramContext.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == 0)
        {
            TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
            if (localTelephonyManager != null)
                str = localTelephonyManager.getSubscriberId();
            if (str == null)
                str = "";
        }
        return str;
    }

    static String getAppVersion(Context paramContext, int paramInt)
    {
        String str = "";
        try
        {
            PackageInfo localPackageInfo = paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), 0);
            if (paramInt == 1)
                str = localPackageInfo.versionName;
            if (paramInt == 2)
                str = str + localPackageInfo.versionCode;
            return str;
        }
        catch (Exception localException)
        {
        }
        return str;
    }

    static String getPref(Context paramContext, String paramString1, String paramString2)
    {
        return paramContext.getSharedPreferences("preferences", 0).getString(paramString1, paramString2);
    }

    static String collectionToString(Collection paramCollection)
    {
        return paramCollection.toString();
    }

    static String mapToJson(HashMap paramHashMap)
    {
        JSONObject localJSONObject = new JSONObject(paramHashMap);
        return localJSONObject.toString();
    }

    private static String bytesToHex(byte[] paramArrayOfByte)
    {
        StringBuffer localStringBuffer = new StringBuffer();
        for (int i = 0; i < paramArrayOfByte.length; i++)
        {
            // high nibble first, then low nibble
            int j = 0xF & paramArrayOfByte[i] >>> 4;
            for (int k = 0; k < 2; k++)
            {
                if ((j >= 0) && (j <= 9))
                    localStringBuffer.append((char)(j + 48));
                else
                    localStringBuffer.append((char)(97 + (j - 10)));
                j = 0xF & paramArrayOfByte[i];
            }
        }
        return localStringBuffer.toString();
    }

    static Properties loadProperties(String paramString)
    {
        Properties localProperties = new Properties();
        String str = getSdcardPath();
        FileInputStream localFileInputStream = null;
        try
        {
            File localFile1 = new File(str + "/Android");
            if (!localFile1.exists())
                localFile1.mkdirs();
            File localFile2 = new File(str + "/Android", paramString);
            localFileInputStream = new FileInputStream(localFile2);
            localProperties.load(localFileInputStream);
        }
        catch (Exception localException)
        {
            localProperties = new Properties();
        }
        finally
        {
            if (localFileInputStream != null)
                try
                {
                    localFileInputStream.close();
                }
                catch (IOException localIOException)
                {
                }
        }
        return localProperties;
    }

    static void saveProperties(Properties paramProperties, String paramString)
    {
        String str = getSdcardPath();
        paramProperties.put("LastSaveTime", "" + System.currentTimeMillis());
        FileOutputStream localFileOutputStream = null;
        try
        {
            File localFile1 = new File(str + "/Android");
            if (!localFile1.exists())
                localFile1.mkdirs();
            File localFile2 = new File(str + "/Android", paramString);
            localFileOutputStream = new FileOutputStream(localFile2);
            paramProperties.save(localFileOutputStream, null);
        }
        catch (Exception localException)
        {
        }
        finally
        {
            if (localFileOutputStream != null)
                try
                {
                    localFileOutputStream.close();
                }
                catch (IOException localIOException)
                {
                }
        }
    }

    static boolean isApkValid(Context paramContext, String paramString)
    {
        return paramContext.getPackageManager().getPackageArchiveInfo(paramString, 1) != null;
    }

    public static byte[] rc4Crypt(byte[] paramArrayOfByte, String paramString)
    {
        int[] arrayOfInt = new int[256];
        byte[] arrayOfByte1 = new byte[256];
        for (int i = 0; i < 256; i++)
            arrayOfInt[i] = i;
        for (short s1 = 0; s1 < 256; s1 = (short)(s1 + 1))
            arrayOfByte1[s1] = (byte)paramString.charAt(s1 % paramString.length());
        int j = 0;
        int n;
        for (short s2 = 0; s2 < 256; s2 = (short)(s2 + 1))
        {
            j = (j + arrayOfInt[s2] + arrayOfByte1[s2]) % 256;
            int i1 = arrayOfInt[s2];
            arrayOfInt[s2] = arrayOfInt[j];
            arrayOfInt[j] = i1;
        }
        byte[] arrayOfByte2 = new byte[paramArrayOfByte.length];
        int s3 = 0;
        n = 0;
        int m = 0;
        while (s3 < paramArrayOfByte.length)
        {
            n++;
            n %= 256;
            m = (m + arrayOfInt[n]) % 256;
            int k = arrayOfInt[n];
            arrayOfInt[n] = arrayOfInt[m];
            arrayOfInt[m] = k;
            arrayOfByte2[s3] = ((byte)(paramArrayOfByte[s3] ^ (byte)arrayOfInt[((arrayOfInt[n] + arrayOfInt[m] % 256) % 256)]));
            s3++;
        }
        return arrayOfByte2;
    }

    static int getScreenWidth(Activity paramActivity)
    {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        paramActivity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        return localDisplayMetrics.widthPixels;
    }

    // Total memory in MB
    public static long getMemTotal()
    {
        long l = 0L;
        try
        {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            l = Integer.valueOf(localBufferedReader.readLine().split("\\s+")[1]).intValue() / 1024;
            localBufferedReader.close();
            return l;
        }
        catch (IOException localIOException)
        {
        }
        return l;
    }

    public static String getDeviceId(Context paramContext)
    {
        String str = null;
        try
        {
            TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
            if (localTelephonyManager != null)
                str = localTelephonyManager.getDeviceId().toLowerCase();
            boolean bool = true;
            if ((str != null) && (str.length() != 0) && (!str.equals("000000000000000")) && (!str.equals("0")))
            {
                str = str.toLowerCase();
                bool = false;
            }
            if (bool)
                str = "emulator0000000";
        }
        catch (Exception localException)
        {
            str = "emulator0000000";
        }
        return str;
    }

    static String getPrefOrEmpty(Context paramContext, String paramString)
    {
        return getPref(paramContext, paramString, "");
    }

    static String md5(String paramString)
    {
        String str = "00000000000000000000000000000000";
        try
        {
            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            StringBuffer localStringBuffer = new StringBuffer(paramString);
            str = bytesToHex(localMessageDigest.digest(localStringBuffer.toString().getBytes()));
            return str;
        }
        catch (Exception localException)
        {
        }
        return str;
    }

    static void setPref(Context paramContext, String paramString1, String paramString2)
    {
        SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("preferences", 0).edit();
        localEditor.putString(paramString1, paramString2);
        localEditor.commit();
    }

    static String getNetworkTypeName(Context paramContext)
    {
        String str = "";
        if (paramContext.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != 0)
            return str;
        ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
        if (localConnectivityManager == null)
            return str;
        NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
        if (localNetworkInfo == null)
            return "";
        return localNetworkInfo.getTypeName();
    }

    // Writes the default back when the stored value equals it
    static String getOrInitPref(Context paramContext, String paramString1, String paramString2)
    {
        String str = getPref(paramContext, paramString1, paramString2);
        if ((str != null) && (str.equals(paramString2)))
            setPref(paramContext, paramString1, paramString2);
        return str;
    }

    static String buildAuthParams(String paramString)
    {
        long l = System.currentTimeMillis() * new Random().nextInt(10000);
        return "&t=" + l + "&auth=" + sign(paramString + "&t=" + l);
    }

    static LinkedList getItemList(Context paramContext, String paramString)
    {
        LinkedList localLinkedList = new LinkedList();
        String str = getPrefOrEmpty(paramContext, paramString);
        if (((str.trim().equals("")) || (str.trim().equals("[null]"))))
            return localLinkedList;
        try
        {
            JSONArray localJSONArray = new JSONArray(str);
            for (int i = 0; i < localJSONArray.length(); i++)
                localLinkedList.add(ItemParser.parse(localJSONArray.get(i).toString()));
        }
        catch (JSONException localJSONException)
        {
            localJSONException.printStackTrace();
        }
        return localLinkedList;
    }

    public static String getNetworkParam(Context paramContext)
    {
        NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
        if (localNetworkInfo == null)
            return getNetworkTypeName(paramContext);
        if (localNetworkInfo.getType() == 1)
            return getNetworkTypeName(paramContext);
        return URLEncoder.encode(getNetworkTypeName(paramContext) + "," + localNetworkInfo.getExtraInfo() + "," + localNetworkInfo.getSubtypeName() + "," + localNetworkInfo.getSubtype());
    }

    // Takes every third character, starting from the last one
    static String reverseChars(String paramString)
    {
        char[] arrayOfChar1 = paramString.toCharArray();
        char[] arrayOfChar2 = new char[arrayOfChar1.length / 3];
        int i = 0;
        for (int j = -1 + arrayOfChar1.length; j >= 0; j -= 3)
        {
            arrayOfChar2[i] = arrayOfChar1[j];
            i++;
        }
        return new String(arrayOfChar2);
    }

    static LinkedList getEntryList(Context paramContext, String paramString)
    {
        LinkedList localLinkedList = new LinkedList();
        String str = getPrefOrEmpty(paramContext, paramString);
        if (((str.trim().equals("")) || (str.trim().equals("[null]"))))
            return localLinkedList;
        try
        {
            JSONArray localJSONArray = new JSONArray(str);
            for (int i = 0; i < localJSONArray.length(); i++)
                localLinkedList.add(EntryParser.parse(localJSONArray.get(i).toString()));
        }
        catch (JSONException localJSONException)
        {
            localJSONException.printStackTrace();
        }
        return localLinkedList;
    }

    static void putPref(Context paramContext, String paramString1, String paramString2)
    {
        setPref(paramContext, paramString1, paramString2);
    }

    public static String buildQueryString(Context paramContext, String paramString)
    {
        String str1 = getDeviceId(paramContext);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay().getMetrics(localDisplayMetrics);
        Configuration localConfiguration = paramContext.getResources().getConfiguration();
        String str2 = "device_id=" + str1 + "&";
        String str3 = str2 + "imsi=" + getSubscriberId(paramContext) + "&";
        String str4 = str3 + "device_name=" + URLEncoder.encode(Build.MODEL) + "&";
        String str5 = str4 + "os_type=android&";
        String str6 = str5 + "os_version=" + URLEncoder.encode(Build.VERSION.RELEASE) + "&";
        String str7 = str6 + "country_code=" + Locale.getDefault().getCountry() + "&";
        String str8 = str7 + "language=" + Locale.getDefault().getLanguage() + "&";
        String str9 = str8 + "app_package_name=" + paramContext.getPackageName() + "&";
        String str10 = str9 + AppPrefs.cidKey + "=" + AppPrefs.getCid(paramContext) + "&";
        String str11 = str10 + "app_version=" + getAppVersion(paramContext, 1) + "&";
        String str12 = str11 + "appvc=" + getAppVersion(paramContext, 2) + "&";
        String str13 = str12 + "library_version=3.5.1.nv";
        String str14 = str13 + "&";
        String str15 = str14 + "screen_density=" + localDisplayMetrics.densityDpi + "&";
        String str16 = str15 + "screen_layout_size=" + (0xF & localConfiguration.screenLayout);
        String str17 = str16 + "&";
        String str18 = str17 + "screen_width=" + localDisplayMetrics.widthPixels;
        String str19 = str18 + "&";
        String str20 = str19 + "screen_height=" + localDisplayMetrics.heightPixels;
        String str21 = str20 + "&net=" + getNetworkParam(paramContext);
        String str22 = str21 + "&" + AppPrefs.verifyIdKey + "=" + ConfigStrings.part5;
        if (paramString.equals(""))
            return str22 + "&app_id=" + AppPrefs.getAppId(paramContext);
        return str22 + "&app_id=" + paramString;
    }

    static HashMap jsonToMap(String paramString)
    {
        HashMap localHashMap = new HashMap();
        String str = "";
        try
        {
            JSONObject localJSONObject = new JSONObject(paramString);
            Iterator localIterator = localJSONObject.keys();
            while (true)
            {
                if (!localIterator.hasNext())
                    break;
                str = localIterator.next().toString();
                localHashMap.put(str, localJSONObject.getString(str));
            }
        }
        catch (JSONException localJSONException)
        {
            localJSONException.printStackTrace();
        }
        return localHashMap;
    }

    public static boolean isNetworkConnected(Context paramContext)
    {
        ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
        if (localConnectivityManager != null)
        {
            NetworkInfo[] arrayOfNetworkInfo = localConnectivityManager.getAllNetworkInfo();
            if (arrayOfNetworkInfo != null)
                for (int i = 0; i < arrayOfNetworkInfo.length; i++)
                    if (arrayOfNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
        }
        return false;
    }

    public static int getNetworkType(Context paramContext)
    {
        if (isNetworkConnected(paramContext))
        {
            NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
            if (localNetworkInfo != null)
            {
                if (localNetworkInfo.getType() == 1)
                    return 1;
                return 2;
            }
        }
        return 0;
    }

    public static String formatCount(String paramString)
    {
        String str = "";
        try
        {
            if (Integer.valueOf(paramString).intValue() - 10000 > 0)
                str = new DecimalFormat("#.0").format(Integer.valueOf(paramString).intValue() / 10000.0F) + "万人";
            else
                str = paramString + "人";
            return str;
        }
        catch (Exception localException)
        {
        }
        return str;
    }

    private static String sign(String paramString)
    {
        return md5(paramString + md5(Encoder.encode((AppPrefs.decodedFourth + AppPrefs.decodedFirst + AppPrefs.decodedThird).getBytes())));
    }
}
