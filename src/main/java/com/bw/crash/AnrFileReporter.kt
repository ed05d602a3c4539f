/*
 * Handles an ANR found through a trace file: calls NativeModuleBridge.dumpAnrNativeStack, then
 * resendSigquit, then reports the ANR tagged trace_file with that file name.
 */
package com.bw.crash

/** Trace 文件上报 */
internal object AnrFileReporter : (String, String) -> Unit {
    override fun invoke(stackTrace: String, fileName: String) {
        NativeModuleBridge.dumpAnrNativeStack()
        NativeModuleBridge.resendSigquit()
        BWCrash.reportANR(
            stackTrace = stackTrace,
            source = "trace_file",
            traceFileName = fileName,
        )
    }
}
