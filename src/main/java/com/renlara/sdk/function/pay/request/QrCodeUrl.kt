package com.renlara.sdk.function.pay.request

import com.renlara.sdk.config.Constants
import com.renlara.sdk.function.CommonRequest

/**
 * 微信扫码支付页地址（base + URL_QR_URL），PayDialog 只取它的 relativeUrl
 */
class QrCodeUrl : CommonRequest<Any>(null) {
    override fun getParams(): Map<String, Any> = emptyMap()

    override fun getUrl(): String = Constants.URL_QR_URL
}
