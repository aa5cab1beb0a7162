package com.norrifen.certificates.model

import com.norrifen.certificates.GX
import com.norrifen.certificates.GY
import com.norrifen.certificates.app
import com.norrifen.certificates.awaitStartupLoad
import com.norrifen.certificates.clearCertDb
import com.norrifen.certificates.model.certbdd.getCertAppBDDManager
import com.norrifen.cryptography.NISTP256
import com.norrifen.cryptography.NISTP384
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Needs the stand-in server (stubs/tslserver), started by .ci/run. */
@RunWith(RobolectricTestRunner::class)
class TSLCertLoaderTest {
    private val bdd get() = app.getCertAppBDDManager()
    // Also at the loader's fallback URLs, which it reads when the signed list can't be had in time.
    private val fallback = listOf("FR01-0003", "FR01-0004", "FR01-0005", "FR02-0002", "FR03-0002", "FR05-0001")
    // FR04-0001 is listed only in the signed list (HTTPS, XML-DSig).
    private val published = fallback + "FR04-0001"

    @Test
    fun startupLoadsRawAndPublishedCertificates() {
        awaitStartupLoad()
        assertTrue(bdd.authorityExists("FR00"))
        val codes = bdd.getCertificateList().toList()
        assertTrue(codes.toString(), codes.containsAll(listOf("FR00-0001", "FR01-0001", "FR02-0001") + fallback))
        assertTrue(bdd.getCertificate("FR01-0004")!!.revoked)
    }

    @Test
    fun refreshLoadsPublishedListAndMarksRevoked() {
        awaitStartupLoad()
        clearCertDb()
        // Known before the refresh and not revoked yet: it keeps its fields and gets the flag.
        bdd.addCertificate("FR01-0004", "Déjà connu", "SHA-256", "ECDSA", 0, 1, false, "NISTP256", GX, GY)

        // A time-out (a busy machine, a cold JVM) only skips that file: then refresh again, as Reload would.
        var tries = 0
        do assertTrue(runBlocking { TSLCertLoader().loadTSL(bdd) })
        while (!bdd.getCertificateList().toList().containsAll(published) && ++tries < 3)

        val codes = bdd.getCertificateList().toList()
        assertTrue(codes.toString(), codes.containsAll(published))
        assertEquals(listOf("FR01-0004"), codes.filter { bdd.getCertificate(it)!!.revoked })
        assertEquals("Déjà connu", bdd.getCertificate("FR01-0004")!!.description)
        assertEquals("Autorité d'essai 4", bdd.authorityDescription("FR04"))
        with(bdd.getCertificate("FR01-0003")!!) {
            assertEquals("Certificat publié FR01 n°3", description)
            assertEquals("SHA-256", digest)
            assertSame(NISTP256, ecdsaPublicKey!!.curve)
            assertTrue(isValidNow)
        }
        with(bdd.getCertificate("FR02-0002")!!) {
            assertEquals("SHA-384", digest)
            assertSame(NISTP384, ecdsaPublicKey!!.curve)
            assertTrue(ecdsaPublicKey!!.isOnCurve())
            assertFalse(revoked)
        }
    }
}
