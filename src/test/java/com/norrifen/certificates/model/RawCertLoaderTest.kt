/*
 * Checks RawCertLoader's reading of the packaged certificate file and of byte streams built by
 * hand. load joins its parts, calls the private loadCertificates by reflection and returns its
 * Boolean. The helpers build a one-byte version, authority records that each begin with the byte
 * 1, a two-byte big-endian certificate count, and certificate records made of length-prefixed
 * strings and four-byte validity dates. The tests cover the shipped file, versions 1 to 3, counts,
 * and records that are cut short or hold bad values. A record that is cut short or bad is not
 * stored, and an unknown algorithm throws.
 */
package com.norrifen.certificates.model

import com.norrifen.certificates.GX
import com.norrifen.certificates.GY
import com.norrifen.certificates.app
import com.norrifen.certificates.model.certbdd.CertBDDManager
import com.norrifen.certificates.model.certbdd.getCertAppBDDManager
import com.norrifen.cryptography.NISTP256
import com.norrifen.cryptography.NISTP384
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class RawCertLoaderTest {
    private val bdd get() = app.getCertAppBDDManager()

    /** RawCertLoader's reading of a stream, as loadRaw runs it on the raw resource. */
    private fun load(vararg parts: ByteArray): Boolean {
        val read = RawCertLoader::class.java.getDeclaredMethod("loadCertificates", InputStream::class.java, CertBDDManager::class.java)
        read.isAccessible = true
        val data = parts.fold(ByteArray(0)) { a, b -> a + b }
        return try {
            read.invoke(RawCertLoader(), ByteArrayInputStream(data), bdd) as Boolean
        } catch (e: InvocationTargetException) {
            // Unwraps the reflection wrapper, so that callers such as assertThrows see the
            // loader's own exception type.
            throw e.targetException
        }
    }

    /**
     * b keeps only the low eight bits of each Int. str prefixes one length byte counting UTF-8
     * bytes, so "Autorité" counts its é as two bytes and every string must stay under 256 bytes.
     */
    private fun b(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }
    private fun str(s: String) = s.toByteArray().let { b(it.size) + it }
    /**
     * The high byte comes first, so i16(1) gives 00 01 and i16(2) gives 00 02.
     */
    private fun i16(v: Int) = b(v shr 8, v)
    /**
     * ByteBuffer is big-endian by default, so i32(10) gives 00 00 00 0A.
     */
    private fun i32(v: Int) = ByteBuffer.allocate(4).putInt(v).array()
    private fun auth(code: String) = b(1) + str(code) + str("Autorité $code")
    /**
     * testCa stays empty for version 1 records and holds one byte for version 2 records.
     */
    private fun cert(code: String, from: Int = 10, to: Int = 20, testCa: ByteArray = b(), alg: String = "ECDSA") =
        str(code) + str("Desc $code") + i32(from) + i32(to) + testCa + str("SHA-256") + str(alg) + str("NISTP256") + str(GX) + str(GY)

    @Test
    fun shippedFileLoads() {
        RawCertLoader().loadRaw(app, bdd)

        assertTrue(bdd.authorityExists("FR00"))
        // The built-in test certificate is flagged like the file's test-signed ones.
        assertTrue(bdd.getCertificate("FR00-0001")!!.revoked)
        assertEquals("Autorité d'essai 3", bdd.authorityDescription("FR03"))
        for (code in listOf("FR01-0001", "FR01-0002", "FR02-0001", "FR03-0001")) {
            val cert = bdd.getCertificate(code)!!
            assertTrue(code, cert.ecdsaPublicKey!!.isOnCurve())
            assertFalse(code, cert.revoked)
        }
        // FR02-0001 uses the P-384 curve with SHA-384, while FR01-0001 below uses P-256.
        with(bdd.getCertificate("FR02-0001")!!) {
            assertSame(NISTP384, ecdsaPublicKey!!.curve)
            assertEquals("SHA-384", digest)
        }
        assertSame(NISTP256, bdd.getCertificate("FR01-0001")!!.ecdsaPublicKey!!.curve)
    }

    @Test
    fun versions() {
        // Version 1 records have no test-CA byte; version 2 records have one, stored in the revoke column.
        assertTrue(load(b(1), auth("FR21"), i16(1), cert("FR21-0001", 1000, 2000)))
        with(bdd.getCertificate("FR21-0001")!!) {
            assertEquals(1000, validFrom)
            assertEquals(2000, validTo)
            assertFalse(revoked)
        }
        assertTrue(load(b(2), auth("FR21"), i16(1), cert("FR21-0002", testCa = b(1))))
        assertTrue(bdd.getCertificate("FR21-0002")!!.revoked)

        // Version 3 is refused before its authority is stored, as the check below shows, and an
        // empty stream is refused too.
        assertFalse(load(b(3), auth("FR23"), i16(1), cert("FR23-0001")))
        assertFalse(load())
        assertFalse(bdd.authorityExists("FR23"))
    }

    @Test
    fun counts() {
        // A version byte followed by a single zero byte is not enough to load.
        assertFalse(load(b(2, 0)))
        // Authorities are stored before the certificate count is read.
        assertFalse(load(b(2), auth("FR22"), i16(0)))
        assertTrue(bdd.authorityExists("FR22"))
        // The count is big-endian: 0x0002 records, only one there.
        assertFalse(load(b(2), auth("FR22"), i16(2), cert("FR22-0001", testCa = b(0))))
        assertNotNull(bdd.getCertificate("FR22-0001"))
    }

    @Test
    fun truncatedOrBadRecords() {
        val full = cert("FR24-0001", testCa = b(0))
        // Each record below is broken in one way: three bytes cut from the end, a start date of
        // only two bytes, a lone zero byte, an end date before the start, and a negative start.
        assertFalse(load(b(2), auth("FR24"), i16(1), full.copyOf(full.size - 3)))
        assertFalse(load(b(2), auth("FR24"), i16(1), str("FR24-0002") + str("Desc") + i32(10).copyOf(2)))
        assertFalse(load(b(2), auth("FR24"), i16(1), b(0)))
        assertFalse(load(b(2), auth("FR24"), i16(1), cert("FR24-0003", from = 20, to = 10, testCa = b(0))))
        assertFalse(load(b(2), auth("FR24"), i16(1), cert("FR24-0004", from = -1, testCa = b(0))))
        // No rejected record is left in the database.
        for (code in listOf("FR24-0001", "FR24-0002", "FR24-0003", "FR24-0004")) assertNull(bdd.getCertificate(code))
        // With "RSA" as the algorithm the loader throws IllegalArgumentException instead of
        // returning false.
        assertThrows(IllegalArgumentException::class.java) {
            load(b(2), auth("FR24"), i16(1), cert("FR24-0005", testCa = b(0), alg = "RSA"))
        }
    }
}
