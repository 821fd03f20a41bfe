package com.fennelin.ecom.mads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.SDKUtils;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class AdView2Test {

    /**
     * ris is the reload delay in seconds: the checks below see no reload at 44 seconds and a
     * second request at 45.
     */
    static final String AD = "{\"ad\":{\"content\":\"<a href='http://127.0.0.1/click?x=1'>ad</a>\"},"
            + "\"ctl\":{\"ris\":45,\"refresh\":true}}";

    /** Records the listener's calls by name. */
    static class Events implements AdListener {
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void onReceiveAd(Ad ad) {
            calls.add("receive");
        }

        @Override
        public void onFailedToReceiveAd(Ad ad) {
            calls.add("fail");
        }

        @Override
        public void onShowAd() {
            calls.add("show");
        }

        @Override
        public void onClick(Ad ad) {
            calls.add("click");
        }

        @Override
        public void onAdDismiss(Ad ad) {
            calls.add("dismiss");
        }
    }

    private Activity activity;
    private final Events events = new Events();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKUtils.setContext(activity);
        LoopbackServer.online(true);
    }

    private AdView2 banner() {
        AdView2 adView = new AdView2(activity, AdView2.AdType.BANNER, "12_34");
        adView.setAdListener(events);
        activity.setContentView(adView);
        shadowOf(Looper.getMainLooper()).idle();
        return adView;
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void loadsShowsClicksAndReloads() throws Exception {
        try (LoopbackServer server = new LoopbackServer(80)) {
            server.answer("/ad?", AD).answer("/click", "ok");
            AdView2 adView = banner();
            adView.loadAd();

            LoopbackServer.Request request = server.await("/ad?");
            // Ad requests carry the SDK user agent.
            assertEquals(SDKUtils.getUserAgent(), request.userAgent);
            String uri = request.uri;
            // muid and mmid come from splitting the publisher id 12_34 at the underscore.
            assertTrue(uri, uri.matches("/ad\\?fmt=\\d+x\\d+&muid=12&mmid=34&sty=2&cfgv=.*"));
            LoopbackServer.waitFor(() -> events.calls.contains("receive"));
            shadowOf(Looper.getMainLooper()).idle();
            AdWebView webView = LoopbackServer.field(adView, "webView");
            assertEquals("<a href='http://127.0.0.1/click?x=1'>ad</a>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
            assertEquals(View.VISIBLE, adView.getVisibility());

            // Show is reported only when the page finishes loading, not when the ad is received.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
            assertEquals(List.of("receive", "show"), events.calls);

            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/click?x=1");
            // The click goes to the ad's link with view, muid and mmid appended.
            assertEquals("/click?x=1&view=2&muid=12&mmid=34", server.await("/click").uri);
            assertEquals("click", events.calls.get(2));

            // One second short of ris, no reload has gone out yet.
            idleFor(44);
            assertEquals(1, server.count("/ad?"));
            idleFor(1);
            LoopbackServer.waitFor(() -> server.count("/ad?") == 2);

            LoopbackServer.waitFor(() -> events.calls.lastIndexOf("receive") > 0);
            // After destroy, no further reload happens, even 60 seconds later.
            adView.destroy();
            idleFor(60);
            Thread.sleep(200);
            assertEquals(2, server.count("/ad?"));
        }
    }

    @Test
    public void emptyBadAndOfflineAnswersHideTheBanner() throws Exception {
        try (LoopbackServer server = new LoopbackServer(80)) {
            // Empty content hides the banner. reportbug false switches off the tracker's bug
            // reporting.
            server.answer("/ad?", "{\"ad\":{\"content\":\"\"},\"ctl\":{\"ris\":45,\"reportbug\":false}}");
            AdView2 adView = banner();
            adView.loadAd();
            LoopbackServer.waitFor(() -> adView.getVisibility() == View.GONE);
            assertFalse(LoopbackServer.<Boolean>field(ExceptionTracker.getInstance(), "reportBug"));
            // Switched back on so later tests start with reporting enabled.
            ExceptionTracker.getInstance().setReportBug(true);

            server.answer("/ad?", "not json");
            AdView2 second = banner();
            second.loadAd();
            LoopbackServer.waitFor(() -> events.calls.contains("fail"));
            assertEquals(View.GONE, second.getVisibility());
        }
        events.calls.clear();
        LoopbackServer.online(false);
        AdView2 offline = banner();
        offline.stopLoading();
        offline.loadAd();
        // Offline, loadAd reports failure at once, before the next line runs.
        assertEquals(List.of("fail"), events.calls);
        assertEquals(View.GONE, offline.getVisibility());
    }
}
