package com.renlara.sdk.ui.content

import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.ui.base.SDKDialogContent
import com.renlara.sdk.widgets.HeaderView

/**
 * 网页弹窗（协议、公告）：标题栏加网页，关闭即移除
 */
class WebMessageContent private constructor(activity: Activity, private val webInfo: WebInfo?) :
    SDKDialogContent(activity) {

    private lateinit var headerView: HeaderView
    private lateinit var webView: WebView

    override fun createView(): Int {
        return ResourceUtils.getLayoutId(activity, "cg_dialog_web_message")
    }

    override fun initView() {
        headerView = findViewById(ResourceUtils.getId(activity, "headerView"))
        headerView.setRightType(HeaderView.RightType.CLOSE)
        headerView.setOnRightViewClick { dismiss() }
        webView = findViewById(ResourceUtils.getId(activity, "cg_webview"))
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
    }

    override fun onCreate(view: android.view.View) {
        super.onCreate(view)
        // initView runs in the base constructor, before webInfo is set, so the page loads here.
        headerView.setTitle(webInfo?.title)
        webInfo?.url?.let { webView.loadUrl(it) }
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, webInfo: WebInfo?): SDKDialogContent {
            return WebMessageContent(activity, webInfo)
        }

        /**
         * Opens on top of the current screen in a dialog of its own; closing returns to it.
         */
        @JvmStatic
        fun show(activity: Activity, webInfo: WebInfo) {
            newInstance(activity, webInfo).show()
        }
    }
}
