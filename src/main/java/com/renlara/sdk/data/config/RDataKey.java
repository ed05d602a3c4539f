/*
 * Defines the string keys under which log records carry their fields, as public static final
 * constants with no behavior of their own. RDataUtil.getPublicInfo uses them as map keys when it
 * assembles the shared device and app fields, so each value is the exact key text that ends up in
 * a record. Most keys begin with "#", while others, such as channel_id, lifecycle_id, sdk_version
 * and the event, page and role keys, have no prefix. The prefix is part of the key and must be
 * kept exactly as written, because changing any value renames that field in every record that uses
 * it.
 */
package com.renlara.sdk.data.config;

/**
 * Holds only constants, grouped by the section markers below: the shared public fields first, then
 * keys for the SDK's own events, then keys for function, page and button events and role data.
 * Each constant is a static final String initialised with a literal, so Java copies the value into
 * other classes when they are compiled. Changing a value therefore only takes effect in those
 * callers once they are recompiled too.
 */
public class RDataKey {
    /**
     * 公共字段
     */
    /**
     *事件ID
     */
    public final static String DISTINCT_ID = "#distinct_id";
    /**
     *日志类型  用户消息(目前)TYPE，事件日志等
     */
    public final static String TYPE = "#type";
    /**
     *账号id（从服务器返回）
     */
    public final static String ACCOUNT_ID = "#account_id";
    /**
     *事件时间
     */
    public final static String TIME = "#time";
    /**
     * UUID 区别每条日志的唯一的字符串
     */
    public final static String UUID = "#uuid";
    /**
     *IP 地址
     */
    public final static String IP = "#ip";
    /**
     *作为事件的唯一标识
     */
    public final static String EVENT_NAME = "#event_name";

    /**
     *设备id
     */
    public final static String DEVICE_ID = "#device_id";
    /**
     * bundle id
     */
    public final static String BUNDLE_ID = "#bundle_id";
    /**
     *游戏ID
     */
    public final static String APP_ID = "#app_id";

    /**
     * 客户端发送一条日志的时候的版本（产品版本/app版本）
     */
    public final static String APP_VERSION = "#app_version";
    /**
     * 渠道id
     */
    public final static String CHANNEL_ID = "channel_id";
    /**
     * 参数名称：#carrier，参数描述：mnc,sim卡(without sim card mnc=“”)
     */
    public final static String CARRIER = "#carrier";

    /**
     * 参数名称：sub_channel_id，参数描述：渠道下的子渠道，可以用来作区分
     */
    public final static String SUB_CHANNEL_ID = "sub_channel_id";
    /**
     * 参数名称：#device_model，参数描述：手机上型号
     */
    public final static String DEVICE_MODEL = "#device_model";
    /**
     * 参数名称：#manufacturer，参数描述：手机厂商 如 HUAWEI，Huawei,
     */
    public final static String MANUFACTURER = "#manufacturer";
    /**
     * 参数名称：#os，参数描述：操作系统 如Android、iOS
     */
    public final static String OS = "#os";

    /**
     * 参数名称：#os_version，参数描述：操作系统版本。如 4.2.6
     */
    public final static String OS_VERSION = "#os_version";
    /**
     * 参数名称：#screen_height，参数描述：屏幕高度。 如 1280
     */
    public final static String SCREEN_HEIGHT = "#screen_height";

    /**
     * 参数名称：#screen_width，参数描述：屏幕宽度。 如 720
     */
    public final static String SCREEN_WIDTH = "#screen_width";

    /**
     * 参数名称：#network_type，参数描述：联网方式。如 wifi
     */
    public final static String NETWORK_TYPE = "#network_type";

    /**
     * 参数名称：lifecycle_id，参数描述：游戏进程的id，非必填（联动服必填）
     */
    public final static String LIFECYCLE_ID = "lifecycle_id";

    /**
     * 参数名称：game_zone_id，参数描述：游戏逻辑的区，服,非必填（联动服必填）
     */
    public final static String GAME_ZONE_ID = "game_zone_id";

    /**
     * 参数名称：game_user_id，参数描述：游戏逻辑的userId,非必填（联动服必填）
     */
    public final static String GAME_USER_ID = "game_user_id";

    /**
     * 参数名称：#system_language，参数描述：系统语言。
     */
    public final static String SYSTEM_LANGUAGE = "#system_language";

