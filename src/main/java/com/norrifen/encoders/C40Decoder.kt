package com.norrifen.encoders

/**
 * C40 of the binary 2D-Doc header (Data Matrix C40): each pair of bytes gives the 16-bit value
 * V, with V - 1 = c1 * 1600 + c2 * 40 + c3. Values 0 to 2 (shifts, used as padding) give no char,
 * 3 a space, 4 to 13 '0' to '9' and 14 to 39 'A' to 'Z'. After an unlatch (254), or for an odd
 * last byte, each byte is Data Matrix ASCII: the char code plus one.
 */
object C40Decoder {
    fun decode(bytes: ByteArray): String {
        val sb = StringBuilder()
        var i = 0
        while (i + 1 < bytes.size && bytes[i] != 254.toByte()) {
            val v = ((bytes[i].toInt() and 0xFF) shl 8 or (bytes[i + 1].toInt() and 0xFF)) - 1
            for (c in intArrayOf(v / 1600, v / 40 % 40, v % 40)) {
                when (c) {
                    3 -> sb.append(' ')
                    in 4..13 -> sb.append('0' + (c - 4))
                    in 14..39 -> sb.append('A' + (c - 14))
                }
            }
            i += 2
        }
        if (i < bytes.size && bytes[i] == 254.toByte()) i++
        while (i < bytes.size) sb.append(((bytes[i++].toInt() and 0xFF) - 1).toChar())
        return sb.toString()
    }
}
