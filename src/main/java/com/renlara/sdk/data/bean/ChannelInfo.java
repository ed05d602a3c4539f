/*
 * Describes the channel the app runs in: an app id fixed at construction, plus package, channel,
 * sub-channel and two SDK version strings set afterwards. TrackEvent copies each field into every
 * log line while the analytics instance holds a ChannelInfo, and fields never set stay null.
 */
package com.renlara.sdk.data.bean;

public class ChannelInfo {
    private final String appId;
    private String packageId;
    private String channelId;
    private String subChannelId;
    private String sdkVersion;
    private String sdkAbstractVersion;

    /**
     * appId is the only required value. The other fields stay null until their setters are called.
     */
    public ChannelInfo(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getSubChannelId() {
        return subChannelId;
    }

    public void setSubChannelId(String subChannelId) {
        this.subChannelId = subChannelId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSdkAbstractVersion() {
        return sdkAbstractVersion;
    }

    public void setSdkAbstractVersion(String sdkAbstractVersion) {
        this.sdkAbstractVersion = sdkAbstractVersion;
    }
}
