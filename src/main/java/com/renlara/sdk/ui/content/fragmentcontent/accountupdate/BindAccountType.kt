/*
 * Selects the mode of AccountUpdateFragment; index is passed on when switching screens.
 */
package com.renlara.sdk.ui.content.fragmentcontent.accountupdate

enum class BindAccountType(val index: Int) {
    REGISTER(0), BINDING(1)
}
