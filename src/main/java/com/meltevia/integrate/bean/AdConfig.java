/*
 * Ad settings holding one ad unit id, with no accessors.
 */
package com.meltevia.integrate.bean;

/**
 * 广告配置
 */
public class AdConfig {
    private String adUnitId;
}
