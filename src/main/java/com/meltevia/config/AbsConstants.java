package com.meltevia.config;

/**
 * 渠道接口请求地址
 **/
public final class AbsConstants {

    /** 获取验证码 */
    public static final String ABSTRACT_URL_CAPTCHA = "/extend-abstract/cdk/getKaptcha";

    /** 激活码使用 */
    public static final String ABSTRACT_URL_ACTIVATION_CODE = "/extend-abstract/cdk/use";

    /** 获取初始化配置 */
    public static final String ABSTRACT_URL_INIT = "/config-abstract/abstract/config/init";

    /** 登录 */
    public static final String ABSTRACT_URL_LOGIN = "/user-abstract/abstract/user/login/v1";

    /** 创建订单 */
    public static final String ABSTRACT_URL_CREATE_ORDER = "/order-abstract/abstract/order/add/v1";

    /** 创建平台币订单 */
    public static final String ABSTRACT_URL_PLATFORM_COIN = "/order-abstract/abstract/order/platformcoin/pay/v1";

    /** 游戏异常回调 */
    public static final String ABSTRACT_URL_EXCEPTION_ORDER = "/order-abstract/abstract/order/finish";
}
