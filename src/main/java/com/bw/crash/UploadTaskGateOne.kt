/*
 * Runs the wrapped block only when BWCrash.uploadProcessEnabled is true at invocation.
 */
package com.bw.crash

internal class UploadTaskGateOne(private val block: () -> Unit) : () -> Unit {

    public override operator fun invoke() {
        if (BWCrash.uploadProcessEnabled) block()
    }
}
