/*
 * Permission request with a title and message to show, plus the permissions to ask for.
 */
package com.meltevia.integrate.bean;

/**
 * 带说明文字的权限申请
 */
public class PermissionInfo {
    private String title;
    private String message;
    private String[] reqPermissions;

    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public String[] getReqPermissions() { return reqPermissions; }
}
