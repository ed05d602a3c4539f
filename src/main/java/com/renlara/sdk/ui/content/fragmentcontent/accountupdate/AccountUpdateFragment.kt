/*
 * Shows one phone-number form that either registers a guest account or binds a phone number to an
 * existing account, depending on BindAccountType. onCreate finds the views and wires the
 * verify-code and agreement listeners, then calls onRefresh, which sets the title, the button text
 * and which extra views are visible. Sending a code and submitting both use enqueued requests that
 * show a LoadingDialog. Submitting writes the phone and code into the shared userInfo before the
 * request is sent. Results reach the caller only through callBack: the returned UserInfo on
 * success, or a -1 result when back has nothing left to pop.
 */
package com.renlara.sdk.ui.content.fragmentcontent.accountupdate

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.renlara.sdk.common.callback.Result
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.db.DBManager
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.account.bean.AccountBean
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.bean.VerifyBean
import com.renlara.sdk.function.account.request.AccountUpdateRequest
import com.renlara.sdk.function.account.request.SendVerifyCodeRequest
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.base.fragmemt.SDKInnerFragment
import com.renlara.sdk.ui.content.MessageType
import com.renlara.sdk.ui.content.WebInfo
import com.renlara.sdk.ui.content.WebMessageContent
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.AgreementView
import com.renlara.sdk.widgets.AgreementViewListener
import com.renlara.sdk.widgets.VerifyCodeView
import com.renlara.sdk.widgets.VerifyCodeViewClickListener

/**
 * The constructor is private, so instances are built only through newInstance. userInfo is the
 * caller's own object, and binding changes its fields while a request is pending.
 */
