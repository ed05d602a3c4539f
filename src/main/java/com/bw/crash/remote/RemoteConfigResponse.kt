/*
 * Wraps the remote config reply; a missing data field decodes as null.
 */
package com.bw.crash.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class RemoteConfigResponse(
  val data: ProjectConfig? = null,
)
