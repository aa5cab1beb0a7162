/*
 * Checks the certificate store through its manager: authorities looked up by code, certificates
 * looked up by authority plus id, what happens when a certificate is added twice, and the length
 * rules on certificate keys. Each test writes under its own authority prefix, FR31 or FR33. Where
 * the whole certificate list is read, it is filtered on that prefix, so other certificates in the
 * store are left out of the comparison.
 */
package com.norrifen.certificates.model.certbdd

import com.norrifen.certificates.GX
import com.norrifen.certificates.GY
import com.norrifen.certificates.app
import com.norrifen.cryptography.NISTP256
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CertBDDManagerTest {
    private val bdd get() = app.getCertBDDManager()

    /**
     * Every certificate here has the same digest, algorithm, curve and GX, GY point, and is valid
     * from 100 to 200. Only the code, the description and the revoke flag change between calls.
     */
    private fun add(code: String, description: String, revoked: Boolean = false) =
        bdd.addCertificate(code, description, "SHA-256", "ECDSA", 100, 200, revoked, "NISTP256", GX, GY)

    @Test
    fun authoritiesAndCertificatesByCode() {
        // Adding the same authority a second time replaces its description, as the assertion on
        // FR31 below shows.
        bdd.addAuthority("FR31", "Ancien nom")
        bdd.addAuthority("FR31", "Autorité 31")
        assertTrue(bdd.authorityExists("FR31"))
        assertFalse(bdd.authorityExists("FR32"))
        assertEquals("Autorité 31", bdd.authorityDescription("FR31"))
        // An unknown authority gives a fixed text, not null.
        assertEquals("Autorité inconnue.", bdd.authorityDescription("FR32"))

        add("FR31-0002", "Deux")
        add("FR31-0001", "Un")
        // The certificates were added as 0002 and then 0001, yet the list returns them in
        // ascending order.
        assertEquals(listOf("FR31-0001", "FR31-0002"), app.getCertAppBDDManager().getCertificateList().filter { it.startsWith("FR31") })
        with(bdd.getCertificate("FR31-0001")!!) {
            assertEquals("Un", description)
            assertEquals("SHA-256", digest)
            assertEquals(100, validFrom)
            assertEquals(200, validTo)
            assertFalse(revoked)
            assertSame(NISTP256, ecdsaPublicKey!!.curve)
        }
        // An unknown code gives null rather than throwing.
        assertNull(bdd.getCertificate("FR31-0003"))
    }

    @Test
    fun revokeFlagIsKept() {
        add("FR33-0001", "Premier")
        // The flag is set here, before the second add, so the next lines test that re-adding
        // leaves it in place.
        bdd.setCertRevoked("FR33-0001")
        // Adding again keeps the stored fields and never clears the flag.
        add("FR33-0001", "Autre")
        with(bdd.getCertificate("FR33-0001")!!) {
            assertTrue(revoked)
            assertEquals("Premier", description)
        }
        // Adding again as revoked sets the flag on a known certificate.
        add("FR33-0002", "Second")
        // Re-adding FR33-0002 with revoked set to true turns the flag on for a certificate that is
        // already stored.
        add("FR33-0002", "Second", revoked = true)
        assertTrue(bdd.getCertificate("FR33-0002")!!.revoked)
    }

    @Test
    fun certKeyLengths() {
        assertEquals("FR01-0001", CertBDDManager.certKey("FR01", "0001"))
        assertEquals("FR01-12345", CertBDDManager.certKey("FR01", "12345"))
        // The authority must have four characters and the id four or five. FR1 has three, 001 has
        // three and 123456 has six, so each is refused with IllegalArgumentException. 0001 and
        // 12345 are joined to the authority with a hyphen.
        for ((authority, id) in listOf("FR1" to "0001", "FR01" to "001", "FR01" to "123456"))
            assertThrows(IllegalArgumentException::class.java) { CertBDDManager.certKey(authority, id) }
    }
}
