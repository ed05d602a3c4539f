/*
 * Receives the agreement's new checked state whenever it changes.
 */
package com.renlara.sdk.widgets

interface OnAgreementCheckedChangeListener {
    fun onCheckedChanged(isChecked: Boolean)
}
