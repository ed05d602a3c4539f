/*
 * Tracks foreground state from activity resume and pause callbacks and asks for a user-info upload
 * whenever the session manager reports a new session. install registers this object with the
 * Application's lifecycle callbacks, and only resume and pause of the matching activity are acted
 * on. On resume it sets runtimeState.isForeground, notifies the listener, then asks SessionManager
 * whether a session started. If one did, it signals the renewal before calling uploadNow. The day
 * of the last upload is kept in private SharedPreferences as a yyyyMMdd string, which is what the
 * once-a-day limit compares against.
 */
package com.bw.crash.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class UserInfoController(
    context: Context,
    private val sessionManager: SessionManager,
    private val runtimeState: RuntimeState,
    private val onForegroundChanged: (Boolean) -> Unit,
    private val onSessionRenewed: () -> Unit,
    private val onUserInfoUploadRequested: () -> Unit
) : Application.ActivityLifecycleCallbacks {
    /**
     * Null when the application context is not an Application; install then registers nothing.
     */
    private val application = context.applicationContext as? Application
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @Volatile
    private var installed = false

    fun install() {
        if (installed) return
        application?.registerActivityLifecycleCallbacks(this)
        // Set only when registration really happened, so uninstall never unregisters a callback
        // that was not added.
        installed = application != null
    }

    fun uninstall() {
        if (!installed) return
        application?.unregisterActivityLifecycleCallbacks(this)
        installed = false
    }

    fun uploadNow() {
        if (!runtimeState.userInfoEnabled) return
        // The day is marked after the callback even when the once-a-day flag is off, so turning
        // the flag on later still skips a second upload on the same day.
        if (runtimeState.recordUserInfoOnceADay && !shouldUploadToday()) return
        onUserInfoUploadRequested()
        markUploadedToday()
    }

    override fun onActivityResumed(activity: Activity) {
        if (!matchesTargetActivity(activity)) return
        runtimeState.isForeground = true
        onForegroundChanged(true)
        // Renewal is signalled before the upload, and nothing is uploaded when resuming inside an
        // existing session.
        val sessionStarted = sessionManager.onAppForeground()
        if (sessionStarted) {
            onSessionRenewed()
            uploadNow()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (!matchesTargetActivity(activity)) return
        runtimeState.isForeground = false
        // On pause the session manager hears first and the listener second, the reverse of the
        // order used on resume.
        sessionManager.onAppBackground()
        onForegroundChanged(false)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    // An empty configured class name matches every activity.
    private fun matchesTargetActivity(activity: Activity): Boolean {
        val expectedClassName = runtimeState.userInfoActivityClassName?.trim().orEmpty()
        if (expectedClassName.isEmpty()) return true
        return activity.javaClass.name == expectedClassName
    }

    private fun shouldUploadToday(): Boolean {
        val lastUploadDay = prefs.getString(KEY_LAST_UPLOAD_DAY, null)
        val today = currentLocalDay()
        // On first run the stored value is null, which never equals today's string, so the upload
        // is allowed.
        return lastUploadDay != today
    }

    private fun markUploadedToday() {
        prefs.edit().putString(KEY_LAST_UPLOAD_DAY, currentLocalDay()).apply()
    }

    private fun currentLocalDay(): String {
        return requireNotNull(DAY_FORMAT.get()).format(Date())
    }

    companion object {
        private const val PREFS_NAME = "bw_crash_userinfo"
        private const val KEY_LAST_UPLOAD_DAY = "last_upload_day"

        /**
         * SimpleDateFormat is not safe to share between threads, so each thread gets its own
         * instance; Locale.US keeps the day string in ASCII digits.
         */
        private val DAY_FORMAT = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue(): SimpleDateFormat {
                return SimpleDateFormat("yyyyMMdd", Locale.US)
            }
        }
    }
}
