package com.norrifen.cryptobase.ec

import java.math.BigInteger

object ECDSASigner {

    // Verify ECDSA signature
    fun verifySignature(hash: ByteArray, signature: ECDSASignature, Q: ECPoint): Boolean {
        if (!Q.isValid()) return false
        // This must come before modInverse so an out-of-range s returns false instead of throwing.
        if (!signature.isValid()) return false

        val z = calculateZ(hash)

        // Calculate u1 and u2
        val w = signature.s.modInverse(ECCurve.N)
        val u1 = z.multiply(w).mod(ECCurve.N)
        val u2 = signature.r.multiply(w).mod(ECCurve.N)

        // Calculate point (x, y) = u1 * G + u2 * Q
        val point = sumOfTwoMultiplies(u1, Q, u2)
        // The point's x is reduced mod N before it is compared with r.
        val x = point.x.toBigInteger().mod(ECCurve.N)

        // Verify signature
        return signature.r == x
    }

    private fun calculateZ(hash: ByteArray): BigInteger {
        // Use the leftmost bits of the hash, up to the bit length of the order n
        val len = 256 // Hardcoded for secp256k1, as N is 256 bits.
        // The hash is read as unsigned big-endian. A 64-byte hash is shifted right 256 bits,
        // keeping its leftmost 256.
        var z = BigInteger(1, hash)
        if (len < hash.size * 8) {
            z = z.shiftRight(hash.size * 8 - len)
        }
        return z
    }

    // Helper function for multiplication
    private fun sumOfTwoMultiplies(u1: BigInteger, P: ECPoint, u2: BigInteger): ECPoint {
        // Both scalars' bits are scanned together from the top, with one doubling per bit, then
        // adding G, P or the precomputed G+P. If both scalars are zero the loop is skipped and
        // ECPoint.O is returned.
        val m = maxOf(u1.bitLength(), u2.bitLength())
        val Z = ECCurve.G.add(P)
        var R = ECPoint.O
        for (i in m - 1 downTo 0) {
            R = R.twice()
            if (u1.testBit(i)) {
                if (u2.testBit(i)) {
                    R = R.add(Z)
                } else {
                    R = R.add(ECCurve.G)
                }
            } else {
                if (u2.testBit(i)) {
                    R = R.add(P)
                }
            }
        }
        return R
    }
}
