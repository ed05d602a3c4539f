/*
 * A password paired with an optional second entry, which may be null.
 */
package com.renlara.sdk.widgets

data class PasswordInfo(val password1: String, val password2: String?)
