/*
 * Serializable holder naming a dialog screen type, with an optional user name, login parameters
 * and web info.
 */
package com.renlara.sdk.ui

import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.ui.content.WebInfo
import java.io.Serializable

class DialogType(var uiType: UIType) :
    Serializable {


    /**
     * Defaults to an empty string rather than null when no user name has been set.
     */
    var userName = ""
    var loginParams: LoginParams? = null
    var webInfo: WebInfo? = null

    enum class UIType {
        SHOW_LOGIN,
        LOGIN_PROGRESS,
        WEB,
        AUTH,
        PERSONAL_CENTER,
    }
}
