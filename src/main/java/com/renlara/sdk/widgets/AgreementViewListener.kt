/*
 * Receives a tap on the user or privacy agreement, with its title and url.
 */
package com.renlara.sdk.widgets

interface AgreementViewListener {
    fun onUserAgreementClick(title: String, url: String)

    fun onPrivacyAgreementClick(title: String, url: String)
}
