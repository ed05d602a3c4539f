/*
 * Relative request paths for the SDK's server calls, grouped by a leading service segment:
 * config-sdk, user-sdk, pay-sdk, extend-sdk, user-service and antiaddiction-service. None carries
 * a scheme or host. Every field is a compile-time String constant, so the values are inlined into
 * the code that uses them.
 */
package com.renlara.sdk.config;

public class Constants {

    /**
     * 初始化地址
     */
    public static final String URL_INIT = "config-sdk/road7/config/init";

    /**
     * 自动登录
     */
    public static final String URL_AUTO_LOGIN = "user-sdk/road7/user/token/login";

    /**
     * 登录/注册
     */
    public static final String URL_ACCOUNT_LOGIN = "user-sdk/road7/user/login";
    /**
     * Sits under the same login and registration comment as the path above, and differs in using a
     * cn segment and a register action.
     */
    public static final String URL_REGISTER_AND_LOGIN = "user-sdk/road7/user/cn/register";

    /**
     * 游客注册
     */
    public static final String URL_REGISTER_SILENCE = "user-sdk/road7/user/silence/register";

    /**
     * 实名认证
     */
    public static final String URL_REAL_NAME_AUTH = "user-sdk/road7/user/verified";

    /**
     * 发送验证码
     */
    public static final String URL_SEND_VERIFY_CODE = "user-sdk/road7/user/validatecode/get";

    /**
     * 修改密码
     */
    public static final String URL_CHANGE_PASSWORD = "user-sdk/road7/user/password/setting";

    /**
     * 找回密码
     */
    public static final String URL_CHECK_USER = "user-sdk/road7/user/forget/password/userCheck";
    /**
     * Second of the three forgot-password paths grouped under the comment above, between the user
     * check and the reset.
     */
    public static final String URL_CHECK_VERIFY_CODE = "user-sdk/road7/user/forget/password/smsCheck";
    /**
     * Last path of the forgot-password group. The field name spells "REST", not "RESET".
     */
    public static final String URL_REST_PASSWORD = "user-sdk/road7/user/forget/password/reset";

    /**
     * 绑定手机号
     */
    public static final String URL_BIND_CONTACT = "user-sdk/road7/user/contact/bind/v2";
    /**
     * The field carries a V2 suffix, but its path has no v2 segment and targets a
     * reset-bind-telephone action instead.
     */
    public static final String URL_BIND_CONTACT_V2 = "user-sdk/road7/user/reset/bind/telephone";
    /**
     * Paired with the check path below. Both end in a v2 segment under telephone/bind/reset.
     */
    public static final String URL_VERIFY_CODE_V2 = "user-sdk/road7/user/telephone/bind/reset/code/get/v2";
    public static final String URL_CHECK_VERIFY_CODE_V2 = "user-sdk/road7/user/telephone/bind/reset/code/check/v2";

    /**
     * 升级游客账号
     */
    public static final String URL_ACCOUNT_UPDATE = "user-sdk/road7/user/visitor/account/upgrade";

    /**
     * 支付
     */
    public static final String URL_PRODUCT_LIST = "config-sdk/road7/config/paywindow/cn/get";
    /**
     * Order paths share the pay-sdk/road7/pay/order prefix. The product list above comes from
     * config-sdk instead.
     */
    public static final String URL_CREATE_ORDER = "pay-sdk/road7/pay/order/create";
    public static final String URL_FINISH_PAY = "pay-sdk/road7/pay/order/finish";
    public static final String URL_QUERY_PAY = "pay-sdk/road7/pay/order/tid/query";
    public static final String URL_QR_URL = "pay-sdk/road7/pay/order/getQrCode";
    /**
     * Only this order path ends in a v2 segment.
     */
    public static final String URL_ORDER_LIST = "pay-sdk/road7/pay/order/list/v2";

    /**
     * 公告列表
     */
    public static final String URL_NOTICE = "extend-sdk/road7/extend/notice/list";

    /**
     * 角色信息上报
     */
    public static final String URL_SUBMIT_ROLE = "extend-sdk/road7/game/roleinfo/submit";

    /**
     * 上报已安装的App信息记录
     */
    public static final String URL_APP_INFO = "extend-sdk/road7/report/user/installed/app/info";

    /**
     * 一键登录
     */

    public static final String URL_MOB_VERIFY_TOKEN = "user-service/road7/user/one/click/login/decrypt";

    /**
     * 防沉迷检查
     */
    public static final String URL_ANTI_LOGIN_CHECK = "antiaddiction-service/road7/anti/addiction/heart/check";
    /**
     * Shares the anti-addiction service prefix with the heartbeat check above, and targets a pay
     * amount check.
     */
    public static final String URL_ANTI_PAY_CHECK = "antiaddiction-service/road7/anti/addiction/pay/amount/check";


    /**
     * 激活接口
     */
    public static final String URL_ACTIVATION = "extend-sdk/road7/report/device/activation";


    /**
     * road7event 上报
     */
    public static final String URL_EVENT_REPORT = "extend-sdk/road7/user/county/user/action/report";
}
