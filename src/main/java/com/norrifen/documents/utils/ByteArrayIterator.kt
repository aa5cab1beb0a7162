/*
 * Walks forward through a byte array, handing out slices as Latin-1 strings so that each byte
 * becomes exactly one character. Every reading method shares a single cursor that advances on each
 * read. hasNext guards fixed-length reads, while nextTo reads up to a delimiter.
 */
package com.norrifen.documents.utils

class ByteArrayIterator(private val bytes: ByteArray) {
    private var _index = 0
    val index get() = _index
    val remainingChars get() = bytes.size - _index
    fun hasNext(count: Int = 1) = _index + count <= bytes.size
    fun next(count: Int = 1): String {
        require(hasNext(count)) { "Pas assez de caractères restant." }
        val string = String(bytes.copyOfRange(_index, _index + count), Charsets.ISO_8859_1)
        _index += count
        return string
    }

    fun nextTo(char: Byte): String {
        // If the delimiter is absent, the rest of the array is consumed; otherwise the cursor
        // stops on the delimiter itself and leaves it unread.
        val to = indexOf(char).let { if (it < 0) bytes.size else it }
        val from = _index
        _index = to
        return String(bytes.copyOfRange(from, to), Charsets.ISO_8859_1)
    }

    private fun indexOf(char: Byte): Int {
        for (i in _index until bytes.size) {
            if (bytes[i] == char) return i
        }
        return -1
    }

    fun nextByte(): Byte {
        require(hasNext()) { "Pas assez de caractères restant." }
        val char = bytes[_index]
        _index++
        return char
    }

    fun test() = bytes[_index]

    fun back(count: Int) {
        _index -= count
        require(count >= 0) { "BUG: Back before beginning of string." }
    }
}
