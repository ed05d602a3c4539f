/*
 * Drives one step of a change-binding flow, in which the user asks for a verification code for the
 * bound phone and then submits the six-digit code they received. onCreate sets up the views and
 * the highlighted phone tip. Touches on the send-code text or the next button go through
 * onTouchClick, which needs both userName and telephone from userInfo. A successful send starts a
 * background countdown that disables the send text while time runs down. A successful check stores
 * the result on the ChangeBindingFragment held as innerFragment and moves the flow to its
 * CHANGE_BINDING step.
 */
package com.renlara.sdk.ui.content.fragmentcontent.changebinding

import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView

import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.network.ThreadManager
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.CheckCodeBean
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.request.CheckVerifyCodeRequest2
import com.renlara.sdk.function.account.request.SendVerifyCodeRequest2
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.base.fragmemt.SDKInnerFragment
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.ClearEditText
import com.renlara.sdk.widgets.VerifyCodeInfo

import kotlin.jvm.JvmStatic

/**
 * 输入验证码界面
 */
class VerifyCodeFragment private constructor(
    private val userInfo: UserInfo?,
    private val requestId: String,
    fragmentContent: SDKFragmentDialogContent,
    innerFragment: SDKInnerFragment
) : SDKFragment(fragmentContent, innerFragment) {
    companion object {
        @JvmStatic
        fun newInstance(
            userInfo: UserInfo?,
            requestId: String,
            fragmentContent: SDKFragmentDialogContent,
            innerFragment: SDKInnerFragment
        ): VerifyCodeFragment {
            // The constructor is private, so code outside this class can only build the fragment
            // through this factory.
            return VerifyCodeFragment(userInfo, requestId, fragmentContent, innerFragment)
        }
    }

    /**
     * Seconds left before the send text is re-enabled. The countdown thread decrements it and then
     * resets it to 20.
     */
    private var time = 20
    private lateinit var sendCodeTextView: TextView
    private lateinit var btnNext: View
    private lateinit var verifyCodeEditorView: ClearEditText
    private lateinit var verifyCodeLayout: RelativeLayout

    override fun getTitle(): String {
        return resources.getString(ResourceUtils.getStringId("txt_change_binging"))
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(
            ResourceUtils.getLayoutId("cg_fragment_change_binging_verify_code"),
            null
        )
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        setPhoneTips()
        verifyCodeLayout =
            findViewById(ResourceUtils.getId("verifyCodeLayout"))
        verifyCodeLayout.setBackgroundResource(ResourceUtils.getDrawableId("cg_shape_et_underline_selected"))
        verifyCodeEditorView =
            findViewById(ResourceUtils.getId("txt_verify_code"))
        // Capping input at six characters matches the exact-length check in checkVerifyCode, so
        // longer codes cannot be typed and shorter ones are rejected there.
        verifyCodeEditorView.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(6)))
        verifyCodeEditorView.setInputType(InputType.TYPE_CLASS_NUMBER)
        verifyCodeEditorView.setImeOptions(EditorInfo.IME_ACTION_DONE)
        verifyCodeEditorView.setShowClearIcon(true)
        verifyCodeEditorView.setFocusable(true)
        verifyCodeEditorView.setFocusableInTouchMode(true)
        verifyCodeEditorView.requestFocus()
        sendCodeTextView =
            findViewById(ResourceUtils.getId("txt_send_code"))
        // This fragment is the touch listener for both views, and onTouchClick tells them apart by
        // reference identity.
        sendCodeTextView.setOnTouchListener(this)
        btnNext = findViewById(ResourceUtils.getId("btn_next"))
        btnNext.setOnTouchListener(this)
    }

    override fun onTouchClick(view: View) {
        super.onTouchClick(view)
        // If either userName or telephone is null, the touch is ignored for both views, so no
        // request is sent at all.
        val account = userInfo?.userName
            ?: return
        val serverPhone = userInfo?.telephone
            ?: return
        if (view === sendCodeTextView) {
            // The telephone is passed as the token argument here, and checkVerifyCode later stores
            // it in VerifyCodeInfo.
            sendVerifyCode(account, serverPhone)
        } else if (view === btnNext) {
            checkVerifyCode(account, serverPhone)
        }
    }

    /**
     * 设置小字部分
     */
    private fun setPhoneTips() {
        val phoneTextView =
            findViewById<TextView>(ResourceUtils.getId("txt_phone_tips"))
        val newPhone = Util.spiltPhone(userInfo?.telephone)
        val prefix: String =
            resources.getString(ResourceUtils.getStringId("txt_binding_phone"), newPhone)
        val stringBuilder = SpannableString(prefix)
        //颜色改变
        val csPhone = ForegroundColorSpan(
            Util.getColor(
                context,
                ResourceUtils.getColorId("cg_color_safe_telephone_select")
            )
        )
        // The colour runs from index 7 to the end of the formatted string. For only the number to
        // be coloured, the resource text before the phone must be exactly seven characters; a
        // string shorter than seven characters makes setSpan throw.
        stringBuilder.setSpan(
            csPhone,
            7,
            stringBuilder.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        phoneTextView.text = stringBuilder
    }

    /**
     * 获取验证码计时器
     */
    private fun countDown() {
        Thread {
            // Post-decrement makes a run starting at 20 show 19, 18 … 0, which is twenty
            // one-second steps, and leaves time at -1 when the loop exits.
            while (time-- > 0) {
                upDateTvCountDown(
                    resources.getString(
                        ResourceUtils.getStringId("txt_receive_message_count_down"),
                        time
                    ),
                    false
                )
                try {
                    Thread.sleep(1000L)
                } catch (e: InterruptedException) {
                    // An interrupt is only logged and the loop keeps counting, so the countdown
                    // cannot be cancelled this way.
                    LogUtils.e(e.message)
                }
            }
            //恢复状态
            upDateTvCountDown(
                resources.getString(
                    ResourceUtils.getStringId("txt_send_verification_code_retry")
                ), true
            )
            // The reset is required because the loop leaves time at -1, and the next countdown
            // would otherwise skip straight to the retry state.
            time = 20
        }.start()
    }

    private fun upDateTvCountDown(countDownTime: String, enable: Boolean) {
        // The countdown runs on a plain thread, so text and enabled-state changes are posted to
        // the UI thread.
        ThreadManager.getInstance().runOnUIThread {
            sendCodeTextView.setText(countDownTime)
            sendCodeTextView.setEnabled(enable)
        }
    }

    /**
     * 发送验证码
     */
    private fun sendVerifyCode(account: String, token: String) {
        SendVerifyCodeRequest2(account, token, requestId, LoadingDialog(content.activity))
            .enqueue(object : RequestCallBack<Any>() {
                override fun onSuccess(data: Any?) {
                    // The countdown, and with it the disabling of the send text, starts only after
                    // the server reports a successful send. A failed send leaves the text enabled
                    // for an immediate retry.
                    countDown()
                    Toasts.show(ResourceUtils.getStringId("txt_send_verify_code_success"))
                }

                override fun onFailure(code: Int, message: String?) {
                    Toasts.show(Util.getErrorMessage(code, message))
                }
            })
    }

    /**
     * 校验验证码
     */
    private fun checkVerifyCode(account: String, token: String) {
        val verifyCode = verifyCodeEditorView.getText()?.toString()
        // An empty or null field shows the entry hint. A non-empty code of the wrong length, such
        // as "12345", falls through to the second check and shows a different message.
        if (TextUtils.isEmpty(verifyCode)) {
            Toasts.show(ResourceUtils.getStringId("txt_hint_verification_code"))
            return
        }
        if (verifyCode!!.length != 6) {
            Toasts.show(ResourceUtils.getStringId("txt_check_verification_code"))
            return
        }
        CheckVerifyCodeRequest2(
            account,
            verifyCode,
            requestId,
            LoadingDialog(
                content.activity
            )
        ).enqueue(object : RequestCallBack<CheckCodeBean?>() {
            override fun onSuccess(data: CheckCodeBean?) {
                (innerFragment as ChangeBindingFragment).apply {
                    resultId = data?.uuid
                    verifyCodeInfo = VerifyCodeInfo(token, verifyCode)
                    // The call is qualified with this@VerifyCodeFragment so that it is made on
                    // this fragment rather than on the apply receiver.
                    this@VerifyCodeFragment.processInnerFragment(ChangeBindingFragment.CHANGE_BINDING)
                }
            }

            override fun onFailure(code: Int, message: String?) {
                // On failure the code and message are logged and shown, and the screen stays open
                // so the user can correct the code and try again.
                LogUtils.e("code：" + code + ",message:" + message)
                Toasts.show(Util.getErrorMessage(code, message))
            }


        })
    }

}
