/*
 * Shows two password fields, each with an underline background that follows its focus and an eye
 * icon that switches between hidden and plain text. The layout is inflated and every view is
 * looked up once in init, which is why the lateinit fields are safe to use in the other methods.
 * getPasswordBean is the single read path: it checks the first field's presence, format and
 * length, then requires the second field to match, and shows a toast and returns null at the first
 * failure. The focus helpers affect only the first field and its layout.
 */
package com.renlara.sdk.widgets

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.utils.OnMultiTouchListener
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util

class PasswordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Views bound in init from ids resolved by name; each field's layout, edit text and eye icon
     * are paired by their suffix.
     */
    private lateinit var passwordLayout1: RelativeLayout
    private lateinit var passwordEditText1: ClearEditText
    private lateinit var checkPasswordImageView1: ImageView
    private lateinit var passwordLayout2: RelativeLayout
    private lateinit var passwordEditText2: ClearEditText
    private lateinit var checkPasswordImageView2: ImageView

    /**
     * Applies focusability to the first edit text only, then sets the first layout's underline to
     * match; the second field keeps whatever state its own focus listener last set.
     */
    override fun setFocusable(focusable: Boolean) {
        passwordEditText1.apply {
            // 设置能否聚焦交互
            setFocusable(focusable)
            setFocusableInTouchMode(focusable)
            if (focusable) {
                // 请求获得焦点，调起软键盘
                requestFocus()
            } else {
                // 清除焦点，关闭软键盘
                clearFocus()
            }
        }
        // The drawable is picked by name at runtime, so focusable true gives the selected
        // underline and false the unselected one.
        passwordLayout1.setBackgroundResource(
            ResourceUtils.getDrawableId(
                if (focusable) {
                    "cg_shape_et_underline_selected"
                } else {
                    "cg_shape_et_underline_unselected"
                },
            ),
        )
    }

    /**
     * Changes only the first layout's underline, without touching focus or the keyboard.
     */
    fun setBackgroundResource(select: Boolean) {
        passwordLayout1.setBackgroundResource(
            ResourceUtils.getDrawableId(
                if (select) {
                    "cg_shape_et_underline_selected"
                } else {
                    "cg_shape_et_underline_unselected"
                },
            ),
        )
    }

    fun getPasswordBean(): PasswordInfo? {
        val password1: String? = passwordEditText1.text?.toString()
        // Null and "" are treated the same, so an empty first field gets the hint toast rather
        // than the format error.
        if (password1.isNullOrEmpty()) {
            Toasts.show(ResourceUtils.getStringId("txt_password_hint"))
            return null
        }
        // Length is checked here as well as by the input filter: for example "abc12" has length 5
        // and fails with the format toast, while 6 to 20 characters pass if pwdFormat also accepts
        // them.
        if (!Util.pwdFormat(password1) || password1.length < 6 || password1.length > 20) {
            // 密码格式错误或长度不在6-20位
            Toasts.show(ResourceUtils.getStringId("txt_password_register_format_error"))
            return null
        }
        val password2: String? =
            passwordEditText2.text?.toString()
        // A null or differing second entry fails this equality, so on success both values in the
        // returned object are the same string.
        if (password1 != password2) {
            Toasts.show(ResourceUtils.getStringId("txt_check_password_err"))
            return null
        }
        return PasswordInfo(password1, password2)
    }

    /**
     * Toggles one field between hidden and visible password and swaps its icon, keeping the cursor
     * at the end of the text.
     */
    private fun setPasswordInputType(editText: ClearEditText, imageView: ImageView) {
        val inputType: Int = editText.inputType
        val cursorPosition: Int = editText.length()
        // Only the exact hidden combination counts as hidden: 1 | 0x80 = 0x81 is switched to
        // visible 1 | 0x90 = 0x91, and any other value is switched back to 0x81.
        if (inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            imageView.setImageResource(
                ResourceUtils.getDrawableId("cg_img_open_eyes"),
            )
            editText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            imageView.setImageResource(
                ResourceUtils.getDrawableId("cg_img_close_eyes"),
            )
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // Reassigning inputType can move the cursor, so it is put back at the length read before
        // the change, which is always the end of the text.
        editText.setSelection(cursorPosition)
    }

    companion object {
        /**
         * Used as the maximum character count of both password filters.
         */
        private const val ACCOUNT_LENGTH = 20
    }

    init {
        // Everything below depends on this inflation, because each findViewById looks up ids
        // inside the inflated layout.
        inflate(context, ResourceUtils.getLayoutId("cg_view_password"), this)

        // 密码输入框布局1
        passwordLayout1 = findViewById(ResourceUtils.getId("passwordLayout1"))
        // 设置密码输入框布局背景
        passwordLayout1.setBackgroundResource(
            ResourceUtils.getDrawableId("cg_shape_et_underline_selected"),
        )
        //  密码输入框
        passwordEditText1 = findViewById(ResourceUtils.getId("txt_password1"))
        passwordEditText1.apply {
            // The filter stops input beyond 20 characters, so the upper length check in
            // getPasswordBean only catches text set in other ways.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(ACCOUNT_LENGTH))
            // 设置输入框类型
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // 设置键盘属性
            imeOptions = EditorInfo.IME_ACTION_DONE
            // Keeps the first underline in step with focus whenever focus moves, including focus
            // set through setFocusable.
            onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    //  设置输入框布局选中背景
                    passwordLayout1.setBackgroundResource(
                        ResourceUtils.getDrawableId("cg_shape_et_underline_selected"),
                    )
                } else {
                    //  设置输入框布局未选中背景
                    passwordLayout1.setBackgroundResource(
                        ResourceUtils.getDrawableId("cg_shape_et_underline_unselected"),
                    )
                }
            }
        }
        // 密码可见开关按钮
        checkPasswordImageView1 = findViewById(ResourceUtils.getId("image_psd_check1"))
        // The listener's onTouchClick toggles visibility for the first field only, passing its own
        // icon so the right image changes.
        checkPasswordImageView1.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(v: View) {
                setPasswordInputType(passwordEditText1, checkPasswordImageView1)
            }
        })

        // 密码输入框布局2
        passwordLayout2 = findViewById(ResourceUtils.getId("passwordLayout2"))
        // 设置密码输入框布局背景
        passwordLayout2.setBackgroundResource(
            ResourceUtils.getDrawableId("cg_shape_et_underline_unselected"),
        )
        //  密码输入框
        passwordEditText2 = findViewById<ClearEditText>(
            ResourceUtils.getId("txt_password2"),
        ).apply {
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(ACCOUNT_LENGTH))
            // 设置输入框类型
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // 设置键盘属性
            imeOptions = EditorInfo.IME_ACTION_DONE
            // Same focus-to-underline binding as the first field, applied to the second layout.
            onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    //  设置输入框布局选中背景
                    passwordLayout2.setBackgroundResource(
                        ResourceUtils.getDrawableId("cg_shape_et_underline_selected"),
                    )
                } else {
                    //  设置输入框布局未选中背景
                    passwordLayout2.setBackgroundResource(
                        ResourceUtils.getDrawableId("cg_shape_et_underline_unselected"),
                    )
                }
            }
        }
        // 密码可见开关按钮
        checkPasswordImageView2 = findViewById(ResourceUtils.getId("image_psd_check2"))
        // Toggles the second field independently, so the two fields can differ in visibility.
        checkPasswordImageView2.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(v: View) {
                setPasswordInputType(passwordEditText2, checkPasswordImageView2)
            }
        })
    }
}
