package com.bw.crash.protection

import com.bw.crash.storage.CrashStorage

/**
 * 去重器
 * 
 * 使用 Storage 持久化上次发送时间（跨应用重启持久化）
 */
class Deduplicator(
    private val storage: CrashStorage,
    private val dedupeInterval: Int    // 去重窗口（秒）
) {
    
    /**
     * 检查是否重复
     * 
     * @param dedupeKey 去重 key
     * @return true 表示重复（应该丢弃），false 表示不重复
     */
    @Synchronized
    fun isDuplicate(dedupeKey: String): Boolean {
        // 从存储中获取上次发送时间
        val lastSentTime = storage.getDedupeRecord(dedupeKey) ?: return false
        
        // Example: with a 60 s window, a key marked at t stays a duplicate until t + 60000 ms. If
        // the clock moves backwards, the difference is negative and the key still counts as a
        // duplicate.
        val now = System.currentTimeMillis()
        
        // 如果在去重窗口内，则认为是重复
        return now - lastSentTime < dedupeInterval * 1000L
    }
    
    /**
     * 标记为已发送
     * 
     * @param dedupeKey 去重 key
     */
    fun markSeen(dedupeKey: String) {
        // Stores wall-clock milliseconds, which isDuplicate subtracts from the current time.
        val now = System.currentTimeMillis()
        storage.saveDedupeRecord(dedupeKey, now)
    }
    
    /**
     * 清理过期的去重记录
     */
    fun cleanup() {
        storage.cleanupExpiredDedupeRecords(dedupeInterval)
    }
    
    /**
     * 原子操作：检查是否重复并标记
     * 
     * 这是一个原子操作，避免了竞态条件
     * 
     * @param dedupeKey 去重 key
     * @return true 表示重复（应该丢弃），false 表示不重复并已标记
     */
    @Synchronized
    fun checkAndMark(dedupeKey: String): Boolean {
        // The lock is reentrant, so the check and the mark happen under one hold and no other
        // caller can mark the key in between.
        val isDup = isDuplicate(dedupeKey)
        if (!isDup) {
            markSeen(dedupeKey)
        }
        return isDup
    }
}
