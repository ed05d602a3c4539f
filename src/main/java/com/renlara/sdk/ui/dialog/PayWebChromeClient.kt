/*
 * Closes the loading dialog once the page reports 100 progress; repeated reports just call
 * dismiss() again.
 */
package com.renlara.sdk.ui.dialog

import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * 扫码支付页加载完成时关闭加载框
 */
class PayWebChromeClient(private val loadingDialog: LoadingDialog) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        if (newProgress >= 100) {
            loadingDialog.dismiss()
        }
    }
}
