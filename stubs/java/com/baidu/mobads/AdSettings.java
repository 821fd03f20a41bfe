/*
 * Stand-in for the Baidu ad SDK's targeting settings (the ad network is not rebuilt here).
 * It only keeps what the app sets.
 */
package com.baidu.mobads;

import java.util.Calendar;

public class AdSettings {

    public enum Sex {
        MALE, FEMALE
    }

    static Calendar birthday;
    static String city;
    static String[] hobbies;
    static String[] keywords;
    static Sex sex;
    static String zip;

    public static void setBirthday(Calendar value) {
        birthday = value;
    }

    public static void setCity(String value) {
        city = value;
    }

    public static void setHob(String[] value) {
        hobbies = value;
    }

    public static void setKey(String[] value) {
        keywords = value;
    }

    public static void setSex(Sex value) {
        sex = value;
    }

    public static void setZip(String value) {
        zip = value;
    }
}
