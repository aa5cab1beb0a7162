/*
 * Represents an integer modulo the curve prime p, providing the field arithmetic behind point
 * addition and doubling. Each operation returns a new reduced coordinate, and operands must share
 * the same curve object.
 */
package com.norrifen.cryptography

import java.math.BigInteger

class EllipticCoordinate(val value: BigInteger, val curve: EllipticCurve) {
    /**
     * Rejecting values outside [0, p) lets every operation assume reduced inputs.
     */
    init {
        if (this.value < BigInteger.ZERO)
            throw IllegalArgumentException("Negative value in field element")
        if (this.value >= this.curve.p)
            throw IllegalArgumentException("Value too large in field element")
    }

    operator fun plus(other: EllipticCoordinate): EllipticCoordinate {
        if (other.curve !== this.curve)
            throw IllegalArgumentException("Incompatible fields")
        // The sum is below 2p, so one subtraction reduces it; with p = 7, 5 + 4 = 9 becomes 2.
        var v = this.value.add(other.value)
        if (v >= this.curve.p) {
            v = v.subtract(this.curve.p)
        }
        return EllipticCoordinate(v, curve)
    }

    operator fun minus(other: EllipticCoordinate): EllipticCoordinate {
        if (other.curve !== this.curve)
            throw IllegalArgumentException("Incompatible fields")
        // The difference exceeds -p, so one addition suffices; with p = 7, 2 - 5 = -3 becomes 4.
        var v = this.value.subtract(other.value)
        if (v < BigInteger.ZERO) {
            v = v.add(this.curve.p)
        }
        return EllipticCoordinate(v, this.curve)
    }

    operator fun times(other: EllipticCoordinate): EllipticCoordinate {
        if (other.curve !== this.curve)
            throw IllegalArgumentException("Incompatible fields")
        return this * other.value
    }

    operator fun times(other: BigInteger): EllipticCoordinate {
        // BigInteger.mod never returns a negative result, so a negative multiplier still lands in
        // range.
        val v = this.value.multiply(other).mod(this.curve.p)
        return EllipticCoordinate(v, this.curve)
    }

    operator fun times(other: Long): EllipticCoordinate {
        val v = this.value.multiply(BigInteger.valueOf(other)).mod(this.curve.p)
        return EllipticCoordinate(v, this.curve)
    }

    operator fun div(other: EllipticCoordinate): EllipticCoordinate {
        if (other.curve !== this.curve)
            throw IllegalArgumentException("Incompatible fields")
        // modInverse throws ArithmeticException for a zero divisor; with p = 7, 3 / 5 multiplies 3
        // by 3, the inverse of 5, giving 2.
        val v = other.value.modInverse(this.curve.p)
        return this * v
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EllipticCoordinate

        return this.value == other.value && this.curve == other.curve
    }

    override fun hashCode(): Int {
        return this.value.hashCode() * 31 + this.curve.hashCode()
    }

    override fun toString(): String {
        return "Elliptic coordinate on ${this.curve}: ${this.value}"
    }
}
