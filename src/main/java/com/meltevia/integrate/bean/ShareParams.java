/*
 * Share request: target platform, title, content, link and image path.
 */
package com.meltevia.integrate.bean;

/**
 * 分享参数
 */
public class ShareParams {
    private String platform;
    private String title;
    private String content;
    private String url;
    private String imagePath;
}
