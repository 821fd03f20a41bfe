package net.youmi.android.common.crypto;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class HashUtils {

    /**
     * @return 文本（UTF-8）的MD5，十六进制小写
     */
    public static String digest(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff stops a negative byte from sign-extending, so byte -1 prints
                // as "ff". Each byte is always two digits, giving 32 characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null input ends up here too and is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
