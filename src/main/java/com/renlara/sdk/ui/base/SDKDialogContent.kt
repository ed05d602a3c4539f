/*
 * Base class for one SDK dialog page. Its init block inflates the layout from createView() and
 * then calls initView. Because it runs in the base constructor, subclass overrides run before the
 * subclass's own property initializers. show() creates an SDKDialogManager to display the page,
 * and jumpToDialog passes that same manager to the next page. Removing, dismissing or jumping away
 * sets isDismiss, after which onTouch ignores touches.
 */
package com.renlara.sdk.ui.base

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.utils.OnMultiTouchListener

abstract class SDKDialogContent
(val activity: Activity) : OnMultiTouchListener() {
    /**
     * 动画类型
     */
    private var animationRes = 0
    /**
     * 当前绑定的容器
     */
    private val sdkDialogContent: SDKDialogContent = this
    /**
     * 容器view
     */
    val view: View

    /**
     * 是否要销毁dialog 防止穿透
     */
    private var isDismiss = false
    /**
     * 回调结果
     */
    protected var resultCallBack: ResultCallback<Any>? = null
    /**
     * 显示dialog管理器
     */
    var manager: SDKDialogManager? = null

    /**
     * 当前页面设置动画 系统自带的动画
     */
    protected fun setActivityAnimation(res: Int) {
        // The value is ANIM_SYSTEM by default or one of the companion constants.
        animationRes = res
    }

    fun getActivityAnimation(): Int = animationRes

    /**
     * 创建view 具体展示内容
     * @return 返回view的样式id
     */
    abstract fun createView(): Int

    /**
     * 初始化view的内容
     */
    abstract fun initView()

    open fun onCreate(view: View) {}

    override fun onTouchClick(view: View) {}

    /**
     * 展示dialog
     */
    fun show() {
        // Calling show() again while already showing does nothing and keeps the current manager.
        if (isShowing()) {
            return
        }
        manager = SDKDialogManager(activity) //创建dialog容器
        // Posting to the decor view defers manager.show until the view's message queue runs it.
        activity.window.decorView.post {
            manager?.show(sdkDialogContent)
        }
    }

    /**
     * 移除view
     */
    fun removeView() {
        if (isShowing()) {
            // isDismiss is set before removal so that touches arriving meanwhile are ignored by
            // onTouch.
            isDismiss = true
            manager?.removeView()
        }
    }

    /**
     * 跳转页面处理dialog的退出
     */
    open fun dismiss() {
        // A page that was never shown has no manager, so dismiss does nothing.
        if (manager == null) return
        isDismiss = true
        manager?.dismiss()
    }

    /**
     * 判断dialog是否展示
     */
    fun isShowing(): Boolean = manager != null && manager!!.isShowing

    fun <T : View> findViewById(id: Int): T = view.findViewById(id)

    /**
     * 触摸事件
     */
    open fun onTouchEvent(event: MotionEvent): Boolean = false

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Once dismissed, touches return false without reaching the parent handler.
        if (isDismiss) return false
        return super.onTouch(v, event)
    }

    /**
     * 跳转dialog
     */
    fun jumpToDialog(content: SDKDialogContent?) {
        if (content == null) return
        isDismiss = true
        // The new page takes over this page's manager and shows in the same container, while this
        // page marks itself dismissed.
        content.manager = this.manager
        this.manager?.jumpToActivity(content)
    }

    /**注册接口回调**/
    fun registerDialogCallBack(callBack: ResultCallback<Any>?) {
        resultCallBack = callBack
    }

    companion object {
        /**
         * These are the values accepted by setActivityAnimation.
         */
        const val ANIM_NO = -1
        /**不使用动画ANIM_NO_ENTER同级**/
        const val ANIM_NO_ENTER = -2
        /**不使用动画ANIM_NO_EXIT同级**/
        const val ANIM_NO_EXIT = -3
        /**默认动画**/
        const val ANIM_SYSTEM = 0
    }

    // This runs before subclass field initializers, so createView and initView still see those
    // fields at their default values.
    init {
        //默认动画
        setActivityAnimation(ANIM_SYSTEM)
        //创建view
        view = LayoutInflater.from(activity).inflate(createView(), null)
        initView() //初始化控件
    }
}
