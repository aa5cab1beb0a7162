/*
 * Checks the project's Base64 encoder against the JDK encoder for sizes 0 to 66, which covers all
 * three padding cases many times. It also checks that decoding skips a CR LF line break.
 */
package com.norrifen.cryptobase.base64

import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class Base64Test {
    @Test
    fun roundTripsWithStandardPadding() {
        for (size in 0..66) {
            // Seeding the generator with the size makes every run use the same bytes.
            val bytes = Random(size).nextBytes(size)
            val text = Base64.encodeToString(bytes)
            assertEquals(java.util.Base64.getEncoder().encodeToString(bytes), text)
            assertArrayEquals(bytes, Base64.decode(text))
        }
        assertArrayEquals("Manis".toByteArray(), Base64.decode("TWFu\r\naXM="))
    }
}
