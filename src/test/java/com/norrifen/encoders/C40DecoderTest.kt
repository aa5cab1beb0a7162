package com.norrifen.encoders

import com.norrifen.documents.c40
import org.junit.Assert.assertEquals
import org.junit.Test

class C40DecoderTest {
    @Test
    fun decodesTriplesAndTrailingAsciiBytes() {
        assertEquals("FR01 AZ9", C40Decoder.decode(c40("FR01 AZ9")))
        // An odd last byte, or the bytes after an unlatch (254), are ASCII + 1.
        assertEquals("ABc", C40Decoder.decode(c40("AB") + byteArrayOf(('c'.code + 1).toByte())))
        assertEquals("ABC-1", C40Decoder.decode(c40("ABC") + byteArrayOf(254.toByte(), ('-'.code + 1).toByte(), ('1'.code + 1).toByte())))
    }
}
