/*
 * Shows the logged-in account's personal center inside an SDK dialog and routes its taps to other
 * pages or to an account switch. onCreate finds the views, loads one warning icon and three
 * colors, attaches touch listeners and then calls onRefresh. onRefresh reloads the user from
 * AccountManager and decides row visibility from userType, the third-party account type and
 * FlagUtils switches. setSafeWarnText and setRealNameAuthWarnText style the warning rows and
 * attach or remove their touch listeners, so onTouchClick only sees those rows while they are
 * active. onCreate must run before onRefresh because every view field is lateinit.
 */
package com.renlara.sdk.ui.content.fragmentcontent.personalcenter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.renlara.sdk.common.util.DeviceUtils
import com.renlara.sdk.common.util.DimensionUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.core.Road7SDK
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.PersonalCenterContent
import com.renlara.sdk.utils.DialogUtil
import com.renlara.sdk.utils.FlagUtils
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.utils.postDelayedOnMain

/**
 * 个人中心
 */
class PersonalCenterFragment private constructor(fragmentContent: SDKFragmentDialogContent) : SDKFragment(fragmentContent) {
    /**
     * Replaced on every onRefresh; onTouchClick and guestAccountSwitch read the copy taken at the
     * last refresh.
     */
    private var userInfo: UserInfo? = null
    /**
     * Warning icon shared by the safety row and the real-name row; it stays null if
     * Util.getDrawable returns nothing, and then no icon is drawn.
     */
    private var drawable: Drawable? = null
    /**
     * Colors are resolved once in onCreate and stay 0 until then.
     */
    private var tipsColor = 0
    private var mainColor = 0
    private var redColor = 0
    /**
     * All lateinit views are assigned in onCreate; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var accountTextView: TextView
    private lateinit var deviceTextView: TextView
    private lateinit var safeSetTitleTextView: TextView
    private lateinit var safeWarnTextView: TextView
    private lateinit var authWarnTextView: TextView
    private lateinit var authTitleTextView: TextView
    private lateinit var btnCopy: View
    private lateinit var btnGuestSwitch: View
    private lateinit var btnCheckCharge: View
    private lateinit var changePasswordLayout: View
    private lateinit var guestBindLayout: View
    private lateinit var safeSettingLayout: View
    private lateinit var authLayout: View
    override fun getTitle(): String {
        return resources.getString(ResourceUtils.getStringId("txt_personal_center"))
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(ResourceUtils.getLayoutId("cg_fragment_personal_center"), null)
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        // setBounds is needed because setCompoundDrawables draws with the drawable's existing
        // bounds, so without it the icon would have zero size.
        drawable = Util.getDrawable(context,ResourceUtils.getDrawableId("cg_img_warning_safe"))?.also {
            it.setBounds(
                0,
                0,
                DimensionUtils.dip2px(context,10),
                DimensionUtils.dip2px(context,10)
            )
        }
        tipsColor = Util.getColor(context,ResourceUtils.getColorId("cg_color_setting_unseated_tips"))
        mainColor = Util.getColor(context,ResourceUtils.getColorId("cg_color_main_color"))
        redColor = Util.getColor(context,ResourceUtils.getColorId("cg_color_red"))
        accountTextView = findViewById(ResourceUtils.getId("tv_account"))
        deviceTextView = findViewById(ResourceUtils.getId("tv_device"))
        deviceTextView.setText(DeviceUtils.getDeviceNo())
        btnCopy = findViewById(ResourceUtils.getId("btn_copy"))
        btnCopy.setOnTouchListener(this)
        btnGuestSwitch = findViewById(ResourceUtils.getId("btn_visitor_switch"))
        btnGuestSwitch.setOnTouchListener(this)
        btnCheckCharge = findViewById(ResourceUtils.getId("btn_check_charge"))
        btnCheckCharge.setOnTouchListener(this)
        guestBindLayout = findViewById(ResourceUtils.getId("layout_guest_bind"))
        guestBindLayout.setOnTouchListener(this)
        changePasswordLayout = findViewById(ResourceUtils.getId("layout_change_psw"))
        changePasswordLayout.setOnTouchListener(this)
        // safeSettingLayout and authLayout get no listener here; the two warn-text methods attach
        // or remove it on each refresh.
        safeSettingLayout = findViewById(ResourceUtils.getId("layout_safe_set"))
        authLayout = findViewById(ResourceUtils.getId("layout_real_name_auth"))
        safeWarnTextView = findViewById(ResourceUtils.getId("txt_safe_warn"))
        safeSetTitleTextView = findViewById(ResourceUtils.getId("safe_set_title_tv"))
        authWarnTextView = findViewById(ResourceUtils.getId("txt_auth_warn"))
        authTitleTextView = findViewById(ResourceUtils.getId("tv_auth_title"))
        // A failure in this lookup is printed and does not stop setup, so onRefresh still runs.
        try {
            findViewById<ScrollView?>(ResourceUtils.getId("scrollView"))?.overScrollMode =View.OVER_SCROLL_NEVER
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Called last because it reads every view assigned above.
        onRefresh()
    }


    /**
     * Visibility is decided in layers: userType 1 shows the password and safety rows, and any
     * other type shows the bind row; third-party accounts then lose the bind row; flags or
     * third-party login then hide the password and safety rows. Example: userType 1, third-party
     * and no flags ends with all three rows gone.
     */
    override fun onRefresh() {
        super.onRefresh()
        userInfo = AccountManager.getLoginInfo()
        accountTextView.setText(userInfo?.userName)
        // setSafeWarnText runs only for userType 1, so for other types the safety row keeps its
        // listener state from an earlier refresh while it is hidden.
        if (userInfo?.userType == 1) {
            guestBindLayout.visibility = View.GONE
            changePasswordLayout.visibility = View.VISIBLE
            safeSettingLayout.visibility = View.VISIBLE
            setSafeWarnText()
        } else {
            guestBindLayout.visibility = View.VISIBLE
            changePasswordLayout.visibility = View.GONE
            safeSettingLayout.visibility = View.GONE
        }
        // Requires a logged-in user: a null userInfo throws NullPointerException here.
        val isThirdLogin =  UserInfo.isThirdParty(userInfo!!.accountType)
        if (isThirdLogin) {
            guestBindLayout.visibility = View.GONE
        }
        setRealNameAuthWarnText()
        //关闭修改密码
        if (FlagUtils.isClosedChangePassword() || isThirdLogin) {
            changePasswordLayout.visibility = View.GONE
        } else {
            // Only userType 1 is shown again here, so other types keep the GONE set above.
            if (userInfo?.userType == 1) {
                changePasswordLayout.visibility = View.VISIBLE
            }
        }
        //是否关闭了安全设置
        if (FlagUtils.isClosedSafeSetting() || isThirdLogin) {
            safeSettingLayout.visibility = View.GONE
        } else {
            if (userInfo?.userType == 1) {
                safeSettingLayout.visibility = View.VISIBLE
            }
        }
        // The charge-history button depends on this flag alone, not on the user type.
        if (FlagUtils.isClosedChargeHistory()){
            btnCheckCharge.visibility = View.GONE
        }else{
            btnCheckCharge.visibility = View.VISIBLE
        }
    }

