/*
 * Collects an account in one text field, checks it locally, then asks the server through
 * CheckUserRequest whether it is known before switching the dialog to
 * ForgetPasswordContent.STEP_TWO. onCreate wires the views and makes this fragment their touch
 * listener, so onTouchClick sends the next button into checkAccount and passes the question link
 * to the enclosing content. On a non-null response the account and returned contact are written
 * into the LoginParams given at construction. Any failure only logs and shows a toast, leaving the
 * user on this step.
 */
package com.renlara.sdk.ui.content.fragmentcontent.forgetpassword

import android.text.InputFilter
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.CheckUserBean
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.function.account.request.CheckUserRequest
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.ForgetPasswordContent
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.ClearEditText

/**
 * The constructor is private and instances come from newInstance. Writes into loginParams change
 * the caller's object, so anyone holding the same instance sees the account and contact.
 */
class StepOneFragment private constructor(
    fragmentContent: SDKFragmentDialogContent,
    private val loginParams: LoginParams
) : SDKFragment(fragmentContent) {

    /**
     * All view fields are assigned in onCreate, and touching a lateinit field before that throws.
     */
    private lateinit var accountEditText: ClearEditText

    /**
     * 账号输入框
     */
    private lateinit var accountLayout: RelativeLayout

    private lateinit var questionView: View

    /**
     * 下一步
     */
    private lateinit var btnNext: View


    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(ResourceUtils.getLayoutId("cg_fragment_forget_password_1"), null)
    }

    override fun onCreate(view: View) {
        accountLayout = findViewById(ResourceUtils.getId("accountLayout"))
        // The underline starts in its selected look, matching the focus requested below.
        accountLayout.setBackgroundResource(ResourceUtils.getDrawableId("cg_shape_et_underline_selected"))

        accountEditText = findViewById(ResourceUtils.getId("txt_account"))
        // LengthFilter caps typed or pasted text at ACCOUNT_LENGTH characters. checkAccount then
        // applies its own, tighter rules.
        val filter = InputFilter.LengthFilter(ACCOUNT_LENGTH)
        accountEditText.filters = arrayOf<InputFilter>(filter)
        accountEditText.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
        // This must come after setting keyListener, because DigitsKeyListener switches the
        // keyboard to a numeric type. A raw text type keeps letter keys while the listener still
        // limits input to ASCII letters and digits.
        accountEditText.setRawInputType(InputType.TYPE_CLASS_TEXT)
        accountEditText.imeOptions = EditorInfo.IME_ACTION_DONE
        accountEditText.setShowClearIcon(true)
        accountEditText.isFocusable = true
        accountEditText.isFocusableInTouchMode = true
        accountEditText.requestFocus()

        btnNext = findViewById(ResourceUtils.getId("btn_next"))
        btnNext.setOnTouchListener(this)

        questionView = findViewById(ResourceUtils.getId("tv_question"))
        questionView.setOnTouchListener(this)

    }


    /**
     * Views are matched by identity, and touches from any other view are ignored.
     */
    override fun onTouchClick(view: View) {
        if (view == btnNext) {
            checkAccount()
        } else if (view == questionView) {
            // 交由外层内容处理问题入口的点击
            content.onTouchClick(questionView)
        }
    }

    /**
     * Checks run in this order: empty, Chinese characters, then either a length rule or the phone
     * rule. The first failure shows its toast and returns without a request. For example, when
     * Util.isContainsChar is true, "abc123" (6 chars) passes and a 19-character entry fails. When
     * it is false, the whole string must satisfy Util.isPhoneRule.
     */
    private fun checkAccount() {
        val account = accountEditText.text?.toString()
        //账号验证
        if (account.isNullOrEmpty()) {
            Toasts.show(ResourceUtils.getStringId("txt_account_hint"))
            return
        }

        val isContainChinese = Util.isContainChinese(account)
        if (isContainChinese) {
            Toasts.show(ResourceUtils.getStringId("txt_account_check"))
            return
        }
        if (Util.isContainsChar(account)) {
            val length = account.length
            // The accepted length is 6 to 18 inclusive.
            if (length < 6 || length >= 19) {
                Toasts.show(ResourceUtils.getStringId("txt_account_format_error"))
                return
            }
        } else {
            //判断是否为合法手机
            if (!Util.isPhoneRule(account)) {
                Toasts.show(ResourceUtils.getStringId("txt_check_phone"))
                return
            }
        }

        val checkUserRequest =
             CheckUserRequest(
                account,
                LoadingDialog(content.activity)
            )
        checkUserRequest.enqueue(
            object : RequestCallBack<CheckUserBean>() {
                override fun onSuccess(data: CheckUserBean?) {
                    if (data != null) {
                        // This uses the validated string captured before the request rather than
                        // re-reading the field, so edits made while the request runs are not
                        // stored.
                        loginParams.account = account
                        loginParams.telephone = data.contact
                        // Both fields are set before switching, so the next step finds them
                        // filled.
                        processFragment(ForgetPasswordContent.STEP_TWO)
                    } else {
                        // A null body goes through the same failure path with code 1000, so the
                        // user gets a toast and does not advance.
                        onFailure(1000, "没有输入流")
                    }
                }

                override fun onFailure(code: Int, message: String?) {
                    LogUtils.e("code：" + code + ",message:" + message)
                    // Util.getErrorMessage builds the toast text from the code and server message.
                    val errorMessage = Util.getErrorMessage(code, message)
                    Toasts.show(errorMessage)
                }
            }
        )

    }


    companion object {

        /**
         * This is the hard cap on characters in the field. It is above the 18 accepted when
         * letters are present, so 19- or 20-character entries reach the format-error toast.
         */
        private const val ACCOUNT_LENGTH = 20

        /**
         * JvmStatic lets Java callers use StepOneFragment.newInstance directly.
         */
        @JvmStatic
        fun newInstance(fragmentContent: SDKFragmentDialogContent, loginParams: LoginParams): StepOneFragment {
            return StepOneFragment(fragmentContent, loginParams)
        }
    }


}
