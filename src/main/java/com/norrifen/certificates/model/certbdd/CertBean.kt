/*
 * Models a certificate record whose constructor turns curve name and hex coordinates into an
 * elliptic-curve public key. Construction succeeds only for the ECDSA algorithm, so every built
 * instance holds a non-null key. Validity checks compare a millisecond time, reduced to seconds,
 * against the stored bounds and the revoked flag. Equality and hashing use only the code.
 */
package com.norrifen.certificates.model.certbdd

import com.norrifen.cryptography.EllipticCoordinate
import com.norrifen.cryptography.EllipticCurve
import com.norrifen.cryptography.EllipticPoint
import com.norrifen.cryptography.NISTP256
import com.norrifen.cryptography.NISTP384
import com.norrifen.cryptography.NISTP521
import com.norrifen.cryptography.SECP256K1

import java.math.BigInteger
import java.util.Date

/**
 * The curve name and hex strings are only constructor parameters; they feed the init block and are
 * not kept.
 */
class CertBean(
    private val code: String,
    val description: String,
    val digest: String,
    val algorithm: String,
    val validFrom: Int,
    val validTo: Int,
    val revoked: Boolean,
    curveName: String?,
    xHex: String?,
    yHex: String?
) {
    var ecdsaPublicKey: EllipticPoint? = null
        private set

    init {
        if (algorithm == "ECDSA") {
            requireNotNull(curveName) { "Null curve for ECDSA" }
            val curve: EllipticCurve = when (curveName) {
                "NISTP256" -> NISTP256
                "NISTP384" -> NISTP384
                "NISTP521" -> NISTP521
                "SECP256K1" -> SECP256K1
                else -> throw IllegalArgumentException("Unknown curve")
            }
            // Coordinates are read as base-16. A null xHex or yHex fails here with
            // NullPointerException from the !! operator.
            val x = EllipticCoordinate(BigInteger(xHex!!, 16), curve)
            val y = EllipticCoordinate(BigInteger(yHex!!, 16), curve)
            ecdsaPublicKey = EllipticPoint(x, y)
        } else if (algorithm == "RSA") {
            throw IllegalArgumentException("RSA not implemented")
        } else throw IllegalArgumentException("Illegal algorithm: $algorithm")
    }

    val isValidNow: Boolean get() = wasValidOn(Date().time)

    fun wasValidOn(time: Long): Boolean {
        // Validity bounds are stored in seconds
        val seconds = (time / 1000).toInt()
        // Both bounds are inclusive, and a revoked certificate is never valid. Example: time 5999
        // becomes 5 seconds, so validFrom 5 and validTo 5 give true.
        return !revoked && validFrom <= seconds && seconds <= validTo
    }

    /**
     * Two instances with the same code are equal even if the other fields differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CertBean

        if (code != other.code) return false

        return true
    }

    override fun hashCode(): Int {
        return code.hashCode()
    }

    override fun toString(): String {
        return "CertBean(code='$code', description='$description', digest='$digest', algorithm='$algorithm', validFrom=$validFrom, validTo=$validTo, revoked=$revoked, publicKey=$ecdsaPublicKey)"
    }
}
