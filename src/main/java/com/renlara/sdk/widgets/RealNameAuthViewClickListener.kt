/*
 * Receives the auth description link tap, and submitted name and identity.
 */
package com.renlara.sdk.widgets

interface RealNameAuthViewClickListener {
    fun onAuthDescribeClick(url: String)

    fun onRealNameAuth(name: String, identity: String)
}
