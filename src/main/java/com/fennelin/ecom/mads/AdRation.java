/*
 * Holds one ad network configuration entry: slot id, publisher id, weight, app key and secret,
 * auto-load flag and network name. It also supplies weight ordering, id-based identity and a
 * field-by-field copy. compareTo delegates to compareWeight, so sorting a list of rations orders
 * them by ascending weight. equals and hashCode look only at id, so two rations with the same id
 * but different weights are equal yet still compare as unequal.
 */
package com.fennelin.ecom.mads;

/**
 * 广告配置类
 */
public class AdRation implements Comparable {
    private int id;// 广告位ID
    private String publisherId;
    /**
     * Defaults to 0, so a ration whose weight is never set sorts before any ration with a positive
     * weight.
     */
    private int weight = 0;// 广告权重
    /**
     * The empty-string defaults mean getKey and getAppSecret return non-null values until a setter
     * stores null.
     */
    private String appId = "";// 	广告商在移动广告平台申请的APP ID
    private String appSecret = "";// 	媒体应用APP密钥(百度的APP SEC)
    private boolean autoLoad;// 	是否自动加载
    private String name;// 	广告商名称

    @Override
    public int compareTo(Object another) {
        // The argument is cast, so a non-AdRation argument throws ClassCastException, and a null
        // argument throws NullPointerException inside compareWeight.
        return compareWeight((AdRation) another);
    }

    /**
     * 获取广告位ID
     *
     * @return 广告位ID
     */
    public int getId() {
        return id;
    }

    /**
     * 设置广告位ID
     *
     * @param id 广告位ID
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 返回广告的权重
     *
     * @return 广告的权重
     */
    public int getWeight() {
        return weight;
    }

    /**
     * 设置广告的权重
     *
     * @param weight 广告的权重
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * 获取广告商在移动广告平台申请的APP ID
     *
     * @return 申请的APP ID
     */
    public String getKey() {
        // Returns the appId field; getKey/setKey and the appId name refer to the same value.
        return appId;
    }

    /**
     * 设置广告商在移动广告平台申请的APP ID
     *
     * @param key 申请的APP ID
     */
    public void setKey(String key) {
        this.appId = key;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * 广告是否自动加载
     *
     * @return 是/否
     */
    public boolean isAutoLoad() {
        return autoLoad;
    }

    /**
     * 设置广告是否自动加载
     *
     * @param autoLoad 是/否
     */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /**
     * 获取广告商名称
     *
     * @return 广告商名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置广告商名称
     *
     * @param name 广告商名称
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only id feeds the hash, which keeps it consistent with equals; for example, id 5 gives
        // 31 * 1 + 5 = 36.
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class check rather than instanceof, so a subclass instance never equals a plain
        // AdRation with the same id.
        if (getClass() != obj.getClass())
            return false;
        AdRation other = (AdRation) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    private static int compareInts(int lhs, int rhs) {
        // Three-way comparison that returns only -1, 0 or 1; for example, weights 3 and 7 give -1,
        // and 7 and 7 give 0.
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    /**
     * 比较自己与对象的权重
     *
     * @param ration 被比较的对象
     * @return -1: 自己比对象权重小; 0: 自己与对象权重相等; 1: 自己比对象权重大
     */
    public int compareWeight(AdRation ration) {
        return compareInts(weight, ration.getWeight());
    }

    /**
     * Builds a new instance with every field set from this one; the String fields share the same
     * immutable instances.
     */
    protected AdRation copy() {
        AdRation ration = new AdRation();
        ration.setId(id);
        ration.setKey(getKey());
        ration.setAppSecret(getAppSecret());
        ration.setName(getName());
        ration.setPublisherId(getPublisherId());
        ration.setWeight(getWeight());
        ration.setAutoLoad(isAutoLoad());
        return ration;
    }
}
