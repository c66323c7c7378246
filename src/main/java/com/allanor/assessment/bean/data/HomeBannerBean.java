/*
 * Holds one home-page banner: its image address and the page address to open.
 */
package com.allanor.assessment.bean.data;

/**
 * @description 首页轮播图：图片地址和点击后打开的页面地址
 */
public class HomeBannerBean {

    public String imageUrl;
    public String skipUrl;
}
