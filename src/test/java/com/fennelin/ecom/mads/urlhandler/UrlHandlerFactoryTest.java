package com.fennelin.ecom.mads.urlhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlHandlerFactoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Checks which handler class the factory picks and that it handles the URL, then returns the
     * activity it started.
     */
    private Intent handle(int effortType, int openType, Class<?> expected, String url) {
        UrlHandler handler = UrlHandlerFactory.createHandler(effortType, openType);
        assertEquals(expected, handler.getClass());
        assertTrue(handler.handleUrl(app, Uri.parse(url), null));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachEffortTypeGetsItsHandler() {
        // An unknown effort type falls back to DefaultUrlHandler, which handles nothing and
        // returns false.
        assertFalse(UrlHandlerFactory.createHandler(9, 1).handleUrl(app, Uri.parse("http://a.example/"), null));
        assertEquals(DefaultUrlHandler.class, UrlHandlerFactory.createHandler(9, 1).getClass());

        Intent open = handle(1, 1, AppLaunchUrlHandler.class, "http://a.example/app");
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://a.example/app", open.getDataString());

        // Effort 1 with open type 2 starts the download service, not an activity.
        handle(1, 2, DownloadUrlHandler.class, "http://a.example/files/game");
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("add_to_download", download.getAction());
        assertEquals("http://a.example/files/game",
                ((com.fennelin.ecom.mads.download.Apk) download.getSerializableExtra("apk")).getUrl());

        // A tel: URL opens the dialer with ACTION_DIAL, not ACTION_CALL.
        Intent dial = handle(2, 0, TelUrlHandler.class, "tel:10086");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        Intent market = handle(3, 0, MarketUrlHandler.class, "market://details?id=a.b");
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=a.b", market.getDataString());
    }
}
