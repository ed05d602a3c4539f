/*
 * Shows the personal-center dialog for the logged-in account. It supplies the layout, sets up a
 * header with back and close buttons, and maps integer indices to the fragments placed in its
 * container. Each fragment that changes the account gets a ResultCallback. That callback updates
 * AccountManager, records a result code and, in most flows, returns to the center screen. Closing
 * the dialog reports the last recorded code to the game and then dismisses it. Instances come only
 * from newInstance, because the constructor is private.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import com.renlara.sdk.common.callback.Result
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.core.Road7SDK
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.base.fragmemt.SDKInnerFragment
import com.renlara.sdk.ui.content.fragmentcontent.changebinding.ChangeBindingFragment
import com.renlara.sdk.ui.content.fragmentcontent.personalcenter.ChangePasswordFragment
import com.renlara.sdk.ui.content.fragmentcontent.personalcenter.GuestBindFragment
import com.renlara.sdk.ui.content.fragmentcontent.personalcenter.HistoryOrderListFragment
import com.renlara.sdk.ui.content.fragmentcontent.personalcenter.PersonalCenterFragment
import com.renlara.sdk.ui.content.fragmentcontent.personalcenter.RealNameAuthFragment
import com.renlara.sdk.ui.content.fragmentcontent.personalcenter.SafeSettingFragment
import com.renlara.sdk.widgets.HeaderView
import kotlin.jvm.JvmStatic

class PersonalCenterContent private constructor(activity: Activity) :
    SDKFragmentDialogContent(activity) {

    //关闭时回传给游戏的结果码
    private var personalCenterCode: Int = 0

    /**
     * Resolved on first access, not at construction. The !! throws if no account is logged in at
     * that point.
     */
    private val userInfo by lazy {
        AccountManager.getLoginInfo()!!
    }

    private lateinit var headerView: HeaderView

    override fun createView(): Int {
        return ResourceUtils.getLayoutId(activity, "cg_dialog_personal_center")
    }

    override fun initView() {
        headerView = findViewById(ResourceUtils.getId(activity, "headerView"))
        headerView.setLeftType(HeaderView.LeftType.BACK)
        // Back first pops an inner fragment's own stack while it has more than one entry.
        // Otherwise it pops this content's stack. Only when that stack has one entry or fewer does
        // it close and report to the game.
        headerView.setOnLeftViewClick {
            //判断是否存在内切Fragment
            if (currentFragment is SDKInnerFragment
                && (currentFragment as SDKInnerFragment).getTaskSize() > 1
            ) {
                currentFragment?.backFragment()
            } else {
                if (getTaskSize() > 1) {
                    backFragment()
                } else {
                    callBackGame()
                }
            }
        }
        headerView.setRightType(HeaderView.RightType.CLOSE)
        headerView.setOnRightViewClick {
            callBackGame()
        }
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        // Passes INDEX_PERSONAL_CENTER so the dialog opens on the personal center fragment.
        clearTaskAndProcess(INDEX_PERSONAL_CENTER)
    }

    override fun changeTitleName(titleName: String) {
        headerView.setTitle(titleName)
    }

    override fun fragmentLayout(): Int {
        return ResourceUtils.getId(activity, "fragment_personal_center")
    }

    override fun createFragment(index: Int): SDKFragment? {
        // An index outside the companion constants gives null; for example, 7 returns no fragment.
        val fragment: SDKFragment? = when (index) {
            INDEX_PERSONAL_CENTER -> PersonalCenterFragment.newInstance(this)
            INDEX_HISTORY_ORDER_LIST -> HistoryOrderListFragment.newInstance(this)
            INDEX_CHANGE_PASSWORD -> updatePassword()
            INDEX_SAFE_SETTING -> {
                getSafeSettingFragment()
            }
            INDEX_REAL_NAME_AUTH -> getRealNameAuthFragment()
            INDEX_BIND_PHONE -> getGuestBindFragment()
            else -> null
        }
        return fragment
    }

    private fun updatePassword(): SDKFragment {
        val resultCallBack = object : ResultCallback<Any> {
            override fun onComplete(result: Result<Any>) {
                // On success, data must be a UserInfo or the cast throws. This flow sets code 4
                // and starts autoLogin, but it does not navigate back to the center screen.
                if (result.data != null) {
                    AccountManager.update(result.data as UserInfo)
                    personalCenterCode = 4
                    Road7SDK.autoLogin(activity)
                }
            }
        }
        return ChangePasswordFragment.newInstance(this, userInfo, resultCallBack)
    }

    private fun getSafeSettingFragment(): SDKFragment {
        val fragment: SDKFragment
        // A null or empty telephone opens the phone-binding flow. Otherwise ChangeBindingFragment
        // opens without a callback here, so that path never changes personalCenterCode.
        if (userInfo.telephone.isNullOrEmpty()) {
            val callBack = object : ResultCallback<Any> {
                override fun onComplete(result: Result<Any>) {
                    if (result.data != null) {
                        AccountManager.updateUserTelephone(result.data as String)
                        personalCenterCode = 3
                    }
                    // Runs on failure too, when data is null: the dialog returns to the center
                    // screen and the code stays unchanged.
                    clearTaskAndBack(INDEX_PERSONAL_CENTER)
                }
            }
            fragment = SafeSettingFragment.newInstance(this, null, userInfo, callBack)
        } else {
            fragment = ChangeBindingFragment.newInstance(this, userInfo)
        }
        return fragment
    }

    private fun getRealNameAuthFragment(): SDKFragment {
        val resultCallBack = object : ResultCallback<Any> {
            override fun onComplete(result: Result<Any>) {
                if (result.data != null) {
                    // Data is read as a Number. For example, 2 becomes updateUserAuthInfo(2, true)
                    // and 0 becomes updateUserAuthInfo(0, false).
                    AccountManager.updateUserAuthInfo(
                        (result.data as Number).toInt(),
                        (result.data as Number).toInt() > 0
                    )
                    personalCenterCode = 1
                }
                clearTaskAndBack(INDEX_PERSONAL_CENTER)
            }
        }
        // Only the user name is passed to this fragment, not the whole UserInfo.
        return RealNameAuthFragment.newInstance(this, userInfo.userName, resultCallBack)
    }

    //绑定返回
    private fun getGuestBindFragment(): SDKFragment {
        val resultCallBack = object : ResultCallback<Any> {
            override fun onComplete(result: Result<Any>) {
                if (result.data != null) {
                    // Guest binding returns a full UserInfo, which replaces the stored account
                    // data.
                    AccountManager.update(result.data as UserInfo)
                    personalCenterCode = 2
                }
                clearTaskAndBack(INDEX_PERSONAL_CENTER)
            }
        }
        return GuestBindFragment.newInstance(this, userInfo, resultCallBack)
    }

    private fun callBackGame() {
        // The code is wrapped in a Result. If the inherited resultCallBack is null, nothing is
        // reported, but the dialog is still dismissed.
        resultCallBack?.onComplete(Result(personalCenterCode))
        dismiss()
    }

    companion object {

        /**
         * These are the indices createFragment understands and the values passed to
         * clearTaskAndProcess and clearTaskAndBack.
         */
        const val INDEX_PERSONAL_CENTER = 1

        const val INDEX_HISTORY_ORDER_LIST = 2

        const val INDEX_CHANGE_PASSWORD = 3

        const val INDEX_SAFE_SETTING = 4

        const val INDEX_REAL_NAME_AUTH = 5

        const val INDEX_BIND_PHONE = 6

        @JvmStatic
        fun newInstance(
            activity: Activity,
            result: ResultCallback<Any>?
        ): PersonalCenterContent {
            val personalCenterContent = PersonalCenterContent(activity)
            // The game's callback is registered before the instance is returned, so callBackGame
            // can later deliver personalCenterCode. A null callback is accepted.
            personalCenterContent.registerDialogCallBack(result)
            return personalCenterContent
        }
    }
}
