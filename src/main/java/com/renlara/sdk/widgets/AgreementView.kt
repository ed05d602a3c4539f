/*
 * Agreement row holding a check box and a text line whose two fixed character ranges become
 * tappable, colored links. Tapping the surrounding layout toggles the box and reports the new
 * state to the checked-change listener. Tapping either link passes a localized title and a URL
 * from AgreementUtil to the agreement listener. checkUserAgreement serves as a gate for callers
 * and shows a toast when the box is unchecked.
 */
package com.renlara.sdk.widgets

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.utils.AgreementUtil
import com.renlara.sdk.utils.OnMultiTouchListener
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util

class AgreementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var layoutCheck: FrameLayout
    private lateinit var tvAlreadyRead: TextView
    private lateinit var checkUserAgreementView: CheckBox

    private var onAgreementCheckedChangeListener: OnAgreementCheckedChangeListener? = null
    private var agreementViewListener: AgreementViewListener? = null

    init {
        inflate(context, ResourceUtils.getLayoutId("cg_view_agreement"), this)
        layoutCheck = findViewById(ResourceUtils.getId("layout_check"))
        tvAlreadyRead = findViewById(ResourceUtils.getId("tv_already_read"))
        checkUserAgreementView = findViewById(ResourceUtils.getId("checkbox"))
        // The listener is cleared before the box is forced unchecked, so the reset notifies
        // nobody. The box's own listener then stays null, and state changes reach callers only
        // through the layout tap.
        checkUserAgreementView.setOnCheckedChangeListener(null)
        checkUserAgreementView.isChecked = false
        layoutCheck.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(v: View) {
                // The new value is read back after assignment, so an unchecked box becomes checked
                // and true is reported.
                checkUserAgreementView.isChecked = !checkUserAgreementView.isChecked
                onAgreementCheckedChangeListener?.onCheckedChanged(checkUserAgreementView.isChecked)
            }
        })
        setUserAgreementClick()
    }

    private fun setUserAgreementClick() {
        // Span offsets below index into this copy of the layout text, so that text must be at
        // least 16 characters long or setSpan throws IndexOutOfBoundsException.
        val ssb = SpannableString(tvAlreadyRead.text)
        //用户协议高亮
        val highlightColor = ResourceUtils.getColorId("cg_color_agreement_privacy")
        val colorSpan = ForegroundColorSpan(
            Util.getColor(
                context,
                highlightColor
            )
        )
        //用户协议
        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(v: View) {
                val title = context.resources.getString(ResourceUtils.getStringId("txt_game_user_agreement"))
                agreementViewListener?.onUserAgreementClick(title, AgreementUtil.getUserClauseUrl())
            }

            // Overriding updateDrawState replaces the default link style, giving the highlight
            // color with no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Util.getColor(context, highlightColor)
                ds.isUnderlineText = false
            }
        }
        // Characters 5 through 8 become the user-agreement link, since the end index 9 is
        // exclusive.
        ssb.setSpan(clickableSpan1, 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        ssb.setSpan(colorSpan, 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        //隐私协议
        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(v: View) {
                val title =
                    context.resources.getString(ResourceUtils.getStringId("txt_game_privacy_agreement"))
                agreementViewListener?.onPrivacyAgreementClick(title, AgreementUtil.getPrivacyProtocolUrl())
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Util.getColor(
                    context,
                    highlightColor
                )
                ds.isUnderlineText = false
            }
        }
        // Characters 12 through 15 become the privacy link.
        ssb.setSpan(clickableSpan2, 12, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        ssb.setSpan(colorSpan, 12, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tvAlreadyRead.text = ssb
        // Without LinkMovementMethod, touches on the text never reach ClickableSpan.onClick.
        tvAlreadyRead.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Returns the current state; only the false case shows a toast, so callers can stop without
     * their own message.
     */
    fun checkUserAgreement(): Boolean {
        val checked = checkUserAgreementView.isChecked
        if (!checked) {
            Toasts.show(ResourceUtils.getStringId("txt_read_user_agreement_check"))
        }
        return checked
    }

    fun setCheckUserAgreement(isAgree: Boolean) {
        // Sets the box directly, without notifying onAgreementCheckedChangeListener.
        checkUserAgreementView.isChecked = isAgree
    }

    fun setAgreementViewListener(listener: AgreementViewListener?) {
        this.agreementViewListener = listener
    }

    fun setOnAgreementCheckedChangeListener(listener: OnAgreementCheckedChangeListener?) {
        this.onAgreementCheckedChangeListener = listener
    }
}
