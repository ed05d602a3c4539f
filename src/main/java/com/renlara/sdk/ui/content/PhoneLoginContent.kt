/*
 * Runs the SDK's phone-number login screen: a phone and verification-code entry, an agreement
 * checkbox, and other ways in through guest, account, WeChat and Douyin login. initView binds the
 * views and routes every tappable entry to onTouchClick. onCreate then sets visibility from
 * feature flags and refills the phone, code and agreement state from the LoginParams passed in.
 * Each login path builds fresh LoginParams through LoginFactory and hands them, with the
 * registered resultCallBack, to ProgressContent. Account login instead passes the original params
 * to AccountLoginContent. The two third-party logins share an in-progress flag and a loading
 * dialog that are set before the platform call and cleared on every outcome.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.renlara.plugin.login.douyin.DouYinManager
import com.renlara.plugin.login.douyin.OnAuthResultListener
import com.renlara.plugin.login.wechat.IWXAPICallBack
import com.renlara.plugin.login.wechat.WechatManager
import com.renlara.sdk.analysis.Road7ProcessEventHelper
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.util.CryptogramUtils
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.data.config.Constants
import com.renlara.sdk.db.AccountDBManager
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.function.account.bean.VerifyBean
import com.renlara.sdk.function.account.login.LoginFactory
import com.renlara.sdk.function.account.login.LoginType
import com.renlara.sdk.function.account.request.SendVerifyCodeRequest
import com.renlara.sdk.function.init.InitManager
import com.renlara.sdk.ui.base.SDKDialogContent
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.DialogUtil
import com.renlara.sdk.utils.FlagUtils
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.AgreementView
import com.renlara.sdk.widgets.AgreementViewListener
import com.renlara.sdk.widgets.OnVerifyCodeFocusChangeListener
import com.renlara.sdk.widgets.VerifyCodeInfo
import com.renlara.sdk.widgets.VerifyCodeView
import com.renlara.sdk.widgets.VerifyCodeViewClickListener

/**
 * 手机号登录
 */
class PhoneLoginContent private constructor(activity: Activity, private val loginParams: LoginParams?) : SDKDialogContent(activity) {

    private lateinit var verifyCodeView: VerifyCodeView
    private lateinit var agreementView: AgreementView
    private lateinit var loginBtn: View
    private lateinit var guestLoginTextView: View
    private lateinit var accountLoginTextView: View

    /**
     * Container for the WeChat and Douyin entries, hidden as a whole in onCreate when both are
     * disabled.
     */
    private lateinit var channelLoginLayout: ViewGroup
    private lateinit var wechatLoginTextView: View
    private lateinit var douyinLoginTextView: View
    // 第三方登录进行中标记，防止重复点击
    private var isThirdLoginInProgress = false
    // 第三方登录Loading弹框
    private var thirdLoginLoadingDialog: LoadingDialog? = null

    /**
     * The layout is resolved by name at runtime through ResourceUtils rather than through a
     * generated R reference.
     */
    override fun createView(): Int = ResourceUtils.getLayoutId(activity, "cg_dialog_login_phone")

