/*
 * Plain data holder for one host entry; packageId has no getter, so only the two host URLs and
 * grayDevices can be read.
 */
package com.meltevia.integrate.reshotfix.bean;

/**
 * host.json 中的一项：按 packageId 给出聚合层与渠道的域名，以及灰度设备
 */
public class HostBean {
    private String packageId;
    private String abstractHostUrl;
    private String channelHostUrl;
    private String grayDevices;

    public String getAbstractHostUrl() { return abstractHostUrl; }
    public String getChannelHostUrl() { return channelHostUrl; }
    public String getGrayDevices() { return grayDevices; }
}
