/*
 * Forwards crash SDK calls to an optional native module by resolving a fixed class name at runtime
 * and calling its static methods through reflection, so this code runs whether or not that module
 * is packaged. Every method looks the class up afresh, finds a static method by exact parameter
 * types and invokes it with a null receiver; nothing is cached or kept between calls. initialize
 * passes the whole configuration across, and the setters, metadata, log and key-value calls then
 * adjust the native side. Failures never reach the caller: they are logged, and boolean or list
 * results fall back to false or empty.
 */
package com.bw.crash

import android.content.Context
import android.util.Log
import com.bw.crash.model.UserInfo

internal object NativeModuleBridge {

    private const val TAG = "BWCrashNativeBridge"
    /**
     * Resolved by Class.forName in every method; because each call uses invoke(null, ...), the
     * target methods must be static, and renaming the class or a method only shows up at runtime
     * as a logged failure.
     */
    private const val BRIDGE_CLASS = "com.bw.crash.native_.BWCrashNative"

    /**
     * Does nothing unless enableNativeCrash is set. The getMethod type list must match the native
     * signature exactly in count, order and primitive versus boxed types; for example, a native
     * parameter declared as a boxed Integer where this list says javaPrimitiveType would raise
     * NoSuchMethodException.
     */
    fun initialize(context: Context, config: BWCrashConfig, uploadProcessEnabled: Boolean) {
        if (!config.enableNativeCrash) return
        try {
            val nativeClass = Class.forName(BRIDGE_CLASS)
            // The result is read with as? Boolean, so a void or non-Boolean return becomes null,
            // and both null and false take the failure log below.
            val initialized = nativeClass.getMethod(
                "initialize",
                Context::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                DataPolicy::class.java,
                String::class.java,
                UploadProtection::class.java,
                TransportProtocol::class.java,
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
            ).invoke(
                null,
                context.applicationContext,
                config.appId,
                config.appKey,
                config.endpoint,
                config.backupEndpoint,
                config.appVersion,
                config.maxRetries,
                config.resolveDataPolicy(),
                config.region,
                config.uploadProtection,
                config.transportProtocol,
                config.transportKeyId,
                config.transportSecret,
                config.localStorageProtectionRequired,
                config.minidumpUploadEnabled,
                uploadProcessEnabled,
                config.nativeDumpDirectory,
                config.libNativeSoPath,
                config.nativeRecordRetentionDays,
                config.nativeRecordMaxBytes,
            ) as? Boolean

            if (initialized == true) {
                Log.i(TAG, "Native crash module initialized successfully")
            } else {
                Log.w(TAG, "Native crash module is present but failed to initialize")
            }
        } catch (_: ClassNotFoundException) {
            // Only initialize reports a missing module; every other method ignores
            // ClassNotFoundException silently. Its catch must stay ahead of
            // ReflectiveOperationException, which is its superclass.
            Log.w(TAG, "Native crash module not found. Add the :native module to enable native crash capture")
        } catch (error: ReflectiveOperationException) {
            // Exceptions thrown inside the native method arrive wrapped in
            // InvocationTargetException, a ReflectiveOperationException, so they are logged here
            // too.
            Log.w(TAG, "Failed to invoke native crash bridge", error)
        } catch (error: Exception) {
            // Catches the remaining runtime failures, such as IllegalArgumentException from invoke
            // when an argument does not fit its declared type, so initialization never throws to
            // the caller.
            Log.w(TAG, "Unexpected error while initializing native crash bridge", error)
        }
    }

    /**
     * Calls the native static shutdown with no arguments; with the module absent it returns
     * quietly, so callers need not check whether the module is packaged.
     */
    fun destroy() {
        try {
            val nativeClass = Class.forName(BRIDGE_CLASS)
            nativeClass.getMethod("shutdown").invoke(null)
        } catch (_: ClassNotFoundException) {
        } catch (error: ReflectiveOperationException) {
            Log.w(TAG, "Failed to shutdown native crash bridge", error)
        } catch (error: Exception) {
            Log.w(TAG, "Unexpected error while shutting down native crash bridge", error)
        }
    }

