/*
 * Turns a raw ANR thread dump into compact forms for crash reports. These are a short chain of up
 * to five frames, a JSON array of sampled stacks, or the text used as the report's stack. All
 * trace parsing goes through collectFrames. It looks for the main-thread header and then keeps "at
 * " frames until the first blank line after a frame. If no main thread is found, it rescans from
 * the top and takes frames from whichever thread comes first. Watchdog samples, when given, take
 * precedence over parsing the trace.
 */
package com.bw.crash.anr

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

object ANRTraceSummary {

    private const val MAX_SUMMARY_FRAMES = 5
    private const val MAX_SAMPLED_FRAMES = 80

    fun summarize(trace: String?): String? {
        if (trace.isNullOrBlank()) return null

        val lines = trace.lineSequence().map { it.trim() }.toList()
        val mainFrames = collectFrames(lines, preferMainThread = true)
        val fallbackFrames = if (mainFrames.isEmpty()) {
            collectFrames(lines, preferMainThread = false)
        } else {
            mainFrames
        }

        // Frames run from the top of the stack down, so two frames "a()" and "b()" become "a() <-
        // b()"; no frames gives null.
        return fallbackFrames
            .take(MAX_SUMMARY_FRAMES)
            .takeIf { it.isNotEmpty() }
            ?.joinToString(" <- ")
    }

    fun buildSampledStacks(
        trace: String?,
        timestamp: Long,
        reason: String,
        samples: List<ThreadStackSample> = emptyList(),
    ): JsonArray? {
        if (samples.isNotEmpty()) {
            return buildJsonArray {
                // Only the newest 32 samples are kept, each capped at 80 frames.
                samples.takeLast(32).forEach { sample ->
                    add(
                        buildJsonObject {
                            put("timestamp", JsonPrimitive(sample.timestamp))
                            put("thread", JsonPrimitive(sample.thread))
                            put("reason", JsonPrimitive(sample.reason))
                            put("sampled", JsonPrimitive(true))
                            put("frames", buildJsonArray {
                                sample.frames.take(MAX_SAMPLED_FRAMES).forEach { frame -> add(JsonPrimitive(frame)) }
                            })
                        }
                    )
                }
            }
        }

        if (trace.isNullOrBlank()) return null
        val lines = trace.lineSequence().map { it.trim() }.toList()
        val frames = collectFrames(lines, preferMainThread = true, maxFrames = MAX_SAMPLED_FRAMES)
            .ifEmpty { collectFrames(lines, preferMainThread = false, maxFrames = MAX_SAMPLED_FRAMES) }
        if (frames.isEmpty()) return null

        return buildJsonArray {
            add(
                buildJsonObject {
                    put("timestamp", JsonPrimitive(timestamp))
                    // The parsed entry is labelled "main" even when its frames came from the
                    // non-main fallback scan.
                    put("thread", JsonPrimitive("main"))
                    put("reason", JsonPrimitive(reason))
                    put("sampled", JsonPrimitive(true))
                    put("frames", buildJsonArray { frames.forEach { frame -> add(JsonPrimitive(frame)) } })
                }
            )
        }
    }

    fun buildReportStack(trace: String?, recordMainStack: Boolean): String {
        return when {
            // The full trace is kept only when recordMainStack is set and the trace has content;
            // otherwise the summary is prefixed, or a fixed text is used when nothing could be
            // parsed.
            recordMainStack && !trace.isNullOrBlank() -> trace
            else -> summarize(trace)?.let { "ANR trace summary: $it" } ?: "ANR trace not available"
        }
    }

    private fun collectFrames(
        lines: List<String>,
        preferMainThread: Boolean,
        maxFrames: Int = MAX_SUMMARY_FRAMES,
    ): List<String> {
        val frames = mutableListOf<String>()
        // When not looking for main, collection starts on the first line.
        var collecting = !preferMainThread

        for (line in lines) {
            if (!collecting && isMainThreadHeader(line)) {
                collecting = true
                // The header line itself never becomes a frame.
                continue
            }
            if (!collecting) continue
            // Blank lines before the first frame are skipped; the first blank line after a frame
            // ends the thread's block.
            if (line.isBlank() && collecting && frames.isNotEmpty()) break

            val frame = normalizeFrame(line) ?: continue
            frames.add(frame)
            if (frames.size >= maxFrames) break
        }

        return frames
    }

    private fun isMainThreadHeader(line: String): Boolean {
        return line.startsWith("\"main\"") ||
            line.startsWith("main ") ||
            line.startsWith("Main thread")
    }

    private fun normalizeFrame(line: String): String? {
        if (line.isBlank()) return null

        // The first "at " anywhere in the line marks the frame start. For example, "at
        // com.x.Foo.bar(Foo.java:12)" becomes "com.x.Foo.bar()".
        val atIndex = line.indexOf("at ")
        if (atIndex < 0) return null

        val frame = line.substring(atIndex + 3)
        // Parenthesised content, such as file name and line number, is reduced to "()", so frames
        // from different builds compare equal.
        return frame.replace(Regex("\\([^)]*\\)"), "()")
            .trim()
    }
}
