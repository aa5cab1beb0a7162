/*
 * Checks the curve arithmetic and ECDSA verification, building key points and a signature inside
 * the test with a plain double-and-add. The signature comes from a fixed private key d and nonce
 * k, with s = k⁻¹(h + r·d) mod N. It must verify only with the right hash and key. It must also
 * verify when the key is given in its uncompressed and compressed encodings.
 */
package com.norrifen.cryptobase.ec

import com.norrifen.cryptobase.sha.Sha256Digest
import java.math.BigInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ECDSASignerTest {
    /**
     * Left-to-right double-and-add. For k = 5 (binary 101) it goes O → G (bit 2), then 2G (bit 1),
     * then 4G + G = 5G (bit 0).
     */
    private fun times(k: BigInteger, p: ECPoint) =
        (k.bitLength() - 1 downTo 0).fold(ECPoint.O) { r, i -> if (k.testBit(i)) r.twice().add(p) else r.twice() }

    /**
     * Gives x or y as exactly 32 big-endian bytes. toByteArray may add a leading sign byte (33
     * bytes), which takeLast(32) drops, or may be shorter, which the zero fill pads back to 32.
     */
    private fun bytes32(v: ECFieldElement) = v.toBigInteger().toByteArray().takeLast(32).toByteArray()
        .let { ByteArray(32 - it.size) + it }

    @Test
    fun curveArithmeticMatchesSecp256k1() {
        // The expected value is the x coordinate of 2G on secp256k1. Doubling and adding G to
        // itself must agree on it.
        assertEquals(BigInteger("C6047F9441ED7D6D3045406E95C07CD85C778E4B8CEF3CA7ABAC09B95C709EE5", 16),
            ECCurve.G.twice().x.toBigInteger())
        assertEquals(ECCurve.G.twice().x.toBigInteger(), ECCurve.G.add(ECCurve.G).x.toBigInteger())
        assertFalse(times(ECCurve.N, ECCurve.G).isValid()) // N G is the point at infinity
    }

    @Test
    fun signatureVerifiesOnlyForItsHashAndKey_encodedKeysDecode() {
        val d = BigInteger("1234567890abcdef1234567890abcdef", 16)
        val q = times(d, ECCurve.G)
        val hash = Sha256Digest.digest("message".toByteArray())
        val k = BigInteger("7777777777777777777777777777", 16)
        val r = times(k, ECCurve.G).x.toBigInteger().mod(ECCurve.N)
        val s = k.modInverse(ECCurve.N).multiply(BigInteger(1, hash).add(r.multiply(d))).mod(ECCurve.N)
        val sig = ECDSASignature(r, s)
        assertTrue(ECDSASigner.verifySignature(hash, sig, q))
        assertFalse(ECDSASigner.verifySignature(Sha256Digest.digest("messagf".toByteArray()), sig, q))
        assertFalse(ECDSASigner.verifySignature(hash, sig, times(d.add(BigInteger.ONE), ECCurve.G)))

        // A compressed key starts with 2 when y is even and 3 when y is odd, then carries x alone.
        val prefix: Byte = if (q.y.toBigInteger().testBit(0)) 3 else 2
        for (encoded in listOf(byteArrayOf(4) + bytes32(q.x) + bytes32(q.y), byteArrayOf(prefix) + bytes32(q.x)))
            assertTrue(ECDSASigner.verifySignature(hash, sig, ECPoint(encoded)))
        // A point off the curve is refused
        assertFalse(ECPoint(byteArrayOf(4) + bytes32(q.x) + bytes32(q.x)).isValid())
    }
}
