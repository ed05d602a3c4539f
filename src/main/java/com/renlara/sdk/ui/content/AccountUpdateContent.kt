/*
 * Hosts an account update flow as fragments inside a dialog, passing the user info and the
 * optional result callback on to them. onCreate opens the flow at the REGISTER index, and
 * createFragment turns that index, or the BINDING index, into an AccountUpdateFragment with this
 * content as its host. It uses the same layout name and container id names as BindPhoneContent.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.fragmentcontent.accountupdate.AccountUpdateFragment
import com.renlara.sdk.ui.content.fragmentcontent.accountupdate.BindAccountType

class AccountUpdateContent(
    activity: Activity,
    private val userInfo: UserInfo,
    private val callBack: ResultCallback<UserInfo>?, ) :
    SDKFragmentDialogContent(activity) {
    companion object {
        @JvmStatic
        fun newInstance(
            activity: Activity,
            userInfo: UserInfo,
            callBack: ResultCallback<UserInfo>?
        ): AccountUpdateContent {
            return AccountUpdateContent(activity, userInfo, callBack)
        }
    }

    override fun createView(): Int {
        return ResourceUtils.getLayoutId(activity,"cg_dialog_bind_phone")
    }

    override fun initView() {
    }

    override fun onCreate(view: View) {
        // The superclass onCreate runs first, and only then is the REGISTER index processed, so
        // every opening of this dialog starts on the REGISTER step.
        super.onCreate(view)
        //fragment入栈
        clearTaskAndProcess(BindAccountType.REGISTER.index)
    }

    override fun fragmentLayout(): Int {
        return ResourceUtils.getId(activity,"fragment_phone_bind")
    }

    /**
     * Both known indices build the same fragment class, differing only in the BindAccountType
     * given; any other index returns null.
     */
    override fun createFragment(index: Int): SDKFragment? {
        return when (index){
            BindAccountType.REGISTER.index -> {
              AccountUpdateFragment.newInstance(BindAccountType.REGISTER,userInfo,callBack,this)
            }
            BindAccountType.BINDING.index -> {
                AccountUpdateFragment.newInstance(BindAccountType.BINDING,userInfo,callBack,this)
            }
            else -> null
        }
    }
}
