/*
 * Decides whether a crash report may be sent by chaining a persisted duplicate check, an in-memory
 * per-minute and rolling 24-hour limiter, and a persisted UTC-day counter. It also tracks reports
 * that are being sent. On the acquire path, acquirePending checks pendingKeys and the three guards
 * under this instance's lock, reserves the key and counts the event against both limiters. After
 * the send, completePending releases the key and, on success only, stores the dedupe timestamp.
 * The pending key and the dedupe key are the same string from
 * FingerprintGenerator.generateDedupeKey.
 */
package com.bw.crash.protection

import com.bw.crash.collector.FingerprintGenerator
import com.bw.crash.model.CrashReport
import com.bw.crash.storage.CrashStorage

/**
 * 保护管理器
 * 
 * 统一管理所有防护逻辑：
 * - 去重（持久化）与发送中占位（内存）
 * - 限流（每分钟限制）
 * - 每日配额
 */
class ProtectionManager(
    private val storage: CrashStorage,
    private val dedupeInterval: Int,    // 去重窗口（秒）
    private val maxEventsPerMinute: Int,// 每分钟最大事件数
    private val maxEventsPerDay: Int = 100  // 每日最大事件数
) {
    
    private val deduplicator = Deduplicator(storage, dedupeInterval)
    /**
     * The daily cap is enforced twice: here in memory over a rolling 24 hours that restarts with
     * the process, and in storage by UTC date.
     */
    private val rateLimiter = RateLimiter(maxEventsPerMinute, maxEventsPerDay)
    private val dailyQuotaLimiter = DailyQuotaLimiter(storage, maxEventsPerDay)
    
    // 正在发送中的去重 key
    private val pendingKeys = mutableSetOf<String>()
    
    /**
     * 检查是否应该发送该崩溃上报
     * 
     * @param deviceId 设备 ID
     * @param fingerprint 错误指纹
     * @return CheckResult
     */
    fun shouldSend(deviceId: String, fingerprint: String): CheckResult {
        // 1. 生成去重 key
        val dedupeKey = FingerprintGenerator.generateDedupeKey(deviceId, fingerprint)
        
        // 2. 检查是否重复
        if (deduplicator.isDuplicate(dedupeKey)) {
            // The checks run in order, so a duplicate reports DUPLICATE even when the limits are
            // also used up. This overload only reads state and takes no lock.
            return CheckResult(
                allowed = false,
                blockReason = BlockReason.DUPLICATE
            )
        }
        
        // 3. 检查是否超过频率限制（每分钟）
        if (!rateLimiter.canSend()) {
            return CheckResult(
                allowed = false,
                blockReason = BlockReason.RATE_LIMITED
            )
        }
        
        // 4. 检查是否超过每日配额
        if (!dailyQuotaLimiter.canSend()) {
            // Running out of the daily quota reuses RATE_LIMITED, so the reason alone does not
            // tell the per-minute block from the per-day one.
            return CheckResult(
                allowed = false,
                blockReason = BlockReason.RATE_LIMITED
            )
        }
        
        return CheckResult(
            allowed = true,
            blockReason = null
        )
    }
    
    /**
     * 标记为已发送（记录到存储和限流器）
     */
    fun markSent(deviceId: String, fingerprint: String) {
        // Updates the dedupe record, the per-minute limiter and the daily quota.
        val dedupeKey = FingerprintGenerator.generateDedupeKey(deviceId, fingerprint)
        // Storing the current time makes isDuplicate reject the same key for dedupeInterval
        // seconds.
        deduplicator.markSeen(dedupeKey)
        rateLimiter.recordEvent()
        dailyQuotaLimiter.recordEvent()
    }
    
    /**
     * 尝试为发送占位（同步原子操作）
     * 
     * 检查通过后立即标记 pendingKeys，防止同一崩溃在发送完成前被重复发送。
     * 
     * @return CheckResult - 如果已在 pending 中则 blocked = PENDING
     */
    @Synchronized
    fun acquirePending(deviceId: String, fingerprint: String): CheckResult {
        val pendingKey = getPendingKey(deviceId, fingerprint)
        // A key that is already reserved returns PENDING before any storage read.
        if (pendingKeys.contains(pendingKey)) {
            return CheckResult(allowed = false, blockReason = BlockReason.PENDING)
        }
        // 再检查一次去重、限流、每日配额
        val checkResult = shouldSend(deviceId, fingerprint)
        // A blocked result reserves and counts nothing.
        if (!checkResult.allowed) return checkResult
        // 占位
        pendingKeys.add(pendingKey)
        // 预先记录限流/配额
        rateLimiter.recordEvent()
        dailyQuotaLimiter.recordEvent()
        return checkResult
    }
    
    /**
     * 尝试为发送占位（基于 CrashReport）
     */
    fun acquirePending(report: CrashReport): CheckResult =
        acquirePending(report.deviceId, report.fingerprint)
    
    /**
     * 完成 pending 状态：移除 pending 记录并标记去重
     * 
     * @param success 发送成功则标记去重，失败则仅移除占位
     */
    @Synchronized
    fun completePending(deviceId: String, fingerprint: String, success: Boolean) {
        val pendingKey = getPendingKey(deviceId, fingerprint)
        pendingKeys.remove(pendingKey)
        if (success) {
            // On failure the key is only released, so a later acquirePending can retry, subject to
            // the limits.
            deduplicator.markSeen(pendingKey)
        }
    }
    
    /**
     * 完成 pending 状态（批量，基于 CrashReport 列表）
     * 
     * @param reports 被 pending 的崩溃列表
     * @param success 发送是否成功
     */
    fun completePending(reports: List<CrashReport>, success: Boolean) {
        for (report in reports) {
            // Each report takes the lock separately, so another thread can interleave between list
            // items.
            completePending(report.deviceId, report.fingerprint, success)
        }
    }
    
    /**
     * 获取 pending key（用于调试或外部引用）
     */
    fun getPendingKey(deviceId: String, fingerprint: String): String =
        FingerprintGenerator.generateDedupeKey(deviceId, fingerprint)
    
    fun getPendingKey(report: CrashReport): String =
        getPendingKey(report.deviceId, report.fingerprint)
    
    /**
     * 尝试获取发送占位权限（别名，与 acquirePending 功能相同）
     */
    fun tryAcquire(deviceId: String, fingerprint: String): CheckResult =
        acquirePending(deviceId, fingerprint)
    
    /**
     * 仅检查是否可以发送（不影响 pending 状态）
     */
    fun shouldSend(report: CrashReport): CheckResult =
        shouldSend(report.deviceId, report.fingerprint)
    
    /**
     * 清理过期的去重记录
     */
    fun cleanup() {
        deduplicator.cleanup()
    }
    
    /**
     * 获取当前限流状态
     */
    fun getRateLimitStatus(): Pair<Int, Int> {
        // The first value counts events in the last 60 s. The second is the smaller of the
        // per-minute and in-memory daily remainders and ignores the persisted daily count.
        return Pair(rateLimiter.getCurrentCount(), rateLimiter.getRemainingCount())
    }
    
    /**
     * 重置限流器（测试或手动触发）
     */
    internal fun resetRateLimiter() {
        rateLimiter.reset()
    }
    
    /**
     * Every result built here has allowed true with a null blockReason, or allowed false with a
     * reason.
     */
    data class CheckResult(
        val allowed: Boolean,
        val blockReason: BlockReason?
    )
    
    enum class BlockReason {
        DUPLICATE,      // 重复
        RATE_LIMITED,   // 超过频率限制
        PENDING         // 已在发送中（pending）
    }
}
