/*
 * Collects a real name and an ID number, checks them, and passes the pair to a registered listener
 * through a confirmation dialog. The inflated layout supplies the fields, the submit view and a
 * description text whose agreement phrase is made clickable; taps on it are limited to one per
 * second and report a URL to the same listener. Each field's underline follows its focus, and text
 * watchers tell a second, optional listener when the name reaches two characters or the ID reaches
 * 18. Both listeners are read when events happen, so they can be set after construction.
 */
package com.renlara.sdk.widgets

import android.content.Context
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.utils.AgreementUtil
import com.renlara.sdk.utils.DialogUtil
import com.renlara.sdk.utils.IdcardUtil
import com.renlara.sdk.utils.OnMultiTouchListener
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util

class RealNameAuthView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {
    private lateinit var realNameLayout: LinearLayout
    private lateinit var realNameEditText: ClearEditText
    private lateinit var identityEditText: ClearEditText
    private lateinit var btnSubmit: View

    /**
     * Time in milliseconds of the last accepted agreement-link click; starting at 0 means the
     * first click always passes the one-second check.
     */
    private var lastClickTime: Long = 0
    /**
     * Applies focusability to the name field only and sets the name layout's underline to match;
     * the ID field is left as is.
     */
    override fun setFocusable(focusable: Boolean) {
        realNameEditText.apply {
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
        realNameLayout.setBackgroundResource(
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
     * Receives the confirmed name and ID and the agreement URL; while null, those events are
     * dropped.
     */
    private var realNameAuthViewClickListener: RealNameAuthViewClickListener? = null
    fun setRealNameAuthViewClickListener(listener: RealNameAuthViewClickListener) {
        realNameAuthViewClickListener = listener
    }

    /**
     * Notified from the text watchers when the name or ID reaches its length threshold, not from
     * focus changes.
     */
    private var realNameEditTextFocusChangeListener: OnRealNameEditTextFocusChangeListener? =
        null

    fun setOnEditTextFocusChangeListener(listenerRealName: OnRealNameEditTextFocusChangeListener) {
        realNameEditTextFocusChangeListener = listenerRealName
    }

    /**
     * Checks run in order: name present, name legal, ID present, ID valid; the first failure shows
     * its toast and stops, so only one message appears per tap.
     */
    private fun showSubmitDialog() {
        val realName: String? = realNameEditText.text?.toString()
        if (realName.isNullOrEmpty()) {
            Toasts.show("真实姓名不能为空")
            return
        }

        if (!Util.isLegalName(realName)) {
            Toasts.show("姓名为两位及以上中文")
            return
        }

        val identity: String? = identityEditText.text?.toString()
        if (identity.isNullOrEmpty()) {
            Toasts.show("身份证不能为空")
            return
        }

        if (!IdcardUtil.isIdcard(identity)) {
            Toasts.show("输入身份证号有误")
            return
        }

        // The listener is reached only through the lambda given to the dialog, carrying the exact
        // text that passed the checks.
        DialogUtil.showRealNameAuthConfirmDialog(context, identity, realName) {
            realNameAuthViewClickListener?.onRealNameAuth(realName, identity)
        }
    }

    /**
     * 为实名认证说明中的协议链接设置点击和样式
     */
    private fun setRealNameAuthDescribeClick() {
        // Turns the first occurrence of the link string inside the description text into a
        // tappable, colored span.
        val authDescribeTextView: TextView = findViewById(
            ResourceUtils.getId("tv_real_name_auth_describe"),
        )
        // 设置原始文本
        val spannableString = SpannableString(authDescribeTextView.text)
        val colorPrimary = ResourceUtils.getColorId("cg_color_auth_real_name_agreement")
        val realNameAuthLinkSpan: ClickableSpan = object : ClickableSpan() {
            // 防止重复点击
            override fun onClick(widget: View) {
                val curClickTime: Long = System.currentTimeMillis()
                // Throttles clicks: with an accepted click at 5000 ms, a click at 5600 ms is
                // ignored (600 < 1000) and one at 6000 ms is accepted and becomes the new
                // reference.
                if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                    lastClickTime = curClickTime
                    realNameAuthViewClickListener?.onAuthDescribeClick(
                        AgreementUtil.getRealNameAuthAgreementUrl(),
                    )
                }
            }

            // 修改样式
            override fun updateDrawState(ds: TextPaint) {
                // Gives the link the agreement color without an underline.
                ds.color = Util.getColor(context, colorPrimary)
                ds.isUnderlineText = false
            }
        }

        // 实名认证协议链接文字
        var privacy1: String? = ResourceUtils.getString("txt_real_name_auth_link")
        if (!TextUtils.isEmpty(privacy1)) {
            // Both spans cover the same range, the first occurrence of the link text, for its full
            // length.
            val privacy1Index = spannableString.indexOf(privacy1!!)
            spannableString.setSpan(
                realNameAuthLinkSpan,
                privacy1Index,
                privacy1Index + privacy1.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            // Adds the same color as an ordinary span, alongside the color set by the clickable
            // span's updateDrawState.
            spannableString.setSpan(
                ForegroundColorSpan(Util.getColor(context, colorPrimary)),
                privacy1Index,
                privacy1Index + privacy1.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        // LinkMovementMethod, set next, is what routes touches to the ClickableSpan; without it
        // the text is only colored.
        authDescribeTextView.text = spannableString
        // 开始响应点击事件
        authDescribeTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    init {
        inflate(context, ResourceUtils.getLayoutId("cg_view_real_name_auth"), this)
        // Runs right after inflation, and before the fields are bound, since it needs only the
        // description view; the click listener it uses is read at click time.
        setRealNameAuthDescribeClick()
        // 真实姓名输入框布局
        realNameLayout = findViewById(ResourceUtils.getId("realNameLayout"))
        // 设置真实姓名输入框布局背景
        realNameLayout.setBackgroundResource(
            ResourceUtils.getDrawableId("cg_shape_et_underline_selected"),
        )
        // 真实姓名输入框
        realNameEditText = findViewById(ResourceUtils.getId("txt_real_name"))
        // 监听输入框获取焦点问题
        realNameEditText.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            when (hasFocus) {
                true -> {
                    // 设置输入框布局选中背景
                    realNameLayout.setBackgroundResource(
                        ResourceUtils.getDrawableId("cg_shape_et_underline_selected"),
                    )
                }

                false -> {
                    // 设置输入框布局未选中背景
                    realNameLayout.setBackgroundResource(
                        ResourceUtils.getDrawableId("cg_shape_et_underline_unselected"),
                    )
                }
            }
        }
        // Name watcher: the two-character threshold is checked after every edit.
        realNameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // The isNotEmpty check is implied by length ≥ 2; the callback fires on every edit
                // while the name has two or more characters, for example on both the second and
                // third character typed.
                if (s.isNotEmpty() && s.length >= 2) {
                    realNameEditTextFocusChangeListener?.onRealNameFocusChange()
                }
            }
        })

        // 身份证号输入框布局
        val identityLayout = findViewById(
            ResourceUtils.getId("identityLayout"),
        ) as LinearLayout
        // 身份证号输入框
        identityEditText = findViewById(ResourceUtils.getId("txt_identity"))
        identityEditText.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            when (hasFocus) {
                true -> {
                    // 设置输入框布局选中背景
                    identityLayout.setBackgroundResource(
                        ResourceUtils.getDrawableId("cg_shape_et_underline_selected"),
                    )
                }

                false -> {
                    // 设置输入框布局未选中背景
                    identityLayout.setBackgroundResource(
                        ResourceUtils.getDrawableId("cg_shape_et_underline_unselected"),
                    )
                }
            }
        }

        identityEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Fires only at exactly 18 characters, so deleting to 17 and typing again fires it
                // again, and pasted text of other lengths never does.
                if (s.length == 18) {
                    realNameEditTextFocusChangeListener?.onIdentityFocusChange()
                }
            }
        })

        // 提交按钮
        btnSubmit = findViewById(ResourceUtils.getId("btn_submit"))
        // Submit taps go through OnMultiTouchListener's onTouchClick into validation, never
        // straight to the listener.
        btnSubmit.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(v: View) {
                showSubmitDialog()
            }
        })
    }

    /**
     * Minimum gap in milliseconds between accepted clicks on the agreement link.
     */
    companion object {
        // 防重复点击时间间隔
        private const val MIN_CLICK_DELAY_TIME = 1000
    }
}
