package net.youmi.android.cache.entry;

/**
 * 可与JSON相互转换、可缓存的数据
 */
public interface JsonSerializable {

    /**
     * Implementations decide what text they accept; the boolean is theirs to report.
     */
    boolean parse(String jsonString);

    String toJson();

    long getCacheDuration();

    String getHash();
}
