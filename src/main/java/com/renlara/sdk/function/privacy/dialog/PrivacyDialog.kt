/*
 * Shows a full-screen privacy consent dialog whose tip text turns two resource-defined phrases
 * into links. These links open the user agreement and the privacy policy in SDKActivity. init
 * looks up the text view, styles it through initView, then arranges the bottom buttons and the
 * status-bar padding for the current orientation. Agreeing reports onPrivacyAgreed at once, while
 * refusing first goes through a confirmation dialog and then reports onPrivacyRefused after a
 * delay; both paths call the PrivacyCallback before dismissing.
 */
package com.renlara.sdk.function.privacy.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.renlara.sdk.common.util.JsonUtils
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.privacy.callback.PrivacyCallback
import com.renlara.sdk.ui.DialogType
import com.renlara.sdk.ui.activity.SDKActivity
import com.renlara.sdk.ui.content.MessageType
import com.renlara.sdk.ui.content.WebInfo
import com.renlara.sdk.utils.AgreementUtil
import com.renlara.sdk.utils.DialogUtil
import com.renlara.sdk.utils.OnMultiTouchListener
import com.renlara.sdk.utils.OrientationUtil
import com.renlara.sdk.utils.Util
import com.renlara.sdk.utils.postDelayedOnMain

/**
 * 隐私协议弹框
 */
internal class PrivacyDialog(activity: Activity, private val mPrivacyCallback: PrivacyCallback) :
    BaseDialog<Void?>(activity) {

    /**
     * Assigned in init before initView uses it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var htmlTextView: TextView
    /**
     * The link phrases are read once when the dialog is built, and they must appear exactly as
     * written in txt_policy_tips to become clickable.
     */
    private val linkText1: String = ResourceUtils.getString("txt_policy_link1")
    private val linkText2: String = ResourceUtils.getString("txt_policy_link2")

    /**
     * Stretches the window to fill the screen, and returns null when there is no window or the
     * window has no attributes.
     */
    override fun getAttributes(): WindowManager.LayoutParams? {
        window?.let { window ->
            window.attributes?.let {
                it.width = WindowManager.LayoutParams.MATCH_PARENT
                it.height = WindowManager.LayoutParams.MATCH_PARENT
                return it
            }
        }
        return null
    }

    override fun getWindowAnimations(): Int {
        return 0
    }

    override fun getLayoutName(): String {
        return "cg_dialog_policy_tip"
    }

    override fun init() {
        // Must be assigned before initView, which styles and fills this view.
        htmlTextView = getView("tv_html")
        initView()
        val bottomLayout = getView("bottom_layout") as LinearLayout
        val statusBarHeight = getStatusBarHeight(activity)
        // In landscape the buttons sit side by side and the text is inset left and right by the
        // status bar height. In portrait the buttons are stacked and the header is pushed down by
        // that height instead.
        if (OrientationUtil.isLandscape()) {
            bottomLayout.orientation = LinearLayout.HORIZONTAL
            htmlTextView.setPadding(statusBarHeight, 0, statusBarHeight, 0)
        } else {
            bottomLayout.orientation = LinearLayout.VERTICAL
            val headerLayout = getView("header_layout") as LinearLayout
            headerLayout.setPadding(0, statusBarHeight, 0, 0)
        }
    }

    private fun getStatusBarHeight(context: Context): Int {
        var result = 0
        // getIdentifier returns 0 when the system has no such dimen, so the height stays 0 and the
        // padding adds nothing.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Colors the whole tip text with the base color, then lays the link color and a ClickableSpan
     * over the first occurrence of each link phrase.
     */
    private fun initView() {
        val policyTipsStr = ResourceUtils.getString("txt_policy_tips")
        val baseColor =
            Util.getColor(activity, ResourceUtils.getColorId("cg_color_agreement"))
        val linkColor = Util.getColor(
            activity,
            ResourceUtils.getColorId("cg_color_agreement_privacy")
        )

        // 使用 SpannableString 设置文本样式
        val spanStr = SpannableString(policyTipsStr)

        // 设置整个文本的基础颜色
        spanStr.setSpan(
            ForegroundColorSpan(baseColor),
            0,
            policyTipsStr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // 设置第一个链接
        var startIndex = policyTipsStr.indexOf(linkText1)
        // indexOf gives -1 when the phrase is missing, and the link is then skipped. For example,
        // a phrase at index 10 with length 4 gets spans covering 10 up to 14.
        if (startIndex >= 0) {
            spanStr.setSpan(
                ForegroundColorSpan(linkColor),
                startIndex,
                startIndex + linkText1.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanStr.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val linkTitle = ResourceUtils.getString("txt_policy_link1_title")
                        val clauseUrl = AgreementUtil.getUserClauseUrl()
                        openWebDialog(linkTitle, clauseUrl)
                    }

                    // Sets the color again after super, which applies the paint's default link
                    // color.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = linkColor
                        ds.isUnderlineText = false // 去除下划线
                    }
                },
                startIndex,
                startIndex + linkText1.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // 设置第二个链接
        startIndex = policyTipsStr.indexOf(linkText2)
        if (startIndex >= 0) {
            spanStr.setSpan(
                ForegroundColorSpan(linkColor),
                startIndex,
                startIndex + linkText2.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanStr.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val linkTitle = ResourceUtils.getString("txt_policy_link2_title")
                        val privacyUrl = AgreementUtil.getPrivacyProtocolUrl()
                        openWebDialog(linkTitle, privacyUrl)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = linkColor
                        ds.isUnderlineText = false // 去除下划线
                    }
                },
                startIndex,
                startIndex + linkText2.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Adds 1 pixel to each line's height and then multiplies it by 1.5.
        htmlTextView.setLineSpacing(1f, 1.5f) // 行间距
        // Without LinkMovementMethod the ClickableSpans would be drawn but would never receive
        // taps.
        htmlTextView.movementMethod = LinkMovementMethod.getInstance()
        htmlTextView.setText(spanStr)

        (getView("btn_positive") as Button).setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(view: View) {
                finish(true)
            }
        })

        (getView("btn_negative") as Button).setOnClickListener {
            // finish(false) runs only from the callback of this confirmation dialog.
            DialogUtil.showRefusePolicyTipsDialog(activity) {
                finish(false)
            }
        }
    }

    private fun openWebDialog(title: String, url: String) {
        LogUtils.d("Road7", "openWebDialog url:  $url")
        // URLs that do not start with http are ignored without any message.
        if (url.startsWith("http") || url.startsWith("https")) {
            activity.runOnUiThread {
                // The activity may have finished before this block runs, and in that case no
                // activity is started.
                if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
                try {
                    val dialogType = DialogType(DialogType.UIType.WEB)
                    dialogType.webInfo = WebInfo(url, title, MessageType.AGREEMENT)

                    val intent = Intent(activity, SDKActivity::class.java).apply {
                        // The DialogType reaches SDKActivity as JSON under the dialogType extra.
                        putExtra("dialogType", JsonUtils.toJson(dialogType))
                    }
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    // Failures to start the activity are logged and swallowed, and the privacy
                    // dialog stays open.
                    LogUtils.e("PrivacyDialog", e.message)
                }
            }
        }
    }

    /**
     * On both paths the callback runs before dismiss. Refusal is deferred with
     * postDelayedOnMain(500), while agreement is handled immediately.
     */
    fun finish(result: Boolean) {
        if (result) {
            mPrivacyCallback.onPrivacyAgreed()
            dismiss()
        } else {
            postDelayedOnMain(500) {
                mPrivacyCallback.onPrivacyRefused()
                dismiss()
            }
        }
    }
}
