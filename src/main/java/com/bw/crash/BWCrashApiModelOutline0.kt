/*
 * Thin wrappers around two Android framework calls: one builds a TouchDelegateInfo from a
 * region-to-view map, and the other sets the content MIME types an EditorInfo accepts.
 */
package com.bw.crash

import android.graphics.Region
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.EditorInfo

/* synthetic */ object BWCrashApiModelOutline0 {
    fun createTouchDelegateInfo(map: Map<Region, View>): AccessibilityNodeInfo.TouchDelegateInfo {
        return AccessibilityNodeInfo.TouchDelegateInfo(map)
    }

    /**
     * A null array is assigned as it is given.
     */
    public /* synthetic */ fun setContentMimeTypes(editorInfo: EditorInfo, contentMimeTypes: Array<out String>?) {
        editorInfo.contentMimeTypes = contentMimeTypes
    }
}
