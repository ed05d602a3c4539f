/*
 * Keeps a per-day event counter in CrashStorage under a key built from the current UTC date, so
 * the count survives restarts and restarts from zero when the UTC date changes. canSend compares
 * that count with maxEventsPerDay, and recordEvent rereads it and writes it back plus one.
 */
package com.bw.crash.protection

import com.bw.crash.storage.CrashStorage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 每日配额限流器
 *
 * 用于限制每日上报的崩溃事件数量。
 * 使用 Storage 持久化计数，避免 APP 重启后重置。
 *
 * 存储格式：
 * - key: "__bw_daily_quota:yyyyMMdd"（UTC 日期）
 * - value: 当日已上报事件数
 */
class DailyQuotaLimiter(
    private val storage: CrashStorage,
    private val maxEventsPerDay: Int
) {

    companion object {
        const val KEY_PREFIX = "__bw_daily_quota:"
    }

    private val formatter = SimpleDateFormat("yyyyMMdd", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * 检查是否可以继续发送（是否未超过每日配额）。
     *
     * @return true 表示配额未用完，可继续发送
     */
    @Synchronized
    fun canSend(): Boolean {
        return currentCount() < maxEventsPerDay
    }

    /**
     * 记录一次事件发送。
     */
    @Synchronized
    fun recordEvent() {
        val key = keyForToday()
        // A missing record counts as 0, so the first event of a day writes 1.
        val count = currentCount() + 1
        storage.saveDedupeRecord(key, count.toLong())
    }

    /**
     * 获取当日已上报事件数。
     */
    private fun currentCount(): Long {
        return storage.getDedupeRecord(keyForToday()) ?: 0L
    }

    /**
     * 生成今日的 key: "__bw_daily_quota:yyyyMMdd"
     */
    private fun keyForToday(): String = "$KEY_PREFIX${formatter.format(Date())}"
}
