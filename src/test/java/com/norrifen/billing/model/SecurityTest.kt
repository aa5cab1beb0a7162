/*
 * Checks Security.verifyPurchase with a key pair made for the test. The data is signed with
 * SHA1withRSA, and the key and signature are passed Base64 encoded. Only the unchanged data
 * checked with the matching key passes; a changed token or another key fails. Empty input, text
 * that is not Base64, bytes that are not a key and a broken signature all return false rather than
 * throwing.
 */
package com.norrifen.billing.model

import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurityTest {
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
    private val publicKey = Base64.getEncoder().encodeToString(keys.public.encoded)
    private val data = """{"productId":"com.valsara.premium.ad","purchaseToken":"token"}"""
    private val signature = Base64.getEncoder().encodeToString(Signature.getInstance("SHA1withRSA").run {
        initSign(keys.private)
        update(data.toByteArray())
        sign()
    })

    @Test
    fun onlyTheStoreSignatureOfTheUntouchedDataPasses() {
        assertTrue(Security.verifyPurchase(publicKey, data, signature))
        // Changing a single letter of the token is enough to fail the check.
        assertFalse(Security.verifyPurchase(publicKey, data.replace("token", "tokem"), signature))
        // This second public key did not make the signature.
        val otherKey = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair().public
        assertFalse(Security.verifyPurchase(Base64.getEncoder().encodeToString(otherKey.encoded), data, signature))
    }

    @Test
    fun badInputIsRefusedWithoutThrowing() {
        assertFalse(Security.verifyPurchase("", data, signature))
        assertFalse(Security.verifyPurchase("not a key!", data, signature))
        assertFalse(Security.verifyPurchase(Base64.getEncoder().encodeToString(ByteArray(40)), data, signature))
        assertFalse(Security.verifyPurchase(publicKey, data, "@@@"))
        assertFalse(Security.verifyPurchase(publicKey, data, ""))
    }
}
