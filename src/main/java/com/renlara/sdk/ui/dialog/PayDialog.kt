/*
 * Shows a payment picker for one product, creates an order and then pays through the native WeChat
 * or Alipay agent, a sandbox confirm step, or a QR-code page in a WebView. selectPayChannel copies
 * the chosen channel and amount into payBean. The confirm button either creates the order or, for
 * Alipay QR, hands the order request to a web page. The order result is stored in orderInfo, and
 * openPayChannelUI dispatches on payBean.payChannel. For QR channels, queryOrder keeps one delayed
 * QueryOrderTask pending on the main thread. resultShow updates payResultBean and switches panels,
 * and closeWithResult delivers payResultBean to the caller before dismiss cancels polling and
 * destroys the WebView.
 */
package com.renlara.sdk.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.renlara.pay.PayAgent
import com.renlara.pay.PayType
import com.renlara.sdk.common.callback.Result
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.util.JsonUtils
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.init.InitManager
import com.renlara.sdk.function.pay.bean.OrderInfo
import com.renlara.sdk.function.pay.bean.PayBean
import com.renlara.sdk.function.pay.bean.PayChannelBean
import com.renlara.sdk.function.pay.bean.PayResultBean
import com.renlara.sdk.function.pay.request.CreateOrderRequest
import com.renlara.sdk.function.pay.request.QrCodeUrl
import com.renlara.sdk.function.pay.request.QueryOrderRequest
import com.renlara.sdk.ui.content.adapter.PayAdapter
import com.renlara.sdk.utils.OnMultiTouchListener
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.utils.postDelayedOnMain
import com.renlara.sdk.utils.removeMainCallback
import com.renlara.sdk.widgets.HeaderView

/**
 * 支付弹窗
 */