    /**
     * 参数名称：os_source，参数描述：客户端系统;Android（1）;iOS（2）
     */
    public final static String OS_SOURCE = "os_source";

    /**
     * 参数名称：client_version，参数描述：客户端版本
     */
    public final static String CLIENT_VERSION = "client_version";

    /**
     * 参数名称：#zone_offset，参数描述：时区偏移。如+8;
     */
    public final static String ZONE_OFFSET = "#zone_offset";

    /**
     * 参数名称：#simulator，参数描述：是否模拟器。如是 1；否 0
     */
    public final static String SIMULATOR = "#simulator";

    /**
     * Road7 sdk 版本号
     */
    public final static String SDK_VERSION = "sdk_version";

    /**
     * Key for the AppsFlyer ID that RDataUtil.getPublicInfo adds from
     * AppsFlyerUtils.getAppsFlyerId(). That map passes through removeNullValue, so the key is left
     * out of the public info whenever the ID is null or an empty string.
     */
    public final static String APPSFLYER_ID = "appsflyer_id";
    /**
     * 摘要版本号
     */
    public final static String SDK_ABSTRACT_VERSION = "sdk_abstract_version";

    // own event
    /**
     * 参数名称：process_name，参数描述：事件标识名称，用于唯一标识一个行为事件
     */
    public final static String PROCESS_NAME = "process_name";
    /**
     * 参数名称：event_description，参数描述：事件描述
     */
    public final static String EVENT_DESCRIPTION = "event_description";
    /**
     * 参数名称：properties，参数描述：每个事件对应自定义的字段；默认{}
     */
    public final static String PROPERTIES = "properties";

    // function and button press event
    /**
     * 参数名称：page_name，参数描述：页面标识，用于唯一标识一个页面。唯一；
     */
    public final static String PAGE_NAME = "page_name";
    /**
     * 参数名称：page_description，参数描述：页面描述；
     */
    public final static String PAGE_DESCRIPTION = "page_description";
    /**
     * 参数名称：process_group，参数描述：所属页面组（窗口类事件）；button；
     */
    public final static String PROCESS_GROUP = "process_group";
    /**
     * 参数名称：event_source，参数描述：事件来源
     */
    public final static String EVENT_SOURCE = "event_source";
    /**
     * 参数名称：click_name，参数描述：点击名称；
     */
    public final static String CLICK_NAME = "click_name";
    /**
     * 参数名称：click_description，参数描述：点击描述；
     */
    public final static String CLICK_DESCRIPTION = "click_description";
    /**
     * 参数名称：process_code，参数描述：事件唯一标识，与event不同，是确保全网游戏域内唯一的事件编码，规则如下:企划：20+产品视窗域名1+单点事件序号；原页面名变更为process_code；原页面编码变更为process_group；
     */
    public final static String PROCESS_CODE = "process_code";
    /**
     * 参数名称：process_description，参数描述：页面简要描述；
     */
    public final static String PROCESS_DESCRIPTION = "process_description";
    /**
     * 参数名称：funnel_version，参数描述：漏斗版本；
     */
    public final static String FUNNEL_VERSION = "funnel_version";
    /**
     * 参数名称：process_type，参数描述：埋点类型；event（独立事件，会碰到用户退出或者上线的掉线就不记录了），function（功能事件，只要前方事件存在，就记录），page（页面事件，标记用户到达了哪些页面）；
     */
    public final static String PROCESS_TYPE = "process_type";
    /**
     * 参数名称：package_id，参数描述：包标识；
     */
    public final static String PACKAGE_ID = "package_id";
    /**
     * 参数名称：account_login_type，参数描述：账号登录类型；
     */
    public final static String ACCOUNT_LOGIN_TYPE = "account_login_type";
    /**
     * 参数名称：role_id，参数描述：角色ID
     */
    public final static String ROLE_ID = "role_id";
    /**
     * 参数名称：role_nickname，参数描述：角色昵称
     */
    public final static String ROLE_NICKNAME = "role_nickname";
    /**
     * 参数名称：role_level，参数描述：角色等级
     */
    public final static String ROLE_LEVEL = "role_level";
    /**
     * 参数名称：role_vip_level，参数描述：角色vip等级；
     */
    public final static String ROLE_VIP_LEVEL = "role_vip_level";
}
