/*
 * Checks that authority codes and descriptions holding single quotes, double quotes and braces are
 * stored and looked up unchanged. A second addAuthority with the same code leaves the new
 * description as the one read back. Codes shaped like SQL conditions match nothing in either the
 * certificate database or the document database.
 */
package com.norrifen.anko.db

import org.robolectric.RuntimeEnvironment
import com.norrifen.certificates.model.certbdd.getCertBDDManager
import com.norrifen.documents.model.docbdd.getDocBDDManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnkoDbTest {
    /** Values with quotes and {…} are bound as parameters: stored and found unchanged, never read as SQL. */
    @Test
    fun whereArgsBindsValues() {
        val ctx = RuntimeEnvironment.getApplication()
        val certs = ctx.getCertBDDManager()
        val code = "Q'{authCode}"
        certs.addAuthority(code, "l'autorité {authCode}")
        assertTrue(certs.authorityExists(code))
        assertEquals("l'autorité {authCode}", certs.authorityDescription(code))
        certs.addAuthority(code, "d'\"autre\"")
        assertEquals("d'\"autre\"", certs.authorityDescription(code))
        // If this code were pasted into the query text it would match every row, so a false here
        // shows it is taken as a plain value.
        assertFalse(certs.authorityExists("x' OR '1'='1"))
        assertFalse(ctx.getDocBDDManager().exists("' OR 1=1 --{docId}"))
    }
}
