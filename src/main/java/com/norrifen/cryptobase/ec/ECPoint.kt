package com.norrifen.cryptobase.ec

import java.math.BigInteger

/**
 * A point of ECCurve (y^2 = x^3 + B over the field modulo P, in affine coordinates), or the
 * point at infinity O.
 */
class ECPoint private constructor(
    val x: ECFieldElement,
    val y: ECFieldElement,
    private val infinity: Boolean
) {
    constructor(x: ECFieldElement, y: ECFieldElement) : this(x, y, false)

    /**
     * Decodes a SEC 1 encoded point: 04|X|Y, or 02|X / 03|X (compressed). Anything else throws
     * IllegalArgumentException.
     */
    constructor(encoded: ByteArray) : this(decode(encoded))

    private constructor(xy: Pair<BigInteger, BigInteger>) : this(ECFieldElement(xy.first), ECFieldElement(xy.second))

    companion object {
        val O = ECPoint(ECFieldElement(BigInteger.ZERO), ECFieldElement(BigInteger.ZERO), true)

        private val THREE = BigInteger.valueOf(3)

        private fun decode(encoded: ByteArray): Pair<BigInteger, BigInteger> {
            val p = ECCurve.P
            val size = (p.bitLength() + 7) / 8
            require(encoded.isNotEmpty()) { "Empty point encoding" }
            val x = BigInteger(1, encoded.copyOfRange(1, minOf(encoded.size, size + 1)))
            return when (encoded[0].toInt()) {
                4 -> {
                    require(encoded.size == 2 * size + 1) { "Bad point encoding length" }
                    Pair(x, BigInteger(1, encoded.copyOfRange(size + 1, encoded.size)))
                }
                2, 3 -> {
                    require(encoded.size == size + 1 && x < p) { "Bad point encoding length" }
                    // P = 3 mod 4, so a square root of a is a^((P+1)/4) when one exists.
                    val y2 = x.pow(3).add(ECCurve.B.toBigInteger()).mod(p)
                    var y = y2.modPow(p.add(BigInteger.ONE).shiftRight(2), p)
                    require(y.multiply(y).mod(p) == y2) { "Point not on the curve" }
                    if (y.testBit(0) != (encoded[0].toInt() == 3)) y = p.subtract(y)
                    Pair(x, y)
                }
                else -> throw IllegalArgumentException("Unknown point encoding")
            }
        }
    }

    /**
     * True for a point of the curve with both coordinates in the field (O is not valid).
     */
    fun isValid(): Boolean {
        if (infinity) return false
        val p = ECCurve.P
        val x = x.toBigInteger()
        val y = y.toBigInteger()
        if (x.signum() < 0 || x >= p || y.signum() < 0 || y >= p) return false
        return y.multiply(y).subtract(x.pow(3)).subtract(ECCurve.B.toBigInteger()).mod(p).signum() == 0
    }

    fun add(b: ECPoint): ECPoint {
        if (infinity) return b
        if (b.infinity) return this
        val p = ECCurve.P
        val x1 = x.toBigInteger()
        val y1 = y.toBigInteger()
        val x2 = b.x.toBigInteger()
        val y2 = b.y.toBigInteger()
        if (x1 == x2) {
            return if (y1 == y2) twice() else O
        }
        val lambda = y2.subtract(y1).multiply(x2.subtract(x1).modInverse(p)).mod(p)
        return fromLambda(lambda, x1, y1, x2)
    }

    fun twice(): ECPoint {
        if (infinity) return this
        val p = ECCurve.P
        val x1 = x.toBigInteger()
        val y1 = y.toBigInteger()
        if (y1.signum() == 0) return O
        // The curve's a is 0, so the tangent slope is 3x^2 / 2y.
        val lambda = THREE.multiply(x1.multiply(x1)).multiply(y1.shiftLeft(1).modInverse(p)).mod(p)
        return fromLambda(lambda, x1, y1, x1)
    }

    private fun fromLambda(lambda: BigInteger, x1: BigInteger, y1: BigInteger, x2: BigInteger): ECPoint {
        val p = ECCurve.P
        val x3 = lambda.multiply(lambda).subtract(x1).subtract(x2).mod(p)
        val y3 = lambda.multiply(x1.subtract(x3)).subtract(y1).mod(p)
        return ECPoint(ECFieldElement(x3), ECFieldElement(y3))
    }
}
