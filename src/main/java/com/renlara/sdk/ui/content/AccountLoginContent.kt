/*
 * Implements the account-and-password login screen as SDK dialog content. initView finds the child
 * views, attaches touch and focus listeners and sets visibility from FlagUtils. onCreate then
 * adjusts the layout and prefills the fields from the incoming LoginParams, so it needs the fields
 * that initView assigned. onTouchClick sends taps to the phone login, register or forgot-password
 * screens, or starts a login. A login builds new ACCOUNT params and hands them to ProgressContent
 * together with the resultCallBack registered in newInstance.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.renlara.sdk.analysis.Road7ProcessEventHelper
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.util.CryptogramUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.function.account.login.LoginFactory
import com.renlara.sdk.function.account.login.LoginType
import com.renlara.sdk.ui.base.SDKDialogContent
import com.renlara.sdk.utils.FlagUtils
import com.renlara.sdk.widgets.AccountInfo
import com.renlara.sdk.widgets.AccountType
import com.renlara.sdk.widgets.AccountView
import com.renlara.sdk.widgets.AgreementView
import com.renlara.sdk.widgets.AgreementViewListener
import com.renlara.sdk.widgets.OnAccountEditTextFocusChangeListener

/**
 * loginParams is the state this screen was opened with; it is only read for prefill and passed
 * unchanged to the screens it jumps to.
 */
class AccountLoginContent private constructor(activity: Activity, private val loginParams: LoginParams?) : SDKDialogContent(activity) {

    private lateinit var backImage: View//返回按钮
    private lateinit var loginBtn: View//登入按钮
    private lateinit var registerView: View//注册
    private lateinit var forgetPasswordView: View//忘记密码
    private lateinit var accountView: AccountView//账号输入界面
    private lateinit var agreementView: AgreementView // 提示view

    override fun createView(): Int {
        return ResourceUtils.getLayoutId(activity,"cg_dialog_login_account")
    }

    override fun initView() {
        // Reports a process event each time the view is built; the focus listener below reports
        // separate events for the account and password fields.
        Road7ProcessEventHelper.trackProcessEvent(25300)
        backImage = findViewById(ResourceUtils.getId("img_back"))
        backImage.setOnTouchListener(this)
        // The back arrow leads to the phone login screen, so it is hidden when phone login is not
        // supported.
        backImage.visibility = if (FlagUtils.isSupportPhoneLogin()) View.VISIBLE else View.GONE

        loginBtn = findViewById(ResourceUtils.getId("btn_login"))
        loginBtn.setOnTouchListener(this)

        registerView = findViewById(ResourceUtils.getId("tv_account_register"))
        registerView.setOnTouchListener(this)
        registerView.visibility = if (FlagUtils.isClosedCustomRegister()) View.GONE else View.VISIBLE

        forgetPasswordView = findViewById(ResourceUtils.getId("tv_forget_pwd"))
        forgetPasswordView.setOnTouchListener(this)

        agreementView = findViewById(ResourceUtils.getId("agreementView"))
        agreementView.setAgreementViewListener(object : AgreementViewListener{
            override fun onUserAgreementClick(title: String, url: String) {
                // Opens the tapped agreement link in WebMessageContent, with the URL and title
                // taken from the agreement view.
                WebMessageContent.show(activity, WebInfo(url, title, MessageType.AGREEMENT))
            }

            override fun onPrivacyAgreementClick(title: String, url: String) {
                // Privacy links reuse the user-agreement handler, so both kinds open as
                // MessageType.AGREEMENT pages.
                onUserAgreementClick(title, url)
            }
        })

        accountView = findViewById(ResourceUtils.getId("loginView"))
        accountView.setOnEditTextFocusChangeListener(object : OnAccountEditTextFocusChangeListener{

            override fun onAccountFocusChange() {
                Road7ProcessEventHelper.trackProcessEvent(25400)
            }

            override fun onPasswordFocusChange() {
                Road7ProcessEventHelper.trackProcessEvent(25500)
            }

        })
        accountView.setAccountType(AccountType.LOGIN)
        accountView.isFocusable = true
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        if (FlagUtils.isClosedForgetPwd()) {
            forgetPasswordView.visibility = View.GONE
            // With the forgot-password link gone, the register link is centred instead; this cast
            // needs its parent to be a FrameLayout, otherwise it throws ClassCastException.
            val forgetPasswordLayoutParams = registerView.layoutParams as FrameLayout.LayoutParams
            forgetPasswordLayoutParams.gravity = Gravity.CENTER
            registerView.layoutParams = forgetPasswordLayoutParams
        } else {
            forgetPasswordView.visibility = View.VISIBLE
        }
        if (loginParams != null) {
            // Fields are prefilled only for ACCOUNT params; params of any other login type leave
            // the inputs empty.
            if (loginParams.loginType === LoginType.ACCOUNT) {
                accountView.setLoginInfoToUI(loginParams.account, loginParams.password)
            }
        }
        // When loginParams is null or isAgreement is false, the agreement box keeps its default
        // state.
        if (loginParams != null && loginParams.isAgreement) {
            agreementView.setCheckUserAgreement(true)
        }
    }

    override fun onTouchClick(view: View) {
        when (view) {
            backImage -> {
                jumpToDialog(PhoneLoginContent.newInstance(activity, loginParams, resultCallBack))
            }
            loginBtn -> {
                // accountBean may be null, and customAccountLogin then returns without doing
                // anything.
                customAccountLogin(accountView.accountBean)
            }
            registerView -> {
                jumpToDialog(AccountRegisterContent.newInstance(activity, loginParams, resultCallBack))
            }
            forgetPasswordView -> {
                jumpToDialog(ForgetPasswordContent.newInstance(activity, resultCallBack))
            }
        }
    }

    /**
     * 功能：点击登录
     */
    private fun customAccountLogin(accountInfo: AccountInfo?) {
        if (accountInfo == null) {
            return
        }
        // Nothing happens unless the agreement view reports the box as checked.
        if (agreementView.checkUserAgreement()) {
            // A fresh params object from LoginFactory is used here and shadows the field, so the
            // field stays unchanged for back navigation from later screens.
            val loginParams = LoginFactory.getLoginParams(LoginType.ACCOUNT)
            loginParams.account = accountInfo.account
            loginParams.password = accountInfo.password
            // pwd holds the CryptogramUtils.encryptMD5 result, while password keeps the value that
            // was entered.
            loginParams.pwd = CryptogramUtils.encryptMD5(loginParams.password)
            // ProgressContent receives the same resultCallBack that this screen was given.
            jumpToDialog(ProgressContent.newInstance(activity, loginParams, resultCallBack))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity,loginParams: LoginParams?, resultCallBack: ResultCallback<Any>?): AccountLoginContent {
            val content = AccountLoginContent(activity, loginParams)
            content.registerDialogCallBack(resultCallBack)
            return content
        }
    }
}
