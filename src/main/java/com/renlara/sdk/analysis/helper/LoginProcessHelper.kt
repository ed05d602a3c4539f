/*
 * Turns an integer login node code into the ProcessBean for that step by matching it against the
 * LoginProcessNode constants and returning the LoginProcessBean constant of the same step. The one
 * method is a single when expression that keeps no state, so it can be called any number of times
 * in any order. A code that matches no listed node yields null rather than throwing, and the
 * caller decides what to do with an unknown step.
 */
package com.renlara.sdk.analysis.helper

import com.renlara.sdk.analysis.bean.LoginProcessBean
import com.renlara.sdk.analysis.node.LoginProcessNode
import com.renlara.sdk.data.bean.ProcessBean

object LoginProcessHelper {
    /**
     * Branches are tried top to bottom, and each compares node with a const Int, so each call
     * gives back at most one result. Example: 25000, the value of PHONE_LOGIN_START, returns
     * PROCESS_ROAD7_PHONE_LOGIN_START. By contrast, 23000 sits between the SILENT and AUTO ranges,
     * matches nothing and returns null.
     */
    fun getLoginProcessBean(node: Int): ProcessBean? {
        return when (node) {
            LoginProcessNode.ROAD7_LOGIN_START -> {
                LoginProcessBean.PROCESS_ROAD7_LOGIN_START
            }

            // Node names without a ROAD7_ prefix still map to bean names that carry
            // PROCESS_ROAD7_, so a new node must be added here by hand with the bean name written
            // out in full.
            LoginProcessNode.DOUYIN_LOGIN_START -> {
                LoginProcessBean.PROCESS_ROAD7_DOUYIN_LOGIN_START
            }

            LoginProcessNode.DOUYIN_LOGIN_END -> {
                LoginProcessBean.PROCESS_ROAD7_DOUYIN_LOGIN_END
            }

            LoginProcessNode.WECHAT_LOGIN_START -> {
                LoginProcessBean.PROCESS_ROAD7_WECHAT_LOGIN_START
            }

            LoginProcessNode.WECHAT_LOGIN_END -> {
                LoginProcessBean.PROCESS_ROAD7_WECHAT_LOGIN_END
            }

            LoginProcessNode.SILENT_LOGIN_START -> {
                LoginProcessBean.PROCESS_ROAD7_SILENT_LOGIN_START
            }

            LoginProcessNode.SILENT_LOGIN_END -> {
                LoginProcessBean.PROCESS_ROAD7_SILENT_LOGIN_END
            }

            LoginProcessNode.AUTO_LOGIN_START -> {
                LoginProcessBean.PROCESS_ROAD7_AUTO_LOGIN_START
            }

            LoginProcessNode.AUTO_LOGIN_END -> {
                LoginProcessBean.PROCESS_ROAD7_AUTO_LOGIN_END
            }

            // The phone branches cover seven codes from 24400 to 25200, and each returns its own
            // bean, so every step of that sequence resolves separately.
            LoginProcessNode.PHONE_LOGIN_READY -> {
                LoginProcessBean.PROCESS_ROAD7_PHONE_LOGIN_READY
            }

            LoginProcessNode.PHONE_LOGIN_PHONE_ENTER -> {
                LoginProcessBean.PROCESS_ROAD7_PHONE_LOGIN_PHONE_ENTER
            }

            LoginProcessNode.PHONE_LOGIN_GET_CAPTCHA_START -> {
                LoginProcessBean.PROCESS_ROAD7_PHONE_LOGIN_GET_CAPTCHA_START
            }

            LoginProcessNode.PHONE_LOGIN_GET_CAPTCHA_END -> {
                LoginProcessBean.PROCESS_ROAD7_PHONE_LOGIN_GET_CAPTCHA_END
            }

            LoginProcessNode.PHONE_LOGIN_CAPTCHA_ENTER -> {
                LoginProcessBean.PROCESS_ROAD7_PHONE_LOGIN_CAPTCHA_ENTER
            }

            LoginProcessNode.PHONE_LOGIN_START -> {
                LoginProcessBean.PROCESS_ROAD7_PHONE_LOGIN_START
            }

            LoginProcessNode.PHONE_LOGIN_END -> {
                LoginProcessBean.PROCESS_ROAD7_PHONE_LOGIN_END
            }

            LoginProcessNode.CUSTOM_LOGIN_READY -> {
                LoginProcessBean.PROCESS_ROAD7_CUSTOM_LOGIN_READY
            }

            LoginProcessNode.CUSTOM_LOGIN_ACCOUNT_ENTER -> {
                LoginProcessBean.PROCESS_ROAD7_CUSTOM_LOGIN_ACCOUNT_ENTER
            }

            LoginProcessNode.CUSTOM_LOGIN_PASSWORD_ENTER -> {
                LoginProcessBean.PROCESS_ROAD7_CUSTOM_LOGIN_PASSWORD_ENTER
            }

            LoginProcessNode.CUSTOM_LOGIN_START -> {
                LoginProcessBean.PROCESS_ROAD7_CUSTOM_LOGIN_START
            }

            LoginProcessNode.CUSTOM_LOGIN_END -> {
                LoginProcessBean.PROCESS_ROAD7_CUSTOM_LOGIN_END
            }

            LoginProcessNode.GUEST_LOGIN_START -> {
                LoginProcessBean.PROCESS_ROAD7_GUEST_LOGIN_START
            }

            LoginProcessNode.GUEST_LOGIN_END -> {
                LoginProcessBean.PROCESS_ROAD7_GUEST_LOGIN_END
            }

            LoginProcessNode.AUTH_START -> {
                LoginProcessBean.PROCESS_ROAD7_AUTH_START
            }

            LoginProcessNode.AUTH_NAME_ENTER -> {
                LoginProcessBean.PROCESS_ROAD7_AUTH_NAME_ENTER
            }

            LoginProcessNode.AUTH_ID_ENTER -> {
                LoginProcessBean.PROCESS_ROAD7_AUTH_ID_ENTER
            }

            LoginProcessNode.AUTH_CHECK_START -> {
                LoginProcessBean.PROCESS_ROAD7_AUTH_CHECK_START
            }

            LoginProcessNode.AUTH_CHECK_END -> {
                LoginProcessBean.PROCESS_ROAD7_AUTH_CHECK_END
            }

            LoginProcessNode.AUTH_END -> {
                LoginProcessBean.PROCESS_ROAD7_AUTH_END
            }

            // Here the node name carries LOGIN but the bean name does not:
            // ROAD7_LOGIN_ANTI_ADDICT_START becomes PROCESS_ROAD7_ANTI_ADDICT_START.
            LoginProcessNode.ROAD7_LOGIN_ANTI_ADDICT_START -> {
                LoginProcessBean.PROCESS_ROAD7_ANTI_ADDICT_START
            }

            LoginProcessNode.ROAD7_LOGIN_ANTI_ADDICT_END -> {
                LoginProcessBean.PROCESS_ROAD7_ANTI_ADDICT_END
            }

            LoginProcessNode.ROAD7_LOGIN_END -> {
                LoginProcessBean.PROCESS_ROAD7_LOGIN_END
            }

            else -> {
                // Any other Int ends here as null, including pay node codes such as 55100, so
                // callers must check the result before using it.
                null
            }
        }
    }
}
