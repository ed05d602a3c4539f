/*
 * Callbacks for focus changes on the phone field and the verification-code field.
 */
package com.renlara.sdk.widgets

interface OnVerifyCodeFocusChangeListener {
    fun onPhoneFocusChange()

    fun onVerifyCodeFocusChange()
}
