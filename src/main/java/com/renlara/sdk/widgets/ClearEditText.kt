/*
 * An EditText that puts a clear icon in its right compound-drawable slot. updateClearIcon
 * recomputes that slot after every text change, focus change and setShowClearIcon call, keeping
 * the left, top and bottom drawables. The icon appears only when it is enabled, the field is
 * focused and the text is non-empty. It starts disabled.
 */
package com.renlara.sdk.widgets

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点击清空
 */
class ClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    private var showClearIcon = false

    /**
     * The system clear icon, drawn at half its intrinsic size; if it cannot be loaded, the slot
     * stays empty.
     */
    private val clearIcon = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel)?.apply {
        setBounds(0, 0, intrinsicWidth / 2, intrinsicHeight / 2)
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateClearIcon()
        })
    }

    fun setShowClearIcon(show: Boolean) {
        showClearIcon = show
        updateClearIcon()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: android.graphics.Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearIcon()
    }

    private fun updateClearIcon() {
        val visible = showClearIcon && hasFocus() && !text.isNullOrEmpty()
        val drawables = compoundDrawables
        setCompoundDrawables(drawables[0], drawables[1], if (visible) clearIcon else null, drawables[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = compoundDrawables[2]
        // The hit area is the right padding band: with width 600 and totalPaddingRight 80, a
        // release at x 520 or more clears the text. Clearing fires afterTextChanged, which hides
        // the icon again.
        if (icon != null && event.action == MotionEvent.ACTION_UP
            && event.x >= width - totalPaddingRight
        ) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
