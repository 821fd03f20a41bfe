package ecom.fennelin.mads.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.fennelin.ecom.mads.util.SDKUtils;

import ecom.fennelin.mads.offerwall.currency.PointsManager2;
import ecom.fennelin.mads.offerwall.database.ActivateDatabase;
import ecom.fennelin.mads.offerwall.download.DownloadManager;
import ecom.fennelin.mads.offerwall.e.InstallTracker;
import ecom.fennelin.mads.offerwall.net.CrashHandler;
import ecom.fennelin.mads.offerwall.util.AppContextHolder;
import ecom.fennelin.mads.offerwall.util.FileNameEncoder;
import ecom.fennelin.mads.offerwall.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.LoopbackServer;

/**
 * Drives the offer-wall JavaScript bridge against a loopback server and the Robolectric package
 * manager.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTasksTest {

    private Activity activity;
    private OfferWebView web;
    private JavaScriptInterface js;

    @Before
    public void setUp() throws Exception {
        // Clears these singletons so database, download and install state starts fresh in each
        // test.
        for (Class<?> singleton : new Class<?>[] {PointsManager2.class, ActivateDatabase.class, InstallTracker.class,
                DownloadManager.class}) {
            LoopbackServer.setStatic(singleton, "instance", null);
        }
        ShadowEnvironment.setExternalStorageState("mounted");
        OfferWalls.setPublisherId("12_34");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        web = new OfferWebView(activity);
        js = new JavaScriptInterface(activity, web);
        LoopbackServer.online(true);
    }

    /** Installs a package that has a launcher activity. */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
    }

    private static String task(String status, String pkg, String durl, String alog, int step) throws Exception {
        return new JSONObject().put("status", status).put("pn", pkg).put("durl", durl).put("endlog", "")
                .put("po", 5).put("alog", alog).put("id", "7").put("name", "Game").put("step", step).toString();
    }

    /**
     * Returns only the status field of checkApkStatus' JSON reply.
     */
    private String status(String pkg, String durl) throws Exception {
        return new JSONObject(js.checkApkStatus(new JSONObject().put("pn", pkg).put("durl", durl).toString()))
                .getString("status");
    }

    @Test
    public void statusFollowsActivationInstallAndDownload() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        try (LoopbackServer server = new LoopbackServer(0)) {
            // Holding the second part keeps the "g" download running, so its status stays
            // DOWNLOADING.
            server.answerInTwoParts("/files/", new byte[2000], hold);
            // The prefix comes from whether the package is in ActivateDatabase. The suffix comes
            // from its state: i installed, d file present, g downloading, u nothing.
            for (String prefix : new String[] {"ACTIVATE", "UNACTIVATE"}) {
                String p = "com.example." + prefix.toLowerCase();
                if (prefix.equals("ACTIVATE")) {
                    for (String s : new String[] {"i", "d", "g", "u"}) {
                        ActivateDatabase.addActivate(activity, p + s, 5);
                    }
                }
                install(p + "i");
                // An empty file at the path the manager would use is enough to count as
                // downloaded.
                String downloaded = DownloadManager.getInstance(activity).buildFilePath(server.url("/files/" + p + "d"));
                new File(downloaded).getParentFile().mkdirs();
                new File(downloaded).createNewFile();
                String downloading = server.url("/files/" + p + "g");
                js.onTaskStart(task(prefix + "_UNDOWNLOADED", p + "g", downloading, "", 1));

                assertEquals(prefix + "_INSTALLED", status(p + "i", server.url("/files/" + p + "i")));
                assertEquals(prefix + "_DOWNLOADED", status(p + "d", server.url("/files/" + p + "d")));
                assertEquals(prefix + "_DOWNLOADING", status(p + "g", downloading));
                assertEquals(prefix + "_UNDOWNLOADED", status(p + "u", server.url("/files/" + p + "u")));
            }
            // Releases the held download before the server closes.
            hold.countDown();
        }
    }

    @Test
    public void downloadInstallActivateAndReward() throws Exception {
        try (LoopbackServer server = new LoopbackServer(0)) {
            server.answer("/files/game", 200, new byte[3000]).answer("/alog", "false");
            List<Integer> earned = new ArrayList<>();
            OfferWalls.setEarnPointsListener(earned::add);
            js.onTaskStart(task("UNACTIVATE_UNDOWNLOADED", "com.example.game", server.url("/files/game"), server.url("/alog"), 1));
            // Starting one download raises the day's count to 1.
            assertEquals(1, js.getIntradayDownloadCount());

            // Waits for the install screen that opens on the downloaded apk.
            LoopbackServer.waitFor(() -> {
                Intent next = shadowOf(activity.getApplication()).peekNextStartedActivity();
                return next != null && "application/vnd.android.package-archive".equals(next.getType());
            });
            assertTrue(shadowOf(activity.getApplication()).getNextStartedActivity().getDataString().endsWith("/downloads/game.apk"));

            install("com.example.game");
            activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
            // Advances the main looper by 600 ms so work delayed after the package-added broadcast
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            // The JavaScript call carries the task id 7.
            assertEquals("javascript:Fennelin.offerManager.installFinish(7)", shadowOf(web).getLastLoadedUrl());
            assertEquals("com.example.game", shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getPackageName());

            LoopbackServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The activation reward reaches the toast, the listener, the database and, after
            // idling, the page.
            assertEquals("任务完成，增加了5积分", ShadowToast.getTextOfLatestToast());
            assertEquals(List.of(5), earned);
            assertTrue(ActivateDatabase.isActivated(activity, "com.example.game"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("javascript:Fennelin.offerManager.updatePoints(5)", shadowOf(web).getLastLoadedUrl());

            // On step 2 a failed activation log ends in the failure toast.
            server.answer("/alog", 500, new byte[0]);
            js.onTaskStart(task("ACTIVATE_INSTALLED", "com.example.game", "x", server.url("/alog?again"), 2));
            LoopbackServer.waitFor(() -> "激活应用失败，请检测网络设置或重新激活".equals(ShadowToast.getTextOfLatestToast()));
            // Step 1 of an already activated, installed task still requests its alog URL.
            js.onTaskStart(task("ACTIVATE_INSTALLED", "com.example.game", "x", server.url("/alog?step1"), 1));
            server.await("/alog?step1");
        }
    }

    @Test
    public void failedDownloadEndsReportedAndCanStartAgain() throws Exception {
        // With no SDKUtils context, as in an app that uses only the offer wall, the failed
        // download must still be reported.
        LoopbackServer.setStatic(SDKUtils.class, "context", null); // an app that uses only the offer wall
        try (LoopbackServer server = new LoopbackServer(80)) {
            String durl = server.url("/files/missing");
            js.onTaskStart(task("UNACTIVATE_UNDOWNLOADED", "com.example.missing", durl, "", 1));
            assertEquals("adclient", server.await("/bugreport").form().get("errf"));
            // After the failure the task reads as not downloaded again and no partial file is
            // left, so it can be started again.
            LoopbackServer.waitFor(() -> "UNACTIVATE_UNDOWNLOADED".equals(status("com.example.missing", durl)));
            assertFalse(new File(DownloadManager.getInstance(activity).buildFilePath(durl)).exists());
        }
    }

    @Test
    public void activationsAreStoredEncodedAndExpireAfter90Days() throws Exception {
        assertTrue(ActivateDatabase.addActivate(activity, "com.example.kept", 3));
        // Package names are stored encoded with the host package name. The row dated 2000 is well
        // past 90 days old.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("eswall.db").getPath(), null, 0);
        db.execSQL("insert into activate (pkg_name, points, created) values (?, ?, ?)",
                new Object[] {FileNameEncoder.encode(activity.getPackageName(), "com.example.old"), 3, "2000-01-01 00:00:00"});
        Cursor names = db.rawQuery("select pkg_name from activate", null);
        names.moveToFirst();
        assertEquals(FileNameEncoder.encode(activity.getPackageName(), "com.example.kept"), names.getString(0));
        names.close();
        db.close();

        // Forces isActivated to reopen the database and so read the rows written directly above.
        LoopbackServer.setStatic(ActivateDatabase.class, "instance", null);
        assertFalse(ActivateDatabase.isActivated(activity, "com.example.old"));
        assertTrue(ActivateDatabase.isActivated(activity, "com.example.kept"));
    }

    @Test
    public void logsAreSentRetriedAndCalledBack() throws Exception {
        try (LoopbackServer server = new LoopbackServer(0)) {
            server.answer("/log/ok", "").answer("/log/drop", 0, new byte[0]).answer("/log/cb", "false");
            js.sendLog(server.url("/log/ok"));
            js.sendLog(server.url("/log/drop"));
            shadowOf(Looper.getMainLooper()).idle();
            server.await("/log/ok");
            // three tries, each of which HttpClient itself sends up to four times
            LoopbackServer.waitFor(() -> server.count("/log/drop") == 12);

            // The page callback receives the server's reply text: "false" here, "true" once the
            // answer changes.
            js.sendLogWithCallback(server.url("/log/cb"), "done");
            LoopbackServer.waitFor(() -> "javascript:done(false)".equals(shadowOf(web).getLastLoadedUrl()));
            server.answer("/log/cb", "true");
            js.sendLogWithCallback(server.url("/log/cb"), "done");
            LoopbackServer.waitFor(() -> "javascript:done(true)".equals(shadowOf(web).getLastLoadedUrl()));
        }
    }

    @Test
    public void errorLogsAndCrashesAreReported() throws Exception {
        try (LoopbackServer server = new LoopbackServer(80)) {
            server.answer("/bugreport", "ok");
            // Touching OfferWalls is enough to install CrashHandler as the default handler.
            OfferWalls.getPublisherId();
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

            List<Throwable> before = new ArrayList<>();
            Thread thread = new Thread(() -> { });
            // CrashHandler passes the exception to the handler it wraps and also sends one report.
            new CrashHandler((t, e) -> before.add(e)).uncaughtException(thread, new IllegalStateException("crash"));
            assertEquals("crash", before.get(0).getMessage());
            Logger.e("Tasks", "broken");

            // The crash must be reported exactly once, and Logger.e must send its own report with
            // its tag.
            LoopbackServer.waitFor(() -> server.requests.stream().filter(r -> r.body.contains("crash")).count() == 1
                    && server.requests.stream().anyMatch(r -> r.body.contains("tag=Tasks")));
            Map<String, String> crash = server.requests.stream()
                    .filter(r -> r.body.contains("crash")).findFirst().get().form();
            assertEquals("CrashHandler", crash.get("tag"));
            assertTrue(crash.get("stackTrace").startsWith("java.lang.IllegalStateException: crash"));
            assertEquals("esow", crash.get("sdk"));
            assertEquals("POST", server.await("/bugreport").method);

            // before any wall page has opened: one report, and none for the errors raised while building it
            AppContextHolder.applicationContext = null;
            Logger.e("Early", "no context");
            LoopbackServer.waitFor(() -> server.requests.stream().anyMatch(r -> r.body.contains("tag=Early")));
            Thread.sleep(500);
            // Only the Early report may be sent, and nothing tagged AdServerSettings.
            assertEquals(1, server.requests.stream()
                    .filter(r -> r.body.contains("tag=Early") || r.body.contains("tag=AdServerSettings")).count());
        }
    }
}
