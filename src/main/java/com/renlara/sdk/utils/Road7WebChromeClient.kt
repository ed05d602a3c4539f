/*
 * Forwards a web page's file-picker requests to one registered callback; both the old single-file
 * openFileChooser path and onShowFileChooser reach it. Without a callback, the old path does
 * nothing and the new one returns false, leaving the request unhandled by this client.
 */
package com.renlara.sdk.utils

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * 网页文件选择：把页面的选择文件请求交给回调处理
 */
class Road7WebChromeClient : WebChromeClient() {

    interface OpenFileChooserCallBack {
        fun openFileChooserCallBack(uploadMsg: ValueCallback<Uri>, acceptType: String)

        fun showFileChooserCallBack(
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams?
        )
    }

    private var callBack: OpenFileChooserCallBack? = null

    fun setOpenFileChooserCallBack(callBack: OpenFileChooserCallBack) {
        this.callBack = callBack
    }

    /**
     * Older WebViews call this hidden method by name.
     */
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
        callBack?.openFileChooserCallBack(uploadMsg, acceptType ?: "")
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        val callBack = callBack ?: return false
        callBack.showFileChooserCallBack(filePathCallback, fileChooserParams)
        // Returning true hands filePathCallback to the callback, which must answer it with
        // onReceiveValue, passing null to cancel.
        return true
    }
}
