package com.renlara.sdk.ui.content

import java.io.Serializable

/**
 * 网页弹窗的地址、标题和类型
 */
data class WebInfo(val url: String, val title: String, val type: MessageType) : Serializable
