/*
 * Shows the SDK's modal dialogs: a service agreement dialog driven by an AgreementDialog listener,
 * and a set of tip dialogs assembled through TipsDialog.TipsDialogBuilder. Most titles and button
 * labels are looked up by resource key through ResourceUtils.getString. Every method shows its
 * dialog immediately. A caller's callback runs only from the button it is attached to, usually the
 * confirm button.
 */
package com.renlara.sdk.utils

import android.app.Activity
import android.content.Context
import com.renlara.sdk.common.util.ActivityStackUtils
import com.renlara.sdk.common.util.ResourceUtils.getString
import com.renlara.sdk.common.util.SpUtils
import com.renlara.sdk.function.init.InitManager
import com.renlara.sdk.ui.DialogType
import com.renlara.sdk.ui.activity.SDKActivity
import com.renlara.sdk.ui.content.MessageType
import com.renlara.sdk.ui.content.WebInfo
import com.renlara.sdk.ui.dialog.AgreementDialog
import com.renlara.sdk.ui.dialog.TipsDialog

object DialogUtil {
    /**
     * Agreement links open as a web page in SDKActivity. Confirming stores the acceptance flag and
     * then runs callBack, and cancelling quits the whole app.
     */
    fun openAgreementDialog(activity: Activity, callBack: () -> Unit) {
        val dialog = AgreementDialog(activity, object : AgreementDialog.DialogListener {
            override fun onUserAgreementClick(title: String, url: String) {
                // Any link that does not start with "http" is ignored, for example a relative path
                // such as "terms.html", so no web page is opened for it.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return
                }
                // The jump is posted to the activity's UI thread, so SDKActivity is started there
                // whichever thread reports the click.
                activity.runOnUiThread {
                    val dialogType = DialogType(DialogType.UIType.WEB)
                    dialogType.webInfo = WebInfo(url, title, MessageType.AGREEMENT)
                    SDKActivity.jump<Any>(activity, dialogType, null)
                }
            }

            override fun btnConfirm() {
                // 用户同意服务协议本地记录一下
                SpUtils.putBoolean("is_selected_user_agreement", true)
                // The flag is written before callBack, so anything the callback starts already
                // sees the agreement as accepted.
                callBack()
            }

            override fun btnCancel() {
                // Cancelling the agreement exits the app through ActivityStackUtils, using the
                // activity's application.
                ActivityStackUtils.quit(activity.application)
            }

        })
        dialog.show()
    }

    @JvmStatic
    fun showRefusePolicyTipsDialog(context: Context, finishCallBack: () -> Unit){
        TipsDialog.TipsDialogBuilder(context)
            .setTitle(getString(context, "txt_policy_confirm_title"))
            .setMessage(getString(context, "txt_policy_confirm_content"))
            .setCancel(getString(context, "txt_policy_cancel"), null)
            .setConfirm(getString(context, "txt_policy_confirm")) {
                // Only the confirm button reports back, and the cancel button is given no action.
                finishCallBack()
            }
            .builder(1).show()
    }

    fun showSendVerifyCodeTipsDialog(context: Context) {
        TipsDialog.TipsDialogBuilder(context)
            .setTitle(getString(context, "txt_warn"))
            .setMessage(getString(context, "net_error_140"))
            .setConfirm(getString(context, "txt_confirm"), null)
            .builder().show()
    }

    /**
     * Only the confirm button is provided, and finishCallBack runs from it.
     */
    fun showSaveGuestAccountTipsDialog(context: Context, finishCallBack: () -> Unit){
        TipsDialog.TipsDialogBuilder(context)
            .setTitle(getString(context, "txt_warn"))
            .setMessage(getString(context, "txt_save_img"))
            .setConfirm(getString(context, "txt_i_known")){
                finishCallBack()
            }
            .setShowTime(5)
            .builder().show()
    }

    /**
     * This dialog and showSwitchSilenceAccountTipsDialog differ only in the message key; both call
     * finishCallBack only on confirm.
     */
    fun showSwitchGuestAccountTipsDialog(context: Context, finishCallBack: () -> Unit){
        TipsDialog.TipsDialogBuilder(context).setTitle(getString(context, "txt_switch_account"))
            .setMessage(getString(context, "txt_tourist_update_tips"))
            .setCancel(getString(context, "txt_cancel_switch"), null)
            .setConfirm(getString(context, "txt_confirm_switch")) {
                finishCallBack()
            }.builder().show()
    }

    fun showSwitchSilenceAccountTipsDialog(context: Context, finishCallBack: () -> Unit){
        TipsDialog.TipsDialogBuilder(context).setTitle(getString(context, "txt_switch_account"))
            .setMessage(getString(context, "txt_silence_update_tips"))
            .setCancel(getString(context, "txt_cancel_switch"), null)
            .setConfirm(getString(context, "txt_confirm_switch")) {
                finishCallBack()
            }.builder().show()
    }

    fun showRealNameAuthConfirmDialog(context: Context, identity: String, name: String, finishCallBack: () -> Unit){
        // The entered ID number and name are shown so the user can check them before submitting.
        // These texts are literals rather than resource lookups, and trimIndent strips the shared
        // leading indent of the lines.
        TipsDialog.TipsDialogBuilder(context).setMessage(
                """
               身份证号: $identity         
               姓名：$name
                """.trimIndent())
            .setCancel("返回重填", null)
            .setConfirm("确认提交") {
                finishCallBack()
            }.builder().show()
    }

    fun showRealNameAuthErrorTipsDialog(context: Context, finishCallBack: () -> Unit){
        // Fixed-text notice with a single button, whose press runs finishCallBack.
        TipsDialog.TipsDialogBuilder(context).setTitle("提示")
            .setMessage("此身份证已绑定账号，无法绑定其它账号")
            .setConfirm("确定") {
                finishCallBack()
            }.builder().show()
    }

    fun showCancelAccountTipsDialog(context: Context, finishCallBack: () -> Unit){
        TipsDialog.TipsDialogBuilder(context)
            .setTitle(
                getString(context,
                    "txt_cooling_off_period_title")
            )
            .setMessage(
                getString(context,
                    "txt_cooling_off_period_content")
            )
            .setConfirm(getString(context, "txt_confirm")) {
                finishCallBack()
            }.builder(1).show()
    }

    fun showProblemsTipsDialog(context: Context){
        TipsDialog.TipsDialogBuilder(context)
            .setMessage(InitManager.getQuestionRemind().replace("\\n", "\n"))
            .setConfirm(getString(context, "txt_confirm"), null)
            .builder().show()
    }

    @JvmStatic
    fun showAntiAddictTipsDialog(context: Context, message: String, finishCallBack: () -> Unit){
        TipsDialog.TipsDialogBuilder(context)
            .setMessage(message)
            .setConfirm(getString(context, "txt_confirm")) {
                finishCallBack()
            }.builder().show()
    }

    /**
     * finishCallBack receives true from confirm and false from cancel, so the caller can branch on
     * the user's choice.
     */
    fun showPermissionTipsDialog(context: Context, finishCallBack: (isGo: Boolean) -> Unit) {
        TipsDialog.TipsDialogBuilder(context).setTitle(getString(context, "txt_warn"))
            .setMessage(getString(context, "txt_please_open_permission"))
            .setConfirm(getString(context, "txt_confirm")) {
                finishCallBack(true)
            }
            .setCancel(getString(context, "txt_cancel")) {
                finishCallBack(false)
            }
            .builder().show()
    }

    @JvmStatic
    fun showDeleteHistoryAccountDialog(context: Context, userName: String, finishCallBack: () -> Unit){
        TipsDialog.TipsDialogBuilder(context).setTitle(getString(context, "txt_delete_account_title"))
            .setMessage(
                String.format(
                getString(
                    context,
                    "txt_delete_account"
                ), userName))
            .setCancel(getString(context, "txt_cancel"), null)
            .setConfirm(getString(context, "txt_confirm")) {
                finishCallBack()
            }.builder().show()
    }

}
