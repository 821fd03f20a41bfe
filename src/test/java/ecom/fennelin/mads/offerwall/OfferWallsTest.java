package ecom.fennelin.mads.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import ecom.fennelin.mads.offerwall.currency.PointsManager2;
import ecom.fennelin.mads.offerwall.util.DeviceInfo;
import ecom.fennelin.mads.offerwall.util.FileNameEncoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import testsupport.LoopbackServer;

/**
 * These tests read what the web views were asked to load through Robolectric's shadows rather than
 * checking rendered pages.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallsTest {

    static final String WALL = "https://adm.offerwall.example/wall/wall.html";

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The points singleton is static and would carry over from an earlier test; clearing it
        // makes the next use build a new one.
        LoopbackServer.setStatic(PointsManager2.class, "instance", null);
        // The settings test reads this id back in two halves, "12" and "34"; "12-34" is refused
        // when the wall is shown.
        OfferWalls.setPublisherId("12_34");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the tasks posted to the main looper, which the back key and refresh below are checked
     * after.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheWallAsDialogActivityAndView() throws Exception {
        OfferWalls.showOfferWallDialog(activity);
        OfferWallDialog dialog = (OfferWallDialog) ShadowDialog.getLatestDialog();
        OfferWebView dialogWeb = LoopbackServer.field(dialog, "webView");
        // The dialog adds noback=true to the wall's URL, the activity adds nothing (69) and the
        // view adds notoolbar=true (87).
        assertEquals(WALL + "?noback=true", shadowOf(dialogWeb).getLastLoadedUrl());
        // The page calls into the app under the name "esofw", as the offline page at 83 does, so
        // the name must stay in step with the page.
        assertTrue(shadowOf(dialogWeb).getJavascriptInterface("esofw") instanceof JavaScriptInterface);
        ((android.view.View) LoopbackServer.field(dialog, "closeButton")).performClick();
        assertFalse(dialog.isShowing());

        OfferWalls.showOfferWallActivity(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The activity takes the URL from the "curl" extra.
        assertEquals(WALL, intent.getStringExtra("curl"));
        OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class, intent).setup().get();
        // Starting from the application works as well as from an activity.
        OfferWalls.showOfferWallActivity(activity.getApplication());
        assertEquals(WALL, shadowOf(activity.getApplication()).getNextStartedActivity().getStringExtra("curl"));
        OfferWebView web = LoopbackServer.field(wall, "webView");
        assertEquals(WALL, shadowOf(web).getLastLoadedUrl());

        ((JavaScriptInterface) shadowOf(web).getJavascriptInterface("esofw")).setDetaiShown(true);
        // With the detail shown, back runs the page's hideDetail script and leaves the activity
        // open.
        wall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("javascript:Fennelin.util.hideDetail()", shadowOf(web).getLastLoadedUrl());
        assertFalse(wall.isFinishing());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the view then loads local markup whose page calls
        // esofw.setNetworkState().
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", WALL);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("esofw.setNetworkState()"));

        OfferWallView view = new OfferWallView(activity);
        WebView viewWeb = LoopbackServer.field(view, "webView");
        assertEquals(WALL + "?notoolbar=true", shadowOf(viewWeb).getLastLoadedUrl());
    }

    @Test
    public void publisherIdAndPermissionsAreChecked() throws Exception {
        // A null id fails with NullPointerException when the wall is shown.
        OfferWalls.setPublisherId(null);
        try {
            OfferWalls.showOfferWallDialog(activity);
            fail();
        } catch (NullPointerException expected) {
        }
        // A dash is refused only when the wall is shown, not when the id is set.
        OfferWalls.setPublisherId("12-34");
        try {
            OfferWalls.showOfferWallActivity(activity);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        OfferWalls.setPublisherId("12_34");
        // Removes READ_PHONE_STATE from the manifest's requested permissions: neither the dialog
        // nor the activity then starts, and the only trace is a line in the "OfferWalls" log.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        List<String> permissions = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        permissions.remove("android.permission.READ_PHONE_STATE");
        info.requestedPermissions = permissions.toArray(new String[0]);
        OfferWalls.showOfferWallDialog(activity);
        OfferWalls.showOfferWallActivity(activity);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("OfferWalls").stream()
                .anyMatch(log -> log.msg.equals("Set permission android.permission.READ_PHONE_STATE")));
    }

    @Test
    public void pointsFollowTheRulesAndAreStoredEncoded() throws Exception {
        List<Integer> heard = new ArrayList<>();
        OfferWalls.setPointsChangeListener(activity, heard::add);
        // This is the name until the page sets another one (132).
        assertEquals("积分", OfferWalls.getCurrencyName(activity));
        assertTrue(OfferWalls.addPoints(activity, 50));
        assertTrue(OfferWalls.subPoints(activity, 20));
        // 31 is more than the 30 held, so it fails and the total stays 30; negative amounts fail
        // for both adding and subtracting.
        assertFalse(OfferWalls.subPoints(activity, 31));
        assertFalse(OfferWalls.addPoints(activity, -5));
        assertFalse(OfferWalls.subPoints(activity, -5));
        assertEquals(30, OfferWalls.getPoints(activity));
        // The listener hears the new total after each change that succeeded (50, then 50 - 20 =
        // 30), never the failed ones.
        assertEquals(Arrays.asList(50, 30), heard);
        OfferWalls.removePointsChangeListener(activity);

        // The bridge needs no web view to rename the currency.
        new JavaScriptInterface(activity, null).setCurrencyName("金币");
        assertEquals("金币", OfferWalls.getCurrencyName(activity));

        String pkg = activity.getPackageName();
        // Both the preferences file name and the key are encoded with the package name, and the
        // value is stored encoded rather than as "30".
        String stored = activity.getSharedPreferences(FileNameEncoder.encode(pkg, "points"), 0)
                .getString(FileNameEncoder.encode(pkg, "point"), null);
        assertNotEquals("30", stored);
        assertEquals("30", FileNameEncoder.decode(pkg, stored));
    }

    @Test
    public void javaScriptBridgeAnswersThePage() throws Exception {
        PackageInfo user = new PackageInfo();
        user.packageName = "com.example.user";
        user.applicationInfo = new ApplicationInfo();
        user.applicationInfo.packageName = user.packageName;
        PackageInfo system = new PackageInfo();
        system.packageName = "com.example.system";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(activity.getPackageManager()).installPackage(user);
        shadowOf(activity.getPackageManager()).installPackage(system);

        OfferWebView web = new OfferWebView(activity);
        JavaScriptInterface js = new JavaScriptInterface(activity, web);
        JSONObject settings = new JSONObject(js.getServerSettings());
        assertEquals("2.0.0", settings.getString("ver"));
        assertEquals("esow", settings.getString("sdk"));
        assertEquals("12", settings.getString("muid"));
        assertEquals("34", settings.getString("mmid"));
        assertEquals(activity.getPackageName(), settings.getString("pn"));
        assertTrue(settings.has("u_w") && settings.has("u_h"));
        assertEquals(DeviceInfo.getUuid(activity), settings.getString("mid")); // no device id here
        OfferWalls.setPublisherId("1234");
        // With no underscore in the id, the second half reads as empty.
        assertEquals("", new JSONObject(js.getServerSettings()).getString("mmid"));
        OfferWalls.setPublisherId("12_34");

        String installed = js.getInstalledPackages();
        // Only packages without FLAG_SYSTEM are listed, each as {"p": name}.
        assertTrue(installed.contains("{\"p\":\"com.example.user\"}"));
        assertFalse(installed.contains("com.example.system"));
        assertEquals("{\"publisherId\":\"12_34\"}", js.getPublisherId());

        js.addPoints("15");
        js.subPoints("5");
        // The bridge takes amounts as strings: 15 - 5 = 10.
        assertEquals("{\"points\":10}", js.getPoints());
        assertFalse(js.isEmulator());
        assertEquals(0, js.getIntradayDownloadCount());
        js.log("hello");

        js.setNetworkState();
        // setNetworkState opens the wireless settings.
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        js.setDetaiShown(true);
        assertTrue(web.isDetailShown());
        js.refresh();
        idle();
        // The reload is made through the main looper, so it is counted only after idling.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        js.backPressed();
        // backPressed finishes the activity the bridge was built with.
        assertTrue(activity.isFinishing());
    }
}
