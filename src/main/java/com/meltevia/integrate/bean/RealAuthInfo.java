/*
 * Channel real-name status sent with login: auth flag, adult flag and age as ints, all write-only
 * here.
 */
package com.meltevia.integrate.bean;

/**
 * 渠道实名信息，随登录请求上报
 */
public class RealAuthInfo {
    private int isAuth;
    private int isAdult;
    private int age;

    public void setIsAuth(int isAuth) { this.isAuth = isAuth; }
    public void setIsAdult(int isAdult) { this.isAdult = isAdult; }
    public void setAge(int age) { this.age = age; }
}
