package com.brivetia.nuannuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alnelia.huanzhuang2.HtmlSwitches;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class NuanNuanAndroidTest {

    @Test
    public void startsReadsTheSwitchesAndSavesPhotos() throws Exception {
        try (LoopbackServer server = new LoopbackServer(0)) {
            server.answer("/switch", "<html><body>Chaping=1;AD=0;Wechat=1;Banner=1;Moregames=0;JFQ=1,0,1,0;</body></html>");
            HtmlSwitches.urlString = server.url("/switch");
            // Set to a value no page gives, so seeing "0" shows the fetch has finished.
            HtmlSwitches.JFQ4 = "unset";

            // Starting the activity alone triggers the switch fetch.
            Robolectric.buildActivity(NuanNuanAndroid.class).setup();

            LoopbackServer.waitFor(() -> "0".equals(HtmlSwitches.JFQ4));
            assertEquals("1", HtmlSwitches.chaping);
            assertEquals("0", HtmlSwitches.ad);
            assertEquals("1", HtmlSwitches.wechat);
            assertEquals("1", HtmlSwitches.banner);
            assertEquals("0", HtmlSwitches.moregames);
            assertEquals("1,0,1,0", HtmlSwitches.JFQ1 + "," + HtmlSwitches.JFQ2 + "," + HtmlSwitches.JFQ3 + "," + HtmlSwitches.JFQ4);
        }

        // makeDir needs mounted external storage to create the folder.
        ShadowEnvironment.setExternalStorageState("mounted");
        String path = NuanNuanAndroid.makeDir();
        assertTrue(path.endsWith(File.separator + "NuanNuan"));
        assertTrue(new File(path).isDirectory());

        NuanNuanAndroid.notifyPhoto(path + "/photo.png");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + path + "/photo.png", scan.getDataString());
    }
}
