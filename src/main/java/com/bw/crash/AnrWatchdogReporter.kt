/*
 * Reports an ANR caught by the watchdog, together with its sampled thread stacks. Each call runs
 * NativeModuleBridge.dumpAnrNativeStack and then unBlockSigquit, stores trace artifacts through
 * the ANR collector if one exists, and reports the ANR tagged watchdog. On Android R and newer it
 * then marks the watchdog report with ExitInfoCollector.
 */
package com.bw.crash

import android.content.Context
import android.os.Build

import com.bw.crash.anr.ANRCollector
import com.bw.crash.anr.ExitInfoCollector
import com.bw.crash.anr.ThreadStackSample

/**
 * ANR 监控器：用于记录和上报获取的栈
 */
internal class AnrWatchdogReporter(
    private val context: Context
) : (String, List<ThreadStackSample>) -> Unit {
    override fun invoke(stackTrace: String, stackSamples: List<ThreadStackSample>) {
        NativeModuleBridge.dumpAnrNativeStack()
        NativeModuleBridge.unBlockSigquit()
        // The trace is optional; with no collector, the trace and main-stack file names are both
        // reported as null.
        val traceFileNames = BWCrash.anrCollector?.recordWatchdogTraceArtifacts(stackTrace)
        BWCrash.reportANR(
            stackTrace = stackTrace,
            source = "watchdog",
            traceFileName = traceFileNames?.first,
            mainStackFileName = traceFileNames?.second,
            sampledStacks = stackSamples,
        )
        // Below API R nothing is marked, but the report above has already gone out; the mark uses
        // the application context and the current wall-clock time in milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ExitInfoCollector.markWatchdogAnrReported(
                context.applicationContext,
                System.currentTimeMillis(),
            )
        }
    }
}
