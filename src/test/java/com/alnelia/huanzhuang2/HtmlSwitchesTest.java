package com.alnelia.huanzhuang2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class HtmlSwitchesTest {

    /**
     * Serves the page from a local server and runs the fetch on the test thread, so the fields are
     * set on return.
     */
    private static void readSwitches(String page) throws Exception {
        try (LoopbackServer server = new LoopbackServer(0)) {
            server.answer("/switch", page);
            HtmlSwitches.urlString = server.url("/switch");
            new HtmlSwitches().doInBackground();
        }
    }

    @Test
    public void missingKeysShortJfqAndPagesWithoutBody() throws Exception {
        // Preset to 1 to show that a JFQ list with only two entries leaves JFQ1 to JFQ4 alone. JFQ
        // itself falls back to 0,0,0,0, and the absent Banner reads as 0.
        HtmlSwitches.JFQ1 = HtmlSwitches.JFQ2 = HtmlSwitches.JFQ3 = HtmlSwitches.JFQ4 = "1";
        readSwitches("<html><body>AD=1;JFQ=1,0;</body></html>");
        assertEquals("1", HtmlSwitches.ad);
        assertEquals("0", HtmlSwitches.banner);
        assertEquals("0,0,0,0", HtmlSwitches.JFQ);
        assertEquals("1111", HtmlSwitches.JFQ1 + HtmlSwitches.JFQ2 + HtmlSwitches.JFQ3 + HtmlSwitches.JFQ4);

        // Text without html tags is still read, and the whole text becomes the dictionary.
        readSwitches("Chaping=1;Banner=1;");
        assertEquals("Chaping=1;Banner=1;", HtmlSwitches.adSwitchDic);
        assertEquals("1", HtmlSwitches.chaping);
        assertEquals("1", HtmlSwitches.banner);
    }

    @Test
    public void noServerLeavesTheDictionaryEmpty() throws Exception {
        int port;
        // The port is taken and released, so nothing listens there when the fetch runs.
        try (LoopbackServer closed = new LoopbackServer(0)) {
            port = closed.port();
        }
        HtmlSwitches.urlString = "http://127.0.0.1:" + port + "/switch";
        new HtmlSwitches().doInBackground();
        assertEquals("", HtmlSwitches.adSwitchDic);
        assertEquals("0", HtmlSwitches.wechat);
    }
}
