/*
 * Shows a security-settings screen where the user binds a phone number by SMS verification code.
 * onCreate looks up the views, routes the verify-code widget's send action to sendVerifyCode and
 * listens for taps, then onRefresh picks a layout by whether a telephone was passed in. A confirm
 * tap sends BindingTelPhoneRequest and reports the bound number through callBack, while back
 * reports code -1. Instances come only from newInstance, since the constructor is private.
 */
package com.renlara.sdk.ui.content.fragmentcontent.personalcenter

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.renlara.sdk.common.callback.Result
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.request.BindingTelPhoneRequest
import com.renlara.sdk.function.account.request.SendVerifyCodeRequest
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.VerifyCodeInfo
import com.renlara.sdk.widgets.VerifyCodeView
import com.renlara.sdk.widgets.VerifyCodeViewClickListener

/**
 * @description:安全设置
 */
class SafeSettingFragment private constructor(
    fragmentContent: SDKFragmentDialogContent,
    private val telephone: String?,
    private val userInfo: UserInfo,
    private val callBack: ResultCallback<String>) : SDKFragment(fragmentContent) {

    /**
     * These lateinit views are assigned in onCreate, so onRefresh and onTouchClick would throw
     * UninitializedPropertyAccessException if they ran before it.
     */
    private lateinit var  titleView : TextView
    private lateinit var btnBack: View
    private lateinit var btnConfirm: View
    private lateinit var btnConfirm2: View
    private lateinit var btnLayout: LinearLayout
    private lateinit var verifyCodeView: VerifyCodeView

    override fun getTitle(): String {
        return resources.getString(ResourceUtils.getStringId("txt_safe_setting"))
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(ResourceUtils.getLayoutId("cg_fragment_safe_setting"),null)
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        titleView = findViewById(ResourceUtils.getId("titleView"))
        verifyCodeView = findViewById(ResourceUtils.getId("verifyCodeView"))
        verifyCodeView.setPhoneEditTextHint(resources.getString(ResourceUtils.getStringId("txt_hint_binging_phone1")))
        verifyCodeView.setFocusable(true)
        verifyCodeView.hideMoreView()
        verifyCodeView.setVerifyCodeViewClickListener(object : VerifyCodeViewClickListener {
            override fun sendVerifyCode(phoneNumber: String) {
               // The qualified this calls the fragment's private method; an unqualified call would
               // hit this object's own override and recurse.
               this@SafeSettingFragment.sendVerifyCode(phoneNumber,userInfo.userName)
            }
        })
        btnConfirm = findViewById(ResourceUtils.getId("btn_ok1"))
        // The fragment is the touch listener, so taps on these views reach onTouchClick.
        btnConfirm.setOnTouchListener(this)
        btnLayout = findViewById(ResourceUtils.getId("layout_btn"))
        btnBack = findViewById(ResourceUtils.getId("btn_back"))
        btnBack.setOnTouchListener(this)
        btnConfirm2 = findViewById(ResourceUtils.getId("btn_ok2"))
        btnConfirm2.setOnTouchListener(this)
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        // No phone number yet: only the bind button is shown
        if(telephone.isNullOrEmpty()) {
            titleView.visibility = View.GONE
            btnLayout.visibility = View.GONE
            btnConfirm.visibility = View.VISIBLE
        } else {
            btnConfirm.visibility = View.GONE
            titleView.visibility = View.VISIBLE
            btnLayout.visibility = View.VISIBLE
            // Prefills the widget with the known number and an empty code, leaving the user to
            // request and enter a code.
            verifyCodeView.setVerifyCode(VerifyCodeInfo(telephone,""))
        }
    }

    /**
     * Only btnBack cancels; any other tapped view, whether btnConfirm or btnConfirm2, takes the
     * bind path.
     */
    override fun onTouchClick(view: View) {
        if(view == btnBack) {
            callBack.onComplete(Result(-1, "取消"))
        }else {
            // A null verifyCode from the widget ends the tap silently, with no request sent.
            val verifyCodeBean=verifyCodeView.verifyCode ?: return
            BindingTelPhoneRequest(verifyCodeBean,userInfo.userId,LoadingDialog(content.activity)).enqueue(object :RequestCallBack<Any?>(){
                override fun onSuccess(data: Any?) {
                    Toasts.show(ResourceUtils.getStringId("txt_account_bind_success_phone"))
                    // Reports the number read from the widget, which may differ from the telephone
                    // passed in.
                    callBack.onComplete(Result(verifyCodeBean.phoneNumber))
                }

                // Failure only logs and shows a toast without calling callBack, so the screen
                // stays open for another try.
                override fun onFailure(code: Int, message: String?) {
                    LogUtils.e("code："+code+",message:"+message)
                    val error =  Util.getErrorMessage(code,message)
                    Toasts.show(error)
                }
            })
        }
    }

    private fun sendVerifyCode(phoneNumber: String,userName:String) {
        // The request carries the account's userName along with the number; the widget's countDown
        // gets false on success and true on failure.
        SendVerifyCodeRequest(LoadingDialog(content.activity), SendVerifyCodeRequest.VALIDATE_TYPE_ACCOUNT_BINGED,phoneNumber,userName).enqueue(object :
            RequestCallBack<Any?>() {
            override fun onSuccess(data: Any?) {
                verifyCodeView.countDown(false)
                Toasts.show(ResourceUtils.getStringId("txt_send_verify_code_success"))
            }

            override fun onFailure(code: Int, message: String?) {
                verifyCodeView.countDown(true)
                val error =  Util.getErrorMessage(code,message)
                Toasts.show(error)
            }
        })
    }


    companion object {
        @JvmStatic
        fun newInstance(fragmentContent: SDKFragmentDialogContent, telephone: String?,userInfo: UserInfo,callBack: ResultCallback<String>): SafeSettingFragment {
            return SafeSettingFragment(fragmentContent, telephone,userInfo,callBack)
        }
    }
}
