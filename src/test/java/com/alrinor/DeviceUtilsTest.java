package com.alrinor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String md5(String s) throws Exception {
        // %032x zero-pads, so leading zero bytes are not lost by BigInteger. The result always has
        // 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
    }

    @Test
    public void queryStringCarriesTheDeviceAndIsSigned() throws Exception {
        LoopbackServer.online(true);
        // Granted so the active network can be read for the net parameter checked below.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
        AppPrefs.setAppId(context, "stored");
        AppPrefs.setCid(context, "c9");
        // An empty app id falls back to the stored one. A non-empty one replaces it, as the two
        // endsWith checks show.
        String query = DeviceUtils.buildQueryString(context, "");
        for (String part : new String[] {"device_id=", "&imsi=", "&device_name=", "&os_type=android&",
                "&app_package_name=" + context.getPackageName() + "&", "&cid=c9&", "&library_version=3.5.1.nv&",
                "&screen_density=", "&screen_width=", "&screen_height=", "&net=" + ((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo().getTypeName(),
                "&" + AppPrefs.verifyIdKey + "=" + ConfigStrings.part5 + "&"}) {
            assertTrue(part, query.contains(part));
        }
        assertTrue(query.endsWith("&app_id=stored"));
        assertTrue(DeviceUtils.buildQueryString(context, "given").endsWith("&app_id=given"));

        String auth = DeviceUtils.buildAuthParams(query);
        // The timestamp is cut out from between "&t=" and "&auth=" so the expected signature can
        // be rebuilt with the same value.
        String t = auth.substring("&t=".length(), auth.indexOf("&auth="));
        String keys = Base64.getEncoder().encodeToString(
                (AppPrefs.decodedFourth + AppPrefs.decodedFirst + AppPrefs.decodedThird).getBytes());
        // Signing rule: auth = md5(query + "&t=" + t + md5(base64(decodedFourth + decodedFirst +
        // decodedThird))).
        assertEquals("&t=" + t + "&auth=" + md5(query + "&t=" + t + md5(keys)), auth);
    }

    @Test
    public void storedListsPropertiesCipherAndCounts() throws Exception {
        DeviceUtils.setPref(context, "items", "[{\"a\":\"1\"},{\"b\":2}]");
        List<Map<String, String>> items = DeviceUtils.getItemList(context, "items");
        // Numbers in the stored JSON come back as strings, as "b":2 turning into "2" shows.
        assertEquals(List.of(Map.of("a", "1"), Map.of("b", "2")), items);
        assertEquals(items, DeviceUtils.getEntryList(context, "items"));
        // A null element is skipped, so a list holding only null reads as empty. A missing key
        // also gives an empty list.
        DeviceUtils.setPref(context, "items", "[null]");
        assertTrue(DeviceUtils.getItemList(context, "items").isEmpty());
        assertTrue(DeviceUtils.getEntryList(context, "none").isEmpty());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Properties saved = new Properties();
        saved.put("k", "v");
        DeviceUtils.saveProperties(saved, "p.properties");
        assertEquals("v", DeviceUtils.loadProperties("p.properties").getProperty("k"));
        // With storage removed, loading gives empty Properties rather than failing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertTrue(DeviceUtils.loadProperties("p.properties").isEmpty());
        new File("null/Android").delete();
        new File("null").delete();

        byte[] plain = "coins and keys".getBytes();
        byte[] secret = DeviceUtils.rc4Crypt(plain, "k3y");
        assertTrue(!new String(secret).equals("coins and keys"));
        // The cipher is symmetric: running it twice with the same key restores the input.
        assertArrayEquals(plain, DeviceUtils.rc4Crypt(secret, "k3y"));
        // A 40000-byte buffer checks that long inputs round-trip as well.
        byte[] large = new byte[40000];
        assertArrayEquals(large, DeviceUtils.rc4Crypt(DeviceUtils.rc4Crypt(large, "k3y"), "k3y"));

        // A count of 12345 is shown as 1.2万 with one decimal. A small count such as 99 keeps its
        // digits.
        assertEquals("1.2万人", DeviceUtils.formatCount("12345"));
        assertEquals("99人", DeviceUtils.formatCount("99"));
    }
}
