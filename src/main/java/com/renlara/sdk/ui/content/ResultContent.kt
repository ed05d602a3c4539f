/*
 * Shows one message with a confirm button. initView finds both views, and onCreate fills in the
 * text afterwards. Confirm only calls the callback and does not close the dialog.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.ui.base.SDKDialogContent

/**
 * 结果UI
 */
class ResultContent private constructor(
    activity: Activity,
    private val message: String,
    private val callback: CallBack?
): SDKDialogContent(activity) {
    private lateinit var messageTextView:TextView
    private lateinit var btnConfirm: View

    override fun createView(): Int {
        return ResourceUtils.getLayoutId(activity,"cg_dialog_result")
    }

    override fun initView() {
        messageTextView = findViewById(ResourceUtils.getId("tv_message"))
        btnConfirm = findViewById(ResourceUtils.getId("btn_confirm"))
        btnConfirm.setOnTouchListener(this)
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        // This relies on initView having already assigned messageTextView; if it has not, the
        // lateinit access throws.
        messageTextView.text = message
    }

    override fun onTouchClick(view: View) {
        when (view) {
            btnConfirm -> {
                // With a null callback, tapping confirm does nothing.
                callback?.onConfirm()
            }
        }
    }

    fun interface CallBack {
        fun onConfirm()
    }

    companion object{
        @JvmStatic
        fun newInstance(activity: Activity, message:String, callback:CallBack?):ResultContent{
            return ResultContent(activity,message,callback)
        }
    }

}
