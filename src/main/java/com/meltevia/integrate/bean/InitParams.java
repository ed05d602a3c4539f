/*
 * Init settings passed by the game. appId and packageId are fixed at construction, while baseUrl
 * has a setter, so the server address can be replaced after creation.
 */
package com.meltevia.integrate.bean;

/**
 * 游戏传入的聚合层初始化参数（服务器地址、appId、packageId）
 */
public class InitParams {
    private String baseUrl;
    private final String appId;
    private final String packageId;

    public InitParams(String baseUrl, String appId, String packageId) {
        this.baseUrl = baseUrl;
        this.appId = appId;
        this.packageId = packageId;
    }

    public String getBaseUrl() { return baseUrl; }
    public void setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; }
    public String getAppId() { return appId; }
    public String getPackageId() { return packageId; }
}
