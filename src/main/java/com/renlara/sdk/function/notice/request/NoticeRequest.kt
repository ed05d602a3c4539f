/*
 * Builds the signed notice list request. The given Dialog goes to CommonRequest, and a fresh map
 * is filled from InitManager, the fixed type 1, the locale and the client time, without mergeMap.
 */
package com.renlara.sdk.function.notice.request

import android.app.Dialog
import com.renlara.sdk.common.util.DateUtils
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.init.InitManager
import com.renlara.sdk.function.notice.bean.NoticeBean
import java.util.Locale

/**
 * 功能描述:公告信息请求
 */
class NoticeRequest(dialog: Dialog) :
    CommonRequest<List<NoticeBean>>(dialog) {
    override fun getUrl(): String {
        return "extend-sdk/road7/extend/notice/list"
    }

    override fun getParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>().also {
            it["appId"] = InitManager.getAppId()
            it["packageId"] = InitManager.getPackageId()
            it["source"] = InitManager.getSource()
            it["type"] = 1
            // Language and country are joined by a dash, so en and US give en-US, and a locale
            // with no country gives en-.
            it["language"] = (Locale.getDefault().language + "-" + Locale.getDefault().country)
            it["clientTime"] = DateUtils.getCurrentTimeFormat()
        }
        sign(params)
        return params
    }
}
