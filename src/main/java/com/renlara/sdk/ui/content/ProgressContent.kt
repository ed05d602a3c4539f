/*
 * Shows a login-in-progress dialog that sends the login request, then either reports a logged-in
 * user or returns to a login page. onCreate starts LoginManager.loginRequest. A response with data
 * goes to showLoginSuccessView, and a response without data goes to backLoginPage. The cancel flag
 * is set from the switch button and read on success, so a late response is dropped. Guest users
 * may save their credentials and see an upgrade prompt. Account users on first login may bind a
 * phone. Most paths end in loginSuccess, which dismisses the dialog and hands the user to the
 * registered result callback.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.renlara.sdk.common.callback.Result
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.login.LoginManager
import com.renlara.sdk.function.account.login.LoginType
import com.renlara.sdk.ui.base.SDKDialogContent
import com.renlara.sdk.utils.DialogUtil
import com.renlara.sdk.utils.FlagUtils
import com.renlara.sdk.utils.OnMultiTouchListener
import com.renlara.sdk.utils.SaveToImageUtil
import com.renlara.sdk.utils.postDelayedOnMain

/**
 * The constructor is private, so instances come from newInstance, which registers the result
 * callback before the dialog is used.
 */
class ProgressContent private constructor(
    activity: Activity,
    private val loginParams: LoginParams
) : SDKDialogContent(activity) {

    /**
     * Written only by loginCancel. It is never reset, so once it is set, a later success response
     * for this dialog is ignored.
     */
    private var cancel = false
    private lateinit var loadingLayout: View
    private lateinit var btnSwitch: View

    override fun createView(): Int {
        return ResourceUtils.getLayoutId(activity, "cg_dialog_login_progress")
    }

    override fun initView() {
        loadingLayout = findViewById<View>(ResourceUtils.getId(activity, "rel_dialog"))
        btnSwitch = findViewById<View>(ResourceUtils.getId(activity, "btn_switch_account"))
        // Tapping the switch button abandons the login in progress and goes back to the matching
        // login page.
        btnSwitch.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(view: View) {
                loginCancel()
            }
        })
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        val txtAccount: TextView = findViewById(ResourceUtils.getId("txt_account"))
        // When accountType is 9999, the account label stays hidden and a resource string replaces
        // the account name.
        if (loginParams.accountType == 9999) {
            txtAccount.text = ResourceUtils.getString("txt_guested")
        } else {
            findViewById<TextView>(ResourceUtils.getId("txt_account_label")).visibility = View.VISIBLE
            txtAccount.text = loginParams.account
        }
        // The start time is taken before the request so the loading view stays on screen for at
        // least 2500 ms in total.
        val startTime = System.currentTimeMillis()
        LoginManager.loginRequest(loginParams, ResultCallback { result ->
            if (null != result.data) {
                // If the response arrives after 800 ms, success is posted 1700 ms later. If it
                // arrives after 3000 ms, loadingTime is -500 and success is shown at once.
                val loadingTime: Long = 2500 - (System.currentTimeMillis() - startTime)
                if (loadingTime > 0) {
                    postDelayedOnMain(loadingTime) { showLoginSuccessView(result.data as UserInfo) }
                } else {
                    showLoginSuccessView(result.data as UserInfo)
                }
            } else {
                // A result without data returns to the page the user came from, rebuilt from the
                // same loginParams.
                backLoginPage()
            }
        })
    }

    private fun showLoginSuccessView(data: UserInfo) {
        //防止相应取消后还执行下面代码
        if (cancel) return
        showSuccessPopupWindow(data) {
            // userType 0 takes the guest path. Every other value takes the account path.
            when(data.userType) {
                0 ->{ // 游客
                    // On a first login or a guest login, the credentials are saved and a tip is
                    // shown before the upgrade prompt. If the prompt returns no user, the original
                    // one is used.
                    if(data.firstLogin == 1 || data.loginType == LoginType.Guest) {
                        saveGuestAccount(data) {
                            showGuestUpdateDialog(data) { result -> loginSuccess(result.data ?: data) }
                        }
                    } else {
                        showGuestUpdateDialog(data) { result -> loginSuccess(result.data ?: data) }
                    }
                }
                else -> {
                    val phoneStr = loginParams.telephone
                    // Phone binding runs only on a first account login with a non-empty telephone.
                    // A null number from the binding dialog keeps the existing telephone.
                    if(data.firstLogin == 1 && data.loginType == LoginType.ACCOUNT
                        && !phoneStr.isNullOrEmpty()){
                        showBindingPhoneDialog(data, phoneStr) {
                            if (it != null) data.telephone = it
                            loginSuccess(data)
                        }
                    } else {
                        loginSuccess(data)
                    }
                }
            }
        }
    }

    private fun showSuccessPopupWindow(userInfo: UserInfo, callBack: () -> Unit) {
        // The popup is built in a runnable posted to loadingLayout, so it runs after the hide, in
        // a later main-thread message.
        loadingLayout.visibility = View.GONE
        loadingLayout.post{
            val inflater: LayoutInflater = LayoutInflater.from(activity);
            val contentView: View = inflater.inflate(ResourceUtils.getLayoutId("cg_pop_login_success"), null);
            val mPopWindow = PopupWindow(
                contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            )

            contentView.findViewById<TextView>(ResourceUtils.getId(activity, "txt_user_name")).text = userInfo.userName;
            mPopWindow.animationStyle = ResourceUtils.getStyleId("PopupAnimation")
            mPopWindow.showAtLocation(activity.window.decorView, Gravity.TOP, 0, 0)
            // 停留2.5秒进入下个流程
            postDelayedOnMain(2500) {
                mPopWindow.dismiss()
                callBack()
            }
        }
    }

    /**
     * 弹出游客注册保存图片和提示保存账号
     *
     */
    private fun saveGuestAccount(userInfo: UserInfo, callBack:()->Unit) {
        // The user name and password are written into an image. The callback runs only when the
        // tips dialog invokes its own callback.
        SaveToImageUtil.getInstance().saveToImage(
            activity, "账号：" + userInfo.userName,
            "密码：" + userInfo.password
        )
        DialogUtil.showSaveGuestAccountTipsDialog(activity){callBack()}
    }

    private fun showGuestUpdateDialog(userInfo: UserInfo, callBack:ResultCallback<UserInfo>){
        // SWITCH hands the outer resultCallBack to the account login page, so callBack is never
        // completed on that path. A null or unmatched button completes it with the unchanged user.
        val tipsCallBack = ResultCallback<Any> {
                when(it.data as TipsButton?) {
                    TipsButton.SWITCH -> { // 切换账号
                        jumpToDialog(AccountLoginContent.newInstance(activity, null, resultCallBack))
                    }
                    TipsButton.UPDATE -> {
                        jumpToDialog(AccountUpdateContent.newInstance(activity, userInfo, callBack))
                    }
                    else -> callBack.onComplete(Result(userInfo))
                }
        }
        jumpToDialog(AccountUpdateTipsContent.newInstance(activity, tipsCallBack))
    }

    private fun showBindingPhoneDialog(userInfo: UserInfo, phoneStr: String?, callBack: (String?) -> Unit) {
        val dialog = BindPhoneContent.newInstance(activity,phoneStr, userInfo){
            callBack.invoke(it.data as String?)
        }
        jumpToDialog(dialog)
    }

    private fun loginSuccess(userInfo: UserInfo){
        // The dialog is dismissed first, and the result is delivered 500 ms later on the main
        // thread.
        dismiss()
        postDelayedOnMain(500) {
            resultCallBack?.onComplete(Result(userInfo))
        }
    }

    private fun loginCancel() {
        cancel = true
        // The flag is set before the task is cancelled, so a response that slips through is still
        // ignored by showLoginSuccessView.
        LoginManager.cancelTask()
        backLoginPage()
    }

    private fun backLoginPage() {
        // ACCOUNT logins return to the register or login page according to isRegister. Other types
        // go to phone login when it is supported, and otherwise to account login.
        when (loginParams.loginType) {
            LoginType.ACCOUNT -> {
                if (loginParams.isRegister) {
                    jumpToDialog(AccountRegisterContent.newInstance(activity, loginParams, resultCallBack))
                } else {
                    jumpToDialog(AccountLoginContent.newInstance(activity, loginParams, resultCallBack))
                }
            }
            else -> if (FlagUtils.isSupportPhoneLogin()) {
                jumpToDialog(PhoneLoginContent.newInstance(activity, loginParams, resultCallBack))
            } else {
                jumpToDialog(AccountLoginContent.newInstance(activity, loginParams, resultCallBack))
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            activity: Activity,
            loginParams: LoginParams,
            resultCallBack: ResultCallback<Any>?
        ): ProgressContent {
            val progressContent = ProgressContent(activity, loginParams)
            progressContent.registerDialogCallBack(resultCallBack)
            return progressContent
        }
    }
}
