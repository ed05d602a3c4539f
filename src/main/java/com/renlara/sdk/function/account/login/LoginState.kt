/*
 * Marks the phase of LoginManager's login flow; only LoginIng blocks a new login.
 */
package com.renlara.sdk.function.account.login

sealed class LoginState {
    object Initial : LoginState()
    object LoginIng : LoginState()
    object Completed : LoginState()

}
