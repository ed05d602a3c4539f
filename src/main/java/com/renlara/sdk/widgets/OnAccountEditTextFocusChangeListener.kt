/*
 * Callbacks for focus changes on the account field and the password field.
 */
package com.renlara.sdk.widgets

interface OnAccountEditTextFocusChangeListener {
    fun onAccountFocusChange()

    fun onPasswordFocusChange()
}
