/*
 * Formats one byte as two lowercase hex digits, masking it to unsigned first, so -1 gives "ff" and
 * 10 gives "0a".
 */
package com.bw.crash

internal object HexByteFormatter : (Byte) -> CharSequence {

    public override fun invoke(value: Byte): CharSequence {
        return String.format("%02x", value.toInt() and 0xFF)
    }
}
