/*
 * Hosts a real-name verification form for the account userName. Tapping the agreement description
 * opens the given URL in a web view titled with the user agreement string. Submitting passes the
 * entered name and identity to RealNameAuthManager, together with the activity and userName. Its
 * success value or failure code and message are wrapped in a Result and handed to callBack. Focus
 * changes on the two input fields each report a fixed process event code. The question view opens
 * a tips dialog through onTouchClick.
 */
package com.renlara.sdk.ui.content.fragmentcontent.personalcenter

import android.view.LayoutInflater
import android.view.View

import com.renlara.sdk.analysis.Road7ProcessEventHelper
import com.renlara.sdk.common.callback.InnerCallback
import com.renlara.sdk.common.callback.Result
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.auth.RealNameAuthManager
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.MessageType
import com.renlara.sdk.ui.content.WebInfo
import com.renlara.sdk.ui.content.WebMessageContent
import com.renlara.sdk.utils.DialogUtil
import com.renlara.sdk.widgets.OnRealNameEditTextFocusChangeListener
import com.renlara.sdk.widgets.RealNameAuthView
import com.renlara.sdk.widgets.RealNameAuthViewClickListener

class RealNameAuthFragment private constructor(
    fragmentContent: SDKFragmentDialogContent,
    private val userName: String,
    private val callBack: ResultCallback<Int>
) : SDKFragment(fragmentContent) {

    private lateinit var realNameAuthView: RealNameAuthView

    private lateinit var questionView: View

    companion object {
        @JvmStatic
        fun newInstance(
            fragmentContent: SDKFragmentDialogContent,
            userName: String,
            callBack: ResultCallback<Int>
        ): RealNameAuthFragment {
            return RealNameAuthFragment(fragmentContent, userName, callBack)
        }
    }

    override fun getTitle(): String {
        return resources.getString(ResourceUtils.getStringId("txt_real_name_auth"))
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(ResourceUtils.getLayoutId("cg_fragment_real_name_auth"), null)
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        realNameAuthView = findViewById(ResourceUtils.getId("realNameAuthView"))
        realNameAuthView.setFocusable(true)
        realNameAuthView.setRealNameAuthViewClickListener(object : RealNameAuthViewClickListener {
            override fun onAuthDescribeClick(url: String) {
                val title = resources.getString(ResourceUtils.getStringId("txt_game_user_agreement"))
                WebMessageContent.show(content.activity, WebInfo(url, title, MessageType.AGREEMENT))
            }

            override fun onRealNameAuth(name: String, identity: String) {
                realNameAuth(name, identity)
            }
        })

        realNameAuthView.setOnEditTextFocusChangeListener(object : OnRealNameEditTextFocusChangeListener {
            override fun onRealNameFocusChange() {
                // Fixed event code for focus on the name field; the identity field uses its own
                // code below.
                Road7ProcessEventHelper.trackProcessEvent(26100)
            }

            override fun onIdentityFocusChange() {
                Road7ProcessEventHelper.trackProcessEvent(26200)
            }

        })

        questionView = findViewById(ResourceUtils.getId("tv_question"))
        // The fragment itself is the touch listener; onTouchClick below decides what the touched
        // view does.
        questionView.setOnTouchListener(this)
    }

    override fun onTouchClick(view: View) {
        // Only questionView is handled; touches on any other view do nothing here.
        when (view) {
            questionView -> {
                DialogUtil.showProblemsTipsDialog(content.activity)
            }
        }
    }

    /**
     * Results are not shown here; the caller's callBack decides what to do with them.
     */
    private fun realNameAuth(name: String, identity: String) {
        RealNameAuthManager.realNameAuth(
            content.activity,
            userName,
            name,
            identity,
            object : InnerCallback<Int> {
                override fun onSucceed(data: Int) {
                    // On success the Result carries the Int data from the manager.
                    callBack.onComplete(Result(data))
                }

                override fun onFailed(code: Int, message: String?) {
                    // On failure the Result carries the error code and message instead, so the
                    // caller can tell the two outcomes apart.
                    callBack.onComplete(Result(code, message))
                }
            }
        )
    }

}
