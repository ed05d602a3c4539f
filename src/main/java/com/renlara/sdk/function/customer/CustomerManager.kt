/*
 * Opens the customer-service web screen from the given activity. It passes the game role in a
 * bundle under the key "GameRoleBean", and a null role is still put in.
 */
package com.renlara.sdk.function.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.renlara.sdk.function.submit.bean.GameRoleBean
import com.renlara.sdk.ui.activity.CustomerWebActivity

/**
 * 客服管理类
 */
internal object CustomerManager {

    @JvmStatic
    fun callCustom(
        activity: Activity,
        gameRoleBean: GameRoleBean?
    ) {
        val intent = Intent(activity, CustomerWebActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("GameRoleBean", gameRoleBean)
        intent.putExtras(bundle)
        activity.startActivity(intent)
    }
}
