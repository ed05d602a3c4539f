/*
 * One account binding: its bind type and the user id.
 */
package com.meltevia.integrate.bean;

/**
 * 账号绑定信息
 */
public class BindInfoResult {
    private int type;
    private String userId;
}
