/*
 * Infers which script runtime produced an error (Cocos Lua, Unity C#, Cocos JS or WebView JS) and
 * adds runtimeCategory, runtimeEngine, runtimeLanguage and runtimeSource to an extras map. enrich
 * copies the map, asks infer for a RuntimeInfo and fills only keys the caller has not set. infer
 * first trusts an explicit runtimeCategory, then explicit runtime hints, then keyword matches over
 * the lowercased message, stack and extra values. When nothing matches, the input map is returned
 * unchanged.
 */
package com.bw.crash.collector

/**
 * 根据异常堆栈与 [extra] 中的 runtime* / engine 等字段，推断 Cocos Lua、Unity C#、WebView JS 等运行时类别。
 *
 * 优先级：显式 [extra] 字段 → Lua 关键字 → C#/Unity → JS/webview → 无法识别则不写入 runtime。
 */
object RuntimeMetadataDetector {

    /**
     * 若可从 [message] 与 [stack]（含 [extra] 内嵌键值）推断运行时，返回带 `runtime*` 的新 map；否则原样返回 [extra]。
     */
    fun enrich(extra: Map<String, Any>?, message: String, stack: String): Map<String, Any>? {
        // Works on a copy so the caller's map is never modified; a null input starts from an empty
        // insertion-ordered map.
        val enriched = extra?.toMutableMap() ?: linkedMapOf()
        // With no inference the original reference is returned, which is still null if extra was
        // null.
        val inferred = infer(enriched, message, stack) ?: return extra
        // putIfAbsent keeps any caller-supplied value; an explicit "Unity/C#" category therefore
        // stays as given even though fromCategory normalises it.
        enriched.putIfAbsent("runtimeCategory", inferred.category)
        enriched.putIfAbsent("runtimeEngine", inferred.engine)
        enriched.putIfAbsent("runtimeLanguage", inferred.language)
        enriched.putIfAbsent("runtimeSource", inferred.source)
        return enriched
    }

    private fun infer(extra: Map<String, Any?>, message: String, stack: String): RuntimeInfo? {
        // An explicit non-blank category skips all keyword detection and is labelled source
        // "explicit".
        stringValue(extra, "runtimeCategory")?.takeIf { it.isNotBlank() }?.let {
            return fromCategory(it.trim(), source = "explicit")
        }

        // First non-blank key wins in this order; a blank value falls through to the next key.
        val explicitRuntime = stringValue(extra, "runtime")
            ?: stringValue(extra, "runtimeLanguage")
            ?: stringValue(extra, "engine")
        val normalizedExplicit = explicitRuntime?.lowercase()
        // Extra values are included, so a keyword inside any extra field can decide the runtime.
        val text = buildString {
            append(message)
            append('\n')
            append(stack)
            append('\n')
            append(extra.values.joinToString("\n"))
        }.lowercase()

        // Branch order sets precedence: a stack containing both "cocos" and ".lua:" is classified
        // cocos/lua, never cocos/js.
        return when {
            normalizedExplicit == "lua" || text.looksLikeLua() -> RuntimeInfo(
                category = "cocos/lua",
                engine = "cocos",
                language = "lua",
                source = "sdk"
            )
            normalizedExplicit == "csharp" || normalizedExplicit == "c#" || text.contains("unityengine.") ||
                text.contains(" at unity") || text.contains("libunity.so") -> RuntimeInfo(
                category = "unity/csharp",
                engine = "unity",
                language = "csharp",
                source = "sdk"
            )
            normalizedExplicit == "js" || normalizedExplicit == "javascript" || text.looksLikeCocosJs() -> RuntimeInfo(
                category = "cocos/js",
                engine = "cocos",
                language = "js",
                source = "sdk"
            )
            text.contains("android.webkit") || text.contains("chromium") -> RuntimeInfo(
                category = "webview/js",
                engine = "webview",
                language = "js",
                source = "sdk"
            )
            else -> null
        }
    }

    private data class RuntimeInfo(
        val category: String,
        val engine: String,
        val language: String,
        val source: String,
    )

    private fun String.looksLikeLua(): Boolean =
        contains(".lua:") || contains("debug.traceback") || contains("luaerror") || contains("lua stack")

    private fun String.looksLikeCocosJs(): Boolean =
        contains("jsb") || contains("cocos") || contains(".jsc:") || contains("assets/") ||
            contains("src/chunks/") || contains("javascriptcore")

    /**
     * Maps a free-form category by substring, first match wins: "Unity/C#" becomes category
     * "unity/csharp" with engine unity; "webview/js" hits webview before js; "godot" yields engine
     * "godot" and language "unknown".
     */
    private fun fromCategory(category: String, source: String): RuntimeInfo {
        val lower = category.lowercase()
        return when {
            lower.contains("lua") -> RuntimeInfo(lower, "cocos", "lua", source)
            lower.contains("unity") || lower.contains("csharp") || lower.contains("c#") -> RuntimeInfo(
                lower.replace("c#", "csharp"),
                "unity",
                "csharp",
                source
            )
            lower.contains("webview") -> RuntimeInfo(lower, "webview", "js", source)
            lower.contains("js") -> RuntimeInfo(lower, "cocos", "js", source)
            else -> RuntimeInfo(lower, lower, "unknown", source)
        }
    }

    /**
     * Treats blank strings like missing keys, so callers can chain lookups with the elvis
     * operator.
     */
    private fun stringValue(map: Map<String, Any?>, key: String): String? =
        map[key]?.toString()?.takeIf { it.isNotBlank() }
}