    override fun initView() {

        // Reports process event 24400 each time the view is built.
        Road7ProcessEventHelper.trackProcessEvent(24400)

        verifyCodeView = findViewById<VerifyCodeView>(ResourceUtils.getId("verifyCodeView")).apply {
            isFocusable = true
            setPhoneEditTextHint(activity.resources.getString(ResourceUtils.getStringId("txt_hint_phone")))
            setOnVerifyCodeFocusChangeListener(object : OnVerifyCodeFocusChangeListener {
                override fun onPhoneFocusChange() {
                    Road7ProcessEventHelper.trackProcessEvent(24500)
                }

                override fun onVerifyCodeFocusChange() {
                    Road7ProcessEventHelper.trackProcessEvent(24900)
                }
            })
            // The widget's send-code request is forwarded with the typed number to
            // sendLoginVerifyCode, which starts the network call.
            setVerifyCodeViewClickListener(object : VerifyCodeViewClickListener {
                override fun sendVerifyCode(phoneNumber: String) {
                    sendLoginVerifyCode(phoneNumber)
                }
            })
        }

        agreementView = findViewById<AgreementView>(ResourceUtils.getId("agreementView")).apply {
            setAgreementViewListener(object : AgreementViewListener {

                override fun onUserAgreementClick(title: String, url: String) {
                    WebMessageContent.show(activity, WebInfo(url, title, MessageType.AGREEMENT))
                }

                // Privacy links reuse the user-agreement handler, so both open in
                // WebMessageContent with MessageType.AGREEMENT.
                override fun onPrivacyAgreementClick(title: String, url: String) {
                    onUserAgreementClick(title, url)
                }
            })
        }

        // Each tappable entry registers this content as its touch listener, so its taps arrive in
        // onTouchClick.
        loginBtn = findViewById<View>(ResourceUtils.getId("btn_login")).apply {
            setOnTouchListener(this@PhoneLoginContent)
        }

        guestLoginTextView = findViewById<View>(ResourceUtils.getId("tv_guest_login")).apply {
            setOnTouchListener(this@PhoneLoginContent)
        }

        accountLoginTextView = findViewById<View>(ResourceUtils.getId("tv_account_login")).apply {
            setOnTouchListener(this@PhoneLoginContent)
        }

        channelLoginLayout = findViewById<ViewGroup>(ResourceUtils.getId("login_wechat_view"))
        wechatLoginTextView = findViewById<View>(ResourceUtils.getId("tv_wechat_login")).apply {
            setOnTouchListener(this@PhoneLoginContent)
        }
        douyinLoginTextView = findViewById<View>(ResourceUtils.getId("tv_douyin_login")).apply {
            setOnTouchListener(this@PhoneLoginContent)
        }
    }

    override fun onCreate(view: View) {
        super.onCreate(view)

        updateLoginViews()

        // 第三方登录相关
        val isWechatLoginEnable = FlagUtils.isOpenWechatLogin()
        // The third-party row is gone only when both flags are off; with WeChat on and Douyin off,
        // the row stays visible and only the WeChat entry shows.
        channelLoginLayout.visibility = if (!isWechatLoginEnable && !FlagUtils.isOpenDouyinLogin()) View.GONE else View.VISIBLE
        wechatLoginTextView.visibility = if (FlagUtils.isOpenWechatLogin()) View.VISIBLE else View.GONE
        douyinLoginTextView.visibility = if (FlagUtils.isOpenDouyinLogin()) View.VISIBLE else View.GONE

        // When TEL_PHONE params are passed back in, the phone and code are restored, and missing
        // values become empty strings.
        if (loginParams?.loginType == LoginType.TEL_PHONE) {
            val verifyCodeBean = VerifyCodeInfo(loginParams?.telephone ?: "", loginParams?.verifyBean?.verifyCode ?: "")
            verifyCodeView.setVerifyCode(verifyCodeBean)
        }
        // Only a true value checks the box; false or null leaves the checkbox in its default
        // state.
        if (loginParams?.isAgreement == true) {
            agreementView.setCheckUserAgreement(true)
        }
    }

    private fun updateLoginViews() {
        // 游客登录相关
        val isGuestLoginClosed = FlagUtils.isClosedGuestLogin()
        // 账号登录相关
        val isAccountLoginClosed = FlagUtils.isClosedCustomAccountLogin()

        guestLoginTextView.visibility = if (isGuestLoginClosed) View.GONE else View.VISIBLE
        accountLoginTextView.visibility = if (isAccountLoginClosed) View.GONE else View.VISIBLE

        // 只剩一个入口时居中显示
        if (listOf(guestLoginTextView, accountLoginTextView).count { it.visibility == View.VISIBLE } == 1) {
            // Exactly one entry is visible here, so an open guest flag means the guest entry is
            // that one; e.g. guest closed and account open centers the account entry.
            val visibleView = if (!isGuestLoginClosed) guestLoginTextView else accountLoginTextView
            (visibleView.layoutParams as FrameLayout.LayoutParams).apply {
                gravity = Gravity.CENTER
                // Assigning the params back makes the view lay itself out again with the new
                // gravity.
                visibleView.layoutParams = this
            }
        }
    }

