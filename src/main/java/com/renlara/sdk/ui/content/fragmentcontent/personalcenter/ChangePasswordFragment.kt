/*
 * Lets a user change their password by confirming a phone verification code and entering a new
 * password. onCreate looks up the code and password widgets, routes the code widget's send request
 * to sendVerifyCode, and registers the OK button. A click reads both widgets and calls
 * changePassword only if each yields a value. That method builds the request from the object
 * returned by userInfo.userClone(), and on success jumps to a result dialog whose completion hands
 * that object to callBack.
 */
package com.renlara.sdk.ui.content.fragmentcontent.personalcenter

import android.view.LayoutInflater
import android.view.View

import com.renlara.sdk.common.callback.Result
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.util.CryptogramUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.bean.VerifyBean
import com.renlara.sdk.function.account.request.ChangePasswordRequest
import com.renlara.sdk.function.account.request.SendVerifyCodeRequest
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.ResultContent
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.PasswordInfo
import com.renlara.sdk.widgets.PasswordView
import com.renlara.sdk.widgets.VerifyCodeInfo
import com.renlara.sdk.widgets.VerifyCodeView
import com.renlara.sdk.widgets.VerifyCodeViewClickListener

/**
 * The constructor is private, so instances come only from newInstance.
 */
class ChangePasswordFragment private constructor(
    fragmentContent: SDKFragmentDialogContent,
    private val userInfo: UserInfo,
    private val callBack: ResultCallback<UserInfo>
) : SDKFragment(fragmentContent) {

    override fun getTitle(): String =
        resources.getString(ResourceUtils.getStringId("txt_change_password"))

    /**
     * Both widgets are assigned in onCreate; onRefresh and the click handler read them, so neither
     * may run before onCreate has set them.
     */
    private lateinit var verifyCodeView: VerifyCodeView
    private lateinit var passwordView: PasswordView

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(ResourceUtils.getLayoutId("cg_fragment_change_password"), null)
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        verifyCodeView = findViewById(ResourceUtils.getId("verifyCodeView"))
        verifyCodeView.setPhoneEditTextHint(resources.getString(ResourceUtils.getStringId("txt_hint_binging_phone")))
        verifyCodeView.hideMoreView()
        // The widget asks for a code with the entered phone number, and the account's userName
        // from userInfo is added here.
        verifyCodeView.setVerifyCodeViewClickListener(object : VerifyCodeViewClickListener {
            override fun sendVerifyCode(phoneNumber: String) {
                this@ChangePasswordFragment.sendVerifyCode(phoneNumber, userInfo.userName)
            }
        })
        passwordView = findViewById(ResourceUtils.getId("passwordView"))
        // The fragment itself is the touch listener, and the click arrives in onTouchClick.
        findViewById<View>(ResourceUtils.getId("btn_ok")).setOnTouchListener(this)
        // onRefresh is called last because it uses both views assigned above.
        onRefresh()

    }

    override fun onRefresh() {
        super.onRefresh()
        verifyCodeView.setFocusable(true)
        passwordView.setBackgroundResource(false)
    }

    /**
     * A null from either widget ends the click with no request, so changePassword runs only when
     * both a code and a password are available.
     */
    override fun onTouchClick(view: View) {
        val verifyCodeBean = verifyCodeView.verifyCode ?: return
        val passwordBean = passwordView.getPasswordBean() ?: return
        changePassword(verifyCodeBean, passwordBean)
    }

    private fun sendVerifyCode(phoneNumber: String, userName: String) {
        // The request carries the change-password validation type, the entered phone number and
        // the userName, with a LoadingDialog on the host activity passed in alongside.
        SendVerifyCodeRequest(LoadingDialog(content.activity), SendVerifyCodeRequest.VALIDATE_TYPE_CHANGE_PASSWORD, phoneNumber, userName).enqueue(object : RequestCallBack<Any>() {
            override fun onSuccess(data: Any?) {
                // countDown gets false on success and true on failure, so the widget is told which
                // outcome occurred.
                verifyCodeView.countDown(false)
                Toasts.show(ResourceUtils.getStringId("txt_send_verify_code_success"))
            }

            override fun onFailure(code: Int, message: String) {
                verifyCodeView.countDown(true)
                Toasts.show(Util.getErrorMessage(code, message))
            }
        })
    }

    private fun changePassword(verifyCodeBean: VerifyCodeInfo, passwordBean: PasswordInfo) {
        // Fields are set on the userClone result, and that object, not userInfo, is sent and later
        // handed to callBack.
        val newUserInfo = userInfo.userClone()
        newUserInfo.telephone = verifyCodeBean.phoneNumber
        newUserInfo.verifyBean = VerifyBean(2, verifyCodeBean.verifyCode)
        newUserInfo.password = passwordBean.password1
        // pwd holds CryptogramUtils.encryptMD5 of the same new password stored in password, so the
        // request object carries both forms.
        newUserInfo.pwd = CryptogramUtils.encryptMD5(newUserInfo.password)
        ChangePasswordRequest(newUserInfo, LoadingDialog(this.content.activity)).enqueue(object : RequestCallBack<Any>() {
            override fun onSuccess(data: Any?) {
                // On success the result dialog replaces this view, and callBack.onComplete fires
                // from the dialog's completion block rather than right away; the !! throws if the
                // string lookup returns null.
                content.jumpToDialog(ResultContent.newInstance(content.activity, ResourceUtils.getString("txt_rest_password_success")!!) {
                    this@ChangePasswordFragment.callBack.onComplete(Result(newUserInfo))
                }
                )
            }

            override fun onFailure(code: Int, message: String) {
                // Failure only shows a toast and never calls callBack, so the caller hears nothing
                // until a later attempt succeeds.
                Toasts.show(Util.getErrorMessage(code, message))
            }
        })

    }


    companion object {

        @JvmStatic
        fun newInstance(fragmentContent: SDKFragmentDialogContent, userInfo: UserInfo, callBack: ResultCallback<UserInfo>): ChangePasswordFragment {
            return ChangePasswordFragment(fragmentContent, userInfo, callBack)
        }
    }
}
