/*
 * Decodes the byte payload of a scanned document code into header fields, a sorted map of coded
 * data fields and a signature, then checks that signature against a certificate looked up in the
 * local certificate repository. The decode overrides work in sequence on one ByteArrayIterator:
 * the header reader sets version, hasBinaryHeader and the certificate, and decodeMessage and
 * decodeSignature branch on those values, so the header must be decoded first. Problems that still
 * leave a readable document are added with addDocError, while fatal header problems set error and
 * make the decoder return false. Public getters take the shared lock before reading parsed state.
 */
package com.norrifen.norme101.model

import android.content.Context
import com.norrifen.certificates.model.certbdd.CertBDDManager
import com.norrifen.certificates.model.certbdd.CertBean
import com.norrifen.certificates.model.certbdd.getCertBDDManager
import com.norrifen.cryptography.EllipticSignature
import com.norrifen.cryptography.EllipticSigner
import com.norrifen.documents.R
import com.norrifen.documents.model.Countries
import com.norrifen.documents.model.DocBean
import com.norrifen.documents.utils.ByteArrayIterator
import com.norrifen.encoders.Base32
import com.norrifen.encoders.C40Decoder
import com.norrifen.norme101.utils.DocTypeUtils
import com.norrifen.singleton.globalApplicationContext
import java.math.BigInteger
import java.security.MessageDigest
import java.util.TreeMap

/**
 * Each instance wraps one raw code; the parsed values are filled in by the decode overrides below.
 */
class Doc101Bean(codeBytes: ByteArray) : DocBean(codeBytes, DocBean.DocNorme.N101) {


    /**
     * The setter ignores null, so a failed repository lookup keeps the previous certificate, and a
     * set certificate also copies its revoked flag onto the document.
     */
    var certBean: CertBean? = null
        private set(certBean) {
            if (certBean != null) {
                field = certBean
                // Take over the revocation state of the certificate
                this.isRevoked = certBean.revoked
            }
        }
    /**
     * Becomes true only after decodeBinaryHeader has seen the 220 marker byte; decodeSignature
     * uses it to pick the decoder for version 4.
     */
    private var hasBinaryHeader = false

    /** Returns true if the document version is Valid */
    fun isVersionValid(): Boolean {
        // Accepts versions 1 to 4, e.g. 4 gives true and 5 gives false.
        return 1 <= version && version < 5
    }

    /** Issue date in milliseconds since 1970 (January 1st) */
    var issueDate = -1L
        get() {
            // The read is done under the shared lock, and checkParsed runs before the field is
            // returned; perimeter and country follow the same pattern.
            lock.lock()
            try {
                checkParsed()
                return field
            } finally {
                lock.unlock()
            }
        }
        private set

    /** Perimeter of use of this document */
    var perimeter = ""
        get() {
            lock.lock()
            try {
                checkParsed()
                return field
            } finally {
                lock.unlock()
            }
        }
        private set

    /** Country of the issuing organisation of this document */
    var country = ""
        get() {
            lock.lock()
            try {
                checkParsed()
                return field
            } finally {
                lock.unlock()
            }
        }
        private set


    /** Returns the translated label of the document type */
    fun docLabel(context: Context): String {
        return DocType.getDescription(context, docType)
    }

    /** Signature part of a document */
    override fun decodeSignature(iterator: ByteArrayIterator): Boolean {
        // Records where the signature part begins in the iterator before any signature bytes are
        // consumed.
        signatureIndex = iterator.index

        when (version) {
            1 -> return decodeSignatureV1(iterator)
            2, 3 -> return decodeSignatureC40(iterator)
            // Version 4 uses the text signature format only when neither a binary header nor
            // binary data was seen.
            4 -> if (!hasBinaryHeader && !hasBinaryData) {
                return decodeSignatureC40(iterator)
            } else {
                return decodeSignatureBin(iterator)
            }
            else -> throw IllegalArgumentException("Unexpected version $version")
        }
    }

    /** Header part of a document */
    override fun decodeHeader(iterator: ByteArrayIterator): Boolean {
        // If the first two chars are "DC" the text header follows; otherwise they are given back
        // so the binary reader starts at its marker byte.
        if ("DC" == iterator.next(2)) {
            return decodeC40Header(iterator)
        } else
            iterator.back(2)
        return decodeBinaryHeader(iterator)
    }

