/*
 * Returns the raw BWCrashConfig from the config manager, or null when no config manager is set.
 */
package com.bw.crash

internal object RawConfigProvider : () -> BWCrashConfig? {

    public override operator fun invoke(): BWCrashConfig? {
        val configManager = BWCrash.configManager
        return if (configManager != null) configManager.rawConfig else null
    }
}
