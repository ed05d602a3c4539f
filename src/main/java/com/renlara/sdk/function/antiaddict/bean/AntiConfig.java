package com.renlara.sdk.function.antiaddict.bean;

import java.io.Serializable;

/**
 * 防沉迷配置，取自初始化配置
 */
public class AntiConfig implements Serializable {
    private String appId;
    private String appKey;
    private String packageId;
    private String clientUrl;
    private String channelId;
    private String channelName;
    private String subChannelId;
    private String subChannelName;

    public AntiConfig(String appId, String appKey, String packageId, String clientUrl) {
        this.appId = appId;
        this.appKey = appKey;
        this.packageId = packageId;
        this.clientUrl = clientUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getClientUrl() {
        return clientUrl;
    }

    public void setClientUrl(String clientUrl) {
        this.clientUrl = clientUrl;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getSubChannelId() {
        return subChannelId;
    }

    public void setSubChannelId(String subChannelId) {
        this.subChannelId = subChannelId;
    }

    public String getSubChannelName() {
        return subChannelName;
    }

    public void setSubChannelName(String subChannelName) {
        this.subChannelName = subChannelName;
    }
}
