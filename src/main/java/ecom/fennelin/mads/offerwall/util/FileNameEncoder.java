package ecom.fennelin.mads.offerwall.util;

import java.nio.charset.Charset;

/**
 * 以密钥（包名）可逆地编码存储的数据，结果只含十六进制字符，可用作文件名
 */
public class FileNameEncoder {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String key, String text) {
        // Applying mix twice with the same key returns the original bytes, which is why decode
        // calls it again.
        byte[] data = mix(key, text.getBytes(UTF8));
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking to 0..255 gives exactly two hex digits per byte, so 3 input bytes become 6
            // characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String decode(String key, String encoded) {
        // Reads length/2 byte pairs; a non-hex pair throws NumberFormatException.
        byte[] data = new byte[encoded.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(encoded.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(mix(key, data), UTF8);
    }

    private static byte[] mix(String key, byte[] data) {
        byte[] k = key.getBytes(UTF8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats: with a 4-byte key, byte 5 uses key byte 1. A key with no bytes
            // makes i % 0 throw for any non-empty data.
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }
}
