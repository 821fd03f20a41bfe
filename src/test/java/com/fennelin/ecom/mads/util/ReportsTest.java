package com.fennelin.ecom.mads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * File where StatisticsUtils.save() keeps counts between runs.
     */
    private final File stData = new File(app.getDir("st", Context.MODE_PRIVATE), "st.data");

    @Before
    public void setUp() throws Exception {
        SDKUtils.setContext(app);
        LoopbackServer.online(true);
        LoopbackServer.setStatic(StatisticsUtils.class, "entries", new HashMap<>());
        // Lets start2() initialise again in each test.
        LoopbackServer.setStatic(StatisticsUtils.class, "initialized", false);
        // Bug reporting is switched on at the start of every test. One test turns it off and back
        // on.
        ExceptionTracker.getInstance().setReportBug(true);
    }

    /** Counts recorded and saved before a restart, then start2 after it. */
    private void recordSaveAndRestart() throws Exception {
        StatisticsUtils.recordShow(1, 2, "12_34");
        StatisticsUtils.recordShow(1, 2, "12_34");
        StatisticsUtils.recordClick(1, 2, "12_34");
        StatisticsUtils.recordInvoke(2, 6, "12_34");
        StatisticsUtils.save();
        LoopbackServer.setStatic(StatisticsUtils.class, "entries", new HashMap<>());
        StatisticsUtils.start2();
    }

    @Test
    public void savedStatisticsAreUploadedAndCleared() throws Exception {
        try (LoopbackServer server = new LoopbackServer(80)) {
            CountDownLatch hold = new CountDownLatch(1);
            server.answerWhen("/st", "ok", hold);
            recordSaveAndRestart();
            LoopbackServer.Request post = server.await("/st");
            StatisticsUtils.recordClick(1, 2, "12_34"); // while the post is under way
            hold.countDown();
            assertEquals("POST", post.method);
            JSONObject data = new JSONObject(post.form().get("data"));
            assertEquals(1, data.getInt("os"));
            assertEquals("1.6.7", data.getString("ver"));
            assertEquals(app.getPackageName(), data.getString("pn"));
            assertEquals(SDKUtils.getUserAgent(), data.getString("ua"));
            assertEquals(SDKUtils.getAppName(), data.getString("an"));
            JSONArray std = data.getJSONArray("std");
            assertEquals(2, std.length());
            // The order of the std entries is not fixed, so the entry is picked by id.
            JSONObject shows = std.getJSONObject(0).getInt("id") == 1 ? std.getJSONObject(0) : std.getJSONObject(1);
            assertEquals("{\"id\":1,\"t\":2,\"it\":0,\"st\":0,\"ct\":1,\"ft\":0,\"sht\":2,\"publisher\":\"12_34\"}",
                    shows.toString());

            // After a successful upload the saved file is deleted.
            LoopbackServer.waitFor(() -> !stData.exists());
            StatisticsUtils.save();
            assertEquals(Map.of("1_2_ct", 1), LoopbackServer.savedStats());
        }
    }

    @Test
    public void failedUploadKeepsTheCountsAndZeroCountsSendNothing() throws Exception {
        try (LoopbackServer server = new LoopbackServer(80)) {
            // A 500 reply must leave both the file and the two in-memory entries in place.
            server.answer("/st", 500, new byte[0]);
            recordSaveAndRestart();
            server.await("/st");
            Thread.sleep(300);
            assertTrue(stData.exists());
            assertEquals(2, ((Map<?, ?>) LoopbackServer.field(new StatisticsUtils(), "entries")).size());

            // With no saved file and nothing in memory, start2() must post nothing, so the count
            // stays at 1.
            stData.delete();
            LoopbackServer.setStatic(StatisticsUtils.class, "entries", new HashMap<>());
            LoopbackServer.setStatic(StatisticsUtils.class, "initialized", false);
            StatisticsUtils.start2();
            Thread.sleep(500);
            assertEquals(1, server.count("/st"));
        }
    }

    @Test
    public void errorReportCarriesTheDeviceAndPublisher() throws Exception {
        try (LoopbackServer server = new LoopbackServer(80)) {
            server.answer("/bugreport", "ok");
            // "12_34" is sent split at the underscore, as muid "12" and mmid "34".
            ExceptionTracker.setPublisherId("12_34");
            ExceptionTracker.getInstance().report(new IllegalStateException("broken"));
            Map<String, String> fields = server.await("/bugreport").form();
            assertTrue(fields.get("stackTrace").startsWith("java.lang.IllegalStateException: broken"));
            assertEquals("1.6.7", fields.get("ver"));
            assertEquals("12", fields.get("muid"));
            assertEquals("34", fields.get("mmid"));
            assertEquals("1", fields.get("ct"));
            assertEquals("adclient", fields.get("errf"));
            assertEquals(app.getPackageName(), fields.get("packageName"));
            assertEquals(SDKUtils.getUserAgent(), fields.get("ua"));
            assertEquals(String.valueOf(SDKUtils.getNetworkType()), fields.get("nett"));
            assertTrue(fields.keySet().containsAll(java.util.List.of("mid", "mob", "appVersion", "appName")));
        }
    }

    @Test
    public void reportsOutsideThePackageTimeoutsSwitchedOffOrOfflineSendNothing() throws Exception {
        try (LoopbackServer server = new LoopbackServer(80)) {
            server.answer("/bugreport", "ok");
            // Each of the next four reports must be dropped. The first has a stack only in another
            // package, then a socket timeout, then a report while reporting is off, then one while
            // offline.
            Exception foreign = new Exception("elsewhere");
            foreign.setStackTrace(new StackTraceElement[] {new StackTraceElement("org.other.Lib", "run", "Lib.java", 1)});
            ExceptionTracker.getInstance().report(foreign);
            ExceptionTracker.getInstance().report(new SocketTimeoutException("slow"));
            ExceptionTracker.getInstance().setReportBug(false);
            ExceptionTracker.getInstance().report(new Exception("off"));
            ExceptionTracker.getInstance().setReportBug(true);
            LoopbackServer.online(false);
            ExceptionTracker.getInstance().report(new Exception("offline"));
            LoopbackServer.online(true);
            ExceptionTracker.getInstance().report(new Exception("sent"));

            assertTrue(server.await("/bugreport").form().get("stackTrace").startsWith("java.lang.Exception: sent"));
            // The wait shows the dropped reports were never sent, not merely late.
            Thread.sleep(300);
            assertEquals(1, server.count("/bugreport"));
        }
    }
}