    /**
     * 发送登录验证码
     *
     * @param telephone 手机号
     */
    private fun sendLoginVerifyCode(telephone: String) {
        Road7ProcessEventHelper.trackProcessEvent(24600)

        // The request is given its own LoadingDialog, and the same number goes into both of its
        // last two arguments.
        SendVerifyCodeRequest(LoadingDialog(activity), SendVerifyCodeRequest.VALIDATE_TYPE_QUICK_LOGIN, telephone, telephone).enqueue(object : RequestCallBack<Any>() {
            override fun onSuccess(data: Any?) {
                Road7ProcessEventHelper.trackProcessEvent(24800)

                verifyCodeView.countDown(false)
                Toasts.show(ResourceUtils.getStringId("txt_send_verify_code_success"))
            }

            override fun onFailure(code: Int, message: String?) {
                Road7ProcessEventHelper.trackProcessEvent(
                    24800, Constants.getFailExtraMap(
                        2, "发送验证码失败：code:${code},message:${message}"
                    )
                )

                verifyCodeView.countDown(true)
                // Code 104 gets a dedicated tips dialog instead of a toast; every other code goes
                // through Util.getErrorMessage.
                when (code) {
                    104 -> DialogUtil.showSendVerifyCodeTipsDialog(activity)

                    else -> {
                        val errorMsg = Util.getErrorMessage(code, message)
                        Toasts.show(errorMsg)
                    }
                }
            }
        })
    }

    /**
     * Every login except account login requires the agreement to be checked; switching to account
     * login is allowed without it.
     */
    override fun onTouchClick(view: View) {
        if (view == loginBtn) {
            if (agreementView.checkUserAgreement()) verifyCodeLogin()
        } else if (view == accountLoginTextView) {
            jumpToDialog(AccountLoginContent.newInstance(activity, loginParams, resultCallBack))
        } else if (view == guestLoginTextView) {
            if (agreementView.checkUserAgreement()) guestLogin()
        } else if (view == wechatLoginTextView) {
            // While a WeChat or Douyin authorization is pending, isThirdLoginInProgress is true,
            // so repeated taps on either third-party entry do nothing.
            if (agreementView.checkUserAgreement() && !isThirdLoginInProgress) wechatLogin()
        } else if (view == douyinLoginTextView) {
            if (agreementView.checkUserAgreement() && !isThirdLoginInProgress) douyinLogin()
        }
    }

    /**
     * 手机号验证码登录
     */
    fun verifyCodeLogin() {
        // When the widget yields no code info, the method returns and nothing further happens.
        val verifyCodeBean = verifyCodeView.verifyCode ?: return
        // Fresh params are built here, and the loginParams passed to the constructor are not
        // reused.
        val loginParams = LoginFactory.getLoginParams(LoginType.TEL_PHONE)
        loginParams.verifyBean = VerifyBean(2, verifyCodeBean.verifyCode)
        loginParams.telephone = verifyCodeBean.phoneNumber
        // The phone number also serves as the account name.
        loginParams.account = verifyCodeBean.phoneNumber
        // A random value from Util.genRandom(8) is set as the password, and its MD5 hash is stored
        // in pwd.
        loginParams.password = Util.genRandom(8)
        loginParams.pwd = CryptogramUtils.encryptMD5(loginParams.password)

        // ProgressContent takes over the login with the same resultCallBack, so results reach the
        // original caller.
        jumpToDialog(ProgressContent.newInstance(activity, loginParams, resultCallBack))
    }

    /**
     * 游客登录
     */
    fun guestLogin() {
        // The stored guest user from AccountDBManager is passed to the factory with the Guest
        // type.
        val loginParams = LoginFactory.getLoginParams(LoginType.Guest, AccountDBManager.getGuestUser())
        jumpToDialog(ProgressContent.newInstance(activity, loginParams, resultCallBack))
    }

