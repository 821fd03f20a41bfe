package net.youmi.android.common.text;

/**
 * 文本工具
 */
public class StringUtils {

    /**
     * @return 去掉首尾空白后的文本；为空时为null
     */
    public static String normalize(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim();
        // Whitespace-only text counts as absent, so "  " and "" both give null.
        return t.length() == 0 ? null : t;
    }
}
