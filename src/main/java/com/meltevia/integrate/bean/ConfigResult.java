/*
 * Captures SDK configuration values from an SDKConfigData at construction and serialises them into
 * a JSON request body through toJsonString. appId and packageId are parsed as integers, so the
 * source config must hold numeric text for both. Only channelId and exInfo can change after the
 * object is built.
 */
package com.meltevia.integrate.bean;

import com.meltevia.integrate.util.JsonUtil;
import com.renlara.sdk.common.util.DeviceUtils;

import java.io.Serializable;

public class ConfigResult implements Serializable {

    private final int appId;
    private final int packageId;
    private final String channelName;
    private String channelId;
    private final String sdkVersion;
    private final String sourceId;
    private final String mediaAppKey;
    private final String mediaChannelId;
    private final String clientAntiAddictionFlag;
    private String exInfo = "";
    /**
     * Both of these fields are filled when the object is created. toJsonString sends neither of
     * them and asks JsonUtil for fresh device JSON instead.
     */
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final String device = DeviceUtils.getDeviceInfo();

    public ConfigResult(SDKConfigData data) {
        // Integer.parseInt throws NumberFormatException when packageId is missing (null) or not
        // numeric. appId below fails the same way.
        this.packageId = Integer.parseInt(data.getValue("packageId"));
        this.channelName = data.getValue("channelName");
        this.channelId = data.getValue("channelId");
        this.appId = Integer.parseInt(data.getValue("appId"));
        this.sdkVersion = data.getValue("sdkVersion");
        this.sourceId = data.getValue("sourceId");
        this.mediaAppKey = data.getValue("mediaAppKey");
        this.mediaChannelId = data.getValue("mediaChannelId");
        this.clientAntiAddictionFlag = data.getValue("clientAntiAddictionFlag");
    }

    /**
     * Starts from JsonUtil's login JSON builder and adds each field under its own name. exInfo is
     * sent as an empty string unless setExInfo replaced it, and a channelId changed through
     * setChannelId is sent in its new form.
     */
    public String toJsonString() {
        return JsonUtil.getLoginJson()
                .setValue("appId", appId)
                .setValue("packageId", packageId)
                .setValue("channelName", channelName)
                .setValue("channelId", channelId)
                .setValue("sdkVersion", sdkVersion)
                .setValue("exInfo", exInfo)
                .setValue("deviceInfo", JsonUtil.getDeviceSimpleJson())
                .setValue("sourceId", sourceId)
                .setValue("mediaAppKey", mediaAppKey)
                .setValue("mediaChannelId", mediaChannelId)
                .setValue("clientAntiAddictionFlag", clientAntiAddictionFlag)
                .toString();
    }

    public int getPackageId() {
        return packageId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * channelId is the only config-derived value that is not final. Callers can override the id
     * read from the config before serialising.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getAppId() {
        return appId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getExInfo() {
        return exInfo;
    }

    public void setExInfo(String exInfo) {
        this.exInfo = exInfo;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getMediaAppKey() {
        return mediaAppKey;
    }

    public String getMediaChannelId() {
        return mediaChannelId;
    }

    public String getClientAntiAddictionFlag() {
        return clientAntiAddictionFlag;
    }

    public String getDevice() {
        return device;
    }
}
