/*
 * Shows the customer-service web page in a full-screen WebView with a header bar, and passes app,
 * device, account and role details to that page as JSON. onCreate runs initParams, initHeader and
 * initWebView in that order, because createJson inside initWebView reads the fields that
 * initParams fills. When a page with the same scheme, host and port as the service address
 * finishes loading, callJs hands that JSON to the page's callJS function. File pickers opened by
 * the page are started with startActivityForResult, and onActivityResult answers and then clears
 * the stored callback.
 */
package com.renlara.sdk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.renlara.sdk.common.permission.PermissionCallback
import com.renlara.sdk.common.permission.Road7Permission
import com.renlara.sdk.common.util.AppUtils
import com.renlara.sdk.common.util.DateUtils
import com.renlara.sdk.common.util.DeviceUtils
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.NetWorkUtils
import com.renlara.sdk.common.util.PermissionUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.init.InitManager
import com.renlara.sdk.function.submit.bean.GameRoleBean
import com.renlara.sdk.utils.DialogUtil
import com.renlara.sdk.utils.OrientationUtil
import com.renlara.sdk.utils.ReadProperties
import com.renlara.sdk.utils.Road7WebChromeClient
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.HeaderView

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class CustomerWebActivity : Activity() {
    /**
     * Pending callback for the single-file image chooser. onActivityResult answers it once and
     * then sets it to null, so it is never answered twice.
     */
    private var mUploadMsg: ValueCallback<Uri>? = null
    /**
     * Pending callback for the multi-file chooser. A new request first answers any earlier one
     * with null so that page is not left waiting.
     */
    private var mUploadMessages: ValueCallback<Array<Uri>>? = null
    private lateinit var webView: WebView
    private var roleBean: GameRoleBean? = null
    private var language: String? = null
    private var userId: String? = null
    /**
     * Stays 0 when there is no login info.
     */
    private var accountType: Int = 0
    private var mParams: String? = null
    /**
     * Built once in initWebView and reused on each matching page load, so clientTime and network
     * reflect the moment the activity opened.
     */
    private var jsonString: String? = null
    private var userName: String? = null
    private var gameUserId: String? = null

    companion object {
        /**
         * Request codes tell onActivityResult which of the two pending callbacks a result belongs
         * to.
         */
        private const val REQUEST_SELECT_FILE_CODE = 100
        private const val REQUEST_FILE_CHOOSER_CODE = 101
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceUtils.getLayoutId("cg_activity_customer_web"))
        OrientationUtil.setOrientation(this)
        OrientationUtil.fullScreen(this)
        // In portrait the header gets top padding equal to the status bar height. In landscape it
        // gets none.
        if (!OrientationUtil.isLandscape()) {
            val view = findViewById<View>(ResourceUtils.getId("header_layout"))
            view.setPadding(0, this.getStatusBarHeight(this), 0, 0)
        }
        initParams()
        initHeader()
        initWebView()
    }

    private fun initParams() {
        roleBean = intent?.extras?.getSerializable("GameRoleBean") as? GameRoleBean
        // Gives for example "en-US". When the default locale has no country it ends in a bare
        // hyphen, as in "en-".
        language = Locale.getDefault().language + "-" + Locale.getDefault().country

        val loginInfo = AccountManager.getLoginInfo()
        // Without login info the user fields stay null, and createJson then sends the empty
        // no-user payload.
        loginInfo ?: return
        userId = loginInfo.userId.toString()
        accountType = loginInfo.accountType.toInt()
        userId = loginInfo.userId.toString()
        userName = loginInfo.userName
        gameUserId = loginInfo.gameUserId
    }

    private fun initHeader() {
        val headerView = findViewById<HeaderView>(ResourceUtils.getId("headerView"))
        headerView.setTitle(resources.getString(ResourceUtils.getStringId("txt_center_customer")))
        headerView.setLeftType(HeaderView.LeftType.BACK)
        // The back arrow steps back through web history first and closes only when there is no
        // earlier page. The close button always finishes.
        headerView.setOnLeftViewClick {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }
        headerView.setRightType(HeaderView.RightType.CLOSE)
        headerView.setOnRightViewClick { finish() }
    }

    private fun initWebView() {
        webView = findViewById(ResourceUtils.getId("webView"))
        val webSettings = webView.settings
        // 设置与Js交互的权限
        webSettings.javaScriptEnabled = true
        // 设置允许JS弹窗
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        // 设置允许访问文件数据
        webSettings.allowFileAccess = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.domStorageEnabled = true
        // A missing service URL is only logged. The clients below are still attached, but no
        // service page is loaded for callJs to answer.
        val csUrl = InitManager.getCustomerServiceUrl()
        if (csUrl.isNullOrEmpty()) {
            LogUtils.e("csUrl is null")
        } else {
            webView.loadUrl(csUrl)
        }
        // Built before either client is attached, so jsonString is already set when onPageFinished
        // first calls callJs.
        jsonString = createJson()
        webView.webViewClient = object : WebViewClient() {
            // Each link is loaded inside this same WebView rather than handed to another app.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            // Runs for every finished page, including pages reached by links, so the JSON is sent
            // again each time a matching page loads.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (isCustomerServicePage(url)) {
                    callJs()
                }
            }
        }

        val road7WebChromeClient = Road7WebChromeClient()
        road7WebChromeClient.setOpenFileChooserCallBack(object : Road7WebChromeClient.OpenFileChooserCallBack {
            // Older pick path. It opens an image-only chooser, and if starting the chooser throws,
            // the page gets null at once.
            override fun openFileChooserCallBack(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                mUploadMsg = uploadMsg
                try {
                    val i = Intent(Intent.ACTION_GET_CONTENT)
                    i.addCategory(Intent.CATEGORY_OPENABLE)
                    i.type = "image/*"
                    startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_FILE_CHOOSER_CODE)
                } catch (e: Exception) {
                    mUploadMsg?.onReceiveValue(null)
                }
            }

            override fun showFileChooserCallBack(filePathCallback: ValueCallback<Array<Uri>>,
                                        fileChooserParams: WebChromeClient.FileChooserParams?) {
                if (mUploadMessages != null) {
                    mUploadMessages?.onReceiveValue(null)
                }
                mUploadMessages = filePathCallback

                try {
                    // Storage permissions are requested first, and the chooser starts only from
                    // onGranted.
                    PermissionUtils.requestPermission(this@CustomerWebActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                        object : PermissionCallback() {
                            override fun onGranted(permissions: List<String>) {
                                // createIntent exists only from Lollipop on. Below that no chooser
                                // starts and mUploadMessages stays pending.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // createIntent builds the picker from the page's accept
                                    // settings. EXTRA_ALLOW_MULTIPLE lets it return several files,
                                    // which come back through clipData.
                                    val intent = fileChooserParams?.createIntent()
                                    intent?.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                                    startActivityForResult(intent, REQUEST_SELECT_FILE_CODE)
                                }
                            }

                            override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                                // On denial a tips dialog is shown. A positive answer opens the
                                // permission settings, and Util.finishApp is called in both cases.
                                DialogUtil.showPermissionTipsDialog(this@CustomerWebActivity) { result ->
                                    if (result) {
                                        Road7Permission.openPermissionSettings(this@CustomerWebActivity)
                                    }
                                    Util.finishApp()
                                }
                            }
                        })
                } catch (e: ActivityNotFoundException) {
                    // Only ActivityNotFoundException is caught here. The pending callback gets
                    // null and is cleared.
                    mUploadMessages?.onReceiveValue(null)
                    mUploadMessages = null
                }
            }
        })

        webView.webChromeClient = road7WebChromeClient
    }

    /**
     * Matches on scheme, host and port only, so a page on the same host with another path or query
     * matches. Switching https to http, or adding an explicit port such as 8443 where the base has
     * none, does not match, because Uri.getPort returns -1 when no port is written.
     */
    private fun isCustomerServicePage(url: String?): Boolean {
        val csUrl = InitManager.getCustomerServiceUrl()
        if (csUrl.isNullOrEmpty() || url.isNullOrEmpty()) {
            return false
        }
        val base = Uri.parse(csUrl)
        val page = Uri.parse(url)
        // A service address without a host, such as a bare relative string, never matches.
        if (base.host.isNullOrEmpty()) {
            return false
        }
        return page.scheme.equals(base.scheme, ignoreCase = true) &&
            page.host.equals(base.host, ignoreCase = true) &&
            page.port == base.port
    }

    private fun callJs() {
        // 转义反斜杠和单引号，保证数据作为JS字符串传入
        mParams = "javascript:callJS('${jsonString?.replace("\\", "\\\\")?.replace("'", "\\'")}')"
        LogUtils.e(mParams)
        if (mParams.isNullOrEmpty()) {
            return
        }
        // The result callback is empty, so whatever callJS returns is ignored.
        webView.evaluateJavascript(mParams!!) {}
    }

    /**
     * Fills the common app, device and network fields first, then a user section. A user counts as
     * logged in when userId is non-empty.
     */
    private fun createJson(): String {
        val jsonObject = JSONObject()
        // json参数
        var isNoUserLogin = false
        val roleId = roleBean?.roleId
        val roleName = roleBean?.roleName
        // Level and VIP level default to the string "0" when no role was passed. The no-user
        // branch sends empty strings for them instead.
        val level = roleBean?.roleLevel?.toString() ?: "0"
        val vipLevel = roleBean?.vipLevel?.toString() ?: "0"
        val gameZoneId = roleBean?.gameZoneId
        var exception: Exception? = null
        try {
            jsonObject.put("appId", InitManager.getAppId())
            jsonObject.put("packageId", InitManager.getPackageId())
            jsonObject.put("source", InitManager.getSource())
            jsonObject.put("sdkVersion", InitManager.getSDKVersion())
            // 0 means Wi-Fi and 1 means any other connection.
            jsonObject.put("network", if (NetWorkUtils.isWifiConnect()) 0 else 1)
            jsonObject.put("model", Build.MODEL)
            jsonObject.put("userChannel", 0)
            jsonObject.put("operatorOs", "android" + Build.VERSION.RELEASE)
            jsonObject.put("deviceNo", DeviceUtils.getDeviceNo())
            jsonObject.put("device", DeviceUtils.getDeviceInfo())

            jsonObject.put("packageName", AppUtils.getPackageName())
            jsonObject.put("version", AppUtils.getVersionName())
            jsonObject.put("clientTime", DateUtils.getCurrentTimeFormat())
            jsonObject.put("isp", NetWorkUtils.getNetOperator())
            jsonObject.put("report", ReadProperties.getProperties("game_id.properties"))
            isNoUserLogin = userId.isNullOrEmpty()
            if (!isNoUserLogin) {
                // Missing role details are only logged. With org.json, putting a null roleId or
                // roleName removes that key, so those fields are left out rather than sent empty.
                if (roleId == null || roleName == null ||
                    gameZoneId == null
                ) {
                    LogUtils.e("参数不齐全")
                }
                jsonObject.put("userId", userId ?: "")
                jsonObject.put("userName", userName ?: "")
                jsonObject.put("gameUserId", gameUserId ?: "")
                jsonObject.put("accountType", accountType)
                jsonObject.put("roleId", if (userId == null) "" else roleId)
                jsonObject.put("roleName", if (userId == null) "" else roleName)
                jsonObject.put("level", level)
                jsonObject.put("vipLevel", vipLevel)
                jsonObject.put("gameZoneId", gameZoneId ?: "")
                jsonObject.put("language", language ?: "")
            } else {
                jsonObject.put("userId", "")
                jsonObject.put("userName", "")
                jsonObject.put("accountType", 0)
                jsonObject.put("gameUserId", "")
                jsonObject.put("roleId", "")
                jsonObject.put("roleName", "")
                jsonObject.put("level", "")
                jsonObject.put("vipLevel", "")
                jsonObject.put("gameZoneId", "")
                jsonObject.put("language", "")
            }
        } catch (e: JSONException) {
            // A JSONException stops filling partway through. Everything put before it is still
            // returned.
            exception = e
        }
        exception?.let {
            LogUtils.e(it.message)
        }
        return jsonObject.toString()
    }

    override fun onDestroy() {
        LogUtils.d("webView onDestroy")
        try {
            // Blanks the page, detaches the WebView from its parent, then destroys it, with
            // removeView coming before destroy. Any exception is swallowed so that super.onDestroy
            // still runs.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webView.clearHistory()
            val parent = webView.parent as ViewGroup
            parent.removeView(webView)
            webView.stopLoading()
            webView.settings.javaScriptEnabled = false
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
        } catch (_: Exception) {
        }
        super.onDestroy()
    }

    /**
     * 触发此方法执行 返回键回退H5页面上一页 手机实体键的返回监听
     *
     * @param keyCode 键值
     * @param event   按键事件
     * @return true or false
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The hardware back key mirrors the header's back arrow: web history first, then the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // goBack()表示返回WebView的上一页面
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results go to Road7Permission instead of the base implementation, which is what reaches
        // the PermissionCallback used in the chooser path.
        Road7Permission.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On cancel, whichever callback is pending gets null and is cleared. The single-file
        // callback is checked first, and only one callback is answered per result.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (mUploadMsg != null) {
                mUploadMsg?.onReceiveValue(null)
                mUploadMsg = null
                return
            }
            if (mUploadMessages != null) {
                mUploadMessages?.onReceiveValue(null)
                mUploadMessages = null
                return
            }
        }
        when (requestCode) {
            REQUEST_SELECT_FILE_CODE -> {
                // Below Lollipop nothing is delivered for this code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mUploadMessages == null) {
                        return
                    }
                    onActivityResultAboveL(data)
                }
            }

            REQUEST_FILE_CHOOSER_CODE -> {
                if (mUploadMsg == null) {
                    return
                }
                // Only RESULT_OK with an intent yields the picked URI. Any other outcome sends
                // null.
                val result = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
                mUploadMsg?.onReceiveValue(result)
                mUploadMsg = null
            }
        }
    }

    private fun onActivityResultAboveL(intent: Intent?) {
        var results: Array<Uri>? = null
        if (intent != null) {
            val dataString = intent.dataString
            val clipData = intent.clipData
            // If clipData holds three items, the array holds three URIs. If dataString is also
            // set, that array is replaced by the single URI parsed from it. With no intent,
            // results stays null.
            if (clipData != null) {
                results = Array(clipData.itemCount) { Uri.EMPTY }
                for (i in 0 until clipData.itemCount) {
                    val item = clipData.getItemAt(i)
                    results[i] = item.uri
                }
            }
            if (dataString != null) {
                results = Array(1) { Uri.EMPTY }
                val uri = Uri.parse(dataString)
                results[0] = uri
            }
        }
        // Cleared after answering so the next request starts without a stale callback.
        mUploadMessages?.onReceiveValue(results)
        mUploadMessages = null
    }

    private fun getStatusBarHeight(context: Context): Int {
        // Reads the platform's status_bar_height dimension in pixels by name. This is used as the
        // header's top padding in portrait.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId)
    }
}
