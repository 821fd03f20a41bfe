package com.fennelin.ecom.mads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.fennelin.ecom.mads.adapter.AdapterBase;
import com.fennelin.ecom.mads.adapter.BaiduBannerAdapter;
import com.fennelin.ecom.mads.adapter.GdtBannerAdapter;
import com.fennelin.ecom.mads.util.StatisticsUtils;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class AdSwitchLayoutTest {

    /**
     * Ids 2 and 4 select the Baidu and GDT adapters. Each test fills in the weight.
     */
    static final String BAIDU = "{\"id\":2,\"weight\":%d,\"appid\":\"b1\",\"chargeid\":\"bs\"}";
    static final String GDT = "{\"id\":4,\"weight\":%d,\"appid\":\"g1\",\"chargeid\":\"p9\"}";

    static class Events implements AdSwitchListener {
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
        public void onShowAd() {
            calls.add("show");
        }

        @Override
        public void onClick() {
            calls.add("click");
        }
    }

    private Activity activity;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The statistics live in a static map, so it is replaced to keep counts from leaking
        // between tests.
        LoopbackServer.setStatic(StatisticsUtils.class, "entries", new HashMap<>());
        LoopbackServer.online(true);
    }

    /**
     * Wraps the given ad entries in a config with a 30-minute expiry and a 20-second switch
     * interval.
     */
    private static String config(String... ads) {
        return "{\"version\":\"3\",\"control\":{\"configExpireMinutes\":30,\"switchSeconds\":20},\"ad\":["
                + String.join(",", ads) + "]}";
    }

    /** A layout in the activity, once its first adapter has made its request. */
    private AdSwitchLayout layout(LoopbackServer server, String config) throws Exception {
        server.answer("/adloopconfig", config);
        // Clearing the stored config for publisher 12_34 forces a fresh fetch from the server.
        activity.getSharedPreferences("12_34", Context.MODE_PRIVATE).edit().clear().commit();
        events.calls.clear();
        AdSwitchLayout layout = new AdSwitchLayout(activity, "12_34");
        layout.setAdSwitchListener(events);
        activity.setContentView(layout);
        // Done once an adapter exists, or once a failure is reported when no ad could be chosen.
        LoopbackServer.waitFor(() -> adapter(layout) != null || !events.calls.isEmpty());
        // Runs queued main-thread work so the adapter's view is attached before the test looks at
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return layout;
    }

    private static AdapterBase adapter(AdSwitchLayout layout) throws Exception {
        return LoopbackServer.field(layout, "adapter");
    }

    @Test
    public void showsTheNetworkRecordsItsEventsAndRotates() throws Exception {
        try (LoopbackServer server = new LoopbackServer(80)) {
            AdSwitchLayout layout = layout(server, config(String.format(BAIDU, 100)));
            BaiduBannerAdapter baidu = (BaiduBannerAdapter) adapter(layout);
            assertTrue(layout.getChildAt(0) instanceof com.baidu.mobads.AdView);

            baidu.onAdSwitch();
            baidu.onAdShow(null);
            baidu.onAdClick(null);
            // Events reach the listener in the order the adapter callbacks fire.
            assertEquals(List.of("receive", "show", "click"), events.calls);

            // After switchSeconds (20) the layout moves to a new adapter, even with only one
            // network configured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            LoopbackServer.waitFor(() -> adapter(layout) != baidu);
            // Rotating back to the same network adds a second it count for id 2.
            assertEquals("{2_2_ct=1, 2_2_it=2, 2_2_sht=1}", LoopbackServer.savedStats().toString());
        }
    }

    @Test
    public void failedNetworkRollsOverToTheNext() throws Exception {
        try (LoopbackServer server = new LoopbackServer(80)) {
            // With equal weights the first pick is random, so the test works out which network
            // came first.
            AdSwitchLayout layout = layout(server, config(String.format(BAIDU, 50), String.format(GDT, 50)));
            AdapterBase first = adapter(layout);
            if (first instanceof BaiduBannerAdapter) {
                ((BaiduBannerAdapter) first).onAdFailed("no fill");
            } else {
                ((GdtBannerAdapter) first).onNoAd();
            }
            shadowOf(Looper.getMainLooper()).idle();

            AdapterBase next = adapter(layout);
            assertTrue(first instanceof BaiduBannerAdapter ? next instanceof GdtBannerAdapter
                    : next instanceof BaiduBannerAdapter);
            // Rolling over after a failure reports fail only once.
            assertEquals(List.of("fail"), events.calls);
            // The ids are 2 and 4, so 6 - a gives the other one.
            int a = first instanceof BaiduBannerAdapter ? 2 : 4;
            int b = 6 - a;
            assertEquals(java.util.Map.of(a + "_2_ft", 1, a + "_2_it", 1, b + "_2_it", 1, b + "_2_st", 1),
                    LoopbackServer.savedStats());

            if (next instanceof GdtBannerAdapter) {
                ((GdtBannerAdapter) next).onAdReceiv();
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(layout.getChildAt(0) instanceof com.qq.e.ads.AdView);
            }
        }
    }

    @Test
    public void eachNetworkShowsItsOwnViewAndNoRationFails() throws Exception {
        try (LoopbackServer server = new LoopbackServer(80)) {
            // Id 1 shows an AdView2, which requests /ad, so that path needs an answer.
            server.answer("/ad?", AdView2Test.AD);
            AdSwitchLayout own = layout(server, config("{\"id\":1,\"weight\":10}"));
            LoopbackServer.waitFor(() -> own.getChildCount() == 1);
            assertSame(AdView2.class, own.getChildAt(0).getClass());

            AdSwitchLayout sage = layout(server, config("{\"id\":3,\"weight\":10,\"appid\":\"m1\"}"));
            // Id 3 gets only a plain View.
            assertSame(android.view.View.class, sage.getChildAt(0).getClass());

            // A sole network with weight 0 can never be picked, so the layout reports failure.
            layout(server, config(String.format(GDT, 0)));
            assertEquals(List.of("fail"), events.calls);
        }
    }
}
