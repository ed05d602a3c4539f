/*
 * A login widget that collects a phone number and a numeric verification code, checks both, and
 * lets the user refill the phone field from accounts stored in AccountDBManager. The init block
 * builds both fields and wires their listeners. A tap on the send label checks the phone number
 * and passes it to VerifyCodeViewClickListener. The caller then runs countDown(false), which ticks
 * on a worker thread and posts each label update back to the UI thread. The verifyCode getter
 * checks both inputs again before returning them, and the shared flag field tracks whether the
 * account popup is showing.
 */
package com.renlara.sdk.widgets

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.renlara.sdk.common.network.ThreadManager
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.db.AccountDBManager
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.utils.OnMultiTouchListener
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util

class VerifyCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    companion object {
        private const val PHONE_NUMBER_LENGTH = 11
        private const val VERIFICATION_CODE_LENGTH = 6
        /**
         * Seconds the send button stays disabled after a code is requested; time is reset to this
         * value after each countdown.
         */
        private const val RETRY_INTERVAL = 20
    }

    private lateinit var phoneEditText: ClearEditText
    private lateinit var verifyCodeEditText: ClearEditText
    private lateinit var sendVerifyCodeTextView: TextView
    private lateinit var phoneLayout: RelativeLayout
    private lateinit var selectLayout: View
    private var verifyCodeViewListener: VerifyCodeViewClickListener? = null
    private var onVerifyCodeFocusChangeListener: OnVerifyCodeFocusChangeListener? = null
    private var mSpinnerPopWindow: SpinnerPopWindow? = null
    /**
     * Read and decremented by the countdown worker thread and reset by it when the run ends, so it
     * holds no lock.
     */
    private var time = RETRY_INTERVAL
    private var countDownThread: Thread? = null
    /**
     * True while the account popup is believed to be showing, so that a second tap on the select
     * view closes it rather than reopening it.
     */
    private var flag = false

    init {
        this.gravity = Gravity.CENTER
        inflate(context, ResourceUtils.getLayoutId("cg_view_verify_code"), this)

        phoneLayout = findViewById(ResourceUtils.getId("phoneLayout"))
        phoneEditText = findViewById(ResourceUtils.getId("txt_phone"))
        // With the length filter in place, the text can never be longer than 11 characters, so the
        // watcher's equality check below fires exactly when the field is full.
        phoneEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(PHONE_NUMBER_LENGTH))
        phoneEditText.inputType = InputType.TYPE_CLASS_PHONE
        phoneEditText.imeOptions = EditorInfo.IME_ACTION_DONE
        phoneEditText.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                phoneLayout.setBackgroundResource(ResourceUtils.getDrawableId("cg_shape_et_underline_selected"))
            } else {
                phoneLayout.setBackgroundResource(ResourceUtils.getDrawableId("cg_shape_et_underline_unselected"))
            }
        }
        phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == PHONE_NUMBER_LENGTH) {
                    // Fires each time the text lands on exactly 11 characters, including an edit
                    // that removes a digit and then puts one back.
                    onVerifyCodeFocusChangeListener?.onPhoneFocusChange()
                }
            }
        })

        selectLayout = findViewById(ResourceUtils.getId("image_acc_select"))
        selectLayout.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(v: View) {
                showPopWindow(context, phoneLayout)
            }
        })

        val verifyCodeLayout: RelativeLayout = findViewById(ResourceUtils.getId("verifyCodeLayout"))

        verifyCodeEditText = findViewById(ResourceUtils.getId("txt_verify_code"))
        verifyCodeEditText
            .hint = ResourceUtils.getString("txt_hint_verification_code")
        verifyCodeEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(VERIFICATION_CODE_LENGTH))
        verifyCodeEditText.inputType = InputType.TYPE_CLASS_NUMBER
        verifyCodeEditText.imeOptions = EditorInfo.IME_ACTION_DONE
        verifyCodeEditText.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                verifyCodeLayout.setBackgroundResource(ResourceUtils.getDrawableId("cg_shape_et_underline_selected"))
            } else {
                verifyCodeLayout.setBackgroundResource(ResourceUtils.getDrawableId("cg_shape_et_underline_unselected"))
            }
        }
        verifyCodeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Same pattern as the phone field: the listener is told once the code reaches 6
                // digits, the most the filter allows.
                if (s != null && s.length == VERIFICATION_CODE_LENGTH) {
                    onVerifyCodeFocusChangeListener?.onVerifyCodeFocusChange()
                }
            }
        })

        sendVerifyCodeTextView = findViewById(ResourceUtils.getId("txt_send_code"))
        sendVerifyCodeTextView.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(v: View) {
                sendVerifyCode()
            }
        })
    }

    /**
     * Changes only the phone field and its underline and does not call the base implementation, so
     * the layout's own focusability stays as it was.
     */
    override fun setFocusable(focusable: Boolean) {
        phoneEditText.isFocusable = focusable
        phoneEditText.isFocusableInTouchMode = focusable
        if (focusable) {
            phoneEditText.requestFocus()
        } else {
            phoneEditText.clearFocus()
        }
        val res = if (focusable) {
            "cg_shape_et_underline_selected"
        } else {
            "cg_shape_et_underline_unselected"
        }
        phoneLayout.setBackgroundResource(ResourceUtils.getDrawableId(res))
    }

    fun setPhoneEditTextHint(string: String) {
        phoneEditText.hint = string
    }

    fun hideMoreView() {
        // INVISIBLE rather than GONE, so the select view still takes up its space in the layout.
        selectLayout.visibility = INVISIBLE
    }

    fun setVerifyCodeViewClickListener(listener: VerifyCodeViewClickListener) {
        verifyCodeViewListener = listener
    }

    fun setOnVerifyCodeFocusChangeListener(listener: OnVerifyCodeFocusChangeListener) {
        onVerifyCodeFocusChangeListener = listener
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty phone, phone rejected by
     * Util.isPhoneRule, empty code, code length other than 6. Each failure shows its own toast and
     * returns null, so the caller only has to test for null.
     */
    val verifyCode: VerifyCodeInfo? get() {
        val phoneNumber = phoneEditText.text?.toString()
        if (phoneNumber.isNullOrEmpty()) {
            Toasts.show(ResourceUtils.getStringId("txt_hint_phone"))
            return null
        }
        if (!Util.isPhoneRule(phoneNumber)) {
            Toasts.show(ResourceUtils.getStringId("txt_check_phone"))
            return null
        }
        val verifyCode = verifyCodeEditText.text?.toString()
        if (verifyCode.isNullOrEmpty()) {
            Toasts.show(ResourceUtils.getStringId("txt_hint_verification_code"))
            return null
        }
        if (verifyCode.length != VERIFICATION_CODE_LENGTH) {
            Toasts.show(ResourceUtils.getStringId("txt_check_verification_code"))
            return null
        }
        return VerifyCodeInfo(phoneNumber, verifyCode)
    }

    /**
     * A null argument does nothing; empty values inside it leave the matching field untouched
     * because setValueAndSelection skips them.
     */
    fun setVerifyCode(verifyCodeInfo: VerifyCodeInfo?) {
        if (verifyCodeInfo == null) {
            return
        }
        setValueAndSelection(phoneEditText, verifyCodeInfo.phoneNumber)
        setValueAndSelection(verifyCodeEditText, verifyCodeInfo.verifyCode)
    }

    fun countDown(focusable: Boolean) {
        if (focusable) {
            // Only re-enables the button. A worker thread that is still running is not stopped and
            // keeps updating the label.
            sendVerifyCodeTextView.isEnabled = true
        } else {
            // A countdown already running keeps going and disables the button on its next tick
            if (countDownThread?.isAlive == true) {
                return
            }
            // Ticks once per second on a worker thread, then re-enables the send button
            countDownThread = Thread {
                // Post-decrement: with time at 20, the first pass shows 19 and the last shows 0,
                // giving twenty one-second ticks before the loop exits with time at -1.
                while (time-- > 0) {
                    // The string resource takes the remaining seconds as a format argument.
                    val countDownTime: String =
                        resources.getString(ResourceUtils.getStringId("txt_receive_message_count_down"), time)
                    upDateTvCountDown(countDownTime, false)
                    try {
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        LogUtils.e(e.message)
                    }
                }
                val countDownTime = ResourceUtils.getString("txt_send_verification_code_retry")
                upDateTvCountDown(countDownTime, true)
                // Reset after the retry text is shown, so the next countdown starts again from 20.
                time = RETRY_INTERVAL
            }.apply { start() }
        }
    }

    /**
     * Runs the same two phone checks as the verifyCode getter, but not the code checks. Starting
     * the countdown is left to whoever calls countDown.
     */
    private fun sendVerifyCode() {
        val phoneNumber = phoneEditText.text?.toString()
        if (phoneNumber.isNullOrEmpty()) {
            Toasts.show(ResourceUtils.getStringId("txt_hint_phone"))
            return
        }
        if (!Util.isPhoneRule(phoneNumber)) {
            Toasts.show(ResourceUtils.getStringId("txt_check_phone"))
            return
        }
        verifyCodeViewListener?.sendVerifyCode(phoneNumber)
    }

    private fun upDateTvCountDown(countDownTime: String, enable: Boolean) {
        // Needed because the countdown calls this from its worker thread, and views may only be
        // changed on the UI thread.
        ThreadManager.getInstance().runOnUIThread {
            sendVerifyCodeTextView.text = countDownTime
            sendVerifyCodeTextView.isEnabled = enable
        }
    }

    /**
     * Null or empty values are skipped. Otherwise the cursor moves to the end, so for
     * "13800000000" the selection is placed at 11.
     */
    private fun setValueAndSelection(editText: EditText, value: String?) {
        if (value.isNullOrEmpty()) {
            return
        }
        editText.setText(value)
        editText.setSelection(value.length)
    }

    /**
     * Empties both fields. It is used only when deleting an account leaves the popup list empty.
     */
    private fun clearInput() {
        phoneEditText.setText(null)
        verifyCodeEditText.setText(null)
    }

    private fun showPopWindow(context: Context, view: View) {
        // Both account filter values are compared exactly as written, and only the first three
        // matches are offered.
        val date = AccountDBManager.getUserList().filter {
            it.accountType == 12 && it.userType == 1
        }
        val data = ArrayList<UserInfo>()
        if (date.size > 3) {
            data.addAll(date.subList(0, 3))
        } else {
            data.addAll(date)
        }
        // The popup and its list are built only on the first call; later calls reuse that
        // instance.
        if (mSpinnerPopWindow == null) {
            mSpinnerPopWindow = SpinnerPopWindow(context, data, { _, _, position, _ ->
                mSpinnerPopWindow?.dismiss()
                flag = false
                val userName = data[position].getUserName()
                // The code is passed as empty, so setValueAndSelection leaves whatever code the
                // user had already typed.
                val verifyCodeInfo = VerifyCodeInfo(userName, "")
                setVerifyCode(verifyCodeInfo)
            }) { position, data ->
                if (data == null || data.isEmpty()) {
                    return@SpinnerPopWindow
                }
                val userId = data[position].userId
                // The account is deleted from the database first, then removed from the list by
                // the same position.
                AccountDBManager.removeAccount(userId)
                data.removeAt(position)
                flag = false
                if (data.isNotEmpty()) {
                    // After a deletion the phone field falls back to the first remaining account;
                    // if none remain, both inputs are cleared.
                    val userName = data[0].getUserName()
                    val verifyCodeInfo = VerifyCodeInfo(userName, "")
                    setVerifyCode(verifyCodeInfo)
                } else {
                    clearInput()
                }
            }
            // Keeps flag in step when the popup closes by an outside touch rather than through
            // this method.
            mSpinnerPopWindow?.setOnDismissListener { flag = false }
        }
        // Acts as a toggle: a tap while flag is true closes the popup, otherwise the popup opens
        // below the phone layout.
        if (flag) {
            flag = false
            mSpinnerPopWindow?.dismiss()
        } else {
            flag = true
            mSpinnerPopWindow?.showAsDropDown(view)
        }
    }
}
