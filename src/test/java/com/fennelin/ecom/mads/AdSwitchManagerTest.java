package com.fennelin.ecom.mads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class AdSwitchManagerTest {

    /**
     * Weights are 60/30/10/0. Id 3 has weight 0 and must never be picked.
     */
    static final String CONFIG = "{\"version\":\"3\",\"control\":{\"configExpireMinutes\":30,\"switchSeconds\":20},"
            + "\"ad\":[{\"id\":1,\"weight\":60},{\"id\":2,\"weight\":30,\"appid\":\"b1\",\"chargeid\":\"bs\"},"
            + "{\"id\":4,\"weight\":10,\"appid\":\"g1\",\"chargeid\":\"p9\"},{\"id\":3,\"weight\":0,\"appid\":\"m1\"}]}";
    /**
     * publisher is the id given to the constructor. The other parameters are expected as fixed
     * values.
     */
    static final String CONFIG_PATH = "/adloopconfig?publisher=12_34&ver=1.6.7&ct=1";

    private final Context context = RuntimeEnvironment.getApplication();

    private AdSwitchManager manager() {
        return new AdSwitchManager(new WeakReference<Context>(context), "12_34");
    }

    @Test
    public void fetchesStoresAndWeighsTheConfig() throws Exception {
        try (LoopbackServer server = new LoopbackServer(80)) {
            server.answer("/adloopconfig", CONFIG);
            AdSwitchManager manager = manager();
            manager.fetchConfig2();

            assertEquals(CONFIG_PATH, server.await("/adloopconfig").uri);
            SharedPreferences prefs = context.getSharedPreferences("12_34", Context.MODE_PRIVATE);
            // The raw answer is kept under "config" in prefs named after the publisher.
            assertEquals(CONFIG, prefs.getString("config", null).trim());
            assertTrue(manager.isConfigReady());
            assertEquals("3", AdSwitchManager.getVersion());
            assertEquals(20, manager.getSwitchIntervalSeconds());

            Map<Integer, Integer> picks = new HashMap<>();
            // Over 3000 picks the weights expect 1800, 900 and 300. The tolerances allow for
            // random spread.
            for (int i = 0; i < 3000; i++) {
                picks.merge(manager.pickRation().getId(), 1, Integer::sum);
            }
            // Only three ids appear, because weight 0 is never drawn.
            assertEquals(3, picks.size());
            assertTrue(picks.toString(), Math.abs(picks.get(1) - 1800) < 150);
            assertTrue(picks.toString(), Math.abs(picks.get(2) - 900) < 150);
            assertTrue(picks.toString(), Math.abs(picks.get(4) - 300) < 100);

            // Rollover walks the rations in config order after the failed one: 1, then 2, then 4.
            // After 4 there is none, and id 3 with weight 0 is skipped.
            manager.resetRollover();
            AdRation first = manager.pickRation();
            AdRation next = manager.rolloverRation(ration(1));
            assertEquals(2, next.getId());
            assertEquals("b1", next.getKey());
            assertEquals("bs", next.getAppSecret());
            assertEquals(4, manager.rolloverRation(next).getId());
            assertNull(manager.rolloverRation(ration(4)));
            assertTrue(first.getId() > 0);
        }
    }

    private static AdRation ration(int id) {
        AdRation ration = new AdRation();
        ration.setId(id);
        return ration;
    }

    @Test
    public void storedConfigIsReusedUntilItExpires() throws Exception {
        try (LoopbackServer server = new LoopbackServer(80)) {
            server.answer("/adloopconfig", CONFIG);
            manager().fetchConfig2();
            // A second manager within the expiry reuses the stored config, so the server is asked
            // only once.
            manager().fetchConfig2();
            assertEquals(1, server.count("/adloopconfig"));

            SharedPreferences prefs = context.getSharedPreferences("12_34", Context.MODE_PRIVATE);
            // Backdating the timestamp past the 30-minute configExpireMinutes makes the next
            // manager fetch again.
            prefs.edit().putLong("timestamp", System.currentTimeMillis() - 31 * 60 * 1000L).commit();
            manager().fetchConfig2();
            assertEquals(2, server.count("/adloopconfig"));
        }
    }

    @Test
    public void badAnswerOrNoServerStillMakesTheConfigReady() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("12_34", Context.MODE_PRIVATE);
        try (LoopbackServer server = new LoopbackServer(80)) {
            // Id 9 is unknown and id 1 has weight 0, so nothing can be picked.
            server.answer("/adloopconfig", "{\"ad\":[{\"id\":9,\"weight\":5},{\"id\":1,\"weight\":0}]}");
            AdSwitchManager none = manager();
            none.fetchConfig2();
            assertNull(none.pickRation());

            prefs.edit().clear().commit();
            // Unparseable text, and below no server at all, must still mark the config ready, with
            // nothing to pick.
            server.answer("/adloopconfig", "not json");
            AdSwitchManager manager = manager();
            manager.fetchConfig2();
            assertTrue(manager.isConfigReady());
            assertNull(manager.pickRation());
        }
        prefs.edit().clear().commit();
        AdSwitchManager offline = manager();
        offline.fetchConfig2();
        assertTrue(offline.isConfigReady());
        assertNull(offline.pickRation());
    }
}