    /** Data part of a document (no annexe reading or decoding) */
    override fun decodeMessage(iterator: ByteArrayIterator): Boolean {
        // Declared outside the loop so that, after a break, it still holds the unknown code for
        // the error message.
        var code = ""
        while (true) {
            // The next char is tested before the two-char code is read; anything other than a
            // digit or A to Z, such as the signature mark, ends the message successfully.
            val test = iterator.test().toInt()
            // Data codes start with a digit or an upper case letter
            if (!(test in '0'.toInt()..'9'.toInt()
                        || test in 'A'.toInt()..'Z'.toInt())
            ) {
                return true
            }
            code = iterator.next(2)

            // A code that is not in DataID.dataIDs stops the loop; what that means depends on the
            // version and is handled after the loop.
            val meta = DataID.dataIDs[code] ?: break

            val value: String = when (meta.type) {
                // Equal min and max sizes mean a fixed-width field; otherwise the field ends at a
                // separator or at maxSize.
                DataType.Alpha, DataType.AlphaNum -> if (meta.minSize == meta.maxSize) {
                    iterator.next(meta.minSize)
                } else {
                    getVariableMessage(iterator, meta)
                }
                DataType.Num -> {
                    val num = if (meta.minSize == meta.maxSize) {
                        iterator.next(meta.minSize)
                    } else {
                        getVariableMessage(iterator, meta)
                    }
                    // Check number format (Exception if rubbish)
                    try {
                        // The decoded number becomes the stored value; on failure the raw text is
                        // kept and an error is added, so parsing goes on.
                        DocTypeUtils.decodeNumber(num)
                    } catch (e: Exception) {
                        // Notify incorrect number field
                        addDocError(String.format(globalApplicationContext.getString(R.string.invalidNumberFormat), code))
                        num
                    }
                }
                DataType.NumInt -> {
                    val num = if (meta.minSize == meta.maxSize) {
                        iterator.next(meta.minSize)
                    } else {
                        getVariableMessage(iterator, meta)
                    }
                    // Check number format (Exception if rubbish)
                    try {
                        DocTypeUtils.decodeNumberInt(num)
                    } catch (e: Exception) {
                        // Notify incorrect integer field
                        addDocError(String.format(globalApplicationContext.getString(R.string.invalidNumberFormat), code))
                        num
                    }
                }
                DataType.Hexa -> {
                    if (meta.minSize != meta.maxSize) {
                        throw IllegalArgumentException("BUG: for Date $code")
                    }
                    val hexa = iterator.next(meta.minSize)
                    // Check hexa value (Exception if rubbish)
                    try {
                        // Stores the decimal form, e.g. "1F" becomes "31"; text that is not
                        // hexadecimal is kept raw with an error.
                        hexa.toInt(16).toString()
                    } catch (e: Exception) {
                        // Notify incorrect hexadecimal format field
                        addDocError(String.format(globalApplicationContext.getString(R.string.invalidHexaFormat), code))
                        hexa
                    }
                }
                DataType.Date -> {
                    if (meta.minSize != meta.maxSize) {
                        throw IllegalArgumentException("BUG: Illegal min and max size for Date $code")
                    }
                    val date = iterator.next(meta.minSize)
                    // Check date value
                    try {
                        DocTypeUtils.decodeDate(date)
                    } catch (e: Exception) {
                        // Notify incorrect date format field
                        addDocError(String.format(globalApplicationContext.getString(R.string.invalidDateFormat), code))
                        date
                    }
                }
                DataType.DateInv -> {
                    if (meta.minSize != meta.maxSize) {
                        throw IllegalArgumentException("BUG: Illegal min and max size for Inverted date $code")
                    }
                    val date = iterator.next(meta.minSize)
                    // Check date value
                    try {
                        DocTypeUtils.decodeDate(date, true)
                    } catch (e: Exception) {
                        // Notify incorrect date format field
                        addDocError(String.format(globalApplicationContext.getString(R.string.invalidDateFormat), code))
                        date
                    }
                }
                DataType.Heure -> {
                    if (meta.minSize != meta.maxSize) {
                        throw IllegalArgumentException("BUG: Illegal min and max size for Hour $code")
                    }
                    // There is no catch here, so an exception from decodeHour propagates out of
                    // decodeMessage.
                    DocTypeUtils.decodeHour(iterator.next(meta.minSize))
                }
                DataType.Bool -> {
                    // A single char: "0" maps to "Non", "1" to "Oui", and anything else is kept
                    // with an error.
                    val bool = iterator.next(1)
                    when (bool) {
                        "0" -> "Non"
                        "1" -> "Oui"
                        else -> {
                            addDocError(String.format(globalApplicationContext.getString(R.string.invalidBooleanFormat), code))
                            bool
                        }
                    }
                }
                DataType.Base36 -> {
                    if (meta.minSize != 1 || meta.maxSize != 1) {
                        throw IllegalArgumentException("BUG: Illegal min and max size for Base36 $code")
                    }
                    // One base-36 char becomes its decimal value, e.g. "Z" gives "35"; an invalid
                    // char throws without being caught.
                    iterator.next(1).toInt(36).toString()
                }
                DataType.Enum -> {
                    if (meta.minSize != meta.maxSize) {
                        throw IllegalArgumentException("BUG: Illegal min and max size for Enum $code")
                    }
                    DocTypeUtils.decodeEnum(code, iterator.next(meta.minSize))
                }
                DataType.URL -> {
                    // If the Base32 decode fails, the raw text is stored without adding an error.
                    val url = getVariableMessage(iterator, meta)

                    try {
                        // Encoded in Base32
                        String(Base32.decode(url), Charsets.UTF_8)
                    } catch (e: Exception) {
                        url
                    }
                }
                DataType.Country -> {
                    if (meta.minSize != 2 || meta.maxSize != 2) {
                        throw IllegalArgumentException("BUG: Illegal min and max size for Country $code")
                    }
                    Countries.getCountryName(iterator.next(meta.minSize))
                }
                DataType.Pollution -> {
                    if (meta.minSize != 3 || meta.maxSize != 3) {
                        throw IllegalArgumentException("BUG: Illegal min and max size for 'A9' $code")
                    }
                    // Only the first two of the three chars are used, e.g. "25X" gives "Classe 5
                    // (Version 2)" and "1E0" gives "Electrique (Version 1)".
                    val data = iterator.next(3)
                    val version = data.substring(0, 1)
                    val revision = data.substring(1, 2)

                    (if (revision == "E") {
                        "Electrique"
                    } else {
                        "Classe $revision"
                    }) + " (Version $version)"
                }
                DataType.EORI -> {
                    if (meta.maxSize != 20) {
                        throw IllegalArgumentException("BUG: Illegal max size for EORI $code")
                    }
                    // A variable field read can run past a 17-char EORI into the next field when
                    // no separator follows it.
                    var eori = getVariableMessage(iterator, meta)

                    if (eori.length == meta.maxSize) {
                        // When all 20 chars were read, chars 17 and 18 are tested as a known data
                        // code. If they are one, the 3 trailing chars go back to the iterator and
                        // only the first 17 chars are kept as the EORI.
                        val endOfEori = eori.substring(17, 19)
                        // Check that 2 last chars are really part of EORI and not the next field
                        if (DataID.dataIDs[endOfEori] != null) {
                            // Give them back to the iterator
                            iterator.back(meta.maxSize - 17)
                            eori = eori.substring(0, 17)
                        }
                    }
                    eori
                }
            }
            // The map is keyed by code, so a repeated code overwrites its earlier value, and keys
            // iterate in sorted order rather than in code order.
            messageData[code] = value
        }

        // Version 1 doc had no separator between message data and signature
        if (version == 1) {
            // In version 1 the "unknown code" is really the start of the signature, so its two
            // chars are given back for decodeSignatureV1.
            iterator.back(2)
        } else {
            // From version 2 on, a code that is not in the table is a decoding failure.
            val errMsg = String.format(globalApplicationContext.getString(R.string.unknownMsgCodeFormat), code)
            addDocError(errMsg)
            return false
        }
        return true
    }

