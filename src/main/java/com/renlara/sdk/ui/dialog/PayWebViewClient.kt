/*
 * Returning false lets the WebView load every requested URL itself instead of handing it
 * elsewhere.
 */
package com.renlara.sdk.ui.dialog

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 扫码支付页：页面内的跳转都留在弹窗的 WebView 里
 */
class PayWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean = false
}
