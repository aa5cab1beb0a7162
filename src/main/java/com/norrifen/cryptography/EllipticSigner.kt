/*
 * Verifies signatures by checking the key and the signature ranges, turning the hash into an
 * integer e, and comparing r with the x-coordinate, mod n, of u1*G + u2*Q.
 */
package com.norrifen.cryptography

import java.math.BigInteger
import kotlin.math.max

object EllipticSigner {
    fun verifySignature(
        hash: ByteArray,
        signature: EllipticSignature,
        publicKey: EllipticPoint
    ): Boolean {
        val curve = publicKey.curve

        if (signature.curve !== curve) {
            throw IllegalArgumentException("Incompatible curves")
        }
        if (!publicKey.isOnCurve()) {
            return false
        }
        if (!signature.isValid()) {
            return false
        }

        // Hash as a positive integer, its leftmost bits cut to the bit length of the order
        val e = BigInteger(1, hash).shiftRight(max(0, hash.size * 8 - curve.n.bitLength()))

        // Verification
        val s = signature.s.modInverse(curve.n)
        val u1 = e.multiply(s).mod(curve.n)
        val u2 = signature.r.multiply(s).mod(curve.n)
        // If the sum is the identity its x is 0, which never equals r since isValid requires r >
        // 0.
        val x1 = sumOfTwoMultiplies(u1, publicKey, u2).vx.value.mod(curve.n)

        return signature.r == x1
    }

    // Computes k*G + l*ptQ with a shared double-and-add pass
    internal fun sumOfTwoMultiplies(k: BigInteger, ptQ: EllipticPoint, l: BigInteger): EllipticPoint {
        val curve = ptQ.curve
        val m = max(k.bitLength(), l.bitLength())
        // G + Q is computed once, so a bit set in both k and l costs one addition.
        val ptPlusQ = curve.g + ptQ

        var res = curve.o
        var i = m - 1
        // With k = 5 (101) and l = 3 (011): G, then 2G + Q, then 4G + 2Q + G + Q = 5G + 3Q; if
        // both are zero the loop is skipped and o is returned.
        while (i >= 0) {
            res = res.twice()
            when {
                k.testBit(i) -> res += if (l.testBit(i)) ptPlusQ else curve.g
                l.testBit(i) -> res += ptQ
                else -> {}
            }
            i -= 1
        }
        return res
    }
}
