/*
 * Turns Throwables and stack-trace text into strings for reporting and grouping. parseStackTrace
 * renders the full printed trace. normalizeStackTrace reduces such text, or a JavaScript-style
 * trace, to the exception class plus a few frames with file names and line numbers removed, so
 * that one crash site yields the same text across builds. The remaining helpers read the class
 * name, the message and the top frames directly from a Throwable.
 */
package com.bw.crash.collector

import java.io.PrintWriter
import java.io.StringWriter

/**
 * 解析堆栈的工具类
 * 
 * 提供堆栈解析、规范化、元素提取等功能
 */
object StackTraceParser {
    
    /**
     * 将 Throwable 转换为字符串形式
     * 
     * @param throwable Throwable 对象
     * @return 堆栈字符串
     */
    fun parseStackTrace(throwable: Throwable): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        // printStackTrace also writes cause and suppressed chains, so the result covers the whole
        // trace.
        throwable.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    /**
     * 规范化堆栈：异常类名（行首）+ 前 [frameLimit] 帧（去掉文件与行号）。
     */
    fun normalizeStackTrace(stack: String, frameLimit: Int = 3): String {
        // Example: "java.lang.IllegalStateException: boom" followed by "at a.B.c(B.kt:10)" yields
        // "java.lang.IllegalStateException" and "at a.B.c".
        val lines = stack.lines()
        val out = ArrayList<String>()
        var frames = 0
        for (line in lines) {
            val trimmed = line.trim()
            if (trimmed.isEmpty()) continue
            val normalized = when {
                trimmed.startsWith("at ") -> normalizeStackFrame(trimmed)
                looksLikeJsFrame(trimmed) -> normalizeJsStackFrame(trimmed)
                else -> null
            }
            when {
                // Only the first line can become the header; later non-frame lines such as "Caused
                // by" are dropped, and if the first line is a frame no header is added.
                out.isEmpty() && normalized == null -> out.add(normalizeExceptionLine(trimmed))
                normalized != null && frames < frameLimit -> {
                    out.add(normalized)
                    frames++
                }
            }
            // The check follows the first line, so a frameLimit of zero or less returns only the
            // header.
            if (frames >= frameLimit) break
        }
        return out.joinToString("\n")
    }

    private fun normalizeExceptionLine(line: String): String {
        val colon = line.indexOf(':')
        // Keeps text before the first colon, removing the message; a line with no colon, or one
        // starting with a colon, stays whole.
        return if (colon > 0) line.substring(0, colon) else line
    }

    private fun normalizeStackFrame(frame: String): String {
        val paren = frame.indexOf('(')
        return if (paren > 0) frame.substring(0, paren) else frame
    }

    /**
     * Lines containing "Error:" or "Exception:" are excluded so a JS error header is not counted
     * as a frame.
     */
    private fun looksLikeJsFrame(line: String): Boolean {
        val trimmed = line.trim()
        if (!trimmed.contains("@")) return false
        if (trimmed.contains("Error:") || trimmed.contains("Exception:")) return false
        return trimmed.startsWith("- [") ||
            trimmed.matches(Regex("^\\[\\d+\\].+@.+")) ||
            trimmed.matches(Regex("^[^\\s].+@.+"))
    }

    /**
     * Example: "[0] foo@assets/main.js:12:5" loses the index prefix and the trailing ":12:5",
     * giving "js foo@assets/main.js".
     */
    private fun normalizeJsStackFrame(frame: String): String {
        val trimmed = frame.trim()
        return trimmed
            .replace(Regex("^-\\s*\\[\\d+\\]\\s*"), "")
            .replace(Regex("^\\[\\d+\\]\\s*"), "")
            .removePrefix("at ")
            .trim()
            .replace(Regex(":(\\d+)(?::\\d+)?$"), "")
            .let { "js $it" }
    }
    
    /**
     * 获取类名
     * 
     * @param throwable Throwable 对象
     * @return 异常类名
     */
    fun getExceptionClassName(throwable: Throwable): String {
        return throwable::class.java.name
    }
    
    /**
     * 获取异常消息
     * 
     * @param throwable Throwable 对象
     * @return 异常消息，如果为空则返回类名
     */
    fun getExceptionMessage(throwable: Throwable): String {
        // Only a null message falls back to the simple class name; an empty message is returned as
        // is.
        return throwable.message ?: throwable::class.java.simpleName
    }
    
    /**
     * 提取堆栈元素
     * 
     * @param throwable Throwable 对象
     * @param count 提取元素个数，默认前5个
     * @return 堆栈元素列表
     */
    fun getTopFrames(throwable: Throwable, count: Int = 5): List<StackTraceElement> {
        // Returns fewer than count elements when the trace is shorter.
        return throwable.stackTrace.take(count)
    }
    
    /**
     * 格式化堆栈元素列表为字符串
     * 
     * @param elements 堆栈元素列表
     * @return 格式化的字符串
     */
    fun formatStackElements(elements: List<StackTraceElement>): String {
        return elements.joinToString("\n") { "    at $it" }
    }
}