    /**
     * Reads chars from the iterator until the max size or a GS (0x1D), RS (0x1E)
     * or US (0x1F) is reached. A US is given back to the iterator.
     */
    private fun getVariableMessage(iterator: ByteArrayIterator, meta: DataMeta): String {
        // Example: with maxSize 5 and input "AB", GS, "CD", the result is "AB" and the GS is
        // consumed. The US is given back because decodeSignatureC40 expects to read byte 31 first.
        val bb = StringBuilder()

        // A negative maxSize means the field is bounded only by a separator; a maxSize of 0 reads
        // nothing.
        var index = if (meta.maxSize >= 0) {
            meta.maxSize
        } else {
            Int.MAX_VALUE
        }

        while (index > 0) {
            index--
            val b = iterator.next()
            when (b[0]) {
                (0x1D).toChar(), (0x1E).toChar() -> break
                (0x1F).toChar() -> {
                    iterator.back(1)
                    break
                }
                else -> bb.append(b)
            }
        }
        return bb.toString()
    }

    /** A consolidated list of all data in this doc */
    private val messageData = TreeMap<String, String>()
    /**
     * Only the creation of the iterator is under the lock; iterating it afterwards is not.
     */
    val messageDataKeyIterator: Iterator<String>
        get() {
            lock.lock()
            try {
                return messageData.keys.iterator()
            } finally {
                lock.unlock()
            }
        }