class PayDialog private constructor(
    private val activity: Activity,
    private val payBean: PayBean,
    private val payChannelList: List<PayChannelBean>,
    private val paymentCallback: ResultCallback<PayResultBean>?,
) : Dialog(activity, ResourceUtils.getStyleId("DialogTheme")) {

    /**
     * Channel codes are compared against payBean.payChannel, which selectPayChannel copies from
     * the chosen PayChannelBean.channel.
     */
    companion object {
        /**
         * 微信扫码H5支付
         */
        const val PAY_CHANNEL_WECHAT_QR_CODE = "104"

        /**
         * 微信APP支付
         */
        const val PAY_CHANNEL_WECHAT = "101"

        /**
         * 支付宝APP支付
         */
        const val PAY_CHANNEL_ALIPAY = "105"

        /**
         * 支付宝扫码支付
         */
        const val PAY_CHANNEL_ALIPAY_QR_CODE = "108"

        /**
         * 调试模拟支付
         */
        const val PAY_CHANNEL_SANDBOX = "110"

        /**
         * Query parameter names for QR page URLs: qrUrl carries orderInfo.returnInfo, and
         * payParams carries the Base64 JSON built in openAliQrWeb.
         */
        const val WX_PAY_QR_URL = "qrUrl"
        const val ALIPAY_H5_PARAMS = "payParams"

        /**
         * The constructor is private, so this is the only way to build the dialog.
         */
        @JvmStatic
        fun newInstance(
            activity: Activity,
            payBean: PayBean,
            payChannelList: List<PayChannelBean>,
            callback: ResultCallback<PayResultBean>?,
        ): PayDialog {
            return PayDialog(activity, payBean, payChannelList, callback)
        }
    }

    /**
     * The agent gets the debug flag and the activity at construction, before any pay call.
     * wechatPay and aliPay use it, and results come back through onPayListener.
     */
    private val payAgent = PayAgent.getInstance().apply {
        setDebug(InitManager.isDebug)
        initPay(activity)
    }
    /**
     * Bound in initView, which onCreate calls, so these are only usable after the dialog has been
     * created.
     */
    private lateinit var productName: TextView
    private lateinit var moneyView: TextView
    private lateinit var channelListView: ListView
    private lateinit var btnPayConfirm: View
    private lateinit var paySuccessView: View
    private lateinit var payFailView: View

    private lateinit var qrCodeView: View
    private lateinit var tvQrCode: TextView
    private lateinit var sandboxPayView: View
    /**
     * Accessed only through safe calls, and destroyed in dismiss.
     */
    private var wbvQrCode: WebView? = null

    /**
     * Set by a successful createOrder, or by jsBack from the Alipay QR page. openPayChannelUI,
     * resultShow and queryOrder read it, and each does nothing useful while it is null.
     */
    private var orderInfo: OrderInfo? = null
    /**
     * Accumulates status and order details. closeWithResult hands it to the caller as is, even if
     * no payment finished.
     */
    internal val payResultBean = PayResultBean()
    /**
     * Stored before the range check, so an invalid index is kept here. showWebView therefore
     * checks the range again before reading the channel name.
     */
    private var channelPosition = 0
    private var payLoadingDialog: LoadingDialog? = null

    private var isPayInProgress = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches do not close the dialog; only the header close button
        // or code paths end it.
        setCancelable(false)
        setContentView(ResourceUtils.getLayoutId("cg_dialog_pay"))

        initView()
        // Runs before the adapter is set so the first channel's product and amount show and
        // payBean.payChannel is filled. With an empty list it only logs.
        selectPayChannel(0)

        channelListView.adapter = PayAdapter(payChannelList) { position ->
            selectPayChannel(position)
        }
    }

    override fun show() {
        // Skips showing on a finishing or destroyed activity, whose window can no longer host a
        // dialog.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val window = window
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The window is shown without focus while the system bars are hidden, and focus is
            // allowed only after that. This order keeps the bars from appearing when the window
            // first gains focus.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            super.show()
            //设置窗口全屏，但是全屏会造成系统控制栏消失
            WindowCompat.getInsetsController(window, window.decorView).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                // Hidden bars come back briefly on a swipe from the edge.
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            window.setWindowAnimations(ResourceUtils.getStyleId("PopupAnimation"))
        }
    }

    private fun initView() {
        val headerView = findViewById<HeaderView>(ResourceUtils.getId("headerView"))
        headerView.setLeftType(HeaderView.LeftType.DEFAULT)
        headerView.setRightType(HeaderView.RightType.CLOSE)
        headerView.setOnRightViewClick {
            // For the QR channels, one last order query runs, and its answer reports and closes.
            // Otherwise the callback gets payResultBean in whatever state it has reached.
            closeFlag = 1
            // closeFlag 1 marks that a close was requested. A delay of 0 replaces any pending poll
            // with one that runs on the next main-loop pass.
            if (!queryOrder(0)) closeWithResult()
        }

        productName = findViewById(ResourceUtils.getId("product_name"))
        moneyView = findViewById(ResourceUtils.getId("money"))
        channelListView = findViewById(ResourceUtils.getId("pay_channel_list"))
        channelListView.isFocusable = false
        btnPayConfirm = findViewById(ResourceUtils.getId("pay_confirm"))
        btnPayConfirm.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(view: View) {
                // For the sandbox channel, the first tap creates the order and shows the sandbox
                // panel. A second tap while that panel is visible reports success through
                // onPayListener without another request.
                if (PAY_CHANNEL_SANDBOX == payBean.payChannel) {
                    if (sandboxPayView.visibility == View.VISIBLE) {
                        onPayListener.onPaySuccess()
                        return
                    }
                }
                // Alipay QR does not create the order here. The web page receives the order and
                // query endpoints, and later returns the order via jsBack.
                if (PAY_CHANNEL_ALIPAY_QR_CODE == payBean.payChannel) {
                    openAliQrWeb()
                } else {
                    createOrder()
                }
            }
        })

        paySuccessView = findViewById(ResourceUtils.getId("pay_success"))
        payFailView = findViewById(ResourceUtils.getId("pay_fail"))
        qrCodeView = findViewById(ResourceUtils.getId("pay_qr_code"))
        tvQrCode = findViewById(ResourceUtils.getId("tv_qr_code"))
        sandboxPayView = findViewById(ResourceUtils.getId("pay_sandbox"))
        wbvQrCode = findViewById(ResourceUtils.getId("wbv_qr_code"))
        // JavaScript is required because the page calls back through the road7Android interface.
        wbvQrCode?.settings?.apply {
            // 支持js
            javaScriptEnabled = true
            useWideViewPort = true                    //将图片调整到适合WebView的大小
            loadWithOverviewMode = true               // 缩放至屏幕的大小
            // 支持缩放，当使用useWideViewPort,此属性才起作用
            setSupportZoom(true)
            builtInZoomControls = true                // 设置内置的缩放控件,出现缩放工具
            displayZoomControls = false               // 隐藏原生的缩放控件
        }
        // The script calls jsBack by this name. JavascriptInterface methods run on a WebView
        // background thread, and queryOrder posts its work to the main thread.
        wbvQrCode?.addJavascriptInterface(JsInteraction(), "road7Android")
    }

    private fun selectPayChannel(position: Int) {
        channelPosition = position
        if (position < 0 || position >= payChannelList.size) {
            LogUtils.e("PayDialog selectPayChannel invalid position")
            return
        }
        val payChannel = payChannelList[position]
        payBean.payChannel = payChannel.channel
        val productBean = payChannel.selectedProduct
        // A channel without a selected product still changes payBean.payChannel, but the name and
        // amount from the previous selection stay on screen.
        if (productBean == null) {
            return
        }
        productName.text = productBean.productDesc
        val amount = productBean.amount
        // An empty amount leaves payBean.money and the label unchanged.
        if (!TextUtils.isEmpty(amount)) {
            payBean.money = amount
            moneyView.text = String.format(ResourceUtils.getString("txt_pay_money_currency"), amount)
        }
    }

    private fun createOrder() {
        CreateOrderRequest(payBean, LoadingDialog(activity))
            .enqueue(object : RequestCallBack<OrderInfo>() {
                override fun onSuccess(data: OrderInfo?) {
                    // A response that arrives after the dialog was dismissed is ignored, so no
                    // views change and no payment starts.
                    if (!isShowing) {
                        return
                    }
                    if (data != null) {
                        orderInfo = data
                        openPayChannelUI()
                    } else {
                        // A success with no data is routed to the same failure handling, with the
                        // local code 6011.
                        onFailure(6011, "下单失败")
                    }
                }

                override fun onFailure(code: Int, message: String?) {
                    if (!isShowing) {
                        return
                    }
                    LogUtils.e("code：$code,message:$message")
                    // Everything but the failure panel is hidden. The dialog offers no retry, so
                    // the user leaves through the header close button.
                    channelListView.visibility = View.GONE
                    btnPayConfirm.visibility = View.GONE
                    paySuccessView.visibility = View.GONE
                    payFailView.visibility = View.VISIBLE
                    sandboxPayView.visibility = View.GONE
                    qrCodeView.visibility = View.GONE

                    val errorMessage = Util.getErrorMessage(code, message)
                    Toasts.show(errorMessage)
                }
            })
    }

    private fun openPayChannelUI() {
        val orderInfo = orderInfo ?: return
        // Alipay QR has no branch here because it goes through openAliQrWeb instead.
        when (payBean.payChannel) {
            PAY_CHANNEL_WECHAT -> wechatPay(orderInfo)

            PAY_CHANNEL_ALIPAY -> aliPay(orderInfo)

            PAY_CHANNEL_SANDBOX -> showSandBoxPay()

            // This branch matches only when payChannel equals the constant, so the value is
            // non-null.
            PAY_CHANNEL_WECHAT_QR_CODE -> showWXQrCodePay(payBean.payChannel!!)

            else -> LogUtils.e("支付方式不支持！")
        }
    }

    private fun wechatPay(orderInfo: OrderInfo) {
        showPayLoginLoading()
        // The order is turned into a map through JSON because that is the form PayAgent.onPay
        // takes.
        val jsonString = JsonUtils.toJson(orderInfo)
        val map: Map<String, Any?> = JsonUtils.getMap(jsonString)
        payAgent.onPay(PayType.WECHATPAY, activity, map, onPayListener)
    }

    private fun aliPay(orderInfo: OrderInfo) {
        showPayLoginLoading()
        val jsonString = JsonUtils.toJson(orderInfo)
        val map: Map<String, Any?> = JsonUtils.getMap(jsonString)
        payAgent.onPay(PayType.ALIPAY, activity, map, onPayListener)
    }

    private fun showSandBoxPay() {
        channelListView.visibility = View.GONE
        btnPayConfirm.visibility = View.VISIBLE
        paySuccessView.visibility = View.GONE
        payFailView.visibility = View.GONE
        sandboxPayView.visibility = View.VISIBLE
    }

    /**
     * The URL is the relative URL plus the parameter. For example, returnInfo "abc" gives
     * "<relativeUrl>?qrUrl=abc", and a null returnInfo leaves the value empty. Polling starts
     * after 3 seconds.
     */
    private fun showWXQrCodePay(payChannel: String) {
        if (payChannel == PAY_CHANNEL_WECHAT_QR_CODE) {
            val wxQrCodeUrl = QrCodeUrl().relativeUrl + "?$WX_PAY_QR_URL=" + (orderInfo?.returnInfo ?: "")
            showWebView(wxQrCodeUrl)
            queryOrder(3000)
        }
    }

    private inner class JsInteraction {
        @Suppress("UNUSED")
        @JavascriptInterface
        fun jsBack(data: String?) {
            // Empty input is dropped. Otherwise the page's JSON replaces orderInfo, and polling
            // starts 3 seconds later.
            if (data.isNullOrEmpty()){
                return
            }
            orderInfo = JsonUtils.fromJson(data, OrderInfo::class.java)
            queryOrder(3000)
        }
    }

    private fun openAliQrWeb() {
        val createRequest = CreateOrderRequest(payBean, LoadingDialog(activity))
        // Returns silently when the request has no params, leaving the dialog as it was.
        val params = createRequest.params?.toMutableMap() ?: return
        params["orderUrl"] = createRequest.relativeUrl
        // The request is built here only to read its relative URL.
        params["queryOrderUrl"] = QueryOrderRequest("null").relativeUrl
        val jsonString = JsonUtils.toJson(params)

        val byteArray = jsonString.toByteArray(Charsets.UTF_8)
        // The JSON is encoded as UTF-8 bytes and then Base64 so it can travel as a single query
        // parameter.
        val encodeParams = Base64.encodeToString(byteArray, Base64.DEFAULT)
        val aliQrCodeUrl = InitManager.alipayScanQrCodeUrl
        // With no configured Alipay QR page URL, nothing happens and the confirm button stays
        // visible.
        if (!TextUtils.isEmpty(aliQrCodeUrl)) {
            val url = "$aliQrCodeUrl?$ALIPAY_H5_PARAMS=$encodeParams"
            showWebView(url)
        }
    }

    /**
     * Used for both the WeChat and the Alipay QR pages. Every panel except the QR area is hidden.
     */
    private fun showWebView(wxQrCodeUrl: String) {
        channelListView.visibility = View.GONE
        btnPayConfirm.visibility = View.GONE
        paySuccessView.visibility = View.GONE
        payFailView.visibility = View.GONE
        qrCodeView.visibility = View.VISIBLE

        // This loading dialog is handed to PayWebChromeClient, which is left to close it.
        val loadingDialog = LoadingDialog(activity)
        loadingDialog.show()

        wbvQrCode?.loadUrl(wxQrCodeUrl)
        wbvQrCode?.webViewClient = PayWebViewClient()
        wbvQrCode?.webChromeClient = PayWebChromeClient(loadingDialog)

        val size = payChannelList.size
        if (channelPosition >= 0 && channelPosition < size) {
            val channelBean = payChannelList[channelPosition]
            tvQrCode.text = channelBean.name
        }
        // Opening a QR page clears any earlier close request.
        closeFlag = 0
    }

    /**
     * Built with this dialog, so the listener can call back into resultShow and closeWithResult.
     * Internal visibility lets helper classes reach it.
     */
    internal val onPayListener = PayListener(this)

    /**
     * Set to 1 when the header close button is pressed, and reset to 0 when a QR page opens.
     */
    internal var closeFlag = 0

    /**
     * Status 0 shows the success panel, and 5 shows the failure panel. Other values only update
     * payResultBean. Order fields are copied only when orderInfo exists. For example, amount
     * "12.50" gives 12.5, while null or unparsable text gives 0.0.
     */
    internal fun resultShow(payStatus: Int) {
        // The loading dialog from showPayLoginLoading stays up for another 3 seconds.
        postDelayedOnMain(3000L) { dismissPayLoginLoading() }
        payResultBean.payStatus = payStatus
        orderInfo?.let { orderInfo ->
            payResultBean.money = orderInfo.amount?.toDoubleOrNull() ?: 0.0
            payResultBean.payChannel = payBean.payChannel
            payResultBean.currency = orderInfo.currency
            payResultBean.transactionId = orderInfo.transactionId
        }
        when (payStatus) {
            0 -> {
                paySuccessView.visibility = View.VISIBLE
                channelListView.visibility = View.GONE
                btnPayConfirm.visibility = View.GONE
                payFailView.visibility = View.GONE
                sandboxPayView.visibility = View.GONE
                qrCodeView.visibility = View.GONE
            }

            5 -> {
                payFailView.visibility = View.VISIBLE
                channelListView.visibility = View.GONE
                btnPayConfirm.visibility = View.GONE
                paySuccessView.visibility = View.GONE
                sandboxPayView.visibility = View.GONE
                qrCodeView.visibility = View.GONE
            }
        }
    }

    /**
     * Holds only the currently pending poll, so dismiss and the next schedule can cancel it.
     */
    private var queryOrderRunnable: Runnable? = null

    /**
     * The caller is notified while the dialog is still showing, and it is dismissed right after.
     */
    internal fun closeWithResult() {
        paymentCallback?.onComplete(Result(payResultBean))
        dismiss()
    }

    /**
     * Returns whether a query was scheduled.
     */
    internal fun queryOrder(delay: Long): Boolean {
        //支付宝扫码支付和微信扫码支付需要轮询订单是否支付成功
        val currentPayChannel = payBean.payChannel
        // Only the two QR channels poll. For other channels this returns false, so the header
        // close button finishes at once.
        if (PAY_CHANNEL_WECHAT_QR_CODE != currentPayChannel && PAY_CHANNEL_ALIPAY_QR_CODE != currentPayChannel) {
            return false
        }
        val orderInfo = orderInfo ?: return false
        // Polling stops once the payment has been marked successful, with status 0.
        if (payResultBean.payStatus == 0) {
            return false
        }
        val transactionId = orderInfo.transactionId ?: return false

        // The previous runnable is removed first, so at most one poll is pending. The task
        // receives the delay along with the transaction id.
        removeMainCallback(queryOrderRunnable)
        queryOrderRunnable = postDelayedOnMain(delay, QueryOrderTask(transactionId, this, delay))
        return true
    }

    private fun showPayLoginLoading() {
        isPayInProgress = true
        // Any earlier loading dialog is closed first, so repeated pay attempts do not stack
        // loaders.
        dismissPayLoginLoading()
        payLoadingDialog = LoadingDialog(activity).apply { show() }
    }

    private fun dismissPayLoginLoading() {
        isPayInProgress = false
        payLoadingDialog?.dismiss()
        payLoadingDialog = null
    }

    override fun dismiss() {
        // Stops polling and blanks and destroys the WebView before the window goes away, so no
        // query or page outlives the dialog.
        removeMainCallback(queryOrderRunnable)
        wbvQrCode?.apply {
            stopLoading()
            loadUrl("about:blank")
            removeAllViews()
            destroy()
        }
        super.dismiss()
    }
}
