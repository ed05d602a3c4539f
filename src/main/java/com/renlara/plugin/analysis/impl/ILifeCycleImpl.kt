package com.renlara.plugin.analysis.impl

import android.app.Activity

/**
 * Optional page callbacks of an analysis channel; GameEventProxy forwards them when the channel
 * implements this too.
 */
interface ILifeCycleImpl {

    fun onAnalysisCreate(activity: Activity)

    fun onAnalysisResume(activity: Activity)

    fun onAnalysisPause(activity: Activity)
}
