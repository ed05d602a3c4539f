/*
 * Shows a dialog where the user enters a real name and an identity number, sends them through
 * RealNameAuthManager for the account in userName, and reports the outcome to the ResultCallback
 * registered in newInstance. initView wires up the header, the input widget and the help link. The
 * widget's submit event reaches realNameAuth, which records one event before the request and one
 * after it. Success dismisses the dialog, while failure leaves it open so the user can try again.
 * Cancelling is possible only when forced authentication is off, and it reports Result(-1) before
 * dismissing.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import com.renlara.sdk.analysis.Road7ProcessEventHelper
import com.renlara.sdk.common.callback.InnerCallback
import com.renlara.sdk.common.callback.Result
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.data.config.Constants
import com.renlara.sdk.function.auth.RealNameAuthManager
import com.renlara.sdk.ui.base.SDKDialogContent
import com.renlara.sdk.utils.DialogUtil
import com.renlara.sdk.utils.FlagUtils
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.widgets.HeaderView
import com.renlara.sdk.widgets.OnRealNameEditTextFocusChangeListener
import com.renlara.sdk.widgets.RealNameAuthView
import com.renlara.sdk.widgets.RealNameAuthViewClickListener

/**
 * @description: 实名认证UI
 */

class RealNameAuthContent private constructor(activity: Activity, private val userName: String) :
    SDKDialogContent(activity) {
    private lateinit var headerView: HeaderView
    private lateinit var questionView: View
    private lateinit var realNameAuthView: RealNameAuthView

    override fun createView(): Int {
        return ResourceUtils.getLayoutId(activity,"cg_dialog_real_name_auth")
    }

    override fun initView(){
        headerView = findViewById(ResourceUtils.getId( activity ,"headerView"));
        headerView.setTitle(activity.resources.getString(ResourceUtils.getStringId("txt_real_name_auth")));
        headerView.setLeftType(HeaderView.LeftType.DEFAULT)
        // When authentication is forced, the right header slot keeps its default type and gets no
        // click handler, so the header offers no way to close the dialog.
        if (FlagUtils.isForceRealNameAuth()) {
            headerView.setRightType(HeaderView.RightType.DEFAULT)
        } else {
            headerView.setRightType(HeaderView.RightType.CLOSE)
            headerView.setOnRightViewClick {
                Toasts.show(ResourceUtils.getStringId("verify_id_cancel"))
                // The toast and dismiss still happen when no callback was registered, because the
                // callback call is null-safe.
                resultCallBack?.onComplete(Result(-1, "取消"))
                dismiss()
            }
        }
        realNameAuthView = findViewById(ResourceUtils.getId( activity ,"realNameAuthView"))
        realNameAuthView.isFocusable = true
        realNameAuthView.setRealNameAuthViewClickListener(object : RealNameAuthViewClickListener {
            override fun onAuthDescribeClick(url: String) {
                val title =
                    activity.resources.getString(ResourceUtils.getStringId("txt_game_user_agreement"))
                // Opens the URL supplied by the input widget in a separate web message dialog,
                // titled with the user agreement string.
                WebMessageContent.show(activity, WebInfo(url, title, MessageType.AGREEMENT))
            }

            override fun onRealNameAuth(name: String, identity: String) {
                // The qualified call forwards the entered values from the listener object to the
                // outer dialog's private realNameAuth.
                this@RealNameAuthContent.realNameAuth(name, identity)
            }

        })
        // Focus on each field is tracked as its own event, so each field entry can be seen
        // separately.
        realNameAuthView.setOnEditTextFocusChangeListener(object  :
            OnRealNameEditTextFocusChangeListener {
            override fun onRealNameFocusChange() {
                Road7ProcessEventHelper.trackProcessEvent(26100)
            }

            override fun onIdentityFocusChange() {
                Road7ProcessEventHelper.trackProcessEvent(26200)
            }
        })
        questionView = findViewById(ResourceUtils.getId( activity ,"tv_question"))
        // Touches on the help text are handled by this content, and onTouchClick compares the view
        // to questionView to pick the action.
        questionView.setOnTouchListener(this)

    }

    override fun onTouchClick(view: View) {
        when (view) {
            questionView -> {
                DialogUtil.showProblemsTipsDialog(activity)
            }
        }
    }

    private fun realNameAuth(realName: String, identity: String) {
        Road7ProcessEventHelper.trackProcessEvent(26300)
        RealNameAuthManager.realNameAuth(activity, userName, realName, identity,object :
            InnerCallback<Int> {
            // The dialog stays open here. The caller gets the server code, and a null message
            // becomes an empty string.
            override fun onFailed(code: Int, message: String?) {
                Road7ProcessEventHelper.trackProcessEvent(26400,
                    Constants.getFailExtraMap(2,"实名认证失败：code:$code,message:$message"))
                resultCallBack?.onComplete(Result(code, message ?: ""))
            }

            // Only success closes the dialog, after forwarding the code to the caller.
            override fun onSucceed(code: Int) {
                Road7ProcessEventHelper.trackProcessEvent(26400)
                resultCallBack?.onComplete(Result(code))
                dismiss()
            }

        })
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, userName: String, result: ResultCallback<Any>?) : RealNameAuthContent {
            return RealNameAuthContent(activity, userName).apply {
                registerDialogCallBack(result)
            }
        }

    }

}
