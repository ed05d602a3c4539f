/*
 * Builds the web addresses of the user clause, privacy protocol and anti-addiction pages. Each
 * address is the protocol base URL from InitManager, then the app id as its own path segment, then
 * a fixed page name.
 */
package com.renlara.sdk.utils

import com.renlara.sdk.function.init.InitManager

object AgreementUtil {

    /**
     * Read from InitManager only on first use and cached afterwards, so a base URL or app id that
     * changes in InitManager later is not picked up.
     */
    private val baseAgreement: String by lazy {
        InitManager.getProtocolUrl()
    }

    private val appId: String by lazy {
        InitManager.getAppId()
    }

    private const val USER_CLAUSE = "tiaokuan.html"

    private const val PRIVACY_PROTOCOL = "PrivacyProtocol.html"

    private const val ANTI_ADDICTION = "antiAddiction.html"


    fun getUserClauseUrl(): String{
        return if (baseAgreement.endsWith("/")) {
            String.format("$baseAgreement%s/$USER_CLAUSE", appId)
        } else {
            String.format("$baseAgreement/%s/$USER_CLAUSE", appId)
        }
    }

    fun getPrivacyProtocolUrl(): String{
        return if (baseAgreement.endsWith("/")) {
            String.format("$baseAgreement%s/$PRIVACY_PROTOCOL", appId)
        } else {
            String.format("$baseAgreement/%s/$PRIVACY_PROTOCOL", appId)
        }
    }

    fun getRealNameAuthAgreementUrl(): String{
        return if (baseAgreement.endsWith("/")) {
            String.format("$baseAgreement%s/$ANTI_ADDICTION", appId)
        } else {
            String.format("$baseAgreement/%s/$ANTI_ADDICTION", appId)
        }
    }
}
