/*
 * A title bar inflated into this FrameLayout, with a title text and a left and a right button
 * area. Both buttons start hidden through the DEFAULT types set in init. Callers switch them on
 * with BACK or CLOSE and attach click actions.
 */
package com.renlara.sdk.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renlara.sdk.common.util.ResourceUtils

/**
 * 弹窗标题栏：左侧返回、中间标题、右侧关闭
 */
class HeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class LeftType { DEFAULT, BACK }

    enum class RightType { DEFAULT, CLOSE }

    private val titleView: TextView
    private val leftLayout: View
    private val rightLayout: View

    init {
        inflate(context, ResourceUtils.getLayoutId(context, "cg_view_header"), this)
        titleView = findViewById(ResourceUtils.getId(context, "txt_title"))
        leftLayout = findViewById(ResourceUtils.getId(context, "layout_left"))
        rightLayout = findViewById(ResourceUtils.getId(context, "layout_right"))
        setLeftType(LeftType.DEFAULT)
        setRightType(RightType.DEFAULT)
    }

    fun setTitle(title: String?) {
        // A null title shows empty text.
        titleView.text = title
    }

    /**
     * DEFAULT hides the back button, BACK shows it.
     */
    fun setLeftType(type: LeftType) {
        // INVISIBLE rather than GONE, so a hidden button still keeps its space in the layout.
        leftLayout.visibility = if (type == LeftType.BACK) View.VISIBLE else View.INVISIBLE
    }

    /**
     * DEFAULT hides the close button, CLOSE shows it.
     */
    fun setRightType(type: RightType) {
        rightLayout.visibility = if (type == RightType.CLOSE) View.VISIBLE else View.INVISIBLE
    }

    fun setOnLeftViewClick(action: () -> Unit) {
        // Each call replaces the previous listener on that area.
        leftLayout.setOnClickListener { action() }
    }

    fun setOnRightViewClick(action: () -> Unit) {
        rightLayout.setOnClickListener { action() }
    }
}
