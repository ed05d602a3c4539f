/*
 * Integer plugin type codes from 0 to 11 and the file names of plugin XML configuration files,
 * kept as constants for the integration layer. Each type code is distinct, so a code stands for
 * exactly one plugin type.
 */
package com.meltevia.integrate.util;

/**
 * @Description: 静态常量类
 */
public class ConstantUtil {
    /**
     * 支付插件
     */
    public static final int TYPE_PAY = 1;
    /**
     * 分享插件
     */
    public static final int TYPE_SHARE = 2;
    /**
     * 用户插件
     */
    public static final int TYPE_USER = 0;

    /**
     * 生命周期
     */
    public static final int TYPE_LIFECYCLE = 3;

    /**
     * 推送插件
     */
    public static final int TYPE_PUSH = 4;
    /**
     * 分享生命周期
     */
    public static final int TYPE_SHARE_LIFECYCLE = 5;
    /**
     * 截屏插件
     */
    public static final int TYPE_SCREEN_SHOT = 6;
    /**
     * 语音插件
     */
    public static final int TYPE_VOICE = 7;
    /**
     * 广告插件
     */
    public static final int TYPE_ADS = 8;
    /**
     * 闪屏
     */
    public static final int TYPE_SPLASH = 9;
    /**
     * 客服
     */
    public static final int TYPE_TALK = 10;

    /**
     * 公告
     */
    public static final int TYPE_ACTIVITIES = 11;

    /**
     * 语音插件 配置文件
     */
    public static final String VOICE_PLUGIN_NAME = "plugin_youme_im.xml";

    /**
     * XML configuration file name for the push plugin.
     */
    public static final String PUSH_PLUGIN_NAME = "plugin_push_config.xml";

    /**
     * XML configuration file name for the share plugin.
     */
    public static final String SHARE_PLUGIN_NAME = "plugin_share_config.xml";

    /**
     * Shared plugin configuration file name, not tied to a single type code above.
     */
    public static final String CONFIG_PLUGIN_NAME = "plugin_config.xml";

    /**
     * XML configuration file name for the customer service plugin.
     */
    public static final String TALK_PLUGIN_NAME = "plugin_talk.xml";

    /**
     * XML configuration file name for the announcement plugin.
     */
    public static final String ACTIVITIES_PLUGIN_NAME = "plugin_activities.xml";

}
