package com.norrifen.cryptobase.ec

import java.math.BigInteger

/**
 * An element of the prime field of ECCurve (integers modulo ECCurve.P). The arithmetic itself is
 * done by ECPoint on the BigInteger value.
 */
class ECFieldElement(private val value: BigInteger) {
    fun toBigInteger(): BigInteger = value
}
