/*
 * Serializable remote project settings; missing fields decode as SDK enabled with no SDK config.
 */
package com.bw.crash.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class ProjectConfig(
  val sdkEnabled: Boolean = true,
  val sdkConfig: RemoteSdkConfig? = null,
)
