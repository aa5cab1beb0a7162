/*
 * Supplies the secp256k1 parameters to EllipticCurve: with a = 0 and b = 7 the curve is y² = x³ +
 * 7 over prime p, with base point g, order n and 32-byte elements.
 */
package com.norrifen.cryptography

import java.math.BigInteger

object SECP256K1 : EllipticCurve() {

    override val name: String = "secp256k1"
    override val p = BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F",16)
    /**
     * Properties initialize in declaration order, so p is already set when this coordinate
     * receives this, while later properties such as n are still unset at that point.
     */
    override val a = EllipticCoordinate(BigInteger.ZERO,this)
    override val b = EllipticCoordinate(BigInteger.valueOf(7),this)
    private val GX = EllipticCoordinate(BigInteger("79BE667EF9DCBBAC55A06295CE870B07029BFCDB2DCE28D959F2815B16F81798",16),this)
    private val GY = EllipticCoordinate(BigInteger("483ADA7726A3C4655DA4FBFC0E1108A8FD17B448A68554199C47D08FFB10D4B8",16),this)
    override val g = EllipticPoint(GX,GY)
    override val n: BigInteger = BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141",16)
    override val o = EllipticPoint(EllipticCoordinate(BigInteger.ZERO,this),EllipticCoordinate(BigInteger.ZERO,this))
    private val R = BigInteger("3FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFBFFFFF0C",16)
    override val BYTE_SIZE: Int = 32

}