class AccountUpdateFragment private constructor(
    private val bindAccountType: BindAccountType,
    private val userInfo: UserInfo,
    private val callBack: ResultCallback<UserInfo>?,
    fragmentContent: SDKFragmentDialogContent,
    innerFragment: SDKInnerFragment? = null
) : SDKFragment(fragmentContent, innerFragment) {

    /**
     * All six views are lateinit and are assigned in onCreate. onRefresh and the click handlers
     * read them, so neither may run before onCreate.
     */
    private lateinit var titleView: TextView
    private lateinit var verifyCodeView: VerifyCodeView
    private lateinit var bindAccountView: View
    private lateinit var btnBack: View
    private lateinit var btnBind: Button
    private lateinit var agreementView: AgreementView

    /**
     * REGISTER gets the guest-register string and BINDING gets the bind-account string. onRefresh
     * makes the same choice for titleView.
     */
    override fun getTitle(): String {
        return if (bindAccountType == BindAccountType.BINDING) resources.getString(
            ResourceUtils.getStringId(
                "txt_bind_account"
            )
        ) else resources.getString(ResourceUtils.getStringId("txt_guest_register"))
    }

    /**
     * One layout serves both modes. It is inflated with a null parent, so no container supplies
     * layout params for its root.
     */
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(
            ResourceUtils.getLayoutId("cg_fragment_guest_bind_phone"),
            null
        )
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        titleView = findViewById<TextView>(ResourceUtils.getId("titleView"))

        verifyCodeView = findViewById<VerifyCodeView>(ResourceUtils.getId("verifyCodeView"))
        if (bindAccountType == BindAccountType.BINDING) {
            // Only the phone hint differs between modes at this point; the rest of the mode switch
            // happens in onRefresh.
            verifyCodeView.setPhoneEditTextHint(resources.getString(ResourceUtils.getStringId("txt_hint_binging_phone3")))
        } else {
            verifyCodeView.setPhoneEditTextHint(resources.getString(ResourceUtils.getStringId("txt_hint_binging_phone1")))
        }
        verifyCodeView.hideMoreView()
        verifyCodeView.setVerifyCodeViewClickListener(object : VerifyCodeViewClickListener{
            override fun sendVerifyCode(phoneNumber: String) {
                // Forwards the entered number together with userInfo.userName, which is read when
                // the click happens.
                this@AccountUpdateFragment.sendVerifyCode(phoneNumber, userInfo.userName)
            }
        })

        bindAccountView = findViewById<View>(ResourceUtils.getId("tv_bind_account"))
        // All three clickable views share this fragment as their touch listener, and onTouchClick
        // tells them apart by identity.
        bindAccountView.setOnTouchListener(this)

        btnBack = findViewById<View>(ResourceUtils.getId("btn_back"))
        btnBack.setOnTouchListener(this)

        btnBind = findViewById<Button>(ResourceUtils.getId("btn_bind"))
        btnBind.setOnTouchListener(this)

        agreementView = findViewById<AgreementView>(ResourceUtils.getId("agreementView"))
        agreementView.setAgreementViewListener(object : AgreementViewListener{
            override fun onUserAgreementClick(title: String, url: String) {
                WebMessageContent.show(content.activity, WebInfo(url, title, MessageType.AGREEMENT))
            }

            override fun onPrivacyAgreementClick(title: String, url: String) {
                // Privacy links open the same web view as user-agreement links, also with
                // MessageType.AGREEMENT.
                onUserAgreementClick(title, url)
            }

        })

        // This must come last because onRefresh reads the views assigned above.
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()

        // When the fragment runs inside an inner fragment, titleView is hidden, but its text is
        // still set below.
        if (innerFragment != null) {
            titleView.visibility = View.GONE
        }


        if (bindAccountType == BindAccountType.REGISTER) {
            titleView.text = resources.getText(ResourceUtils.getStringId("txt_guest_register"))
            btnBind.text = resources.getText(ResourceUtils.getStringId("txt_register_game"))
            bindAccountView.visibility = View.VISIBLE
            agreementView.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the space these views occupy, so the rest of the
            // layout stays where it is in either mode.
            bindAccountView.visibility = View.INVISIBLE
            agreementView.visibility = View.INVISIBLE
            titleView.text = resources.getText(ResourceUtils.getStringId("txt_bind_account"))
            btnBind.text = resources.getText(ResourceUtils.getStringId("txt_bing_game"))
        }
    }

    /**
     * Dispatches by view identity; a touch on any other view does nothing.
     */
    override fun onTouchClick(view: View) {
        if (view == bindAccountView) {
            jumpBindAccount()
        } else if (view == btnBack) {
            back()
        } else if (view == btnBind) {
            // Submission goes ahead only when checkUserAgreement returns true, and this check runs
            // in both modes.
            if (agreementView.checkUserAgreement()) {
                binding()
            }
        }
    }

    private fun sendVerifyCode(phoneNumber: String, userName: String) {
        SendVerifyCodeRequest(
            LoadingDialog(
                content.activity),
            // validate type: 10 for guest registration, 9 for account binding
            if (bindAccountType == BindAccountType.REGISTER) SendVerifyCodeRequest.VALIDATE_TYPE_BIND_REGISTER else SendVerifyCodeRequest.VALIDATE_TYPE_BIND_LOGIN,
            phoneNumber,
            userName
        ).enqueue(object : RequestCallBack<Any>() {
            // The flag passed to countDown is false here and true in onFailure; no other state
            // changes in either branch.
            override fun onSuccess(data: Any?) {
                verifyCodeView.countDown(false)
                Toasts.show(ResourceUtils.getStringId("txt_send_verify_code_success"))
            }

            override fun onFailure(code: Int, message: String?) {
                verifyCodeView.countDown(true)
                Toasts.show(Util.getErrorMessage(code, message))
            }
        })
    }

    /**
     * Switches to the BINDING screen by passing index 1. With an inner host the switch goes
     * through processInnerFragment; otherwise processFragment is used.
     */
    private fun jumpBindAccount() {
        if (innerFragment != null) {
            processInnerFragment(BindAccountType.BINDING.index)
            return
        }

        processFragment(BindAccountType.BINDING.index)
    }

    private fun back() {
        // Elvis binds tighter than >, so a null innerFragment counts as 0 tasks and falls through
        // to the next check. For example, an inner taskSize of 2 pops the inner stack, while a
        // null inner with a content taskSize of 1 ends in the cancel callback.
        if(innerFragment?.taskSize?:0  > 1){
            backInnerFragment()
        } else if (content.taskSize > 1) {
            backFragment()
        } else {
            // With nothing left to pop, the caller is told of cancellation with code -1. If
            // callBack is null, no one is notified.
            callBack?.onComplete(Result<UserInfo>(-1, "取消"))
        }
    }

    private fun binding() {
        // Returns without sending any request when verifyCode is null.
        val verifyCodeBean = verifyCodeView.verifyCode ?: return

        // This is the same object as userInfo; telephone and verifyBean are put back if the
        // request fails.
        val oldTelephone = userInfo.telephone
        val oldVerifyBean = userInfo.verifyBean
        val newUserInfo = userInfo
        newUserInfo.telephone = verifyCodeBean.phoneNumber
        newUserInfo.verifyBean = VerifyBean(2, verifyCodeBean.verifyCode)
        AccountUpdateRequest(
            newUserInfo,
            bindAccountType,
            LoadingDialog(content.activity)
        ) .enqueue(object : RequestCallBack<AccountBean>() {
            override fun onSuccess(data: AccountBean) {
                // On success, stored orders for userInfo.userId are cleared and the returned data
                // goes to AccountManager. The caller then receives the returned UserInfo, not the
                // local userInfo.
                DBManager.deleteOrderList(userInfo.userId)
                AccountManager.upgradeCompleted(userInfo, data.data)
                Toasts.show(ResourceUtils.getStringId("txt_bind_success"))
                callBack?.onComplete(Result<UserInfo>(data.data))
            }

            override fun onFailure(code: Int, message: String?) {
                userInfo.telephone = oldTelephone
                userInfo.verifyBean = oldVerifyBean
                LogUtils.e("code：$code,message:$message")
                Toasts.show(Util.getErrorMessage(code, message))
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(
            bindAccountType: BindAccountType,
            userInfo: UserInfo,
            callBack: ResultCallback<UserInfo>?,
            fragmentContent: SDKFragmentDialogContent,
            innerFragment: SDKInnerFragment? = null
        ): AccountUpdateFragment {
            return AccountUpdateFragment(
                bindAccountType,
                userInfo,
                callBack,
                fragmentContent,
                innerFragment
            )
        }
    }
}
