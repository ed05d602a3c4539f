package com.renlara.sdk.ui.content

/**
 * Kinds of button a tips prompt can show, one constant per button.
 */
enum class TipsButton {
    // 返回按钮
    BACK,

    // 更新按钮
    UPDATE,

    // 切换按钮
    SWITCH
}
