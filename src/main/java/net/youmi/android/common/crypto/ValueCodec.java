package net.youmi.android.common.crypto;

import android.util.Base64;

/**
 * 缓存中的值的编码：UTF-8字节与token逐字节异或后Base64；无法解码时返回null
 */
public class ValueCodec {

    public static String encode(String value, String token) {
        try {
            return Base64.encodeToString(mix(value.getBytes("UTF-8"), token), Base64.NO_WRAP);
        } catch (Exception e) {
            // A null value or token lands here, so the result is null rather than an exception.
            return null;
        }
    }

    public static String decode(String value, String token) {
        try {
            return new String(mix(Base64.decode(value, Base64.NO_WRAP), token), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] mix(byte[] data, String token) throws Exception {
        byte[] t = token.getBytes("UTF-8");
        // The length check avoids a modulo by zero. With an empty token the bytes pass through
        // unmixed.
        for (int i = 0; t.length > 0 && i < data.length; i++) {
            // The token repeats over the data, and the array is changed in place. Applying the
            // same token twice restores the bytes, so decode undoes encode.
            data[i] ^= t[i % t.length];
        }
        return data;
    }
}