    /**
     * Views are matched by reference against the stored fields; any other view is ignored.
     */
    override fun onTouchClick(view: View) {
        if (view == btnCopy) {
            Util.copy(context,deviceTextView.text.toString())
        } else if (view == btnGuestSwitch) {
            guestAccountSwitch()
        } else if (view == btnCheckCharge) {
            processFragment(PersonalCenterContent.INDEX_HISTORY_ORDER_LIST)
        } else if (view == guestBindLayout) {
            processFragment(PersonalCenterContent.INDEX_BIND_PHONE)
        } else if (view == changePasswordLayout) {
            // Opening change password needs a bound phone; without one, a toast is shown and no
            // page opens.
            if (userInfo?.telephone.isNullOrEmpty()){
                Toasts.show(ResourceUtils.getStringId("txt_check_binding_state"))
            }else{
                processFragment(PersonalCenterContent.INDEX_CHANGE_PASSWORD)
            }
        } else if (view == safeSettingLayout) {
            processFragment(PersonalCenterContent.INDEX_SAFE_SETTING)
        } else if (view == authLayout) {
            processFragment(PersonalCenterContent.INDEX_REAL_NAME_AUTH)
        }
    }


    /**
     * userType 2 and 0 first show a confirmation dialog whose callback runs the switch; any other
     * type switches at once. In every path the dialog content is dismissed right away, and
     * Road7SDK.switchAccount runs 500 ms later on the main thread.
     */
    private fun guestAccountSwitch() {
        when (userInfo?.userType) {
            2 -> {
                DialogUtil.showSwitchSilenceAccountTipsDialog(context){
                    postDelayedOnMain(500) {
                        Road7SDK.switchAccount(content.activity)
                    }
                    content.dismiss()
                }

            }
            0 -> {
                DialogUtil.showSwitchGuestAccountTipsDialog(context){
                    postDelayedOnMain(500) {
                        Road7SDK.switchAccount(content.activity)
                    }
                    content.dismiss()
                }
            }
            else -> {
                postDelayedOnMain(500) {
                    Road7SDK.switchAccount(content.activity)
                }
                content.dismiss()
            }
        }
    }

