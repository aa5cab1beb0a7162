/*
 * Holds an (r, s) signature pair tied to one curve object.
 */
package com.norrifen.cryptography

import java.math.BigInteger

class EllipticSignature(val r: BigInteger, val s: BigInteger, val curve: EllipticCurve) {
    /**
     * Both r and s must lie in [1, n - 1].
     */
    internal fun isValid(): Boolean {
        return this.r > BigInteger.ZERO && this.r < this.curve.n
                && this.s > BigInteger.ZERO && this.s < this.curve.n
    }

    override fun toString(): String {
        return "Signature on curve ${this.curve}: [${this.r}, ${this.s}]"
    }
}
