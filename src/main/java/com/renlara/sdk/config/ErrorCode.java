/*
 * Integer result codes. The negative ones are SDK-side outcomes such as not initialised,
 * cancelled, third-party failure and not logged in. The positive ones are the anti-addiction cases
 * described in their comments.
 */
package com.renlara.sdk.config;

public class ErrorCode {
    public static final int CODE_NO_INIT = -10000;

    public static final int CODE_CANCEL = -10001;

    public static final int CODE_THIRD_ERROR = -10002;

    public static final int CODE_NO_LOGIN = -10003;

    /**
     * A catch-all code that lies well outside the -10000 to -10003 run.
     */
    public static final int CODE_UN_KNOW = -111111;
    /**
     *  防沉迷app未成年,无法支付
     */
    public static final int CODE_ERROR_402 = 402;

    /**
     *  登陆心跳，在线防沉迷时长已达上限
     */
    public static final int CODE_ERROR_105 = 105;
    /**
     *  已经离线，防沉迷不需要回传
     */
    public static final int CODE_ERROR_150 = 150;

    /**
     * 当前环境不需要防沉迷
     */
    public static final int CODE_ERROR_151 = 151;

    /**
     * 未成年,按防沉迷执行
     */
    public static final int CODE_ERROR_155 = 155;
}
