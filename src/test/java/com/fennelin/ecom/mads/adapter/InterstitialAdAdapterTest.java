package com.fennelin.ecom.mads.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.baidu.mobads.InterstitialAdListener;
import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.AdWebView;
import com.fennelin.ecom.mads.InterstitialAdSwitchListener;
import com.fennelin.ecom.mads.util.SDKUtils;
import com.fennelin.ecom.mads.util.StatisticsUtils;
import com.mobisage.android.MobiSageAdPosterListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.LoopbackServer;

/**
 * Each test reads callbacks from the shared Events list and stored counts from the reset
 * statistics map.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdAdapterTest {

    /**
     * Records listener callbacks in arrival order. CopyOnWriteArrayList because callbacks can land
     * on other threads while the test thread polls the list.
     */
    static class Events implements InterstitialAdSwitchListener {
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void onReceiveAd() {
            calls.add("receive");
        }

        @Override
        public void onFailedToReceiveAd() {
            calls.add("fail");
        }

        @Override
        public void onClick() {
            calls.add("click");
        }

        @Override
        public void onAdDismiss() {
            calls.add("dismiss");
        }
    }

    private Activity activity;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKUtils.setContext(activity);
        // Clears the static statistics so counts from an earlier test don't show up in
        // savedStats().
        LoopbackServer.setStatic(StatisticsUtils.class, "entries", new HashMap<>());
        LoopbackServer.online(true);
    }

    private InterstitialAdAdapter create(int id) throws Throwable {
        AdRation ration = new AdRation();
        ration.setId(id);
        // Only id 1 gets "12_34" as its key. The first test expects muid=12 and mmid=34 in the ad
        // request, taken from that string.
        ration.setKey(id == 1 ? "12_34" : "k" + id);
        ration.setPublisherId("12_34");
        InterstitialAdAdapter adapter = InterstitialAdAdapter.create(activity, "12_34", ration);
        // create() returns null for ids it has no adapter for (id 5 below), so the listener is set
        // only on a real adapter.
        if (adapter != null) {
            adapter.setListener(events);
        }
        return adapter;
    }

    @Test
    public void ownInterstitialLoadsShowsClicksAndCloses() throws Throwable {
        try (LoopbackServer server = new LoopbackServer(80)) {
            server.answer("/ad?", "{\"ad\":{\"content\":\"<a href='http://x.example/go'>full</a>\"}}");
            InterstitialAdAdapter adapter = create(1);
            assertTrue(adapter instanceof SdkInterstitialAdapter);
            adapter.showAd(activity);
            // Showing before anything has loaded must open no dialog.
            assertNull(ShadowDialog.getLatestDialog());

            adapter.loadAd();
            assertTrue(server.await("/ad?").uri.startsWith("/ad?fmt=300x250&muid=12&mmid=34"));
            LoopbackServer.waitFor(() -> events.calls.contains("receive"));

            adapter.showAd(activity);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            AdWebView webView = (AdWebView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("<a href='http://x.example/go'>full</a>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://x.example/go");
            dialog.dismiss();
            // Runs pending main-looper work so the dismiss callback is recorded before the order
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("receive", "click", "dismiss"), events.calls);

            // An ad whose content is empty counts as a failed load.
            server.answer("/ad?", "{\"ad\":{\"content\":\"\"}}");
            adapter.loadAd();
            LoopbackServer.waitFor(() -> events.calls.contains("fail"));
            // Keys are "<id>_6_<kind>". Each of the show, click and failure above raised its
            // counter by one.
            assertEquals(Map.of("1_6_ct", 1, "1_6_sht", 1, "1_6_ft", 1), LoopbackServer.savedStats());

            // While offline, loadAd reports a failure at once and sends no request. ft goes from 1
            // to 2 and the request count stays the same.
            LoopbackServer.online(false);
            long asked = server.count("/ad?");
            adapter.loadAd();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("receive", "click", "dismiss", "fail", "fail"), events.calls);
            assertEquals(asked, server.count("/ad?"));
            assertEquals(Map.of("1_6_ct", 1, "1_6_sht", 1, "1_6_ft", 2), LoopbackServer.savedStats());
        }
    }

    @Test
    public void idSwitchAndNetworkCallbacks() throws Throwable {
        assertNull(create(5));

        InterstitialAdAdapter baidu = create(2);
        assertTrue(baidu instanceof BaiduInterstitialAdapter);
        baidu.loadAd();
        // Reaches the network SDK's listener by reflection so its callbacks can be fired directly.
        InterstitialAdListener baiduListener = LoopbackServer.field(LoopbackServer.field(baidu, "interstitial"), "listener");
        baiduListener.onAdReady();
        baiduListener.onAdClick(null);
        baiduListener.onAdDismissed();
        baiduListener.onAdFailed("no fill");
        baidu.showAd(activity);

        InterstitialAdAdapter sage = create(3);
        assertTrue(sage instanceof MobiSageInterstitialAdapter);
        sage.loadAd();
        MobiSageAdPosterListener sageListener = LoopbackServer.field(LoopbackServer.field(sage, "poster"), "listener");
        sageListener.onMobiSagePosterPreShow();
        sageListener.onMobiSagePosterClick();
        sageListener.onMobiSagePosterClose();
        sageListener.onMobiSagePosterError();
        sage.showAd(activity);

        // Both networks map their four callbacks onto the same four events, in the same order.
        assertEquals(List.of("receive", "click", "dismiss", "fail", "receive", "click", "dismiss", "fail"), events.calls);
        assertEquals(Map.of("2_6_ct", 1, "2_6_ft", 1, "2_6_sht", 1, "3_6_ct", 1, "3_6_ft", 1, "3_6_sht", 1),
                LoopbackServer.savedStats());
    }
}
