/*
 * Holds pending crash reports in an in-memory list mirrored to CrashStorage, with every method
 * synchronized on the instance. Construction loads the stored reports, and each mutating call
 * except restore writes the whole list back. The list is capped at maxSize by dropping the oldest
 * entries from the front. Read methods return new lists, so callers can iterate them while the
 * queue keeps changing.
 */
package com.bw.crash.queue

import com.bw.crash.model.CrashReport
import com.bw.crash.storage.CrashStorage

/**
 * 线程安全的事件队列
 * 使用锁机制保证并发安全
 */
class EventQueue(
    private val storage: CrashStorage,
    private val maxSize: Int
) {

    // 内存中的队列
    private val events = mutableListOf<CrashReport>()

    /**
     * Runs after the events initializer because of declaration order, so restore fills an existing
     * list.
     */
    init {
        // 从存储中恢复队列
        restore()
    }

    /**
     * 将事件加入队列
     * 如果队列已满，移除最旧的事件
     * 使用单一锁保证并发安全
     */
    @Synchronized
    fun enqueue(event: CrashReport) {
        // 在锁内执行所有队列操作
        while (events.size >= maxSize) {
            // Index 0 is the oldest entry; with maxSize 3 and 3 queued, the first is dropped
            // before the new one is added.
            events.removeAt(0)
        }
        events.add(event)

        // 持久化（同步操作，确保数据一致性）
        persist()
    }

    /**
     * 同步版本：将事件加入队列并强制落盘成功。
     * 落盘失败时返回 false，内存队列保持不变。
     */
    @Synchronized
    fun enqueueSync(event: CrashReport): Boolean {
        // 先在内存中完成入队和队列截断，再用最终结果落盘。
        val mutableEvents = ArrayList<CrashReport>(events.size + 1)
        // The change is built on a copy so that a failed save leaves events untouched.
        mutableEvents.addAll(events)

        while (mutableEvents.size >= maxSize) {
            mutableEvents.removeAt(0)
        }

        mutableEvents.add(event)

        // 同步落盘，成功后才更新内存队列。
        val persisted = storage.saveEvents(mutableEvents, ensureDurable = true)
        if (persisted) {
            events.clear()
            events.addAll(mutableEvents)
        }
        return persisted
    }

    /**
     * 从队列中取出指定数量的事件
     * 返回取出的事件列表
     */
    @Synchronized
    fun dequeue(count: Int): List<CrashReport> {
        // A count above the size takes everything; the taken items are removed from the front.
        val toTake = minOf(count, events.size)
        val result = events.take(toTake)

        // 从内存队列中移除
        repeat(toTake) { events.removeAt(0) }

        // 持久化
        persist()

        return result
    }

    /**
     * 获取队列中的事件数量
     */
    @Synchronized
    fun size(): Int {
        return events.size
    }

    /**
     * 检查队列是否为空
     */
    @Synchronized
    fun isEmpty(): Boolean {
        return events.isEmpty()
    }

    /**
     * 检查队列是否已满
     */
    @Synchronized
    fun isFull(): Boolean {
        return events.size >= maxSize
    }

    /**
     * 查看队列前 N 个事件（不移除）
     */
    @Synchronized
    fun peek(count: Int): List<CrashReport> {
        return events.take(minOf(count, events.size))
    }

    /**
     * 优先取出关键事件（如崩溃事件），再按时间先后。
     */
    @Synchronized
    fun peekPrioritized(count: Int, priority: (CrashReport) -> Int): List<CrashReport> {
        // Sorts a copy and leaves the stored order alone. Example: priorities 1, 2, 2 with
        // timestamps 5, 9, 3 give the priority-2 report at 3, then the one at 9, then the
        // priority-1 report.
        return events
            .sortedWith(compareByDescending<CrashReport> { priority(it) }.thenBy { it.timestamp })
            .take(minOf(count, events.size))
    }

    /**
     * 查看队列中的所有事件（不移除）
     */
    @Synchronized
    fun peekAll(): List<CrashReport> {
        return events.toList()
    }

    /**
     * 清空队列
     */
    @Synchronized
    fun clear() {
        events.clear()
        persist()
    }

    /**
     * 将队列持久化到存储
     */
    @Synchronized
    fun persist() {
        // Saves a snapshot of the list; the boolean result of saveEvents is not checked here.
        storage.saveEvents(events.toList())
    }

    /**
     * 从存储恢复队列
     */
    @Synchronized
    fun restore() {
        events.clear()
        events.addAll(storage.loadEvents())
        // 恢复时如果超过最大值，截断
        while (events.size > maxSize) {
            // Trims only when strictly above maxSize, dropping the oldest loaded entries; the
            // trimmed list is not written back until the next mutation.
            events.removeAt(0)
        }
    }

    /**
     * 根据指纹和时间戳移除指定事件
     */
    @Synchronized
    fun removeEvents(sentEvents: List<CrashReport>) {
        // Matches on fingerprint plus timestamp, so every queued report sharing both values is
        // removed, not just the instance passed in.
        events.removeAll { event ->
            sentEvents.any { s -> s.fingerprint == event.fingerprint && s.timestamp == event.timestamp }
        }
        persist()
    }
}
