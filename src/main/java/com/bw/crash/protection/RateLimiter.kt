/*
 * Enforces a per-minute and a rolling 24-hour cap with two in-memory lists of send timestamps.
 * Every public method prunes entries older than its window before counting, so list sizes equal
 * the events inside each window. All state is lost when the process ends.
 */
package com.bw.crash.protection

/**
 * 速率限制器
 * 
 * 控制每分钟及每日（内存计数）最多发送的事件数
 */
class RateLimiter(
    private val maxEventsPerMinute: Int,
    private val maxEventsPerDay: Int = Int.MAX_VALUE
) {
    
    private val eventTimestamps = mutableListOf<Long>()
    /**
     * With a limit of 3 and events at 0, 10 and 20 s, canSend is false until now is 60001 ms, when
     * the 0 ms entry first falls below the cutoff.
     */
    private val windowMs = 60 * 1000L  // 1 分钟
    private val dailyEventTimestamps = mutableListOf<Long>()
    /**
     * The daily window slides with the clock and is not a calendar day.
     */
    private val dayWindowMs = 24 * 60 * 60 * 1000L  // 1 天
    
    /**
     * 检查是否可以发送
     * 
     * @return true 表示可以发送，false 表示超过限制
     */
    @Synchronized
    fun canSend(): Boolean {
        cleanupOldEvents()
        cleanupOldDailyEvents()
        return eventTimestamps.size < maxEventsPerMinute && dailyEventTimestamps.size < maxEventsPerDay
    }
    
    /**
     * 记录一次事件
     */
    @Synchronized
    fun recordEvent() {
        cleanupOldEvents()
        cleanupOldDailyEvents()
        eventTimestamps.add(System.currentTimeMillis())
        // The two lists can get timestamps that differ by a millisecond.
        dailyEventTimestamps.add(System.currentTimeMillis())
    }
    
    /**
     * 尝试获取发送权限（即检查，如果可以则立即记录）
     */
    @Synchronized
    fun tryAcquire(): Boolean {
        // The lock is reentrant, so calling the synchronized canSend and recordEvent from here
        // keeps the check and the record atomic.
        if (canSend()) {
            recordEvent()
            return true
        }
        return false
    }
    
    /**
     * 获取当前窗口内的事件数
     */
    @Synchronized
    fun getCurrentCount(): Int {
        cleanupOldEvents()
        return eventTimestamps.size
    }
    
    /**
     * 获取剩余可用配额
     */
    @Synchronized
    fun getRemainingCount(): Int {
        cleanupOldEvents()
        cleanupOldDailyEvents()
        // recordEvent does not check the limits, so counts can pass the maximums. maxOf clamps the
        // result: 7 recorded against a limit of 5 gives 0 instead of -2.
        return minOf(
            maxOf(0, maxEventsPerMinute - eventTimestamps.size),
            maxOf(0, maxEventsPerDay - dailyEventTimestamps.size)
        )
    }
    
    /**
     * 重置限流器
     */
    @Synchronized
    fun reset() {
        eventTimestamps.clear()
        dailyEventTimestamps.clear()
    }
    
    /**
     * 清理过期的事件记录
     */
    private fun cleanupOldEvents() {
        val now = System.currentTimeMillis()
        val cutoffTime = now - windowMs
        eventTimestamps.removeAll { it < cutoffTime }
    }
    
    /**
     * 清理超过一天的事件记录
     */
    private fun cleanupOldDailyEvents() {
        val now = System.currentTimeMillis()
        val cutoffTime = now - dayWindowMs
        dailyEventTimestamps.removeAll { it < cutoffTime }
    }
}
