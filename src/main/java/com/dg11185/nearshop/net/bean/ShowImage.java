/*
 * Pairs an image URL with its description; the no-argument constructor leaves both null so they
 * can be set field by field.
 */
package com.dg11185.nearshop.net.bean;

/**
 * 展示的图片信息
 */
public class ShowImage {
    // 图片URL
    public String url;
    // 图片描述
    public String describe;

    public ShowImage() {
    }

    public ShowImage(String url, String describe) {
        this.url = url;
        this.describe = describe;
    }
}
