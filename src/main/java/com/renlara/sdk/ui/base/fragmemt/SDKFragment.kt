/*
 * A FrameLayout that acts as a screen: when built from a SDKFragmentDialogContent, it inflates its
 * layout through onCreateView and calls onCreate on each child added after that. Title updates and
 * navigation go to the content. The inner variants go instead to the optional innerFragment and do
 * nothing when it is null. Touch events go to an OnMultiTouchListener, whose click callback
 * reaches onTouchClick.
 */
package com.renlara.sdk.ui.base.fragmemt

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.utils.OnMultiTouchListener
import com.renlara.sdk.utils.postDelayedOnMain

/**
 * Fragment基类
 */
open class SDKFragment : FrameLayout, View.OnTouchListener {

    /**
     * Only the content constructor sets this, so a view built with just a Context throws
     * UninitializedPropertyAccessException from onCreate, onRefresh or any navigation method.
     */
    lateinit var content: SDKFragmentDialogContent
        protected set

    var isAdded = false
    private val multiTouchListener = object : OnMultiTouchListener() {
        override fun onTouchClick(view: View) {
            this@SDKFragment.onTouchClick(view)
        }
    }

    protected var innerFragment: SDKInnerFragment? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * The delegated constructor inflates and adds the view before innerFragment is assigned.
     */
    constructor(content: SDKFragmentDialogContent, innerFragment: SDKInnerFragment? = null) : this(content) {
        this.innerFragment = innerFragment
    }
    constructor(content: SDKFragmentDialogContent) : this(content.activity) {
        this.content = content

        val inflater = LayoutInflater.from(context)
        // This runs inside the superclass constructor, so an override cannot yet rely on its own
        // subclass's initialized properties.
        val view = onCreateView(inflater)
        // 如果当前在编辑模式，则不加载子View
        if (!isInEditMode){
            addView(view)
        }
    }

    /**
     * 加载XML布局
     */
    open fun onCreateView(inflater: LayoutInflater): View? = null

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        // Calling onCreate through a zero-delay post instead of directly lets the construction
        // that triggered addView finish first. It fires once for every child added.
        postDelayedOnMain(0L) {
            onCreate(child)
        }
    }

    /**
     * 标题
     */
    open fun getTitle(): String = ""

    open fun onCreate(view: View) {
        // Each screen pushes its own title to the shared content when it is created, and again
        // from onRefresh.
        this.content.changeTitleName(getTitle())
    }



    open fun onTouchClick(view: View) {

    }

    /**
     * 刷新界面
     */
    open fun onRefresh() {
        this.content.changeTitleName(getTitle())
    }

    /**
     * 根据tag获取SDKFragment
     */
    protected fun getFragmentByTag(tag: String): SDKFragment? {
        val manager = this.content.fragmentManager

        return manager.findFragmentByTag(tag)

    }

    /**
     * 根据tag获取内部SDKFragment
     */
    fun getInnerFragmentByTag(tag: String): SDKFragment? {
        if (this.innerFragment == null) {
            return null
        }
        val manager = this.innerFragment?.fragmentManager


       return manager?.findFragmentByTag(tag)

    }


    /**
     * 加入并显示SDKFragment
     */
    open fun processFragment(index: Int) {
        this.content.proceeFragment(index)
    }

    /**
     * 回退SDKFragment
     */
    open fun backFragment(): Int = this.content.backFragment()

    /**
     * 清除所有SDKFragment并加入并显示SDKFragment
     */
    open fun clearTaskAndProcee(index: Int) {
        this.content.clearTaskAndProcess(index)
    }

    /**
     * 清除所有SDKFragment并回退SDKFragment
     */
    open fun clearTaskAndback(index: Int) {
        this.content.clearTaskAndBack(index)
    }

    /**
     * 加入并显示SDKFragment
     */
    fun processInnerFragment(index: Int) {
        // This does nothing when no innerFragment was given. backInnerFragment instead returns -1
        // in that case.
        this.innerFragment?.processFragment(index)
    }

    /**
     * 回退SDKFragment
     */
    fun backInnerFragment(): Int = this.innerFragment?.backFragment() ?: -1

    /**
     * 清除所有SDKFragment并加入并显示SDKFragment
     */
    fun clearInnerTaskAndProcee(index: Int) {
        this.innerFragment?.clearTaskAndProcee(index)
    }

    /**
     * 清除所有SDKFragment并回退SDKFragment
     */
    fun clearInnerTaskAndback(index: Int) {
        this.innerFragment?.clearTaskAndback(index)

    }


    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The listener's return value decides whether the touch event counts as consumed.
        return multiTouchListener.onTouch(v, event)
    }

}
