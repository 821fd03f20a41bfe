/*
 * Stand-in for the Baidu ad SDK's targeting settings (the ad network is not rebuilt here).
 * It targets nothing.
 */
package com.baidu.mobads;

import java.util.Calendar;

public class AdSettings {

    public enum Sex {
        MALE, FEMALE
    }

    public static void setBirthday(Calendar value) {
    }

    public static void setCity(String value) {
    }

    public static void setHob(String[] value) {
    }

    public static void setKey(String[] value) {
    }

    public static void setSex(Sex value) {
    }

    public static void setZip(String value) {
    }
}
