/*
 * Captures a screenshot through BWCrash only when screenshot capture is enabled, and otherwise
 * returns null. The capture itself may also yield null.
 */
package com.bw.crash

import com.bw.crash.screenshot.ScreenshotResult

internal object ScreenshotProvider : () -> ScreenshotResult? {

    public override operator fun invoke(): ScreenshotResult? {
        var captureScreenshot: ScreenshotResult?
        if (BWCrash.isScreenshotCaptureEnabled()) {
            captureScreenshot = BWCrash.captureScreenshot()
        } else {
            captureScreenshot = null
        }
        return captureScreenshot
    }
}
