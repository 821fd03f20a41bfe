package net.youmi.android.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.youmi.android.common.crypto.ValueCodec;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdResponseTest {

    @Test
    public void cacheEntryHashesWritesAndReadsBack() throws Exception {
        // The key is trimmed, and the hash is the MD5 of the trimmed key as 32 lowercase hex
        // digits.
        AdResponse response = new AdResponse(" key1 ", null);
        assertEquals("key1", response.getKey());
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("key1".getBytes()))),
                response.getHash());
        assertEquals(480000L, response.getCacheDuration());
        new JSONObject(response.toJson());

        // An entry encoded with this response's own key is accepted and fills in the click URL and
        // channel id.
        String cached = new JSONObject().put("", ValueCodec.encode("key1", "")).toString();
        assertTrue(response.parse(cached));
        assertEquals("key1", response.getClickUrl());
        assertEquals("key1", response.getChannelId());
    }

    @Test
    public void refusesBlankKeysOtherKeysAndText() throws Exception {
        try {
            // A key that is blank once trimmed fails with NullPointerException.
            new AdResponse("  ", null);
            fail();
        } catch (NullPointerException expected) {
        }
        AdResponse response = new AdResponse("key1", null);
        // An entry encoded with another key, text that is not JSON, and the response's own toJson
        // output are all refused, leaving the click URL null.
        assertFalse(response.parse(new JSONObject().put("", ValueCodec.encode("key2", "")).toString()));
        assertFalse(response.parse("not json"));
        assertFalse(response.parse(response.toJson()));
        assertNull(response.getClickUrl());
    }
}
