/*
 * Implements the account registration screen as SDK dialog content, with an optional phone number
 * bound through a checkbox. initView configures the account view for REGISTER, sets up the phone
 * input and wires the back, register and agreement controls. onCreate prefills the account,
 * password and phone from the incoming LoginParams. Pressing register requires the agreement box
 * to be checked, then register() validates the phone when binding is on, builds new ACCOUNT params
 * marked as registration and opens ProgressContent. Back returns to AccountLoginContent with the
 * original params.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.RelativeLayout
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.util.CryptogramUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.function.account.login.LoginFactory
import com.renlara.sdk.function.account.login.LoginType
import com.renlara.sdk.ui.base.SDKDialogContent
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.AccountType
import com.renlara.sdk.widgets.AccountView
import com.renlara.sdk.widgets.AgreementView
import com.renlara.sdk.widgets.AgreementViewListener
import com.renlara.sdk.widgets.ClearEditText

class AccountRegisterContent private constructor(activity: Activity, private val loginParams: LoginParams?) : SDKDialogContent(activity) {

    private lateinit var backBtn: View
    private lateinit var registerBtn: View
    private lateinit var accountView: AccountView
    private lateinit var agreementView: AgreementView // 提示view
    private lateinit var phoneEditText: ClearEditText // 手机号码输入框
    private lateinit var phoneLayout: RelativeLayout // 手机号码输入布局
    private lateinit var checkBox: CheckBox // 绑定手机号码

    override fun createView(): Int {
        return ResourceUtils.getLayoutId(activity,"cg_dialog_account_register")
    }

    override fun initView() {
        accountView = findViewById(ResourceUtils.getId("loginView"))
        accountView.setAccountType(AccountType.REGISTER)
        accountView.isFocusable = true
        accountView.hideMoreView()

        phoneLayout = findViewById(ResourceUtils.getId("phoneLayout"))
        phoneEditText = findViewById(ResourceUtils.getId("txt_phone"))
        phoneEditText.hint = phoneEditText.resources.getString(ResourceUtils.getStringId("txt_hint_phone"))
        // Caps the input at 11 characters and cuts off longer pastes; the format itself is only
        // checked in register().
        phoneEditText.filters = arrayOf(InputFilter.LengthFilter(11))
        phoneEditText.inputType = InputType.TYPE_CLASS_PHONE
        phoneEditText.imeOptions = EditorInfo.IME_ACTION_DONE
        // Swaps the underline drawable of the phone row between selected and unselected as focus
        // moves in and out.
        phoneEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                phoneLayout.setBackgroundResource(ResourceUtils.getDrawableId("cg_shape_et_underline_selected"))
            } else {
                phoneLayout.setBackgroundResource(ResourceUtils.getDrawableId("cg_shape_et_underline_unselected"))
            }
        }
        // This checkbox decides whether a phone number is required and sent with the registration.
        checkBox = findViewById(ResourceUtils.getId("cbx_bind_phone"))

        backBtn =  findViewById(ResourceUtils.getId("btn_back"))
        backBtn.setOnTouchListener(this)

        registerBtn = findViewById(ResourceUtils.getId("btn_register"))
        registerBtn.setOnTouchListener(this)

        agreementView = findViewById(ResourceUtils.getId("agreementView"))
        agreementView.setAgreementViewListener(object : AgreementViewListener{
            override fun onUserAgreementClick(title: String, url: String) {
                WebMessageContent.show(activity, WebInfo(url, title, MessageType.AGREEMENT))
            }

            override fun onPrivacyAgreementClick(title: String, url: String) {
                onUserAgreementClick(title, url)
            }

        })
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        // Prefills from the incoming params; when loginParams is null, both values passed are
        // null.
        accountView.setLoginInfoToUI(loginParams?.account, loginParams?.password)
        val telephone = loginParams?.telephone
        if (telephone != null) {
            phoneEditText.setText(telephone)
            // Puts the cursor after the prefilled number, for example at index 11 for an
            // 11-character value.
            phoneEditText.setSelection(telephone.length)
        }
    }

    override fun onTouchClick(view: View) {
        when (view) {
            backBtn -> {
                // Back passes the original loginParams, so the login screen can prefill from the
                // same data.
                jumpToDialog(AccountLoginContent.newInstance(activity, loginParams, resultCallBack))
            }
            registerBtn -> {
                if (agreementView.checkUserAgreement()) {
                    register()
                }
            }
        }
    }

    /**
     * 功能：注册操作
     */
    private fun register() {
        // Stops silently when the account view returns no accountBean.
        val accountInfo = accountView.accountBean ?: return
        var phoneStr: String? = null
        if (checkBox.isChecked) {
            // The input is trimmed first, so a field holding only spaces becomes empty and shows
            // the bind-phone tip instead of the format error.
            phoneStr = phoneEditText.text?.toString()?.trim()
            if (Util.isEmpty(phoneStr)) {
                Toasts.show(ResourceUtils.getStringId("txt_bind_phone_tips"))
                return
            }
            // Only non-empty input reaches this Util.isPhoneRule check; a failure shows the
            // txt_check_phone toast and stops.
            if (!Util.isPhoneRule(phoneStr)) {
                Toasts.show(ResourceUtils.getStringId("txt_check_phone"))
                return
            }
        }
        val loginParams = LoginFactory.getLoginParams(LoginType.ACCOUNT)
        // isAgreement is set to true because register() is only called after checkUserAgreement
        // passed, and isRegister marks this request as a registration.
        loginParams.isAgreement = true
        loginParams.isRegister = true
        loginParams.account = accountInfo.account
        loginParams.password = accountInfo.password
        // pwd is derived the same way as on the login screen, while password keeps the value that
        // was entered.
        loginParams.pwd = CryptogramUtils.encryptMD5(loginParams.password)
        // This stays null when the bind checkbox is unchecked, even if the phone field has text.
        loginParams.telephone = phoneStr
        // ProgressContent receives the new params and the resultCallBack this screen was given.
        jumpToDialog(ProgressContent.newInstance(activity, loginParams, resultCallBack))
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, loginParams: LoginParams?, resultCallBack: ResultCallback<Any>?): AccountRegisterContent {
            val content = AccountRegisterContent(activity,loginParams)
            content.registerDialogCallBack(resultCallBack)
            return content
        }
    }
}