    /**
     * The Kotlin Boolean is boxed for invoke and unboxed by reflection to match the primitive
     * parameter.
     */
    fun setReportingEnabled(enabled: Boolean) {
        try {
            val nativeClass = Class.forName(BRIDGE_CLASS)
            nativeClass.getMethod("setReportingEnabled", Boolean::class.javaPrimitiveType).invoke(null, enabled)
        } catch (_: ClassNotFoundException) {
        } catch (error: ReflectiveOperationException) {
            Log.w(TAG, "Failed to toggle native crash bridge reporting", error)
        } catch (error: Exception) {
            Log.w(TAG, "Unexpected error while toggling native crash bridge reporting", error)
        }
    }

    /**
     * Changes at runtime the same flag that initialize passes as uploadProcessEnabled.
     */
    fun setUploadProcessEnabled(enabled: Boolean) {
        try {
            val nativeClass = Class.forName(BRIDGE_CLASS)
            nativeClass.getMethod("setUploadProcessEnabled", Boolean::class.javaPrimitiveType).invoke(null, enabled)
        } catch (_: ClassNotFoundException) {
        } catch (error: ReflectiveOperationException) {
            Log.w(TAG, "Failed to toggle native upload process", error)
        } catch (error: Exception) {
            Log.w(TAG, "Unexpected error while toggling native upload process", error)
        }
    }

    fun setEndpoint(endpoint: String) {
        try {
            val nativeClass = Class.forName(BRIDGE_CLASS)
            nativeClass.getMethod("setEndpoint", String::class.java).invoke(null, endpoint)
        } catch (_: ClassNotFoundException) {
        } catch (error: ReflectiveOperationException) {
            Log.w(TAG, "Failed to update native endpoint", error)
        } catch (error: Exception) {
            Log.w(TAG, "Unexpected error while updating native endpoint", error)
        }
    }

    /**
     * Every parameter may be null, which is why the lookup uses javaObjectType for Int, Long and
     * Boolean: the native method receives boxed values and null passes through, where a primitive
     * parameter would reject it. A null user expands to three null strings for id, name and email.
     */
    fun syncMetadata(
        appVersion: String?,
        appChannel: String?,
        appPackage: String?,
        deviceId: String?,
        deviceModel: String?,
        sceneTag: Int?,
        user: UserInfo?,
        customData: Map<String, String>?,
        initTimestampMs: Long?,
        isForeground: Boolean?,
    ) {
        try {
            val nativeClass = Class.forName(BRIDGE_CLASS)
            nativeClass.getMethod(
                "syncMetadata",
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                Map::class.java,
                Long::class.javaObjectType,
                Boolean::class.javaObjectType,
            ).invoke(
                null,
                appVersion,
                appChannel,
                appPackage,
                deviceId,
                deviceModel,
                sceneTag,
                user?.id,
                user?.name,
                user?.email,
                customData,
                initTimestampMs,
                isForeground,
            )
        } catch (_: ClassNotFoundException) {
        } catch (error: ReflectiveOperationException) {
            Log.w(TAG, "Failed to sync native metadata", error)
        } catch (error: Exception) {
            Log.w(TAG, "Unexpected error while syncing native metadata", error)
        }
    }

    /**
     * Calls the native clearMetadata, not shutdown, so the module stays initialized.
     */
    fun clear() {
        try {
            val nativeClass = Class.forName(BRIDGE_CLASS)
            nativeClass.getMethod("clearMetadata").invoke(null)
        } catch (_: ClassNotFoundException) {
        } catch (error: ReflectiveOperationException) {
            Log.w(TAG, "Failed to clear native metadata", error)
        } catch (error: Exception) {
            Log.w(TAG, "Unexpected error while clearing native metadata", error)
        }
    }

    /**
     * Uses the same lookup and logging pattern; an absent module drops the entry silently.
     */
    fun appendLog(level: String, tag: String, message: String) {
        try {
            val nativeClass = Class.forName(BRIDGE_CLASS)
            nativeClass.getMethod("appendLog", String::class.java, String::class.java, String::class.java)
                .invoke(null, level, tag, message)
        } catch (_: ClassNotFoundException) {
        } catch (error: ReflectiveOperationException) {
            Log.w(TAG, "Failed to append native log", error)
        } catch (error: Exception) {
            Log.w(TAG, "Unexpected error while appending native log", error)
        }
    }

