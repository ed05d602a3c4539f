/*
 * Chooses between the STANDARD and PRIVACY data reporting policies.
 */
package com.bw.crash

/** 数据上报策略 */
enum class DataPolicy {
    STANDARD,

    PRIVACY
}
