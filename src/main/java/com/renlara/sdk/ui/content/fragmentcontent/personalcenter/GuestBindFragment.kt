/*
 * Shows the guest account binding screen, whose inner container hosts an AccountUpdateFragment in
 * either register or binding mode. onCreate opens register mode first through processFragment.
 * createFragment turns a tab index into the matching mode and passes along userInfo, callBack, the
 * dialog content and this fragment as the parent.
 */
package com.renlara.sdk.ui.content.fragmentcontent.personalcenter

import android.view.LayoutInflater
import android.view.View

import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.base.fragmemt.SDKInnerFragment
import com.renlara.sdk.ui.content.fragmentcontent.accountupdate.AccountUpdateFragment
import com.renlara.sdk.ui.content.fragmentcontent.accountupdate.BindAccountType

class GuestBindFragment private constructor(fragmentContent: SDKFragmentDialogContent, private val userInfo: UserInfo, private val callBack: ResultCallback<UserInfo>) : SDKInnerFragment(fragmentContent) {

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(ResourceUtils.getLayoutId("cg_fragment_guest_bind"), null)
    }

    /**
     * This is the id of the container inside cg_fragment_guest_bind where the inner fragments are
     * placed.
     */
    override fun fragmentLayout(): Int {
        return ResourceUtils.getId("bind_inner_fragment")
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        processFragment(BindAccountType.REGISTER.index)
        onRefresh()
    }

    /**
     * Any index other than the REGISTER or BINDING index yields null.
     */
    override fun createFragment(index: Int): SDKFragment? {
        return if (index == BindAccountType.REGISTER.index) {
            AccountUpdateFragment.newInstance(BindAccountType.REGISTER, userInfo, callBack, content, this)
        } else if (index == BindAccountType.BINDING.index) {
            AccountUpdateFragment.newInstance(BindAccountType.BINDING, userInfo, callBack, content, this)
        } else {
            null
        }
    }


    companion object {

        /**
         * Because the constructor is private, this factory is the only way to create the fragment.
         */
        @JvmStatic
        fun newInstance(fragmentContent: SDKFragmentDialogContent, userInfo: UserInfo, callBack: ResultCallback<UserInfo>): GuestBindFragment {
            return GuestBindFragment(fragmentContent, userInfo, callBack)
        }
    }
}
