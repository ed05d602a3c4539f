package com.renlara.sdk.function.notice.bean;

import java.io.Serializable;

/**
 * 公告
 */
public class NoticeBean implements Serializable {
    private String simpleTitle;

    public String getSimpleTitle() {
        return simpleTitle;
    }

    public void setSimpleTitle(String simpleTitle) {
        this.simpleTitle = simpleTitle;
    }

}
