/*
 * Compound input view for an account name and a password, inflated from a layout and wired up
 * entirely in init. The mode stored by setAccountType decides three things: which characters the
 * account field accepts, whether typing six or more characters notifies the listener, and whether
 * accountBean applies the stricter length and format checks. A drop-down, built on the first tap
 * of the selector, lists up to three users read from AccountDBManager and fills both fields from
 * the chosen one. The flag field tracks whether that pop-up is showing, so the same tap toggles
 * it.
 */
package com.renlara.sdk.widgets

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.db.AccountDBManager
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.utils.OnMultiTouchListener
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util

class AccountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Read live by the key listener, both text watchers and accountBean, so a change takes effect
     * at the next keystroke or validation, not on text already typed.
     */
    private var accountType = AccountType.LOGIN

    private lateinit var accountLayout: RelativeLayout
    private lateinit var accountEditText: ClearEditText
    private lateinit var selectLayout: View
    private lateinit var passwordEditText: ClearEditText

    private var mSpinnerPopWindow: SpinnerPopWindow? = null
    /**
     * True while the spinner pop-up is taken to be shown; showPopWindow flips it, and item
     * selection, deletion and dismissal reset it to false.
     */
    private var flag: Boolean = false

    private var accountEditTextFocusChangeListener: OnAccountEditTextFocusChangeListener? = null

    init {
        inflate(context, ResourceUtils.getLayoutId("cg_view_account"), this)
        accountLayout = findViewById(ResourceUtils.getId("accountLayout"))
        //账号
        accountEditText = findViewById(ResourceUtils.getId("txt_account"))
        // DigitsKeyListener filters each typed or pasted character against getAcceptedChars, which
        // is evaluated per call so it follows the current accountType.
        accountEditText.keyListener = object : DigitsKeyListener() {
            override fun getInputType(): Int {
                // Reporting the visible-password variation asks for a plain text keyboard instead
                // of the numeric pad a digits listener would otherwise request.
                return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }

            override fun getAcceptedChars(): CharArray {
                // Login mode also accepts @, -, _ and . besides ASCII letters and digits; register
                // mode accepts only letters and digits.
                val chars = if(accountType == AccountType.LOGIN){
                    "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@-_."
                }else{
                    "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
                }
                return chars.toCharArray()
            }
        }
        // Swaps the row underline between selected and unselected drawables as the field gains or
        // loses focus.
        accountEditText.setOnFocusChangeListener { _, hasFocus ->
            accountLayout.setBackgroundResource(
                if (hasFocus) ResourceUtils.getDrawableId("cg_shape_et_underline_selected")
                else ResourceUtils.getDrawableId("cg_shape_et_underline_unselected")
            )
        }
        accountEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Fires after every edit while login-mode text has six or more characters, not
                // just once; typing a 7th and then an 8th character calls onAccountFocusChange two
                // more times.
                if (accountType == AccountType.LOGIN && s.isNotEmpty() && s.length >= 6) {
                    accountEditTextFocusChangeListener?.onAccountFocusChange()
                }
            }
        })

        selectLayout = findViewById(ResourceUtils.getId("image_acc_select"))
        selectLayout.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(v: View) {
                // Anchors the drop-down under the whole account row, not under the selector icon.
                showPopWindow(context, accountLayout)
            }
        })
        //密码
        val passwordLayout = findViewById<View>(ResourceUtils.getId("passwordLayout"))
        passwordEditText = findViewById(ResourceUtils.getId("txt_password"))
        // The field starts masked; the eye toggle below compares against this exact combination.
        passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        passwordEditText.setOnFocusChangeListener { _, hasFocus ->
            passwordLayout.setBackgroundResource(
                if (hasFocus) ResourceUtils.getDrawableId("cg_shape_et_underline_selected")
                else ResourceUtils.getDrawableId("cg_shape_et_underline_unselected")
            )
        }
        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Same rule as the account field: each edit at six or more characters in login
                // mode calls onPasswordFocusChange again.
                if (accountType == AccountType.LOGIN && s.isNotEmpty() && s.length >= 6) {
                    accountEditTextFocusChangeListener?.onPasswordFocusChange()
                }
            }
        })
        val checkPasswordImageView = findViewById<ImageView>(ResourceUtils.getId("image_psd_check"))
        checkPasswordImageView.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(v: View) {
                // Any inputType other than the exact masked combination counts as visible, so the
                // next tap always switches it back to masked.
                if (passwordEditText.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    checkPasswordImageView.setImageResource(ResourceUtils.getDrawableId("cg_img_open_eyes"))
                    passwordEditText.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                } else {
                    checkPasswordImageView.setImageResource(ResourceUtils.getDrawableId("cg_img_close_eyes"))
                    passwordEditText.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
                //移动光标到最后一位
                val cursorPosition = passwordEditText.length()
                // length() is the index just past the last character, the largest valid selection
                // position.
                passwordEditText.setSelection(cursorPosition)
            }
        })
    }

    fun setAccountType(accountType: AccountType) {
        this.accountType = accountType
    }

    /**
     * Only the inner account field and the row underline change; super is not called, so this
     * layout's own focusability is left as it was.
     */
    override fun setFocusable(focusable: Boolean) {
        accountEditText.run {
            isFocusable = focusable
            isFocusableInTouchMode = focusable
            if (focusable) requestFocus() else clearFocus()
        }

        accountLayout.setBackgroundResource(
            if (focusable) ResourceUtils.getDrawableId("cg_shape_et_underline_selected")
            else ResourceUtils.getDrawableId("cg_shape_et_underline_unselected")
        )
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    fun setOnEditTextFocusChangeListener(listenerRealName: OnAccountEditTextFocusChangeListener) {
        accountEditTextFocusChangeListener = listenerRealName
    }


    fun hideMoreView() {
        // INVISIBLE keeps the selector's space in the layout, so the row does not shift.
        selectLayout.visibility = View.INVISIBLE
    }

    /**
     * A null or empty value leaves that field as it was instead of clearing it.
     */
    fun setLoginInfoToUI(account: String?, password: String?) {
        setValueAndSelection(accountEditText, account)
        setValueAndSelection(passwordEditText, password)
    }

    /**
     * Validates on every read, showing a toast and returning null at the first failing check. Both
     * values are trimmed first, so a password made only of spaces counts as empty. Login mode only
     * requires both to be non-empty; register mode adds format and length rules.
     */
    val accountBean: AccountInfo? get() {
        val account = accountEditText.text?.toString()?.trim()
        if (account.isNullOrEmpty()) {
            Toasts.show(ResourceUtils.getStringId("txt_account_empty"))
            return null
        }
        if (accountType == AccountType.REGISTER) {
            // The account is known non-empty here, so taking its first character is in range.
            if (!Util.firstCharAccount(account.subSequence(0, 1).toString())) {
                Toasts.show(ResourceUtils.getStringId("txt_account_letter_start"))
                return null
            }
            // Register accounts must pass accountFormat and have 6 to 18 characters, so "ab12"
            // fails on its length of 4.
            if (!Util.accountFormat(account) || account.length < 6 || account.length > 18
            ) {
                Toasts.show(ResourceUtils.getStringId("txt_account_format_error"))
                return null
            }
        }
        val password =
            passwordEditText.text?.toString()?.trim()
        if (password.isNullOrEmpty()) {
            Toasts.show(ResourceUtils.getStringId("txt_password_empty"))
            return null
        }
        if (accountType == AccountType.REGISTER) {
            // Register passwords allow 6 to 20 characters; a 21-character password fails even if
            // pwdFormat accepts it.
            if (!Util.pwdFormat(password) || password.length < 6 || password.length > 20
            ) {
                Toasts.show(ResourceUtils.getStringId("txt_password_register_format_error"))
                return null
            }
        }
        // Carries the trimmed values, not the raw field text.
        return AccountInfo(account, password)
    }

    private fun setValueAndSelection(editText: EditText, value: String?) {
        if (value.isNullOrEmpty()) return
        editText.setText(value)
        editText.setSelection(value.length)
    }

    private fun clearInput() {
        // Used when the last listed account has been deleted from the drop-down.
        accountEditText.setText(null)
        passwordEditText.setText(null)
    }

    private fun showPopWindow(context: Context, view: View) {
        val spinnerData = ArrayList<UserInfo>()
        // Keeps only users with accountType 0 and userType 1, then at most the first three in the
        // order getUserList returns them; five matches show only the first three.
        val userList: List<UserInfo> =
            AccountDBManager.getUserList().filter { it.accountType == 0 && it.userType == 1 }
        if (userList.size > 3) {
            spinnerData.addAll(userList.subList(0, 3))
        } else {
            spinnerData.addAll(userList)
        }
        // The pop-up is created once. Later calls build a new spinnerData that is never used, so
        // the list shown stays the one read on the first tap, changed only by deletions.
        if (mSpinnerPopWindow == null) {
            mSpinnerPopWindow = SpinnerPopWindow(context, spinnerData,
                { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                    mSpinnerPopWindow?.dismiss()
                    flag = false
                    val userInfo = spinnerData[position]
                    setLoginInfoToUI(userInfo.userName, userInfo.password)
                }
            ) { position: Int, data: ArrayList<UserInfo>? ->
                if (data.isNullOrEmpty()) return@SpinnerPopWindow
                AccountDBManager.removeAccount(data[position].userId)
                data.removeAt(position)
                flag = false
                if (data.isNotEmpty()) {
                    val userInfo = spinnerData[0]
                    setLoginInfoToUI(userInfo.userName, userInfo.password)
                } else {
                    clearInput()
                }
            }
            // Resets the flag when the pop-up closes by any other means, such as an outside tap,
            // so the next selector tap opens it again.
            mSpinnerPopWindow?.setOnDismissListener { flag = false }
        }
        // A tap while the pop-up is marked shown closes it; otherwise it opens below the anchor
        // view.
        if (flag) {
            flag = false
            mSpinnerPopWindow?.dismiss()
        } else {
            flag = true
            mSpinnerPopWindow?.showAsDropDown(view)
        }
    }

}
