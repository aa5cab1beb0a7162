/*
 * Holds an affine point and implements the group law through EllipticCoordinate arithmetic: plus
 * handles the identity and vertical cases, defers equal points to twice, and otherwise uses the
 * chord slope.
 */
package com.norrifen.cryptography

import java.math.BigInteger

class EllipticPoint(val vx: EllipticCoordinate, private val vy: EllipticCoordinate) {
    val curve: EllipticCurve
        get() = this.vx.curve

    init {
        if (this.vx.curve !== this.vy.curve)
            throw IllegalArgumentException("Incoherent points.")
    }

    /**
     * Tests y^2 = x^3 + a*x + b mod p; construction does not check this.
     */
    fun isOnCurve(): Boolean {
        val lhs = this.vy * this.vy
        val rhs = this.vx * this.vx * this.vx + this.curve.a * this.vx + this.curve.b
        return lhs == rhs
    }

    /**
     * Only the curve's own o object counts; a separately built (0, 0) point does not.
     */
    fun isInfinity(): Boolean {
        return this === this.curve.o
    }

    operator fun plus(other: EllipticPoint): EllipticPoint {
        if (this.curve !== other.curve)
            throw IllegalArgumentException("Incompatible curves")

        if (this.isInfinity()) {
            return other
        }
        if (other.isInfinity()) {
            return this
        }
        // Equal x with different y means other is the negation of this point, so the sum is the
        // identity.
        if (this.vx == other.vx) {
            return if (this.vy == other.vy) {
                // Adding a point to itself
                this.twice()
            } else {
                // Adding a point to the opposite
                this.curve.o
            }
        }

        // General case
        val s = (other.vy - this.vy) / (other.vx - this.vx)
        val x3 = s * s - (this.vx + other.vx)
        val y3 = s * (this.vx - x3) - this.vy

        return EllipticPoint(x3, y3)
    }

    fun twice(): EllipticPoint {
        if (this.isInfinity()) {
            return this
        }
        // y = 0 gives a vertical tangent, so doubling yields the identity; this also keeps the
        // division below from inverting zero.
        if (this.vy.value == BigInteger.ZERO) {
            return this.curve.o
        }

        // Tangent slope (3x^2 + a) / 2y, followed by the addition formulas with both points equal.
        val s = (this.vx * this.vx * 3L + this.curve.a) / (this.vy + this.vy)
        val x3 = s * s - (this.vx + this.vx)
        val y3 = s * (this.vx - x3) - this.vy

        return EllipticPoint(x3, y3)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EllipticPoint

        return this.vx == other.vx && this.vy == other.vy && this.curve == other.curve
    }

    override fun hashCode(): Int {
        val result = this.vx.hashCode()
        return (result * 31 + this.vy.hashCode()) * 31 + this.curve.hashCode()
    }

    override fun toString(): String {
        return "Elliptic Point on ${this.curve}: [${this.vx.value}, ${this.vy.value}]"
    }

    companion object
}
