/*
 * Callbacks for focus changes on the real-name field and the identity field.
 */
package com.renlara.sdk.widgets

interface OnRealNameEditTextFocusChangeListener {
    fun onRealNameFocusChange()

    fun onIdentityFocusChange()
}
