/*
 * Returns a map built from BWCrash.customData, or null instead of an empty map when there is no
 * custom data.
 */
package com.bw.crash

internal object CustomDataProvider : () -> Map<String, String>? {

    public override operator fun invoke(): Map<String, String>? {
        val map: Map<String, String>?
        if (BWCrash.customData.isEmpty()) {
            map = null
        } else {
            map = BWCrash.customData.toMap()
        }
        return map
    }
}
