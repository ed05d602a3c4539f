/*
 * Holds the JSON key strings used in SDK requests and in SDK config, and builds JSONObjects that
 * accept only a fixed set of allowed keys. Each factory creates a new instance with its own
 * allowed-key array and a label used only in error logs. setValue adds a key only when that key is
 * in the array and returns the same instance for chaining. getDeviceSimpleJson fills its object
 * from a new DeviceInfo at once and returns the raw JSONObject. getLoginJson and getBindJson
 * return the builder, and its toString gives the JSON text.
 */
package com.meltevia.integrate.util;

import android.util.Log;

import com.meltevia.integrate.bean.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    // 包ID
    public static final String PACKAGEID = "packageId";

    // 包名
    public static final String PACKAGENAME = "packageName";

    // appKey
    public static final String APPKEY = "appKey";

    // appId
    public static final String APPID = "appId";

    // 应用名称
    public static final String APPNAME = "appName";

    // 版本号
    public static final String VERSION = "version";

    // 角色ID
    public static final String ROLEID = "roleId";

    // 角色名字
    public static final String ROLENAME = "roleName";

    // 玩家的角色等级
    public static final String ROLELEVEL = "roleLevel";

    // 游戏区ID
    public static final String GAMEZONEID = "gameZoneId";

    // 游戏币类型
    public static final String COINTYPE = "currency";

    // 点数与游戏币比率
    public static final String SHOWGAMECOIN = "showGameCoin";

    // 点数
    public static final String SHOWCOIN = "showCoin";

    // 渠道自定义字段
    public static final String CHANNELEXINFO = "channelExInfo";

    // 游戏自定义字段
    public static final String GAMEEXINFO = "gameExInfo";

    // sdk抽象层版本号
    public static final String SDKABSTRACTVERSION = "sdkAbstractVersion";

    // sdk版本号
    public static final String SDKVERSION = "sdkVersion";

    // 操作系统
    public static final String OPERATOROS = "operatorOs";

    // 设备唯一标识
    public static final String DEVICE = "device";

    // 设备号
    public static final String DEVICENO = "deviceNo";

    // 设备型号
    public static final String MODEL = "model";

    // 设备生产商
    public static final String MANUFACTURER = "manufacturer";

    // 设备品牌
    public static final String BRAND = "brand";

    // 本地MAC
    public static final String LOCALMAC = "localMac";

    // Android ID
    public static final String ANDROIDID = "androidId";

    // 渠道名称
    public static final String CHANNELNAME = "channelName";

    // 时间戳
    public static final String TIMESTAMP = "timestamp";

    // 渠道id
    public static final String CHANNELID = "channelId";

    // 渠道商品ID
    public static final String CHANNELPRODUCTID = "channelProductId";

    // 渠道商品类型
    public static final String CHANNELPRODUCTTYPE = "channelProductType";

    // 子渠道号
    public static final String SUBCHANNELID = "subChannelId";

    // 子渠道名称
    public static final String SUBCHANNELNAME = "subChannelName";

    // 第三方用户ID
    public static final String THIRDUSERID = "thirdUserId";

    // 第三方token
    public static final String THIRDTOKEN = "thirdToken";

    // 用户ID
    public static final String USERID = "userId";

    // 登录验证Token
    public static final String TOKEN = "token";

    // 订单号
    public static final String GAMEORDERID = "gameOrderId";

    // 商品ID
    public static final String PRODUCTID = "productId";

    // 商品名称
    public static final String PRODUCTNAME = "productName";

    // 商品描述
    public static final String PRODUCTDESC = "productDesc";

    // 商品虚拟币
    public static final String GAMECOIN = "gameCoin";

    // 充值方式
    public static final String PAYMETHOD = "payMethod";

    // 支付金额
    public static final String AMOUNT = "amount";

    // 透传信息
    public static final String EXINFO = "exInfo";

    // 客户端时间
    public static final String CLIENTTIME = "clientTime";

    // 签名
    public static final String SIGN = "sign";

    // 加密key
    public static final String ENCRYPT_KEY = "encryptKey";

    /**
     * COINTYPE and CURRENCY both map to "currency", so setting either one writes the same JSON
     * key.
     */
    public static final String PAYCOIN = "payCoin";

    // 货币单位
    public static final String CURRENCY = "currency";

    // 类型
    public static final String TYPE = "type";

    // 请求来源
    public static final String SOURCE = "source";

    // 混服Id
    public static final String MEDIACHANNELID = "mediaChannelId";

    /**
     * Allowed in getLoginJson together with MEDIACHANNELID.
     */
    public static final String MEDIAAPPKEY = "mediaAppKey";

    // 绑定账号token
    public static final String BINDACCTOKEN = "bindAccToken";

    // 绑定账号用户ID
    public static final String BINDACCUSERID = "bindAccUserId";

    /**
     * Allowed in getLoginJson, so a login object can carry an array of bound accounts.
     */
    public static final String BINDACCARRAY = "bindAccArray";

    // 来源Id
    public static final String SOURCEID = "sourceId";

    // 第三方appId
    public static final String THIRDAPPID = "thirdAppId";

    // 交易号
    public static final String TRANSACTIONID = "transactionId";

    // 结束类型
    public static final String FINISHTYPE = "finishType";

    // 渠道返回
    public static final String CHANNELRESPONSE = "channelResponse";

    // 绑定扩展信息
    public static final String BINDEXINFO = "bindExInfo";

    /**
     * Allowed in getLoginJson as a separate key from DEVICE.
     */
    public static final String DEVICEINFO = "deviceInfo";

    public static final String GUESTTOKEN = "guestToken";

    public static final String GUESTUSERID = "guestUserId";

    public static final String VIPLEVEL = "vipLevel";

    public static final String COIN_PAY_METHOD = "coinPayMethod";

    public static final String GAMECOINCURRENCY = "gameCoinCurrency";

    public static final String GAMEMONEY = "gameMoney";

    /**
     * Differs from TRANSACTIONID only in the capital "ID", so "transactionId" and "transactionID"
     * are two distinct JSON keys.
     */
    public static final String TRANSACTIONID2 = "transactionID";

    public static final String LOGIN_METHOD = "loginMethod";

    public static final String CAPTCHA = "kaptcha";

    public static final String CDKEY = "cdKey";

    public static final String CHILDCHANNELNAME = "childChannelName";

    public static final String CHILDCHANNELID = "childChannelId";

    public static final String NETWORK = "network";

    public static final String ISP = "isp";

    public static final String RESOLUTION = "resolution";

    public static final String IS_GLOBAL_SAND_BOX = "isGlobalSandBox";

    public static final String REASON = "reason";

    public static final String CLIENT_ANTI_ADDICTION_FLAG = "clientAntiAddictionFlag";

    public static final String LOG_APP_KEY = "logAppKey";

    public static final String LOG_AREA = "logArea";

    public static final String LOG_ID = "logId";

    public static final String TZ = "tz";


    /**
     * 实名认证信息
     */
    public static final String REAL_AUTH_INFO = "realAuthInfo";
    public static final String GAME_URL = "gameUrl";
    public static final String GAME_URL_LIST = "gameUrlList";
    /**
     * Unlike most keys here, its value is snake_case, so it has to be matched exactly as
     * "sdk_client_url".
     */
    public static final String CHANNEL_URL = "sdk_client_url";

    public static final String SDK_ALTERNATE_GAME_URL = "sdkAlternateGameUrl";
    public static final String ABSTRACT_ALTERNATE_GAME_URL = "abstractAlternateGameUrl";

    /**
     * host 域名相关
     */
    // 域名配置关键字段
    public static final String KEY_CDN_HOST_PATH = "CDNHostPath";
    /**
     * ResHotfixManager reads this and CDNHostPath from SDK config. Both must be non-empty before
     * the host file check runs, and the downloaded host.json must hash to this value, ignoring
     * case, before its path is kept.
     */
    public static final String KEY_HOST_INFO_FILE_MD5 = "hostInfoFileMD5";
    // 黑名单关键字
    public static final String KEY_ILLEGAL_DEVICES = "illegalDevices";
    /**
     * SDK
     */
    // 渠道包号
    public static final String KEY_CHANNEL_PACKAGE_ID = "thirdPackageId";

    /**
     * Label used only in the log line for a rejected key.
     */
    private final String jsonName;
    /**
     * Allowed keys for this instance. isEnable compares them exactly and case-sensitively.
     */
    private final String[] typeArray;
    /**
     * Accumulates every accepted value and is never replaced, so values set in a chain all land in
     * one object.
     */
    private final JSONObject object;

    /**
     * Private, so instances come only from the factories below, each with its own fresh object.
     */
    private JsonUtil(String[] typeArray, String jsonName) {
        this.typeArray = typeArray;
        this.jsonName = jsonName;
        object = new JSONObject();

    }

    /**
     * A key outside the allowed set is logged and dropped, and the chain continues. A repeated key
     * overwrites the earlier value, and org.json removes the key when value is null. A
     * JSONException is printed and otherwise ignored.
     */
    public JsonUtil setValue(String type, Object value) {
        try {
            if (isEnable(type)) {
                object.put(type, value);
            } else {
                Log.e("INTEGRATESDK", "the type { " + type + " } is not support in { " + jsonName + " } json !");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Linear scan over the allowed keys. A null type never equals any entry, so it returns false
     * and is rejected.
     */
    private boolean isEnable(String type) {
        for (String str : typeArray) {
            if (str.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call returns a new builder, so two login payloads never share state.
     */
    public static JsonUtil getLoginJson() {
        String[] array = {PACKAGEID, CHANNELNAME, CHANNELID, USERID, TOKEN, APPID, SDKVERSION, EXINFO, DEVICEINFO, DEVICE,THIRDAPPID,TYPE,SOURCEID,BINDACCARRAY,MEDIAAPPKEY,MEDIACHANNELID,CLIENT_ANTI_ADDICTION_FLAG};
        return new JsonUtil(array, "getLoginJson");
    }

    /**
     * All five setValue calls use keys from the array just above, so none are rejected.
     */
    public static JSONObject getDeviceSimpleJson() {
        String[] array = {MODEL, OPERATOROS, DEVICENO, LOCALMAC, ANDROIDID};
        JsonUtil json = new JsonUtil(array, "getDeviceSimpleJson");
        DeviceInfo deviceInfo = new DeviceInfo();
        json.setValue(MODEL, deviceInfo.getModel());
        json.setValue(OPERATOROS, deviceInfo.getOperatorOs());
        json.setValue(DEVICENO, deviceInfo.getDeviceNo());
        json.setValue(LOCALMAC, deviceInfo.getLocalMac());
        json.setValue(ANDROIDID, deviceInfo.getAndroidId());
        return json.getJsonObject();
    }

    /**
     * The log label "bindAccJson" differs from the method name, so rejected-key errors from this
     * builder show that label.
     */
    public static JsonUtil getBindJson() {
        String[] array = {GUESTTOKEN, GUESTUSERID, BINDACCTOKEN, BINDACCUSERID, BINDEXINFO, TYPE};
        return new JsonUtil(array, "bindAccJson");
    }

    /**
     * Private; only getDeviceSimpleJson hands out the raw object, and the other builders expose it
     * only through toString.
     */
    private JSONObject getJsonObject() {
        return object;
    }

    @Override
    public String toString() {
        // Serializes the current contents each time it is called, so values set later appear in
        // later calls.
        return object.toString();
    }
}
