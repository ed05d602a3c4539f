/*
 * Shows an account update tips dialog with three tappable views and reports which one was tapped.
 * initView finds the back, update and switch views by name and registers this content as their
 * touch listener. onTouchClick then matches the tapped view by reference and completes the
 * required callback with the matching TipsButton wrapped in a Result.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import com.renlara.sdk.common.callback.Result
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.ui.base.SDKDialogContent

class AccountUpdateTipsContent private constructor(
    activity: Activity,
    private val callBack: ResultCallback<TipsButton>) :
    SDKDialogContent(activity) {
    companion object {
        @JvmStatic
        fun newInstance(
            activity: Activity,
            resultCallBack: ResultCallback<TipsButton>): AccountUpdateTipsContent {
            return AccountUpdateTipsContent(activity, resultCallBack)
        }
    }

    /**
     * These three are assigned only in initView, and reading one before initView has run throws
     * because they are lateinit.
     */
    private lateinit var btnBack : View
    private lateinit var btnUpdate : View
    private lateinit var switchView : View
    override fun createView(): Int {
        return ResourceUtils.getLayoutId(activity,"cg_dialog_account_update_tips")
    }

    override fun initView() {
        btnBack = findViewById(ResourceUtils.getId("btn_back"))
        btnBack.setOnTouchListener(this)

        btnUpdate = findViewById(ResourceUtils.getId("btn_update"))
        btnUpdate.setOnTouchListener(this)

        switchView = findViewById(ResourceUtils.getId("tv_switch"))
        switchView.setOnTouchListener(this)
    }

    /**
     * A view other than the three registered ones falls through every branch, and the callback is
     * not invoked.
     */
    override fun onTouchClick(view: View) {
        if (view == btnBack){
            callBack.onComplete(Result(TipsButton.BACK))
        }else if (view == btnUpdate) {
            callBack.onComplete(Result(TipsButton.UPDATE));
        }else if (view == switchView) {
            callBack.onComplete(Result(TipsButton.SWITCH));
        }
    }
}
