/*
 * Shared string constants: four channel names, followed by the keys for per-channel settings such
 * as app ids, an app name, a secret key and an access token.
 */
package com.renlara.plugin.analysis.config

object ConfigKey {

    const val CHANNEL_GDT = "GDT"
    const val CHANNEL_GRAVITY = "GRAVITY"
    const val CHANNEL_KW = "KuaiShou"
    const val CHANNEL_TOUTIAO = "TouTiao"
    const val GDT_APP_ID = "gdtAppId"
    const val GDT_APP_SECRET_KEY = "gdtAppSecretKey"
    const val GRAVITY_ACCESS_TOKEN = "gravityAccessToken"
    const val GRAVITY_INITIALIZED = "GRAVITY_INITIALIZED"
    const val KW_APP_ID = "kwAppId"
    const val KW_APP_NAME = "kwAppName"
    const val TOUTIAO_APP_ID = "toutiaoAppId"
}
