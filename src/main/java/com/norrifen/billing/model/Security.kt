package com.norrifen.billing.model

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a purchase was signed by the store with the app's key.
 */
object Security {

    /**
     * @param base64PublicKey the app's RSA public key, Base64 of its X.509 encoding
     * @param signedData the purchase JSON as the store sent it
     * @param signature the store's Base64 SHA1withRSA signature of signedData
     * @return true only when the signature matches; false on any bad input
     */
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) return false
        return try {
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            false
        }
    }
}
