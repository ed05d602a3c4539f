package com.meltevia.config;

/**
 * Codes run from 11 to 31, then DOUYIN is 33; 32 is not assigned here. SURFACE alone uses 0. A new
 * login type needs a value none of these constants already takes, since each stands for one kind
 * of login.
 */
public class LoginType {
    public static final int SURFACE = 0;
    /**游客登录 **/
    public static final int GUEST = 11;
    /**garena登陆凭证**/
    public static final int GARENA = 12;
    /**facebook登陆凭证**/
    public static final int FACEBOOK = 13;
    /**beetalk登陆凭证**/
    public static final int BEETALK = 14;
    /**qq登陆凭证**/
    public static final int QQ = 15;
    /**微信登陆凭证**/
    public static final int WECHAT = 16;
    /**谷歌登陆凭证**/
    public static final int GOOGLE = 17;
    /**苹果游戏中心登陆凭证**/
    public static final int GAME_CENTER = 18;
    /**Road7登陆凭证**/
    public static final int ROAD7 = 19;
    /**OAS登陆凭证**/
    public static final int OAS = 20;
    /**twitter登录**/
    public static final int TWITTER = 21;
    /**line登录**/
    public static final int LINE = 22;
    /**手机号登录**/
    public static final int PHONE = 23;
    /**邮箱验证登录**/
    public static final int EMAIL = 24;
    /**VK登录**/
    public static final int VK = 25;
    /**EUSDK 登录**/
    public static final int EU_SDK = 26;
    /**邮箱静默登录**/
    public static final int SILENT = 27;
    /**苹果登录(Sign in with Apple)**/
    public static final int APPLE = 28;
    /**zingid登录**/
    public static final int ZING_ID = 29;
    /**zalo登录**/
    public static final  int ZALO = 30;
    /**taptap登录**/
    public static final  int TAP_TAP = 31;
    /**抖音登录**/
    public static final  int DOUYIN = 33;
}