    /**
     * Returns null when the code was not present in the document.
     */
    fun messageDataOf(key: String): String? {
        lock.lock()
        try {
            return messageData[key]
        } finally {
            lock.unlock()
        }
    }

    private val binaryData = TreeMap<String, ByteArray>()
    /**
     * Used by decodeSignature to choose between the text and binary signature decoders for version
     * 4.
     */
    private val hasBinaryData: Boolean
        get() {
            lock.lock()
            try {
                return binaryData.isNotEmpty()
            } finally {
                lock.unlock()
            }
        }

    /**
     * Entries come out in ascending code order because messageData is a TreeMap.
     */
    override fun getMessages(): Iterator<Map.Entry<String, String>> {
        lock.lock()
        try {
            return messageData.entries.iterator()
        } finally {
            lock.unlock()
        }
    }

    /**
     * This always returns true; certificate and business problems are only recorded through
     * addDocError.
     */
    override fun checkMessageConformity(): Boolean {
        // Check that certificate (if any) was valid on emission date
        certBean?.let {
            // The certificate is checked against the signing date, not against the current date.
            if (!it.wasValidOn(signDate)) {
                addDocError(globalApplicationContext.getString(R.string.invalidCertWhenSign))
            }
        }

        // Do further business specific tests
        val docDesc = DocType.docTypes[docType] ?: return true
        // Call business specific checks
        docDesc.validator.invoke(this, docDesc)
        // Document types with no descriptor skip the business validator; known types pass this
        // document and their descriptor to it.
        return true
    }

    // Annexes are not decoded
    override fun decodeAnnexe(iterator: ByteArrayIterator): Boolean {
        when (version) {
            1 -> {
            }
            2 -> {

            }
            else -> {

            }
        }
        // Returns true without reading anything from the iterator.
        return true
    }

    /**
     * Returns true when verification ran, with signatureState set to 1 for a valid signature and 0
     * for an invalid one. It returns false on a verification exception or a non-ECDSA algorithm,
     * and returns true without touching signatureState when there is no certificate.
     */
    override fun verifyMessageSignature(): Boolean {
        // Check the signature with the public key of the certificate
        certBean?.let {
            // The hash uses the digest algorithm named by the certificate over the bytes from
            // getSignedMessage.
            val hash = MessageDigest.getInstance(it.digest).digest(getSignedMessage())
            when (it.algorithm) {
                "ECDSA" -> {
                    // The non-null assertion throws if an ECDSA certificate carries no public key.
                    val pubKey = it.ecdsaPublicKey!!
                    val curve = pubKey.curve

                    // The signature is the raw concatenation of r and s
                    if (signature.size == curve.BYTE_SIZE * 2 /* 64 for 256bits */) {
                        // Both halves are read as unsigned integers (signum 1), e.g. for a 32-byte
                        // curve r is bytes 0 to 31 and s is bytes 32 to 63.
                        val entireECSignature = EllipticSignature(
                            BigInteger(1, signature.copyOfRange(0, curve.BYTE_SIZE)),
                            BigInteger(1, signature.copyOfRange(curve.BYTE_SIZE, 2 * curve.BYTE_SIZE)),
                            curve
                        )

                        try {
                            return if (EllipticSigner.verifySignature(hash, entireECSignature, pubKey)) {
                                // A failed check still returns true, because the verification
                                // itself completed.
                                signatureState = 1
                                true
                            } else {
                                signatureState = 0
                                true
                            }
                        } catch (e: Exception) {
                            val errMsg = String.format(globalApplicationContext.getString(R.string.errorSignFormat), e.localizedMessage)
                            addDocError(errMsg)
                            return false
                        }
                    } else {
                        // This signature has the wrong size
                        signatureState = 0
                        return true
                    }
                }
            }
            // Only ECDSA signatures can be verified
            return false
        }
        // No certificate ?
        return true
    }