    /**
     * 设置安全设置的提示
     */
    private fun setSafeWarnText() {
        //游客已绑定
        if (userInfo?.telephone.isNullOrEmpty().not()  && !FlagUtils.isOpenResetBind()) {
            // The row becomes inert only when a phone is bound and the reset-binding flag is off.
            // Example: bound phone with isOpenResetBind true keeps it tappable.
            safeSettingLayout.isClickable = false
            safeSettingLayout.isFocusable = false
            safeSettingLayout.isFocusableInTouchMode = false
            safeSettingLayout.setOnTouchListener(null)
        } else {
            safeSettingLayout.isClickable = true
            safeSettingLayout.isFocusable = true
            safeSettingLayout.isFocusableInTouchMode = true
            safeSettingLayout.setOnTouchListener(this)
        }
        // Styling depends only on the phone. When it is empty, the warning icon and red text
        // appear and the title uses mainColor. Otherwise, the bound text shows the phone formatted
        // by Util.spiltPhone in tipsColor.
        if (userInfo?.telephone.isNullOrEmpty()) {
            safeSetTitleTextView.setTextColor(mainColor)
            safeWarnTextView.setCompoundDrawables(drawable, null, null, null)
            safeWarnTextView.setTextColor(redColor)
            safeWarnTextView.text = safeWarnTextView.resources.getString(ResourceUtils.getStringId(safeWarnTextView.context,"txt_warning_safe"))
        } else {
            safeWarnTextView.setCompoundDrawables(null, null, null, null)
            safeWarnTextView.setTextColor(tipsColor)
            safeWarnTextView.text = safeWarnTextView.resources.getString(ResourceUtils.getStringId(safeWarnTextView.context,"txt_have_bind"), Util.spiltPhone(userInfo?.telephone))
        }
    }

    /**
     * 设置实名认证的提示
     */
    private fun setRealNameAuthWarnText() {
        // A closed flag hides the whole row and leaves its listener and clickable state as they
        // were.
        if (FlagUtils.isClosedRealNameAuth()) {
            //关闭了实名认证
            authLayout.visibility = View.GONE
        } else {
            // Only verified == 200 counts as verified; any other value, null included, shows the
            // warning and makes the row tappable.
            if (userInfo?.verified == 200) {
                //已认证
                authLayout.isClickable = false
                authLayout.isFocusable = false
                authLayout.isFocusableInTouchMode = false
                authLayout.setOnTouchListener(null)
                authWarnTextView.setCompoundDrawables(null, null, null, null)
                authWarnTextView.setTextColor(tipsColor)
                authWarnTextView.text = authWarnTextView.resources.getString(ResourceUtils.getStringId(authWarnTextView.context,"txt_have_auth"))
            } else {
                //未认证
                authLayout.isClickable = true
                authLayout.isFocusable = true
                authLayout.isFocusableInTouchMode = true
                authLayout.setOnTouchListener(this)
                authTitleTextView.setTextColor(mainColor)
                authWarnTextView.setCompoundDrawables(drawable, null, null, null)
                authWarnTextView.setTextColor(redColor)
                authWarnTextView.text = authWarnTextView.resources.getString(ResourceUtils.getStringId(authWarnTextView.context,"txt_warning_auth"))
            }
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(fragmentContent: SDKFragmentDialogContent): PersonalCenterFragment {
            return PersonalCenterFragment(fragmentContent)
        }
    }
}
