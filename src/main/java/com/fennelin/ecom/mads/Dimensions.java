package com.fennelin.ecom.mads;

/**
 * 广告网页视图的尺寸（像素）
 */
public class Dimensions {

    /**
     * Package-private. AdWebView reads these as its layout size in pixels.
     */
    final int width;
    final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
