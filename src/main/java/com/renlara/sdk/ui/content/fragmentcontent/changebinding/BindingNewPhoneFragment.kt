/*
 * Second step of changing a bound phone number: the user types a new phone, requests a code for
 * it, then confirms. Sending a code calls SendVerifyCodeRequest with the typed phone and the
 * account's user name, then starts the view's countdown with a flag that depends on the outcome.
 * Confirming builds a ChangeBindingRequest from the new code, the first step's code and result id
 * (read from the parent ChangeBindingFragment) and the shared request id. Success closes the
 * dialog and, half a second later, logs the user out and shows login.
 */
package com.renlara.sdk.ui.content.fragmentcontent.changebinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View

import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.core.Road7SDK
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.request.ChangeBindingRequest
import com.renlara.sdk.function.account.request.SendVerifyCodeRequest
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.base.fragmemt.SDKInnerFragment
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.utils.postDelayedOnMain
import com.renlara.sdk.widgets.VerifyCodeView
import com.renlara.sdk.widgets.VerifyCodeViewClickListener

/**
 * Built only through newInstance; requestId is the id the parent made for this whole change, so
 * both steps send the same one.
 */
class BindingNewPhoneFragment private constructor(private val userInfo: UserInfo, private val requestId: String, fragmentContent: SDKFragmentDialogContent, innerFragment: SDKInnerFragment) : SDKFragment(fragmentContent, innerFragment) {

    companion object {
        @JvmStatic
        fun newInstance(userInfo: UserInfo, requestId: String, fragmentContent: SDKFragmentDialogContent, innerFragment: SDKInnerFragment): BindingNewPhoneFragment {
            return BindingNewPhoneFragment(userInfo, requestId, fragmentContent, innerFragment)
        }
    }

    private lateinit var verifyCodeView: VerifyCodeView
    private lateinit var btnConfirm:View

    override fun getTitle(): String {
        return resources.getString(ResourceUtils.getStringId("txt_change_binging"))
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(ResourceUtils.getLayoutId("cg_fragment_change_binging_binding_new_phone"), null)
    }

    override fun onCreate(view: View) {
        super.onCreate(view)

        verifyCodeView = findViewById(ResourceUtils.getId("verifyCodeView"))

        verifyCodeView.setPhoneEditTextHint(resources.getString(ResourceUtils.getStringId("txt_hint_binging_phone1")))
        verifyCodeView.isFocusable = true
        verifyCodeView.hideMoreView()
        // The view's send action is forwarded to the private sendVerifyCode below, tied to this
        // account's user name.
        verifyCodeView.setVerifyCodeViewClickListener(object : VerifyCodeViewClickListener {
            override fun sendVerifyCode(phoneNumber: String) {
                this@BindingNewPhoneFragment.sendVerifyCode(phoneNumber, userInfo.userName)
            }
        })

        btnConfirm = findViewById(ResourceUtils.getId("btn_ok"))
        // The fragment itself listens for touches, and the confirm tap is handled in onTouchClick.
        btnConfirm.setOnTouchListener(this)
    }

    override fun onTouchClick(view: View) {
        super.onTouchClick(view)
        // Each guard below returns silently with no message, so a tap with no code typed does
        // nothing, and so does a tap before the parent holds the first step's code and result id.
        val userName = userInfo.userName?: return
        val verifyCodeInfo = verifyCodeView.verifyCode ?: return
        // innerFragment must be a ChangeBindingFragment, or this cast throws.
        val oldVerifyCodeInfo = (this.innerFragment as ChangeBindingFragment).verifyCodeInfo ?: return
        val resultId = (this.innerFragment as ChangeBindingFragment).resultId ?: return
        ChangeBindingRequest(verifyCodeInfo, oldVerifyCodeInfo, userName, requestId, resultId, LoadingDialog(content.activity)).enqueue(object: RequestCallBack<Any>(){
            override fun onSuccess(data: Any) {
                Toasts.show(ResourceUtils.getStringId("txt_change_binging_success"))
                changeBindingSuccess(content.activity)
            }

            override fun onFailure(code: Int, message: String) {
                LogUtils.e("code：$code,message:$message")
                Toasts.show(Util.getErrorMessage(code, message))
            }

        })
    }

    private fun sendVerifyCode(phoneNumber: String, userName: String) {
        SendVerifyCodeRequest(LoadingDialog(content.activity), SendVerifyCodeRequest.VALIDATE_TYPE_CHANGE_BINGED, phoneNumber, userName).enqueue(object : RequestCallBack<Any>() {
            override fun onSuccess(data: Any) {
                verifyCodeView.countDown(false)
                Toasts.show(ResourceUtils.getStringId("txt_send_verify_code_success"))
            }

            override fun onFailure(code: Int, message: String) {
                // On failure a toast shows the text from Util.getErrorMessage, and countDown gets
                // true here instead of the false passed on success.
                verifyCodeView.countDown(true)
                Toasts.show(Util.getErrorMessage(code, message))
            }

        })
    }

    private fun changeBindingSuccess(activity: Activity) {

        // The block runs after 500 ms, so the dismiss below happens first and the logout and login
        // screen follow.
        postDelayedOnMain(500L) {
            AccountManager.logout(activity, null)
            Road7SDK.showLogin(activity)
        }

        content.dismiss()
    }
}
