package com.fennelin.ecom.mads;

import java.util.Date;
import java.util.Set;

/**
 * 广告定向信息，由应用设置，各广告平台的适配器读取
 */
public class AdTargeting {

    public enum Gender {
        MALE, FEMALE, UNKNOWN
    }

    /**
     * The fields are static, so one setting applies to every ad in the process. Unset values stay
     * null.
     */
    private static Date birthday;
    private static String city;
    /**
     * Sets are stored as passed. Changes the caller makes later are seen by readers.
     */
    private static Set<String> hobbies;
    private static Set<String> keywords;
    /**
     * There is no locking, so values set from one thread may be read from another.
     */
    private static Gender gender;
    private static String zip;

    public static Date getBirthday() {
        return birthday;
    }

    public static void setBirthday(Date birthday) {
        AdTargeting.birthday = birthday;
    }

    public static String getCity() {
        return city;
    }

    public static void setCity(String city) {
        AdTargeting.city = city;
    }

    public static Set<String> getHobbies() {
        return hobbies;
    }

    public static void setHobbies(Set<String> hobbies) {
        AdTargeting.hobbies = hobbies;
    }

    public static Set<String> getKeywords() {
        return keywords;
    }

    public static void setKeywords(Set<String> keywords) {
        AdTargeting.keywords = keywords;
    }

    public static Gender getGender() {
        return gender;
    }

    public static void setGender(Gender gender) {
        AdTargeting.gender = gender;
    }

    public static String getZip() {
        return zip;
    }

    public static void setZip(String zip) {
        AdTargeting.zip = zip;
    }
}
