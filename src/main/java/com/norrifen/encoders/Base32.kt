/*
 * Decodes Base32 text into bytes by reading characters in groups of eight, each of which yields a
 * 40-bit value and five output bytes. decode sizes the output from the text length before any '='
 * and fills it group by group. Each finished or partial group goes to fillDecode, which slices the
 * 40-bit value into bytes from the high end. A malformed length or character raises
 * IllegalArgumentException.
 */
package com.norrifen.encoders

@Suppress("unused")
object Base32 {

    /**
     * Indexed by character code minus the code of '0'; as decode checks them, 0xFF marks a
     * rejected character and 0xFE a group end.
     */
    private val BASE_32_LOOKUP = intArrayOf(
        0xFF,
        0xFF,
        0x1A,
        0x1B,
        0x1C,
        0x1D,
        0x1E,
        0x1F,  // '0', '1', '2', '3', '4', '5', '6', '7'
        0xFF,
        0xFF,
        0xFF,
        0xFF,
        0xFF,
        0xFE,
        0xFF,
        0xFF,  // '8', '9', ':', ';', '<', '=', '>', '?'
        0xFF,
        0x00,
        0x01,
        0x02,
        0x03,
        0x04,
        0x05,
        0x06,  // '@', 'A', 'B', 'C', 'D', 'E', 'F', 'G'
        0x07,
        0x08,
        0x09,
        0x0A,
        0x0B,
        0x0C,
        0x0D,
        0x0E,  // 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O'
        0x0F,
        0x10,
        0x11,
        0x12,
        0x13,
        0x14,
        0x15,
        0x16,  // 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W'
        0x17,
        0x18,
        0x19,
        0xFF,
        0xFF,
        0xFF,
        0xFF,
        0xFF,  // 'X', 'Y', 'Z', '[', '\', ']', '^', '_'
        0xFF,
        0x00,
        0x01,
        0x02,
        0x03,
        0x04,
        0x05,
        0x06,  // '`', 'a', 'b', 'c', 'd', 'e', 'f', 'g'
        0x07,
        0x08,
        0x09,
        0x0A,
        0x0B,
        0x0C,
        0x0D,
        0x0E,  // 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o'
        0x0F,
        0x10,
        0x11,
        0x12,
        0x13,
        0x14,
        0x15,
        0x16,  // 'p', 'q', 'r', 's', 't', 'u', 'v', 'w'
        0x17,
        0x18,
        0x19,
    )   // 'x', 'y', 'z'

    fun decode(base32: String): ByteArray {
        // Only characters before the first '=' carry data; nothing from that point on is read.
        val termination = base32.indexOf('=').let { if (it < 0) base32.length else it }
        // Each complete group of eight characters yields five bytes, and a trailing partial group
        // of 2, 4, 5 or 7 characters yields 1 to 4 more; any other remainder is rejected. For
        // example, 13 data characters give 5 + 3 = 8 bytes.
        val dataLength = 5 * (termination / 8)

        val rest = when (termination % 8) {
            0 -> 0
            2 -> 1
            4 -> 2
            5 -> 3
            7 -> 4
            else -> throw IllegalArgumentException(
                "'$base32' n'est pas une une donnée en Base32 valide " +
                        "(Longueur non valide)"
            )
        }
        val bytes = ByteArray(dataLength + rest)

        var count = 0
        var position = 0
        // Each pass decodes one group: data gains 5 bits per character, placed from bit 35
        // downward, so eight characters fill bits 0 to 39.
        outer@ while (true) {
            var i = 35
            var data = 0L
            while (position < termination) {
                // Subtracting the code of '0' makes characters below '0' negative, so the range
                // check rejects them along with anything past the end of the table.
                val current = (base32[position++].code) - '0'.code
                if (current !in 0 until BASE_32_LOOKUP.size) {
                    throw IllegalArgumentException(
                        "'$base32' n'est pas une une donnée en Base32 valide " +
                                "(Caractère non valide)"
                    )
                }
                val decoded = BASE_32_LOOKUP[current]
                if (decoded == 0xff) {
                    throw IllegalArgumentException(
                        "'$base32' n'est pas une une donnée en Base32 valide " +
                                "(Caractère non valide)"
                    )
                }
                if (decoded == 0xfe) break

                data = data or (decoded.toLong() shl i)
                i -= 5
                if (i == -5) {
                    // A full group of 8 characters gives 5 bytes; start a new group
                    fillDecode(bytes, count, data, 5)
                    count += 5
                    continue@outer
                }
            }
            // The text ran out mid-group, and the remaining shift tells how many characters were
            // read: 35 means none, 25 two, 15 four, 10 five and 0 seven. These give 0 to 4 bytes,
            // matching the sizing above.
            when (i) {
                35 -> {
                    break
                }
                25 -> {
                    fillDecode(bytes, count, data, 1)
                    break
                }
                15 -> {
                    fillDecode(bytes, count, data, 2)
                    break
                }
                10 -> {
                    fillDecode(bytes, count, data, 3)
                    break
                }
                0 -> {
                    fillDecode(bytes, count, data, 4)
                    break
                }
                else -> throw IllegalArgumentException("BUG")
            }
        }
        return bytes
    }

    /**
     * Copies number bytes from the 40-bit group into bytes at offset, highest byte first; shift
     * starts at 32, so number 3 takes bits 32-39, 24-31 and 16-23.
     */
    private fun fillDecode(bytes: ByteArray, offset: Int, data: Long, number: Int) {
        var shift = 32
        for (i in 0 until number) {
            bytes[i + offset] = ((data shr shift) and 0xFF).toByte()
            shift -= 8
        }
        require(shift == 32 - number * 8) { "BUG: Invalid offset" }
    }
}