    /*------------------------------------------------------------------
        Private methods
    -------------------------------------------------------------------*/

    private fun decodeC40Header(iterator: ByteArrayIterator): Boolean {
        // Read version
        try {
            // Two decimal chars, e.g. "03" gives 3; non-digit text throws and is reported as an
            // unrecognized version.
            version = iterator.next(2).toInt()
            if (version < 1 || version > 4) {
                error = String.format(globalApplicationContext.getString(R.string.invalidVersionFormat), version)
                return false
            }
        } catch (e: Exception) {
            error = globalApplicationContext.getString(R.string.unrecognizedVersion)
            // This doc is not parsable and verifiable
            return false
        }
        // CERT AC
        certAuthority = iterator.next(4)
        // CERT ID
        certID = iterator.next(4)
        // Re-Initialize certificate if found in repository
        certBean = globalApplicationContext.getCertBDDManager().getCertificate(CertBDDManager.certKey(certAuthority, certID))

        // Emission date. No exception allowed
        try {
            // The issue date is 4 chars; if it cannot be decoded the whole document is rejected.
            issueDate = DocTypeUtils.decodeDateLong(iterator.next(4))
        } catch (e: Exception) {
            error = globalApplicationContext.getString(R.string.invalidEmitDate)
            // This doc is not parsable and verifiable
            return false
        }

        // Sign date. No exception allowed
        try {
            signDate = DocTypeUtils.decodeDateLong(iterator.next(4))
        } catch (e: Exception) {
            error = globalApplicationContext.getString(R.string.invalidSignDate)
            // This doc is not parsable and verifiable
            return false
        }

        // Document type. No exception allowed
        docType = iterator.next(2)
        // Check that the document type is known
        val docDesc = DocType.docTypes[docType]
        // An unknown document type is recorded but does not stop header decoding.
        if (docDesc == null) {
            addDocError(globalApplicationContext.getString(R.string.unknownDocType))
        } else {
            if (docDesc.mandatoryIssuingDate){
                // For types that require an issue date, a decoded value of 0 is treated as
                // missing.
                if(issueDate==0L) {
                    addDocError(globalApplicationContext.getString(R.string.missingEmitDate))
                }
            }
        }

        // Perimeter. No exception allowed
        perimeter = if (version >= 3) iterator.next(2) else "N/A"
        // Country. No exception allowed
        country = if (version >= 4) {
            // The country field exists only from version 4 and the perimeter only from version 3;
            // older versions get "N/A" without consuming chars.
            iterator.next(2)
        } else {
            "N/A"
        }

        // Every failing path above returns early, so this returns false only if error was already
        // set before this method ran.
        return if (error == null) {
            true
        } else
            false
    }

