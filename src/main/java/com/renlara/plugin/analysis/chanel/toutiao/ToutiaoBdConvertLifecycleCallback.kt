/*
 * Receives BDConvert SDK status callbacks and logs them. Only the init outcome is also recorded as
 * a process event, which closes the 62100 event that ToutiaoEventHelper.initSDK records before it
 * calls BDConvert.init.
 */
package com.renlara.plugin.analysis.chanel.toutiao

import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback
import com.renlara.plugin.analysis.process.AnalysisProcessEventHelper
import com.renlara.plugin.analysis.util.AnalysisLogUtils
import com.renlara.sdk.data.config.Constants

class ToutiaoBdConvertLifecycleCallback : BDConvertLifecycleCallback{
    override fun onInitSuccess() {
        AnalysisLogUtils.d("BDConvert init success")
        //事件结束
        AnalysisProcessEventHelper.addProcessEvent(62200)
    }

    override fun onInitFailure(reason: Int, throwable: Throwable?) {
        AnalysisLogUtils.e("BDConvert init fail:code:$reason,message:${throwable?.message}")
        //事件结束
        Constants.getFailExtraMap(reason,throwable?.message?:"BDConvert init fail").let {
            // Failure is recorded under the same code as success. The two differ only by the extra
            // map, which is built from the reason code and the throwable message, or from a fixed
            // text when the message is null.
            AnalysisProcessEventHelper.addProcessEvent(62200,it)
        }
    }

    override fun onEventSendSuccess(eventName: String, requestId: String) {
        AnalysisLogUtils.d("BDConvert $eventName success")
    }

    override fun onEventSendFailure(
        eventName: String,
        reason: Int,
        requestId: String,
        throwable: Throwable?
    ) {
        AnalysisLogUtils.e("BDConvert $eventName fail:code:$reason,message:${throwable?.message}")
    }

    override fun onOtherError(message: Int, throwable: Throwable?) {
        AnalysisLogUtils.e("BDConvert OtherError:code:$message,message:${throwable?.message}")
    }
}
