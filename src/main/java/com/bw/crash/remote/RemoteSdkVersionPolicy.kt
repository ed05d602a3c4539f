package com.bw.crash.remote

import kotlinx.serialization.Serializable

/**
 * 远端 SDK 版本策略。
 */
@Serializable
internal data class RemoteSdkVersionPolicy(
  val rules: List<RemoteSdkVersionPolicyRule> = emptyList(),
)
