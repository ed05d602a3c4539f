/*
 * Supplies a log preview from BWCrash.buildLogPreview, and the result may be null.
 */
package com.bw.crash

internal object LogPreviewProvider : () -> String? {

    public override operator fun invoke(): String? {
        return BWCrash.buildLogPreview()
    }
}
