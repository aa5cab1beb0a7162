/*
 * Defines the parameters each concrete curve supplies; coordinates and points reach them through
 * their curve reference.
 */
package com.norrifen.cryptography

import java.math.BigInteger

abstract class EllipticCurve {
    abstract val name: String
    abstract val p: BigInteger  // Prime
    abstract val a: EllipticCoordinate
    abstract val b: EllipticCoordinate
    abstract val BYTE_SIZE: Int
    abstract val g: EllipticPoint  // Generator or "base point"
    abstract val n: BigInteger // Order of the group
    abstract val o: EllipticPoint  // Origin

    /**
     * Curves compare by identity, and every curve returns the same hash, which stays consistent
     * with that equality.
     */
    final override fun hashCode(): Int {
        return NISTP256.p.hashCode()
    }

    final override fun equals(other: Any?): Boolean {
        return this === other
    }
}
