/*
 * Keeps the parameter names used to build network requests as string constants, so every caller
 * writes the same key. Shared names sit at the top level, user and role names sit in the nested
 * User and Role objects, and order fields come at the end of the outer object. As const vals,
 * their values are inlined where they are used, so a changed value reaches a caller's requests
 * only after that caller is recompiled.
 */
package com.renlara.sdk.config

/*
 * 网络请求参数名定义
 *
 */
object NetWorkName {
    //公用===================================================
    /**
     * {@code #KEY} 参数名
     */
    const val KEY = "key"

    /**
     * {@code #SIGN} 参数名
     */
    const val SIGN = "sign"

    /**
     * {@code #NETWORK} 参数名
     */
    const val NETWORK = "network"

    /**
     * {@code #AMOUNT} 参数名
     */
    const val AMOUNT = "amount"

    /**
     * {@code #REALAMOUNT} 参数名
     */
    const val REALAMOUNT = "realAmount"

    /**
     * {@code #REALCURRENCY} 参数名
     */
    const val REALCURRENCY = "realCurrency"

    /**
     * {@code #CURRENCY} 参数名
     */
    const val CURRENCY = "currency"

    /**
     * These names have no doc comment but work like those above: each value is the exact key
     * string, case included.
     */
    const val APPID = "appId"
    const val CHANNEL = "channel"
    const val ISP = "isp"
    const val PACKAGEID = "packageId"
    const val MODEL = "model"
    const val VERSION = "version"
    const val REPORT = "report"

    /**
     * {@code #OPERATOROS} 参数名
     */
    const val OPERATOROS = "operatorOs"

    /**
     * {@code #SDKVERSION} 参数名
     */
    const val SDKVERSION = "sdkVersion"

    /**
     * {@code #CLIENTTIME} 参数名
     */
    const val CLIENTTIME = "clientTime"

    /**
     * {@code #SOURCE} 参数名
     */
    const val SOURCE = "source"

    /**
     * {@code #PACKAGENAME} 参数名
     */
    const val PACKAGENAME = "packageName"

    const val DEVICE = "device"
    const val DEVICENO = "deviceNo"
    const val CODE = "code"
    const val CAPTCHA = "captcha"
    const val FINDTYPE = "findType"
    const val CONTACTTYPE = "contactType"
    const val ISOFFICIAL = "isOfficial"
    /**
     * PWD is sent as newPassword, which is a different key from User.PASSWORD, so the two must not
     * be swapped.
     */
    const val PWD = "newPassword"


    //////////////////////////////////用户///////////////////////////
    /**
     * {@code User} 参数名列表
     */
    object User {
        const val USERNAME="userName"
        const val NAME = "name"
        const val IDCARD = "idCard"
        const val PASSWORD = "password"
        const val SDKLOGINTOKEN = "sdkLoginToken"
        const val USERID = "userId"
        const val USERCHANNEL = "userChannel"
        const val THIRDPARTYID = "thirdPartyId"
        const val NICKNAME = "nickName"
        const val THIRDTOKEN = "thirdToken"
        const val USERTYPE = "userType"
        const val ACCOUNTTYPE = "accountType"
        const val EMAIL = "email"
        const val TELEPHONE = "telephone"
        const val UNIONID = "unionId"
        const val GAMEUSERID="gameUserId"
    }
    //////////////////////////////////角色///////////////////////////
    /**
     * {@code Role} 参数名列表
     */
    object Role {
        /**
         * Role keys live in their own object, so they are written as NetWorkName.Role.TYPE and do
         * not clash with top-level names.
         */
        const val TYPE = "type"
        const val GAMEZONEID = "gameZoneId"
        const val ROLEID = "roleId"
        const val ROLENAME = "roleName"
        const val LEVEL = "level"
        const val VIPLEVEL = "vipLevel"
        const val ROLECREATETIME = "roleCreateTime"
    }
    //////////////////////////////////创单///////////////////////////
    //////////////////////////////////基础信息///////////////////////////

    const val ITEMTYPE="itemType"
    /**
     * Though placed after the order headings, these keys belong to the outer object and are
     * reached without a nested prefix.
     */
    const val GAMEORDERID="gameOrderId"
    const val PRODUCTNAME="productName"
    const val EXINFO="exInfo"
    const val VERIFYCODE="verifyCode"

}
