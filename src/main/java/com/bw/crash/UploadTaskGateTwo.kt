/*
 * Runs the wrapped block only when BWCrash.uploadProcessEnabled holds at the moment of invocation.
 */
package com.bw.crash

internal class UploadTaskGateTwo(private val block: () -> Unit) : () -> Unit {

    public override operator fun invoke() {
        if (BWCrash.uploadProcessEnabled) block()
    }
}
