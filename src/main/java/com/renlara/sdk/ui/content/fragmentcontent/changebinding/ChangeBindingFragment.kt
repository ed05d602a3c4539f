/*
 * Hosts the two steps of changing a bound phone and switches between them: step 1 is
 * VerifyCodeFragment and step 2 is BindingNewPhoneFragment. Both steps get the same user info,
 * this container and the current request id. The second step reads verifyCodeInfo and resultId
 * from this object when the user confirms.
 */
package com.renlara.sdk.ui.content.fragmentcontent.changebinding

import android.view.LayoutInflater
import android.view.View

import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.base.fragmemt.SDKInnerFragment
import com.renlara.sdk.widgets.VerifyCodeInfo

import java.util.UUID

class ChangeBindingFragment private constructor(fragmentContent: SDKFragmentDialogContent, private val userInfo: UserInfo) : SDKInnerFragment(fragmentContent) {

    companion object {
        const val VERIFY_CODE = 1
        const val CHANGE_BINDING = 2

        @JvmStatic
        fun newInstance(fragmentContent: SDKFragmentDialogContent, userInfo: UserInfo): ChangeBindingFragment {
            return ChangeBindingFragment(fragmentContent, userInfo)
        }
    }

    private var requestId: String = ""

    /**
     * Read by BindingNewPhoneFragment on confirm, and while either is null its confirm does
     * nothing.
     */
    public var verifyCodeInfo: VerifyCodeInfo? = null
    public var resultId: String? = null

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(ResourceUtils.getLayoutId("cg_fragment_change_binding"), null)
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        // The request id is made before the first step is built, so both steps carry the same one.
        onRefresh()
        processFragment(VERIFY_CODE)
    }

    override fun onRefresh() {
        super.onRefresh()
        // Every refresh makes a fresh UUID, and only steps created afterwards get it, while ones
        // already built keep the old value.
        requestId = UUID.randomUUID().toString()
    }

    override fun fragmentLayout(): Int {
        return ResourceUtils.getId(context, "change_binging_inner_fragment")
    }

    /**
     * Any index other than the two constants gives null.
     */
    override fun createFragment(index: Int): SDKFragment? {
        var fragment: SDKFragment? = null
        when (index) {
            VERIFY_CODE -> {
                fragment = VerifyCodeFragment.newInstance(userInfo, requestId, content, this)
            }
            CHANGE_BINDING -> {
                fragment = BindingNewPhoneFragment.newInstance(userInfo, requestId, content, this)
            }
        }
        return fragment
    }
}
