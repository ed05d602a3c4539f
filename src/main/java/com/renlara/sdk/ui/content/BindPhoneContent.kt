/*
 * Shows a phone binding dialog that holds a single SafeSettingFragment. onCreate processes the
 * private BING_TELEPHONE index, and createFragment maps that index to the fragment. It hands the
 * fragment this content, the optional telephone, the user info and the String result callback.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.fragmentcontent.personalcenter.SafeSettingFragment

class BindPhoneContent private constructor(
    activity: Activity,
    private val telephone: String?,
    private val userInfo: UserInfo,
    private val callBack: ResultCallback<String>,) :
    SDKFragmentDialogContent(activity) {
    companion object {
        @JvmStatic
        fun newInstance(
            activity: Activity,
            telephone: String?,
            userInfo: UserInfo,
            callBack: ResultCallback<String>
        ): BindPhoneContent {
            return BindPhoneContent(activity, telephone, userInfo, callBack)
        }

        /**
         * Private index used in two places: it is the value onCreate passes to clearTaskAndProcess
         * and the only one createFragment matches, so both must stay equal.
         */
        private const val BING_TELEPHONE = 100
    }

    override fun createView(): Int {
        return ResourceUtils.getLayoutId(activity,"cg_dialog_bind_phone")
    }

    override fun initView() {
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        //fragment入栈
        clearTaskAndProcess(BING_TELEPHONE)
    }

    override fun fragmentLayout(): Int {
        return ResourceUtils.getId(activity,"fragment_phone_bind")
    }

    override fun createFragment(index: Int): SDKFragment? {
        return when (index){
            // telephone may be null and is passed on unchanged; any index other than 100 yields
            // null.
            BING_TELEPHONE -> {
              SafeSettingFragment.newInstance(
                  this,
                  telephone,
                  userInfo,
                  callBack
              )
            }
            else -> null
        }
    }

}
