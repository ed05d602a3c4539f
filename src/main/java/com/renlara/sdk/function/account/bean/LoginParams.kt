/*
 * Gathers login inputs in one object: only loginType must be given, and every other field is
 * mutable and defaults to null, zero or false.
 */
package com.renlara.sdk.function.account.bean

import com.renlara.sdk.function.account.login.LoginType
import java.io.Serializable

/**
 * Java serialization of this object succeeds only if the LoginType and VerifyBean values it holds
 * are serializable too.
 */
data class LoginParams(
  val loginType: LoginType,
  var isRegister: Boolean = false,
  var thirdToken: String? = null,
  var telephone: String? = null,
  var token: String? = null,
  var userId: Long = 0,
  var verifyBean: VerifyBean? = null,
  var account:String? = null,
  var password:String? = null,
  var pwd: String? = null,
  var accountType : Int = 0,
  var userType:Int = 0,
  var isAgreement:Boolean = false
):Serializable
