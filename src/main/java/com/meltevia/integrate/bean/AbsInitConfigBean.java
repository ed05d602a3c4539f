/*
 * Reads the hot-fix host settings for a package id and keeps the aggregation-layer and channel
 * host URLs only when the current device passes the gray-release check. When no hot-fix data is
 * found or the device is not listed, both URLs stay null, and SDKConfigData then falls back to its
 * other sources.
 */
package com.meltevia.integrate.bean;

import android.text.TextUtils;

import com.meltevia.integrate.reshotfix.ResHotfixManager;
import com.meltevia.integrate.reshotfix.bean.HostBean;
import com.renlara.sdk.common.util.DeviceUtils;
import com.renlara.sdk.common.util.LogUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class AbsInitConfigBean implements Serializable {

    private String abstractHostUrl;
    private String channelHostUrl;

    public AbsInitConfigBean(String packageId) {
        HostBean hostBean =  ResHotfixManager.getInstance().readHotfixRes(packageId);
        if (hostBean == null) {
            return;
        }
        if (checkWhiteList(hostBean.getGrayDevices())) {
            this.abstractHostUrl = hostBean.getAbstractHostUrl();
            LogUtils.d("热更聚合层域名:"+this.abstractHostUrl);
            this.channelHostUrl = hostBean.getChannelHostUrl();
            LogUtils.d("热更渠道域名:"+this.channelHostUrl);
        } else {
            LogUtils.e("不是灰度用户!");
        }
    }
    public String getAbstractHostUrl() {
        return this.abstractHostUrl;
    }
    public String getChannelHostUrl() {
        return this.channelHostUrl;
    }

    /**
     * An empty or missing device list admits every device. Otherwise the device number must
     * exactly equal the single id or one of the comma-separated entries. Entries are not trimmed,
     * so "a, b" does not match device "b".
     */
    private boolean checkWhiteList(String grayDevices) {
        if (TextUtils.isEmpty(grayDevices)) {
            return true;
        }
        String deviceNo = DeviceUtils.getDeviceNo();
        if (grayDevices.contains(",")) {
            List<String> whiteList = Arrays.asList(grayDevices.split(","));
            return whiteList.contains(deviceNo);
        } else {
            return deviceNo.equals(grayDevices);
        }
    }
}
