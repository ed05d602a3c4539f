/*
 * Serializable holder for SDK start-up settings. App credentials, client URL and debug flag are
 * set at construction. Channel, login, protocol and anti-addiction fields can be assigned
 * afterwards. sdkVersion is read from an asset properties file each time an instance is created.
 */
package com.renlara.sdk

import android.content.res.AssetManager

import androidx.annotation.Keep

import com.renlara.sdk.common.Road7CommonLib
import com.renlara.sdk.function.account.login.LoginType

import java.io.InputStreamReader
import java.io.Serializable
import java.util.Properties

@Keep
class InitConfigBean(
    val appId: String,
    val appKey: String,
    var clientUrl: String,
    var isDebug: Boolean = false,
    val packageId: String = "1"
) : Serializable {

    @Keep var channelId: String? = null //渠道id
    @Keep var channelName: String? = null //渠道标识
    @Keep var subChannelId: String = ""
    @Keep var subChannelName: String = ""
    @Keep var defaultLoginType: LoginType = LoginType.TEL_PHONE
    @Keep var protocolUrl: String = ""
    @Keep //青少年配置默认使用
    var clientAntiAddictionFlag: String = "1"
    /**
     * Needs Road7CommonLib's context when the bean is built. Any exception, such as a missing
     * file, and a missing SDK_VERSION key both give "unknown".
     */
    @Keep val sdkVersion: String = try {
        val assetManager: AssetManager = Road7CommonLib.getContext().assets
        val confFile = "qudao_sdk_version.properties"
        val conf = Properties()
        InputStreamReader(assetManager.open(confFile), "utf-8").use { data -> conf.load(data) }
        conf["SDK_VERSION"]?.toString() ?: "unknown"
    } catch (e: Exception) {
        "unknown"
    }
    @Keep val source: Int = 1 //来源

    @Keep
    fun updateClientUrl(url: String?) {
        // A null, empty or unchanged URL leaves clientUrl as it is.
        if (!url.isNullOrEmpty() && url != clientUrl) {
            //判空，同时是否相同的url
            clientUrl = url
        }
    }
}
