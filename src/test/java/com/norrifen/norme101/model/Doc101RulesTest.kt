/*
 * Checks how 2D-Doc bytes become a parsed document: header fields for each version, field labels
 * and formatted values, signature verification, error messages and the error state. Documents are
 * built with the c40Doc and parsed helpers. The default time zone is set to UTC for each test
 * instance and restored after it, so date and time output doesn't depend on the machine.
 */
package com.norrifen.norme101.model

import org.robolectric.RuntimeEnvironment
import com.norrifen.documents.COVID_FIELDS
import com.norrifen.documents.GS
import com.norrifen.documents.R
import com.norrifen.documents.TAX_FIELDS
import com.norrifen.documents.c40
import com.norrifen.documents.c40Doc
import com.norrifen.documents.parsed
import com.norrifen.norme101.utils.DocTypeUtils
import com.norrifen.certificates.model.certbdd.getCertBDDManager
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Doc101RulesTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Keeps the machine's zone before replacing it with UTC; restoreZone puts it back after each
     * test, as JUnit makes a new instance for each one.
     */
    private val zone = TimeZone.getDefault().also { TimeZone.setDefault(TimeZone.getTimeZone("UTC")) }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * Rebuilds the expected messages from the app's format strings, with the field code in place.
     */
    private fun missing(code: String) = String.format(ctx.getString(R.string.missingDataFormat), code)
    private fun prohibited(code: String) = String.format(ctx.getString(R.string.prohibitedDataFormat), code)
    private fun errorOf(type: String, fields: String) = parsed(c40Doc(type, fields)).error

    @Test
    fun versionsTwoToFourReadTheirHeaderAndFields() {
        // Version 2 carries neither perimeter nor country, version 3 adds the perimeter and
        // version 4 also the country; absent values read as N/A.
        for ((version, perimeter, country) in listOf(Triple(2, "N/A", "N/A"), Triple(3, "01", "N/A"), Triple(4, "01", "FR"))) {
            val doc = parsed(c40Doc("B2", COVID_FIELDS, version))
            assertNull(doc.error)
            assertEquals(listOf(version, "ZZ00", "0001", "B2", perimeter, country, 1, true),
                listOf(doc.version, doc.certAuthority, doc.certID, doc.docType, doc.perimeter, doc.country, doc.docState, doc.isTestDoc))
            assertEquals("11/03/2021", DocTypeUtils.formatDate(doc.issueDate))
            assertEquals(ctx.getString(R.string.type_b2), doc.docLabel(ctx))
            assertEquals(listOf("Masculin (M)", "01/01/1980", "Négatif (N)", "11/03/2021 10:30"),
                listOf("F3", "F2", "F5", "F6").map { doc.messageDataOf(it) })
        }
        // A time field of TAX_FIELDS shows as hours, minutes and seconds.
        assertEquals("14:30:15", parsed(c40Doc("04", TAX_FIELDS)).messageDataOf("07"))
        // West of UTC the dates still show their own day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        assertEquals("11/03/2021", DocTypeUtils.formatDate(parsed(c40Doc("04", TAX_FIELDS)).issueDate))
    }

    @Test
    fun signatureMadeWithAHashLongerThanTheCurveOrderVerifies() {
        // A fresh P-256 key is registered as ZZ01-0001 with SHA-384, so the 384-bit hash is longer
        // than the 256-bit curve order and has to be cut down to the order's length when the
        // signature is checked.
        val keys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val w = (keys.public as ECPublicKey).w
        ctx.getCertBDDManager().addCertificate("ZZ01-0001", "Clé d'essai", "SHA-384", "ECDSA", 0, Int.MAX_VALUE,
            false, "NISTP256", w.affineX.toString(16), w.affineY.toString(16))
        // The message is the test document moved to authority ZZ01, without its last byte, so the
        // US mark and signature can be appended.
        val message = String(c40Doc("04", TAX_FIELDS), Charsets.ISO_8859_1).replace("ZZ00", "ZZ01").dropLast(1)
            .toByteArray(Charsets.ISO_8859_1)
        // The P1363 format gives r and s as fixed-length raw bytes, 64 in all for P-256, rather
        // than DER.
        val signature = Signature.getInstance("SHA384withECDSAinP1363Format").run { initSign(keys.private); update(message); sign() }
        // Base32 of the raw r and s, as the code carries it after the US mark.
        val bits = signature.joinToString("") { (it.toInt() and 0xFF).toString(2).padStart(8, '0') }
        // Splits the bits into groups of five and pads the last group with zeros: 512 bits give
        // 103 characters, and the last one holds two real bits.
        val base32 = bits.chunked(5).joinToString("") { "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"[it.padEnd(5, '0').toInt(2)].toString() }
        // The parsed document reaches state 3 once the signature checks out against the registered
        // key.
        assertEquals(3, parsed(message + 0x1F.toByte() + base32.toByteArray()).docState)
    }

    @Test
    fun typeErrorsEndInTheErrorState() {
        val unknown = parsed(c40Doc("ZZ", TAX_FIELDS))
        // An unknown type gives both the error text and state 8, and its label falls back to the
        // unknown-document string.
        assertEquals(ctx.getString(R.string.unknownDocType) to 8, unknown.error to unknown.docState)
        assertEquals(ctx.getString(R.string.doc_unknown), unknown.docLabel(ctx))
        // Removing F5N takes field F5 out of the COVID type, which then reports it as missing.
        assertEquals(missing("F5"), errorOf("B2", COVID_FIELDS.replace("F5N", "")))
        assertEquals(prohibited("10"), errorOf("04", TAX_FIELDS + "10M DUPONT"))
        // Cutting the code to its first 40 bytes ends in the truncated-document error and state 8.
        val truncated = parsed(c40Doc("04", TAX_FIELDS).copyOf(40))
        assertEquals(ctx.getString(com.norrifen.common.R.string.truncatedDoc) to 8, truncated.error to truncated.docState)
    }

    @Test
    fun eachTypeValidator() {
        // A postal address of fields 22, 24 and 25; field 24 is written with no GS after its
        // five-digit value.
        val address = "22${"1 RUE HAUTE"}${GS}2475001${"25PARIS"}$GS"
        assertEquals(prohibited("11"), errorOf("01", address + "10M DUPONT${GS}11M$GS"))
        // Several missing fields are joined by newlines, here 11 before 13.
        assertEquals(listOf(missing("11"), missing("13")).joinToString("\n"), errorOf("00", address + "12JEAN$GS"))
        assertEquals(listOf(missing("69"), missing("6A")).joinToString("\n"), errorOf("14", "AT1"))
        assertEquals("Il manque un couple '50/5M' ou '5O/5P'.", errorOf("15", "5QSYNTEC$GS"))
        // Type A4 refuses fields 70 and 71 together, with its own message.
        assertEquals("Seulement un des données '70' ou '71' espérée.", errorOf("A4", "701103202114307111032021150072X$GS"))
        assertEquals("Il manque la donnée 'B0' ou 'B1'.", errorOf("B0", "B2DUPONT$GS"))
    }

    @Test
    fun binaryHeaderIsReadUpToItsOwnMessage() {
        // Packs a date written as MMDDYYYY into three big-endian bytes: 3112021 reads back as
        // 11/03/2021.
        fun date(mmddyyyy: Int) = byteArrayOf((mmddyyyy shr 16).toByte(), (mmddyyyy shr 8).toByte(), mmddyyyy.toByte())
        // 0xDC and version 4 open a binary header: C40 country, authority and certificate, the
        // issue and signature dates, then type 0x04 and perimeter 0x012C, which is 300.
        val doc = parsed(byteArrayOf(0xDC.toByte(), 4) + c40("FR") + c40("ZZ00ABCD") + date(3112021) + date(12252022) +
                byteArrayOf(0x04, 0x01, 0x2C))
        // No message follows the header, so parsing ends with the no-binary-document error, yet
        // every header field has already been read.
        assertEquals(ctx.getString(R.string.noBin2dDoc), doc.error)
        assertEquals(listOf("FR", "ZZ00", "ABCD", "04", "0300", "11/03/2021", "25/12/2022"),
            listOf(doc.country, doc.certAuthority, doc.certID, doc.docType, doc.perimeter,
                DocTypeUtils.formatDate(doc.issueDate), DocTypeUtils.formatDate(doc.signDate)))
    }
}
