package com.renlara.sdk.function.init.bean;

import java.io.Serializable;

/**
 * 初始化接口返回的配置，开关字段取值 "0" 关 / "1" 开
 */
public class InitBean implements Serializable {
    private Publics publics;

    public Publics getPublics() {
        return publics;
    }

    public void setPublics(Publics publics) {
        this.publics = publics;
    }

    public static class Publics implements Serializable {
        private String douyinAppId;
        private String wechatAppId;
        private String appListReportStartTime;
        private String appListReportEndTime;
        private String getQuestionRemind;
        private String cs_url;
        private String alipayScanQrCodeUrl;
        private String official_url;
        private String wechatLoginFlag;
        private String douyinLoginFlag;
        private String selfLoginDisplayFlag;
        private String visitorDisplayFlag;
        private String oneClickLoginFlag;
        private String silenceLoginFlag;
        private String selfRegisterDisplayFlag;
        private String selfFindPasswordDisplayFlag;
        private String certificationFlag;
        private String certificationSkipFlag;
        private String restBindContactFlag;
        private String appListReportFlag;
        private String selfChangePasswordDisplayFlag;
        private String selfSafeSettingDisplayFlag;
        private String selfChargeHistoryDisplayFlag;

        public String getDouyinAppId() {
            return douyinAppId;
        }

        public void setDouyinAppId(String douyinAppId) {
            this.douyinAppId = douyinAppId;
        }

        public String getWechatAppId() {
            return wechatAppId;
        }

        public void setWechatAppId(String wechatAppId) {
            this.wechatAppId = wechatAppId;
        }

        public String getAppListReportStartTime() {
            return appListReportStartTime;
        }

        public void setAppListReportStartTime(String appListReportStartTime) {
            this.appListReportStartTime = appListReportStartTime;
        }

        public String getAppListReportEndTime() {
            return appListReportEndTime;
        }

        public void setAppListReportEndTime(String appListReportEndTime) {
            this.appListReportEndTime = appListReportEndTime;
        }

        public String getGetQuestionRemind() {
            return getQuestionRemind;
        }

        public void setGetQuestionRemind(String getQuestionRemind) {
            this.getQuestionRemind = getQuestionRemind;
        }

        public String getCs_url() {
            return cs_url;
        }

        public void setCs_url(String cs_url) {
            this.cs_url = cs_url;
        }

        public String getAlipayScanQrCodeUrl() {
            return alipayScanQrCodeUrl;
        }

        public void setAlipayScanQrCodeUrl(String alipayScanQrCodeUrl) {
            this.alipayScanQrCodeUrl = alipayScanQrCodeUrl;
        }

        public String getOfficial_url() {
            return official_url;
        }

        public void setOfficial_url(String official_url) {
            this.official_url = official_url;
        }

        public String getWechatLoginFlag() {
            return wechatLoginFlag;
        }

        public void setWechatLoginFlag(String wechatLoginFlag) {
            this.wechatLoginFlag = wechatLoginFlag;
        }

        public String getDouyinLoginFlag() {
            return douyinLoginFlag;
        }

        public void setDouyinLoginFlag(String douyinLoginFlag) {
            this.douyinLoginFlag = douyinLoginFlag;
        }

        public String getSelfLoginDisplayFlag() {
            return selfLoginDisplayFlag;
        }

        public void setSelfLoginDisplayFlag(String selfLoginDisplayFlag) {
            this.selfLoginDisplayFlag = selfLoginDisplayFlag;
        }

        public String getVisitorDisplayFlag() {
            return visitorDisplayFlag;
        }

        public void setVisitorDisplayFlag(String visitorDisplayFlag) {
            this.visitorDisplayFlag = visitorDisplayFlag;
        }

        public String getOneClickLoginFlag() {
            return oneClickLoginFlag;
        }

        public void setOneClickLoginFlag(String oneClickLoginFlag) {
            this.oneClickLoginFlag = oneClickLoginFlag;
        }

        public String getSilenceLoginFlag() {
            return silenceLoginFlag;
        }

        public void setSilenceLoginFlag(String silenceLoginFlag) {
            this.silenceLoginFlag = silenceLoginFlag;
        }

        public String getSelfRegisterDisplayFlag() {
            return selfRegisterDisplayFlag;
        }

        public void setSelfRegisterDisplayFlag(String selfRegisterDisplayFlag) {
            this.selfRegisterDisplayFlag = selfRegisterDisplayFlag;
        }

        public String getSelfFindPasswordDisplayFlag() {
            return selfFindPasswordDisplayFlag;
        }

        public void setSelfFindPasswordDisplayFlag(String selfFindPasswordDisplayFlag) {
            this.selfFindPasswordDisplayFlag = selfFindPasswordDisplayFlag;
        }

        public String getCertificationFlag() {
            return certificationFlag;
        }

        public void setCertificationFlag(String certificationFlag) {
            this.certificationFlag = certificationFlag;
        }

        public String getCertificationSkipFlag() {
            return certificationSkipFlag;
        }

        public void setCertificationSkipFlag(String certificationSkipFlag) {
            this.certificationSkipFlag = certificationSkipFlag;
        }

        public String getRestBindContactFlag() {
            return restBindContactFlag;
        }

        public void setRestBindContactFlag(String restBindContactFlag) {
            this.restBindContactFlag = restBindContactFlag;
        }

        public String getAppListReportFlag() {
            return appListReportFlag;
        }

        public void setAppListReportFlag(String appListReportFlag) {
            this.appListReportFlag = appListReportFlag;
        }

        public String getSelfChangePasswordDisplayFlag() {
            return selfChangePasswordDisplayFlag;
        }

        public void setSelfChangePasswordDisplayFlag(String selfChangePasswordDisplayFlag) {
            this.selfChangePasswordDisplayFlag = selfChangePasswordDisplayFlag;
        }

        public String getSelfSafeSettingDisplayFlag() {
            return selfSafeSettingDisplayFlag;
        }

        public void setSelfSafeSettingDisplayFlag(String selfSafeSettingDisplayFlag) {
            this.selfSafeSettingDisplayFlag = selfSafeSettingDisplayFlag;
        }

        public String getSelfChargeHistoryDisplayFlag() {
            return selfChargeHistoryDisplayFlag;
        }

        public void setSelfChargeHistoryDisplayFlag(String selfChargeHistoryDisplayFlag) {
            this.selfChargeHistoryDisplayFlag = selfChargeHistoryDisplayFlag;
        }
    }
}
