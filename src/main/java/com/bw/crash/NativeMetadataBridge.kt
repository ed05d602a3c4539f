/*
 * Forwards crash metadata, the endpoint and the upload-process setting to the native module by
 * reflection, so this code runs whether or not that class is in the build. Each method looks the
 * class up again and calls one static method on it; no state is kept here between calls. A missing
 * class is ignored silently, while reflection failures and any other Exception are logged as
 * warnings and swallowed, so callers never see an Exception from these methods.
 */
package com.bw.crash

import android.util.Log

import com.bw.crash.model.UserInfo

object NativeMetadataBridge {
    private const val TAG = "BWCrashNativeBridge"
    /**
     * Looked up by name on every call; if this class is renamed or moved, every method here
     * quietly does nothing.
     */
    private const val BRIDGE_CLASS = "com.bw.crash.native_.BWCrashNative"

    /**
     * Every argument may be null and is passed through as given; the user is flattened into its
     * id, name and email strings, so the native method takes twelve parameters.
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
            val bridge = Class.forName(BRIDGE_CLASS)
            // getMethod needs the exact signature: sceneTag, initTimestampMs and isForeground are
            // looked up as boxed types so they can carry null, and any mismatch raises
            // NoSuchMethodException, which is logged below.
            val method = bridge.getMethod(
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
            )
            // The null receiver works only for a static method, and the arguments must stay in the
            // same order as the types looked up above.
            method.invoke(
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
            // Native module is not included in the current build.
        } catch (error: ReflectiveOperationException) {
            // Covers NoSuchMethodException, IllegalAccessException and InvocationTargetException,
            // which wraps anything thrown by the native side.
            Log.w(TAG, "Failed to sync native metadata", error)
        } catch (error: Exception) {
            // Catches the rest, such as an IllegalArgumentException when an argument does not fit
            // the declared type.
            Log.w(TAG, "Unexpected error while syncing native metadata", error)
        }
    }

    /**
     * Calls the no-argument clearMetadata, with the same lookup and error handling as
     * syncMetadata.
     */
    fun clear() {
        try {
            val bridge = Class.forName(BRIDGE_CLASS)
            val method = bridge.getMethod("clearMetadata")
            method.invoke(null)
        } catch (_: ClassNotFoundException) {
            // Native module is not included in the current build.
        } catch (error: ReflectiveOperationException) {
            Log.w(TAG, "Failed to clear native metadata", error)
        } catch (error: Exception) {
            Log.w(TAG, "Unexpected error while clearing native metadata", error)
        }
    }

    /**
     * The endpoint string is passed on as given, with no checks here.
     */
    fun setEndpoint(endpoint: String) {
        try {
            val bridge = Class.forName(BRIDGE_CLASS)
            val method = bridge.getMethod("setEndpoint", String::class.java)
            method.invoke(null, endpoint)
        } catch (_: ClassNotFoundException) {
            // Native module is not included in the current build.
        } catch (error: ReflectiveOperationException) {
            Log.w(TAG, "Failed to update native endpoint", error)
        } catch (error: Exception) {
            Log.w(TAG, "Unexpected error while updating native endpoint", error)
        }
    }

    fun setUploadProcessEnabled(enabled: Boolean) {
        try {
            val bridge = Class.forName(BRIDGE_CLASS)
            // Unlike syncMetadata, this looks up a primitive boolean parameter, so the native
            // method must declare boolean rather than Boolean.
            val method = bridge.getMethod("setUploadProcessEnabled", Boolean::class.javaPrimitiveType)
            method.invoke(null, enabled)
        } catch (_: ClassNotFoundException) {
            // Native module is not included in the current build.
        } catch (error: ReflectiveOperationException) {
            Log.w(TAG, "Failed to toggle native upload process", error)
        } catch (error: Exception) {
            Log.w(TAG, "Unexpected error while toggling native upload process", error)
        }
    }
}
