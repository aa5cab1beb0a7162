/*
 * Supplies one singleton curve's constants, with every coordinate and point bound to this object.
 */
package com.norrifen.cryptography

import java.math.BigInteger

object NISTP256 : EllipticCurve() {
    override val name = "[NIST P-256] secp256r1"

    /**
     * Declared first because each EllipticCoordinate below reads curve.p in its init block, and
     * object properties initialize in declaration order.
     */
    override val p =
        BigInteger("FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF", 16)

    override val a =
        EllipticCoordinate(BigInteger("FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFC", 16),this)

    override val b = EllipticCoordinate(
        BigInteger("5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B", 16),
        NISTP256
    )
    private val gx = EllipticCoordinate(
        BigInteger("6B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C296", 16),
        NISTP256
    )
    private val gy = EllipticCoordinate(
        BigInteger("4FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5", 16),
        NISTP256
    )
    override val g = EllipticPoint(gx, gy)
    override val n =
        BigInteger("FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551", 16)
    /**
     * The identity is this (0, 0) object; isInfinity compares by reference, so only this instance
     * represents it.
     */
    override val o = EllipticPoint(
        EllipticCoordinate(BigInteger.ZERO, NISTP256),
        EllipticCoordinate(BigInteger.ZERO, NISTP256)
    )
    private val exp = BigInteger("3FFFFFFFC0000000400000000000000000000000400000000000000000000000", 16)

    override val BYTE_SIZE = 32
}
