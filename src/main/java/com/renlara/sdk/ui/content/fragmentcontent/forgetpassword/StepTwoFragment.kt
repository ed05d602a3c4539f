/*
 * Runs the second step of password recovery. It shows the masked phone number, lets the user
 * request an SMS code and checks the typed code with the server. Touches on the send, next and
 * question views arrive through onTouchClick. A successful send starts a background countdown
 * thread, which posts label updates to the UI thread and shares the time field with later sends. A
 * successful check records the code on loginParams and then switches to STEP_THREE.
 */
package com.renlara.sdk.ui.content.fragmentcontent.forgetpassword

import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView
import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.network.ThreadManager
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.function.account.bean.VerifyBean
import com.renlara.sdk.function.account.request.CheckVerifyCodeRequest
import com.renlara.sdk.function.account.request.SendVerifyCodeRequest
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.ForgetPasswordContent
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.ClearEditText

/**
 *
 * 忘记密码第二步
 *
 */
class StepTwoFragment private constructor(fragmentContent: SDKFragmentDialogContent, private val loginParams: LoginParams)
	: SDKFragment(fragmentContent) {
	/**
	 * Seconds left before a resend is allowed. The countdown thread writes it, and it is reset to
	 * RETRY_INTERVAL once the countdown finishes.
	 */
	private var time = RETRY_INTERVAL
	private lateinit var sendCodeTextView: TextView
	private lateinit var verifyCodeLayout: RelativeLayout
	private lateinit var verifyCodeEditorView: ClearEditText
	private lateinit var btnNext: View
	private lateinit var questionView: View

	override fun onCreateView(inflater: LayoutInflater): View {
		return inflater.inflate(ResourceUtils.getLayoutId("cg_fragment_forget_password_2"), null)
	}

	override fun onCreate(view: View) {
		verifyCodeLayout = findViewById(ResourceUtils.getId("verifyCodeLayout"))
		verifyCodeLayout.setBackgroundResource(ResourceUtils.getDrawableId("cg_shape_et_underline_selected"))
		verifyCodeEditorView = findViewById(ResourceUtils.getId("txt_verify_code"))
		// Typing cannot go past 6 characters, so the exact-length check in checkVerifyCode mostly
		// catches codes that are too short.
		verifyCodeEditorView.setFilters(arrayOf(InputFilter.LengthFilter(VERIFICATION_CODE_LENGTH)))
		verifyCodeEditorView.setInputType(InputType.TYPE_CLASS_NUMBER)
		verifyCodeEditorView.setImeOptions(EditorInfo.IME_ACTION_DONE)
		verifyCodeEditorView.setShowClearIcon(true)
		verifyCodeEditorView.setFocusable(true)
		verifyCodeEditorView.setFocusableInTouchMode(true)
		verifyCodeEditorView.requestFocus()

		sendCodeTextView = findViewById(ResourceUtils.getId("txt_send_code"))
		sendCodeTextView.setOnTouchListener(this)

		btnNext = findViewById(ResourceUtils.getId("btn_next"))
		btnNext.setOnTouchListener(this)

		questionView = findViewById(ResourceUtils.getId("tv_question"))
		questionView.setOnTouchListener(this)
		// Fills in the phone tip only after the views above are bound.
		onRefresh()
	}

	override fun onRefresh() {
		super.onRefresh()
		setPhoneTips()
	}

	override fun onTouchClick(view: View) {
		when (view) {
			sendCodeTextView -> {
				sendVerifyCode()
			}

			btnNext -> {
				checkVerifyCode()
			}

			// Questions are not handled here; the tap goes to the owning content.
			questionView -> {
				content.onTouchClick(questionView)
			}

			else -> return
		}
	}

	/**
	 * 设置手机号脱敏
	 */
	private fun setPhoneTips() {
		val phoneTextView: TextView = findViewById(ResourceUtils.getId("txt_phone_tips"))
		val phoneDisplay = Util.spiltPhone(loginParams.telephone)
		val text = SpannableString(
			resources.getString(ResourceUtils.getStringId("txt_security_account_tips"), phoneDisplay)
		)
		val foregroundColorSpan = ForegroundColorSpan(
			Util.getColor(context, ResourceUtils.getColorId("cg_color_safe_telephone_select"))
		)
		// Colors characters 2 through 12 (the end index 13 is exclusive) of the formatted string.
		// These fixed offsets need the text to be at least 13 characters long, or setSpan throws.
		text.setSpan(foregroundColorSpan, 2, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
		phoneTextView.text = text
	}

	/**
	 * 发送验证码
	 */
	private fun sendVerifyCode() {
		val phoneNum = loginParams.telephone ?: ""
		val account = loginParams.account ?: ""
		// With no phone or account, the method returns without sending a request or showing any
		// message.
		if (phoneNum.isEmpty() || account.isEmpty()) {
			return
		}
		SendVerifyCodeRequest(
			LoadingDialog(content.activity), SendVerifyCodeRequest.VALIDATE_TYPE_RESET_PASSWORD, phoneNum, account
		).enqueue(object : RequestCallBack<Any?>() {
			//请求成功回调
			override fun onSuccess(data: Any?) {
				// The countdown starts only after the server accepts the send, so a failed request
				// leaves the button enabled.
				countDown()
				Toasts.show(ResourceUtils.getStringId("txt_send_verify_code_success"))
			}

			//请求失败回调
			override fun onFailure(code: Int, msg: String?) {
				val errorMsg = Util.getErrorMessage(code, msg)
				Toasts.show(errorMsg)
			}
		})
	}

	/**
	 * 短信发送倒计时文案的展示
	 */
	private fun countDown() {
		Thread {
			// Post-decrement with time 20 runs the loop 20 times, showing 19 down to 0 about one
			// second apart while the button is disabled. The final test, 0 > 0, leaves time at -1.
			while (time-- > 0) {
				val countDownTime = resources.getString(
					ResourceUtils.getStringId("txt_receive_message_count_down"), time
				)
				upDateTvCountDown(countDownTime, false)
				try {
					Thread.sleep(1000)
				} catch (e: InterruptedException) {
					// An interrupt is only logged, so the loop keeps going and may tick early.
					LogUtils.e(e.message)
				}
			}
			val countDownTime = resources.getString(ResourceUtils.getStringId("txt_send_verification_code_retry"))
			upDateTvCountDown(countDownTime, true)
			// Restores the full interval, since the loop leaves time at -1 and the next send needs
			// to start from 20 again.
			time = RETRY_INTERVAL
		}.start()
	}

	private fun upDateTvCountDown(countDownTime: String, enable: Boolean) {
		// The countdown runs off the main thread, so view changes are posted to the UI thread.
		ThreadManager.getInstance().runOnUIThread {
			sendCodeTextView.text = countDownTime
			sendCodeTextView.isEnabled = enable
		}
	}

	/**
	 * 校验验证码
	 */
	private fun checkVerifyCode() {
		val verifyCode: String? = verifyCodeEditorView.text?.toString()
		if (verifyCode.isNullOrEmpty()) {
			Toasts.show(ResourceUtils.getStringId("txt_hint_verification_code"))
			return
		}
		// The server is called only for codes of exactly VERIFICATION_CODE_LENGTH digits.
		if (verifyCode.length != VERIFICATION_CODE_LENGTH) {
			Toasts.show(ResourceUtils.getStringId("txt_check_verification_code"))
			return
		}
		val phoneNum = loginParams.telephone ?: ""
		val account = loginParams.account ?: ""
		if (phoneNum.isEmpty() || account.isEmpty()) {
			return
		}
		CheckVerifyCodeRequest(
			verifyCode, account, phoneNum, LoadingDialog(content.activity)
		).enqueue(object : RequestCallBack<Any>() {
			override fun onSuccess(data: Any?) {
				// Saves the accepted code on the shared loginParams before switching to
				// STEP_THREE.
				loginParams.verifyBean = VerifyBean(0, verifyCode)
				processFragment(ForgetPasswordContent.STEP_THREE)
			}

			override fun onFailure(code: Int, msg: String?) {
				LogUtils.e("code：$code,message:$msg")
				val errorMsg = Util.getErrorMessage(code, msg)
				Toasts.show(errorMsg)
			}
		})
	}

	/**
	 * Because the constructor is private, newInstance is the only way to create the fragment from
	 * outside the class.
	 */
	companion object {
		// 倒计时间隔
		private const val RETRY_INTERVAL = 20

		// 验证码长度
		private const val VERIFICATION_CODE_LENGTH = 6

		/**
		 * Lets Java callers use StepTwoFragment.newInstance without going through Companion.
		 */
		@JvmStatic
		fun newInstance(fragmentContent: SDKFragmentDialogContent, loginParams: LoginParams): StepTwoFragment {
			return StepTwoFragment(fragmentContent, loginParams)
		}
	}
}
