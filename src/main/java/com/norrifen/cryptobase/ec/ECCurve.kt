/*
 * Holds fixed curve constants as shared values: the prime P, the field element B, the point G
 * built from GX and GY, and N, which ECDSASignature.isValid uses as the exclusive upper bound for
 * r and s.
 */
package com.norrifen.cryptobase.ec

import java.math.BigInteger
import java.security.SecureRandom

object ECCurve {
    private val random = SecureRandom()

    // Curve parameters
    val P = BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F", 16)
    val B = ECFieldElement(BigInteger.valueOf(7))
    private val GX = ECFieldElement(BigInteger("79BE667EF9DCBBAC55A06295CE870B07029BFCDB2DCE28D959F2815B16F81798", 16))
    private val GY = ECFieldElement(BigInteger("483ADA7726A3C4655DA4FBFC0E1108A8FD17B448A68554199C47D08FFB10D4B8", 16))
    val G = ECPoint(GX, GY)
    val N = BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141", 16)
}
