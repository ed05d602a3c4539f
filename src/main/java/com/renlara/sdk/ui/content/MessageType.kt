/*
 * Enumerates two message kinds, NOTICE and AGREEMENT, without fields.
 */
package com.renlara.sdk.ui.content

enum class MessageType {
    NOTICE, AGREEMENT
}
