/*
 * Runs a three step forgotten password dialog whose steps are fragments chosen by index, starting
 * at STEP_ONE. Each step fragment gets this content and the one shared loginParams. The header
 * back arrow steps back through fragments, or at the first level replaces this dialog with the
 * account login dialog. Finishing step three replaces it with a progress dialog built from the
 * result data.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.function.account.login.LoginFactory
import com.renlara.sdk.function.account.login.LoginType
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.fragmentcontent.forgetpassword.StepOneFragment
import com.renlara.sdk.ui.content.fragmentcontent.forgetpassword.StepThreeFragment
import com.renlara.sdk.ui.content.fragmentcontent.forgetpassword.StepTwoFragment
import com.renlara.sdk.utils.DialogUtil
import com.renlara.sdk.widgets.HeaderView

class ForgetPasswordContent private constructor(activity: Activity) :
    SDKFragmentDialogContent(activity) {
    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, resultCallBack: ResultCallback<Any>?): ForgetPasswordContent {
            val content = ForgetPasswordContent(activity)
            content.registerDialogCallBack(resultCallBack)
            return content
        }

        const val STEP_ONE = 1
        const val STEP_TWO = 2
        const val STEP_THREE = 3
    }

    /**
     * Created once per dialog and handed to all three step fragments and to the account login
     * fallback, so each receives this same object.
     */
    val loginParams = LoginFactory.getLoginParams(LoginType.ACCOUNT);

    override fun createView(): Int {
        return ResourceUtils.getLayoutId(activity, "cg_dialog_forget_password")
    }

    override fun initView() {
        val headerView: HeaderView = findViewById(ResourceUtils.getId(activity, "headerView"))
        headerView.setLeftType(HeaderView.LeftType.BACK)
        headerView.setRightType(HeaderView.RightType.DEFAULT)
        headerView.setOnLeftViewClick {
            // For example, taskSize 2 goes back one fragment, while taskSize 1 or 0 leaves this
            // dialog for the account login dialog.
            if (taskSize > 1) {
                backFragment()
            } else {
                jumpToDialog(AccountLoginContent.newInstance(this.activity, loginParams, resultCallBack))
            }
        }
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        clearTaskAndProcess(STEP_ONE)
    }

    override fun fragmentLayout(): Int {
        return ResourceUtils.getId(activity, "fragment_forget_password")
    }

    override fun createFragment(index: Int): SDKFragment? {
        return when(index){
            STEP_ONE -> StepOneFragment.newInstance(this,loginParams)
            STEP_TWO -> StepTwoFragment.newInstance(this,loginParams)
            STEP_THREE -> StepThreeFragment.newInstance(this,loginParams) {
                // This local loginParams shadows the field and comes from the step three result;
                // the as cast throws if that data is not a LoginParams.
                val loginParams = it.data as LoginParams
                jumpToDialog(ProgressContent.newInstance(activity, loginParams, resultCallBack))
            }
            else -> null
        }
    }

    /**
     * Any touch click reaching this content shows the problems tips dialog, whichever view was
     * tapped.
     */
    override fun onTouchClick(view: View) {
        //问题咨询
        DialogUtil.showProblemsTipsDialog(activity)
    }
}
