/*
 * Holds one login's user data together with the app, package and channel identifiers copied from
 * SDKConfigManager's config when the object is created. It serialises part of that data as a login
 * request JSON. Setters fill the user fields after creation. String fields start empty and
 * loginWay starts at -1, so a fresh object serialises with defaults in those fields. The
 * constructor needs getData() to return config with numeric appId and packageId, or it throws.
 */
package com.meltevia.integrate.bean;

import android.text.TextUtils;

import com.meltevia.integrate.manager.SDKConfigManager;
import com.meltevia.integrate.util.JsonUtil;
import com.renlara.sdk.common.util.DeviceUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginResult implements Serializable {

    private String userId = "";
    private String thirdAccount = "";
    private String thirdAppId = "";
    private String channelUserId = "";
    private String phoneNumber = "";
    private String email = "";
    private String token = "";
    private String registerTime = "";
    private String exInfo = "";
    /**
     * -1 until setLoginWay is called. toJsonString sends it under the key "type", not "loginWay".
     */
    private int loginWay = -1;
    /**
     * Stored as raw JSON array text and parsed only when toJsonString runs.
     */
    private String bindAccArray = "";
    private int userType = 1;
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final String device = DeviceUtils.getDeviceInfo();
    /**
     * Null until setRealAuthInfo is called. It is not part of the serialised JSON.
     */
    private RealAuthInfo realAuthInfo;
    private final int appId;
    private final int packageId;
    private final String channelId;
    private final String channelName;
    private final String sdkVersion;
    /**
     * 0 until setLastLoginTime is called. Like thirdAccount, phoneNumber, email, registerTime,
     * channelUserId and userType, it is kept locally and never sent by toJsonString.
     */
    private long lastLoginTime;

    public LoginResult() {
        // The config is read once here, so later config changes do not reach these final fields.
        SDKConfigData data = SDKConfigManager.getInstance().getData();
        this.appId = Integer.parseInt(data.getValue("appId"));
        this.packageId = Integer.parseInt(data.getValue("packageId"));
        this.channelName = data.getValue("channelName");
        this.channelId = data.getValue("channelId");
        this.sdkVersion = data.getValue("sdkVersion");
    }

    public String toJsonString() {
        JSONArray bindArray;
        // Empty or null text gives an empty array, and malformed text is caught below and also
        // gives an empty array, so a bad bind list does not stop serialisation. For example,
        // "[1,2]" is sent as a two-element array, while "abc" is sent as [].
        try {
            if(!TextUtils.isEmpty(this.bindAccArray)){
                bindArray = new JSONArray(this.bindAccArray);
            }
            else{
                bindArray = new JSONArray();
            }
        } catch (JSONException e) {
            bindArray = new JSONArray();
        }
        // Unlike ConfigResult, this JSON also carries the device string, userId, token, thirdAppId
        // and the bind list.
        return JsonUtil.getLoginJson()
                .setValue("appId", appId)
                .setValue("packageId", packageId)
                .setValue("channelName", channelName)
                .setValue("channelId", channelId)
                .setValue("userId", userId)
                .setValue("token", token)
                .setValue("sdkVersion", sdkVersion)
                .setValue("exInfo", exInfo)
                .setValue("deviceInfo", JsonUtil.getDeviceSimpleJson())
                .setValue("device", device)
                .setValue("thirdAppId", thirdAppId)
                .setValue("type", loginWay)
                .setValue("bindAccArray", bindArray)
                .toString();
    }

    public RealAuthInfo getRealAuthInfo() {
        return realAuthInfo;
    }

    public void setRealAuthInfo(RealAuthInfo realAuthInfo) {
        this.realAuthInfo = realAuthInfo;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getPackageId() {
        return packageId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAppId() {
        return appId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getExInfo() {
        return exInfo;
    }

    public void setExInfo(String exInfo) {
        this.exInfo = exInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getDevice() {
        return device;
    }

    public String getThirdAppId() {
        return thirdAppId;
    }
    public void setThirdAppId(String thirdAppId) {
        this.thirdAppId = thirdAppId;
    }
    public void setThirdAccount(String account) {
        this.thirdAccount = account;
    }
    public String getThirdAccount() {
        return this.thirdAccount;
    }
    public int getLoginWay() {
        return loginWay;
    }
    public void setLoginWay(int loginWay) {
        this.loginWay = loginWay;
    }
    public String getBindAccArray() {
        return bindAccArray;
    }
    public void setBindAccArray(String bindAccArray) {
        this.bindAccArray = bindAccArray;
    }
    public String getChannelUserId() {
        return channelUserId;
    }
    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public int getUserType() {
        return userType;
    }
    public void setUserType(int userType) {
        this.userType = userType;
    }
    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
    public long getLastLoginTime() {
        return this.lastLoginTime;
    }
}