    fun setLogUploadEnabled(enabled: Boolean) {
        try {
            val nativeClass = Class.forName(BRIDGE_CLASS)
            nativeClass.getMethod("setLogUploadEnabled", Boolean::class.javaPrimitiveType).invoke(null, enabled)
        } catch (_: ClassNotFoundException) {
        } catch (error: ReflectiveOperationException) {
            Log.w(TAG, "Failed to toggle native log upload", error)
        } catch (error: Exception) {
            Log.w(TAG, "Unexpected error while toggling native log upload", error)
        }
    }

    /**
     * True only when the native method returns Boolean true; a missing module, a reflection error
     * or any other return value all give false.
     */
    fun putNativeKeyValue(key: String, value: String): Boolean {
        return invokeNativeBoolean(
            methodName = "putNativeKeyValue",
            parameterTypes = listOf(String::class.java, String::class.java),
            args = arrayOf<Any?>(key, value),
            failureMessage = "Failed to put native key value",
        )
    }

    /**
     * as? List<String> only checks that the result is a List, because element types are erased at
     * runtime; a non-list or null result, or any exception, gives an empty list.
     */
    @Suppress("UNCHECKED_CAST")
    fun getNativeKeyValueList(): List<String> {
        return try {
            val nativeClass = Class.forName(BRIDGE_CLASS)
            (nativeClass.getMethod("getNativeKeyValueList").invoke(null) as? List<String>) ?: emptyList()
        } catch (_: ClassNotFoundException) {
            emptyList()
        } catch (error: ReflectiveOperationException) {
            Log.w(TAG, "Failed to get native key values", error)
            emptyList()
        } catch (error: Exception) {
            Log.w(TAG, "Unexpected error while getting native key values", error)
            emptyList()
        }
    }

    /**
     * False covers a native false, a missing module and a failed call alike.
     */
    fun removeNativeKeyValue(key: String): Boolean {
        return invokeNativeBoolean(
            methodName = "removeNativeKeyValue",
            parameterTypes = listOf(String::class.java),
            args = arrayOf<Any?>(key),
            failureMessage = "Failed to remove native key value",
        )
    }

    /**
     * Takes no arguments, so the helper's empty parameter and argument defaults apply.
     */
    fun dumpAnrNativeStack(): Boolean {
        return invokeNativeBoolean(
            methodName = "dumpAnrNativeStack",
            failureMessage = "Failed to dump ANR native stack",
        )
    }

    /**
     * Returns the native Boolean result, or false on any failure.
     */
    fun resendSigquit(): Boolean {
        return invokeNativeBoolean(
            methodName = "resendSigquit",
            failureMessage = "Failed to resend SIGQUIT",
        )
    }

    /**
     * Returns the native Boolean result, or false on any failure.
     */
    fun unBlockSigquit(): Boolean {
        return invokeNativeBoolean(
            methodName = "unBlockSigquit",
            failureMessage = "Failed to unblock SIGQUIT",
        )
    }

    /**
     * Shared path for boolean native calls: parameterTypes is spread into getMethod's varargs and
     * args into invoke, so both must stay in the same order and have the same length. For example,
     * two String types with a one-element args array would throw IllegalArgumentException and
     * return false.
     */
    private fun invokeNativeBoolean(
        methodName: String,
        parameterTypes: List<Class<*>> = emptyList(),
        args: Array<Any?> = emptyArray(),
        failureMessage: String,
    ): Boolean {
        return try {
            val nativeClass = Class.forName(BRIDGE_CLASS)
            // as? binds to the invoke result before the elvis, so a null or non-Boolean return
            // becomes false rather than throwing.
            nativeClass.getMethod(methodName, *parameterTypes.toTypedArray())
                .invoke(null, *args) as? Boolean ?: false
        } catch (_: ClassNotFoundException) {
            false
        } catch (error: ReflectiveOperationException) {
            Log.w(TAG, failureMessage, error)
            false
        } catch (error: Exception) {
            // The prefix separates unexpected runtime exceptions from reflection failures in the
            // log while keeping the caller's message.
            Log.w(TAG, "Unexpected error: $failureMessage", error)
            false
        }
    }
}