    /**
     * 微信登录
     */
    fun wechatLogin() {
        LogUtils.d("微信登录")

        // Without a WeChat app id in the init data, the method returns before the loading dialog
        // is shown, so the in-progress flag stays false.
        val wxAppId = InitManager.initBean?.publics?.wechatAppId ?: return
        // The flag and dialog are set before the SDK call; each of the three callbacks below
        // dismisses the dialog and clears the flag.
        showThirdLoginLoading()
        WechatManager.getInstance().wxLogin(activity, wxAppId, object : IWXAPICallBack {
            override fun onSuccess(code: String) {
                dismissThirdLoginLoading()
                val loginParams = LoginFactory.getLoginParams(LoginType.WECHAT)
                // The returned WeChat code is used as both the third-party token and the account
                // name.
                loginParams.thirdToken = code
                loginParams.account = code
                loginParams.password = Util.genRandom(8)
                loginParams.pwd = CryptogramUtils.encryptMD5(loginParams.password)

                jumpToDialog(ProgressContent.newInstance(activity, loginParams, resultCallBack))
            }

            override fun onError(code: Int, message: String?) {
                dismissThirdLoginLoading()
                // A null message appears in the toast as the text "null", following Kotlin string
                // templates.
                Toasts.show("微信登录失败:$message")
            }

            override fun onCancel() {
                dismissThirdLoginLoading()
                LogUtils.i("微信登录取消")
            }
        })
    }

    /**
     * 抖音登录
     */
    fun douyinLogin() {
        LogUtils.d("抖音登录")

        // Mirrors the WeChat flow, returning early without a Douyin app id and passing
        // InitManager.isDebug on to the Douyin login.
        val douyinAppId = InitManager.initBean?.publics?.douyinAppId ?: return
        showThirdLoginLoading()
        DouYinManager.getInstance().ttLogin(activity, douyinAppId, InitManager.isDebug, object : OnAuthResultListener {
            override fun onAuthSuccess(authCode: String, state: String, grantedPermissions: String) {
                dismissThirdLoginLoading()
                val loginParams = LoginFactory.getLoginParams(LoginType.DOUYIN)
                // The Douyin auth code fills both thirdToken and account, as the WeChat code does.
                loginParams.thirdToken = authCode
                loginParams.account = authCode
                loginParams.password = Util.genRandom(8)
                loginParams.pwd = CryptogramUtils.encryptMD5(loginParams.password)
                jumpToDialog(ProgressContent.newInstance(activity, loginParams, resultCallBack))
            }

            override fun onAuthFail(code: Int, message: String?) {
                dismissThirdLoginLoading()
                Toasts.show("抖音登录失败:$message")
            }

            override fun onAuthCancel() {
                dismissThirdLoginLoading()
                LogUtils.i("抖音登录取消")
            }
        })
    }

    /**
     * 显示第三方登录Loading，设置进行中标记
     */
    private fun showThirdLoginLoading() {
        // Any earlier dialog is dismissed first, so at most one loading dialog is referenced at a
        // time.
        dismissThirdLoginLoading()
        isThirdLoginInProgress = true
        thirdLoginLoadingDialog = LoadingDialog(activity).apply {
            show()
        }
    }

    /**
     * 隐藏第三方登录Loading，清除进行中标记
     */
    private fun dismissThirdLoginLoading() {
        // The flag is cleared even when no dialog exists, which makes repeated calls from
        // callbacks harmless.
        isThirdLoginInProgress = false
        thirdLoginLoadingDialog?.dismiss()
        thirdLoginLoadingDialog = null
    }

    companion object {

        @JvmStatic
        fun newInstance(activity: Activity, loginParams: LoginParams?, resultCallBack: ResultCallback<Any>?): PhoneLoginContent {
            // The constructor is private, so every instance is created here and always has its
            // dialog callback registered.
            val contentView = PhoneLoginContent(activity, loginParams)
            contentView.registerDialogCallBack(resultCallBack)
            return contentView
        }
    }
}
