/*
 * Decides whether exit-trace bytes are already text, and otherwise decodes them as protobuf.
 * fields() splits a buffer into a flat Message, and a nested message is read by calling fields()
 * again on a field's bytes. parseToText catches any parse error, such as reading past the end, and
 * returns null then, or when neither pid nor tid is present.
 */
package com.bw.crash.anr

/**
 * Reads the protobuf tombstone that ApplicationExitInfo gives for native crashes on newer Android
 * versions and renders the parts the report uses as tombstone text: process line, signal, abort
 * message and the crashing thread's backtrace.
 */
internal object TombstoneProtoParser {

    /**
     * Non-printable bytes are control bytes other than newline, carriage return and tab, plus
     * every byte from 0x80 up, since those are negative as Kotlin Bytes.
     */
    fun isLikelyTextTrace(bytes: ByteArray): Boolean {
        val head = bytes.take(512)
        if (head.isEmpty()) return true
        val printable = head.count { b -> b == '\n'.code.toByte() || b == '\r'.code.toByte() || b == '\t'.code.toByte() || b >= 0x20 }
        // With 512 bytes, 487 printable gives 48700 >= 48640 and passes, while 482 gives 48200 and
        // fails; an empty array counts as text.
        return printable * 100 >= head.size * 95
    }

    fun parseToText(bytes: ByteArray, truncated: Boolean): String? {
        return runCatching {
            val tombstone = fields(bytes)
            val pid = tombstone.varint(5)
            val tid = tombstone.varint(6)
            // Each field 16 is a protobuf map entry: key 1 is the thread id and value 2 the thread
            // message, which becomes an empty message when absent.
            val threads = tombstone.all(16).map { entry -> fields(entry.bytes) }
                .associate { entry -> entry.varint(1) to fields(entry.bytes(2) ?: ByteArray(0)) }
            val crashing = threads[tid]
            // The name comes from the crashing thread's field 2, else the first field 9, else
            // "unknown".
            val name = crashing?.string(2) ?: tombstone.all(9).firstOrNull()?.let { String(it.bytes) } ?: "unknown"
            val text = buildString {
                tombstone.string(2)?.let { append("Build fingerprint: '").append(it).append("'\n") }
                append("pid: ").append(pid).append(", tid: ").append(tid).append(", name: ").append(name).append('\n')
                tombstone.first(10)?.let { signalField ->
                    val signal = fields(signalField.bytes)
                    append("signal ").append(signal.varint(1)).append(" (").append(signal.string(2) ?: "?").append("), code ")
                        .append(signal.varint(3)).append(" (").append(signal.string(4) ?: "?").append(')')
                    if (signal.varint(8) != 0L) append(", fault addr 0x").append(java.lang.Long.toHexString(signal.varint(9)))
                    append('\n')
                }
                tombstone.string(14)?.takeIf { it.isNotEmpty() }?.let { append("Abort message: '").append(it).append("'\n") }
                crashing?.all(4)?.forEachIndexed { index, frameField ->
                    val frame = fields(frameField.bytes)
                    // Index 3 and pc 0x1a2b print as "    #03 pc 0000000000001a2b  ", then field
                    // 6, then " (<field 4>+<field 5>)" when field 4 is non-empty.
                    append("    #").append(index.toString().padStart(2, '0')).append(" pc ")
                        .append(java.lang.Long.toHexString(frame.varint(1)).padStart(16, '0')).append("  ")
                        .append(frame.string(6) ?: "<unknown>")
                    frame.string(4)?.takeIf { it.isNotEmpty() }?.let { append(" (").append(it).append('+').append(frame.varint(5)).append(')') }
                    append('\n')
                }
                if (truncated) append("... [tombstone truncated]\n")
            }
            text.takeIf { pid != 0L || tid != 0L }
        }.getOrNull()
    }

    private class Field(val number: Int, val value: Long, val bytes: ByteArray)

    private class Message(val fields: List<Field>) {
        fun first(number: Int): Field? = fields.firstOrNull { it.number == number }
        fun all(number: Int): List<Field> = fields.filter { it.number == number }
        /**
         * The first occurrence wins, and a missing varint reads as 0, so absent and zero look the
         * same.
         */
        fun varint(number: Int): Long = first(number)?.value ?: 0L
        fun bytes(number: Int): ByteArray? = first(number)?.bytes
        fun string(number: Int): String? = bytes(number)?.toString(Charsets.UTF_8)
    }

    private fun fields(data: ByteArray): Message {
        val result = mutableListOf<Field>()
        var pos = 0
        fun readVarint(): Long {
            var shift = 0
            var value = 0L
            while (true) {
                // Seven bits per byte, lowest group first: 0xAC 0x02 gives 0x2C or (2 shl 7) =
                // 300; a varint longer than ten bytes fails the require.
                val b = data[pos++].toInt()
                value = value or ((b and 0x7f).toLong() shl shift)
                if (b and 0x80 == 0) return value
                shift += 7
                require(shift < 64) { "bad varint" }
            }
        }
        while (pos < data.size) {
            val key = readVarint()
            // Key 130 is field 16 with wire type 2.
            val number = (key ushr 3).toInt()
            when ((key and 7).toInt()) {
                0 -> result += Field(number, readVarint(), ByteArray(0))
                // Fixed 64-bit and 32-bit values are skipped and kept as zero-valued fields.
                1 -> { pos += 8; result += Field(number, 0, ByteArray(0)) }
                2 -> {
                    val length = readVarint().toInt()
                    // A huge length can turn negative through toInt(), so both bounds are checked
                    // before the copy.
                    require(length >= 0 && pos + length <= data.size) { "bad length" }
                    result += Field(number, 0, data.copyOfRange(pos, pos + length))
                    pos += length
                }
                5 -> { pos += 4; result += Field(number, 0, ByteArray(0)) }
                else -> throw IllegalArgumentException("unsupported wire type")
            }
        }
        return Message(result)
    }
}
