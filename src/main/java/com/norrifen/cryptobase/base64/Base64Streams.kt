package com.norrifen.cryptobase.base64

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

/** Writes the standard Base64 of the bytes given to [out]; commit() writes the last, padded group. */
class Base64OutputStream(private val out: OutputStream) : OutputStream() {
    private var group = 0
    private var count = 0

    override fun write(b: Int) {
        group = group shl 8 or (b and 0xFF)
        if (++count == 3) emit(4)
    }

    private fun emit(chars: Int) {
        for (i in 0 until chars) out.write(ALPHABET[group shr (18 - 6 * i) and 0x3F].code)
        group = 0
        count = 0
    }

    fun commit() {
        if (count > 0) {
            val pad = 3 - count
            group = group shl (8 * pad)
            emit(4 - pad)
            repeat(pad) { out.write('='.code) }
        }
        out.flush()
    }
}

/** Reads the bytes of the standard Base64 text of [inp]; the first '=' ends the data. */
class Base64InputStream(private val inp: InputStream) : InputStream() {
    private var group = 0
    private var bits = 0

    override fun read(): Int {
        while (bits < 8) {
            val c = inp.read()
            if (c == -1 || c == '='.code) return -1
            val v = ALPHABET.indexOf(c.toChar())
            if (v < 0) {
                if (c.toChar().isWhitespace()) continue
                throw IOException("Invalid Base64 char: ${c.toChar()}")
            }
            group = (group shl 6 or v) and 0xFFFF
            bits += 6
        }
        bits -= 8
        return group shr bits and 0xFF
    }
}