    /**
     * Byte layout: marker 220, a version byte that must be 4, 2 bytes of C40 country, 6 bytes of
     * C40 certificate ID, 3-byte issue and sign dates, 1 type byte and a 2-byte perimeter.
     */
    private fun decodeBinaryHeader(iterator: ByteArrayIterator): Boolean {
        // Check 220
        if(iterator.next(1)[0].code != 220) {
            error = globalApplicationContext.getString(R.string.notA2dDoc)
            return false
        }
        // Set before the version check, so it stays true even if the version is then rejected.
        hasBinaryHeader = true

        // Encoded version on a complete byte not on two chars
        version = iterator.next(1)[0].toInt()
        if (version != 4) {
            error = String.format(globalApplicationContext.getString(R.string.invalidVersionFormat), version)
            return false
        }
        // Country, C40 encoded
        country = C40Decoder.decode(iterator.next(2).toByteArray(Charsets.ISO_8859_1))

        // Parse the AAAAIIII certificate ID
        val certId = C40Decoder.decode(iterator.next(6).toByteArray(Charsets.ISO_8859_1))
        // The first 4 decoded chars are the authority and the rest is the certificate ID.
        certAuthority = certId.substring(0, 4)
        certID = certId.substring(4)

        // Re-Initialize certificate if found in repository
        certBean = globalApplicationContext.getCertBDDManager().getCertificate(CertBDDManager.certKey(certAuthority, certID))

        // Emission date. No exception allowed
        try {
            val emitDate = iterator.next(3)
            issueDate = DocTypeUtils.decodeBinHeaderDate(emitDate.toByteArray(Charsets.ISO_8859_1))
        } catch (e: Exception) {
            error = globalApplicationContext.getString(R.string.invalidEmitDate)
            // This doc is not parsable and verifiable
            return false
        }

        // Sign date. No exception allowed
        try {
            val signDate = iterator.next(3)
            signDate.toByteArray(Charsets.ISO_8859_1).let {
                this.signDate = DocTypeUtils.decodeBinHeaderDate(it)
            }
        } catch (e: Exception) {
            error = globalApplicationContext.getString(R.string.invalidSignDate)
            // This doc is not parsable and verifiable
            return false
        }

        // Document type. No exception allowed
        docType = iterator.next(1)[0].code.toString(16).uppercase()
        // The type byte becomes uppercase hex padded to two chars, e.g. 0x0A gives "A" and then
        // "0A", matching the text header's two-char codes.
        if(docType.length == 1){
            docType = "0$docType"
        }

        // Check that the document type is known
        val docDesc = DocType.docTypes[docType]
        if (docDesc == null) {
            addDocError(globalApplicationContext.getString(R.string.unknownDocType))
        } else {
            if (docDesc.mandatoryIssuingDate){
                if(issueDate==0L) {
                    addDocError(globalApplicationContext.getString(R.string.missingEmitDate))
                }
            }
        }

        // Perimeter on two bytes. No exception allowed
        val perimBytes = iterator.next(2).toByteArray(Charsets.ISO_8859_1)
        // Big-endian, with 0xff masks to stop sign extension; e.g. bytes 0x01 and 0x02 give 258,
        // which is padded to "0258".
        val perim = (perimBytes[0].toInt() and 0xff shl 8) or (perimBytes[1].toInt() and 0xff)
        perimeter = perim.toString()

        // Add leading zeros
        while(perimeter.length < 4) {
            perimeter = "0$perimeter"
        }

        // The header fields are filled in before this error is set, so they stay readable even
        // though the method always returns false.
        error = globalApplicationContext.getString(R.string.noBin2dDoc)
        return false
    }

    /*********************
     * Algorithm V1 DATA *
     *********************/
    private fun decodeSignatureV1(iterator: ByteArrayIterator): Boolean {
        // There was no message data size in v1
        // Just read the remaining bytes
        val len = iterator.remainingChars
        // All remaining chars, including the two given back by decodeMessage, are taken raw as the
        // signature.
        val out = ByteArray(len)

        for(i in 0 until len) {
            out[i] = iterator.nextByte()
        }
        signature = out
        return true
    }

    /*************************
     * Algorithm C40 DATA *
     *************************/
    private fun decodeSignatureC40(iterator: ByteArrayIterator): Boolean {
        // Control
        if (iterator.nextByte() != 31.toByte()) {
            // The signature part must start with byte 31, the US that getVariableMessage gives
            // back.
            addDocError(globalApplicationContext.getString(R.string.invalidSignMark))
            return false
        }

        // The signature text is read with nextTo(29), where 29 is the GS control code, and then
        // Base32 decoded.
        val data = iterator.nextTo(29)
        try {
            signature = Base32.decode(data)
            return true
        } catch (e: Exception) {
            // The exception message is used when present, otherwise a generic decoding message;
            // the method then returns false.
            addDocError((e.message ?: globalApplicationContext.getString(R.string.errorSignDecoding)))
        }
        return false
    }

    /**
     * Always returns false, so a version 4 document with binary data never yields a signature.
     */
    private fun decodeSignatureBin(iterator: ByteArrayIterator): Boolean {
        // Binary signatures are not supported
        return false
    }
}
