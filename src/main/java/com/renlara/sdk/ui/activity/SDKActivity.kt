/*
 * Hosts the SDK's dialog pages in a transparent, full-screen activity that does not dim what lies
 * behind it. jump stores the caller's callback in a static field, encodes a DialogType as JSON in
 * the intent, and starts the activity. onCreate and onNewIntent decode that type and build the
 * matching SDKDialogContent. The first content is shown directly, and each later one is chained
 * from the current content with jumpToDialog. A count of shown dialogs, raised in onShow and
 * lowered in onDismiss, finishes the activity when it returns to zero.
 */
package com.renlara.sdk.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.util.ActivityStackUtils
import com.renlara.sdk.common.util.JsonUtils
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.function.account.login.LoginType
import com.renlara.sdk.ui.DialogType
import com.renlara.sdk.ui.base.SDKDialogContent
import com.renlara.sdk.ui.content.AccountLoginContent
import com.renlara.sdk.ui.content.PersonalCenterContent
import com.renlara.sdk.ui.content.PhoneLoginContent
import com.renlara.sdk.ui.content.ProgressContent
import com.renlara.sdk.ui.content.RealNameAuthContent
import com.renlara.sdk.ui.content.WebMessageContent
import com.renlara.sdk.utils.OrientationUtil

class SDKActivity<T>: Activity(), DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    /**
     * The callback is static, so only one exists at a time and every content built afterwards
     * receives it.
     */
    companion object {

        /**
         * 页面类型
         */
        private const val DIALOG_TYPE = "dialogType"

        /**
         * 结果回调
         */
        private var dialogContentResult: ResultCallback<Any>? = null

        @JvmStatic
        fun <T> jump(activity: Activity, dialogType: DialogType, result: ResultCallback<T>? = null) {
            // Each call overwrites the previous callback, and passing null clears it.
            dialogContentResult = result as? ResultCallback<Any>?
            val intent = Intent(activity, SDKActivity::class.java)
            // initContent decodes this string with the same JsonUtils; if decoding gives null, it
            // returns without showing anything.
            intent.putExtra(DIALOG_TYPE, JsonUtils.toJson(dialogType))
            activity.startActivity(intent)
        }

    }

    /**
     * Null until the first content is shown, then always the latest content, which the next
     * jumpToDialog starts from.
     */
    private var dialogContent: SDKDialogContent? = null

    /**
     * 记录当前dialog显示数量，用于管理activity关闭
     */
    private var mDialogTotal = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        val intent = intent
        OrientationUtil.setOrientation(this)
        OrientationUtil.fullScreen(this)
        super.onCreate(savedInstanceState)
        val lp = window.attributes
        // A dimAmount of 0 leaves the window behind the dialogs undimmed.
        lp.dimAmount = 0f
        window.attributes = lp
        // Touching outside does not close the activity; only the dialog count reaching zero in
        // onDismiss finishes it.
        setFinishOnTouchOutside(false)
        initContent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtils.d("二次打开sdK")
        // A new intent on the running instance goes through initContent, which chains the new
        // content from the current one.
        initContent(intent)
    }

    /**
     * 初始化dialog数据
     */
    private fun initContent(intent: Intent) {
        // If the app is not in the foreground, the request is dropped and nothing is shown.
        if (!ActivityStackUtils.isAppForeground()){
            return
        }
        val dialogType = JsonUtils.fromJson(intent.getStringExtra(DIALOG_TYPE), DialogType::class.java) ?: return
        LogUtils.d(dialogType.uiType.toString())
        val dialogContent = when (dialogType.uiType) {
            // SHOW_LOGIN and LOGIN_PROGRESS need loginParams to be set, or the !! throws.
            DialogType.UIType.SHOW_LOGIN -> showLoginContent(dialogType.loginParams!!)
            DialogType.UIType.LOGIN_PROGRESS -> ProgressContent.newInstance(this, dialogType.loginParams!!, dialogContentResult)
            DialogType.UIType.WEB -> WebMessageContent.newInstance(this, dialogType.webInfo)
            DialogType.UIType.AUTH -> RealNameAuthContent.newInstance(this, dialogType.userName, dialogContentResult)
            DialogType.UIType.PERSONAL_CENTER -> PersonalCenterContent.newInstance(this, dialogContentResult)
        }
        // Only the first content calls show(), which creates the manager; later contents reuse
        // that manager through jumpToDialog.
        if (this.dialogContent == null) {
            dialogContent.show()
        } else {
            this.dialogContent?.jumpToDialog(dialogContent)
        }
        this.dialogContent = dialogContent
    }

    /**
     * 显示弹窗，判断第一次加入值为1
     */
    override fun onShow(dialogInterface: DialogInterface?) {
        mDialogTotal ++
    }

    /**
     * 关闭弹窗，关闭一次减少一次，直至0，表示，销毁容器页面
     */
    override fun onDismiss(dialogInterface: DialogInterface?) {
        // The guard keeps the count from going below zero. Example: with two dialogs shown, the
        // first dismiss leaves 1, and the second brings it to 0 and finishes the activity.
        if (mDialogTotal > 0) {
            mDialogTotal--
        }
        if (mDialogTotal == 0) {
            LogUtils.d("退出sdk页面")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, a new jump must supply its callback again.
        dialogContentResult = null
    }

    /**
     * 显示相关登录页面
     */
    private fun showLoginContent(loginParams: LoginParams): SDKDialogContent {
        // Only LoginType.ACCOUNT gives the account page; every other type gets the phone page.
        return if (loginParams.loginType == LoginType.ACCOUNT) AccountLoginContent.newInstance(this, loginParams, dialogContentResult)
        else PhoneLoginContent.newInstance(this, loginParams, dialogContentResult)
    }

}
