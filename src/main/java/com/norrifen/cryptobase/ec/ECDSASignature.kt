/*
 * Holds the pair r, s and checks that each lies strictly between zero and ECCurve.N; toString
 * prints them as [r, s].
 */
package com.norrifen.cryptobase.ec

import java.math.BigInteger

class ECDSASignature(val r: BigInteger, val s: BigInteger) {
    // Validate signature values are within valid ranges
    internal fun isValid(): Boolean {
        return r > BigInteger.ZERO && r < ECCurve.N &&
                s > BigInteger.ZERO && s < ECCurve.N
    }

    override fun toString(): String {
        return "[$r, $s]"
    }
}
