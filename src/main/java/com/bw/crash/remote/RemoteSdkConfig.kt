/*
 * Holds a set of optional feature switches, policy strings, endpoint and transport settings, and a
 * nested version policy, decoded together as one serializable value.
 */
package com.bw.crash.remote

import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a payload that leaves out any key still
 * decodes, and callers must read null as unset rather than false. The generated serializer also
 * needs a serializer for RemoteSdkVersionPolicy.
 */
@Serializable
internal data class RemoteSdkConfig(
    val dataPolicy: String? = null,
    val privacyMode: String? = null,
    val screenshotEnabled: Boolean? = null,
    val screenshotUserIds: List<String>? = null,
    val minidumpUploadEnabled: Boolean? = null,
    val buglyLogUploadEnabled: Boolean? = null,
    val enableJavaCrash: Boolean? = null,
    val enableNativeCrash: Boolean? = null,
    val enableAnrDetection: Boolean? = null,
    val enableManualCrash: Boolean? = null,
    val enableScriptCrash: Boolean? = null,
    val enableUserInfo: Boolean? = null,
    val enableActivityManagerAnrVerification: Boolean? = null,
    val enableForegroundAnrVerificationDelay: Boolean? = null,
    val backupEndpoint: String? = null,
    val uploadProtection: String? = null,
    val transportProtocol: String? = null,
    val consentRequired: Boolean? = null,
    val localStorageProtectionRequired: Boolean? = null,
    val transportKeyId: String? = null,
    val transportSecret: String? = null,
    val sdkVersionPolicy: RemoteSdkVersionPolicy? = null,
)
