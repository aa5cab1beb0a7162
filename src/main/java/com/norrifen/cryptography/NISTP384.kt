/*
 * Defines the NIST P-384 parameters in hex and hands them to the EllipticCurve base: the prime
 * field p, coefficients a and b, base point g, order n, a sentinel point o and a 48-byte element
 * size.
 */
package com.norrifen.cryptography

import java.math.BigInteger

object NISTP384 : EllipticCurve() {

    override val name: String = "[NIST P-384] secp384r1"
    override val p = BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFF",16)
    /**
     * a equals p − 3: the hex matches p except that it ends in FC where p ends in FF.
     */
    override val a = EllipticCoordinate(BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFC",16),this)
    override val b = EllipticCoordinate(BigInteger("B3312FA7E23EE7E4988E056BE3F82D19181D9C6EFE8141120314088F5013875AC656398D8A2ED19D2A85C8EDD3EC2AEF",16),this)
    private val GX = EllipticCoordinate(BigInteger("AA87CA22BE8B05378EB1C71EF320AD746E1D3B628BA79B9859F741E082542A385502F25DBF55296C3A545E3872760AB7",16),this)
    private val GY = EllipticCoordinate(BigInteger("3617DE4A96262C6F5D9E98BF9292DC29F8F41DBD289A147CE9DA3113B5F0B8C00A60B1CE1D7E819D7A431D7C90EA0E5F",16),this)
    override val g = EllipticPoint(GX,GY)
    override val n: BigInteger = BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC7634D81F4372DDF581A0DB248B0A77AECEC196ACCC52973",16)
    /**
     * (0,0) fails y² = x³ + ax + b because b is nonzero, so o cannot coincide with any real curve
     * point.
     */
    override val o = EllipticPoint(EllipticCoordinate(BigInteger.ZERO,this),EllipticCoordinate(BigInteger.ZERO,this))
    private val R = BigInteger("3FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFBFFFFFFFC00000000000000040000000",16)
    /**
     * 384 bits / 8 = 48 bytes, which matches the 96 hex digits of p.
     */
    override val BYTE_SIZE: Int = 48
}
