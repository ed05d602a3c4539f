/*
 * Shows the account held in LoginParams, reads a new password from PasswordView and submits it
 * with ResetPasswordRequest. The OK button runs restPassword, which writes the raw password and
 * its MD5 into loginParams before the request is built. On success the dialog is replaced by a
 * ResultContent whose action hands that same LoginParams to the optional callback. On failure the
 * code only logs and toasts.
 */
package com.renlara.sdk.ui.content.fragmentcontent.forgetpassword

import android.widget.TextView
import android.view.LayoutInflater
import android.view.View
import com.renlara.sdk.common.callback.Result
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.util.CryptogramUtils
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.function.account.request.ResetPasswordRequest
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.ResultContent
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.PasswordView

/**
 * resultCallBack may be null. In that case success still shows the result screen, but no one is
 * notified.
 */
class StepThreeFragment private constructor(
    fragmentContent: SDKFragmentDialogContent,
    private val loginParams: LoginParams,
    private val resultCallBack: ResultCallback<Any?>?
) : SDKFragment(fragmentContent) {

    private lateinit var accountTextView: TextView

    /**
     * 确定
     */
    private lateinit var btnOk: View

    private lateinit var questionView: View

    /**
     * 密码输入框
     */
    private lateinit var passwordView: PasswordView

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(ResourceUtils.getLayoutId("cg_fragment_forget_password_3"), null)
    }


    override fun onCreate(view: View) {
        accountTextView = findViewById(ResourceUtils.getId("txt_account"))
        // loginParams.account is only displayed here, so it must already be set when onCreate
        // runs.
        accountTextView.text = loginParams.account
        passwordView = findViewById(ResourceUtils.getId("passwordView"))
        btnOk = findViewById(ResourceUtils.getId("btn_ok"))
        btnOk.setOnTouchListener(this)
        questionView = findViewById(ResourceUtils.getId("tv_question"))
        questionView.setOnTouchListener(this)
    }

    /**
     * Routing works as in the account step: OK triggers the reset and the question link goes to
     * the outer content.
     */
    override fun onTouchClick(view: View) {
        if (view == btnOk) {
            restPassword()
        } else if (view == questionView) {
            // 交由外层内容处理问题入口的点击
            content.onTouchClick(questionView)
        }
    }

    private fun restPassword() {
        // A null bean from PasswordView ends the reset with no request and no message from this
        // fragment.
        val passwordBean = passwordView.getPasswordBean() ?: return
        //密码加密
        loginParams.password = passwordBean.password1
        // pwd gets CryptogramUtils.encryptMD5 of the same text. Both fields are set before
        // ResetPasswordRequest receives loginParams.
        loginParams.pwd = CryptogramUtils.encryptMD5(passwordBean.password1)
        val resetPasswordRequest = ResetPasswordRequest(loginParams, LoadingDialog(content.activity))
        resetPasswordRequest.enqueue(
            object : RequestCallBack<Any?>() {

                override fun onSuccess(data: Any?) {
                    // The trailing lambda is what reports loginParams to resultCallBack. It runs
                    // when ResultContent invokes it, not here.
                    val newInstance = ResultContent.newInstance(
                        content.activity,
                        resources.getString(ResourceUtils.getStringId("txt_rest_password_success"))
                    ) {
                        resultCallBack?.onComplete(Result(loginParams))
                    }
                    // The view leaves this fragment content for the result dialog.
                    content.jumpToDialog(newInstance)
                }

                override fun onFailure(code: Int, message: String?) {
                    LogUtils.e("code：" + code + ",message:" + message)
                    // Errors are shown exactly as in the account step, through
                    // Util.getErrorMessage and a toast.
                    val errorMessage = Util.getErrorMessage(code, message)
                    Toasts.show(errorMessage)
                }

            }
        )
    }

    companion object {

        @JvmStatic
        fun newInstance(
            fragmentContent: SDKFragmentDialogContent,
            loginParams: LoginParams,
            resultCallBack: ResultCallback<Any?>?
        ): StepThreeFragment {
            return StepThreeFragment(fragmentContent, loginParams, resultCallBack)
        }
    }
}
