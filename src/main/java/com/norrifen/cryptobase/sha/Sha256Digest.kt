/*
 * Computes the SHA-256 hash of a byte array through MessageDigest.
 */
package com.norrifen.cryptobase.sha

import java.security.MessageDigest

object Sha256Digest {
    fun digest(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)
}
