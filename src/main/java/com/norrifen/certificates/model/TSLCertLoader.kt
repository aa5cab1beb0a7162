/*
 * Downloads a trust-service list (TSL) XML document, checks its XML signature and collects the
 * certificate-location URIs it lists; if that yields nothing, a fixed set of URLs is used instead.
 * Each URL body is either a container of several certificates, recognised by the pkix-cert MIME
 * marker and split on the header and trailer byte patterns, or a single certificate. Each
 * certificate becomes a string map holding authority, ids, EC public point, curve, validity in
 * epoch seconds and CRL revocation status. loadTSL sorts these maps and syncs them into a
 * CertBDDManager. Downloaded CRLs are cached per URI in the instance, so reusing one loader
 * fetches each CRL at most once.
 */
package com.norrifen.certificates.model

import android.util.Log

import com.norrifen.certificates.model.certbdd.CertBDDManager
import com.norrifen.cryptobase.base64.Base64
import com.norrifen.cryptography.NISTP256
import com.norrifen.cryptography.NISTP384

import io.ktor.client.HttpClient
import io.ktor.client.call.receive
import io.ktor.client.engine.cio.CIO
import io.ktor.client.features.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.takeFrom

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.math.BigInteger
import java.security.cert.CertificateFactory
import java.security.cert.X509CRL
import java.security.cert.X509Certificate
import java.security.interfaces.ECPublicKey
import java.security.spec.ECFieldFp
import java.security.spec.ECPoint
import java.util.TreeMap
import java.util.regex.Pattern

import javax.xml.namespace.NamespaceContext
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import javax.xml.xpath.XPath
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory

import org.apache.xml.security.Init
import org.apache.xml.security.signature.XMLSignature
import org.spongycastle.asn1.ASN1InputStream
import org.spongycastle.asn1.ASN1Primitive
import org.spongycastle.asn1.DEROctetString
import org.spongycastle.asn1.DERTaggedObject
import org.spongycastle.asn1.DLSequence
import org.w3c.dom.Document
import org.w3c.dom.Element

class TSLCertLoader {

    companion object {

        /**
         * Marker searched for by isPkiCert to choose the multi-certificate container parser over
         * the single-certificate parser.
         */
        private val PKI_CERT = "application/pkix-cert".toByteArray()
        /**
         * The two header variants differ only in the case of "Type" and have equal length, so
         * HEAD_SIZE taken from HEAD1 serves both.
         */
        private val HEAD1 = "Content-type: application/pkix-cert\r\n\r\n".toByteArray()
        private val HEAD2 = "Content-Type: application/pkix-cert\r\n\r\n".toByteArray()
        /**
         * Sequence that closes each certificate body inside the container; readData strips it from
         * the returned bytes.
         */
        private val TAIL = "\r\n--End".toByteArray()

        private val TAIL_SIZE = TAIL.size
        private val HEAD_SIZE = HEAD1.size

        /**
         * Captures CN, then O, from a DN string in which CN comes first; the lazy groups stop at
         * the next comma and the optional last group absorbs the rest, e.g. "CN=0001, O=Foo, C=FR"
         * gives group 1 "0001" and group 2 "Foo".
         */
        private val DN_PATTERN1 = Pattern.compile("^.*CN=(.*?),.*O=(.*?)(,.*)?$")
        /**
         * Same capture for DNs in which O precedes CN; parseCert tries it only when DN_PATTERN1
         * fails, and the group positions are swapped.
         */
        private val DN_PATTERN2 = Pattern.compile("^.*O=(.*?),.*CN=(.*?)(,.*)?$")
    }

    /**
     * CRL cache keyed by distribution-point URI; only checkCRL writes to it, and only after a CRL
     * parses successfully.
     */
    private val crls = TreeMap<String, X509CRL>()


    /**
     * Maps only the prefix "ds" to the XML-DSig namespace so the XPath "//ds:Signature" resolves;
     * any other prefix yields null.
     */
    private class DSNamespaceContext : NamespaceContext {
        override fun getNamespaceURI(prefix: String): String? {
            return if (prefix == "ds") "http://www.w3.org/2000/09/xmldsig#" else null
        }

        override fun getPrefix(namespaceURI: String): String? = null
        override fun getPrefixes(namespaceURI: String): Iterator<String> = listOf("ds").iterator()
    }

    /**
     * Wraps base64 text in PEM armour and serves it one character per read; all characters are
     * ASCII, so the low 8 bits are the byte value, and -1 marks the end as InputStream requires.
     */
    private class CertInputStream(cert: String) : InputStream() {
        private val certString = "-----BEGIN CERTIFICATE-----\n$cert\n-----END CERTIFICATE-----"
        private var index = 0

        override fun read(): Int {
            if (index >= certString.length) {
                return -1
            }

            val cur = certString[index]
            index++
            return cur.code and 0xFF
        }
    }

    /**
     * Returns true only when the CRL at uri lists the certificate's serial number; a non-200
     * status or any download or parse error returns false, so the certificate counts as not
     * revoked.
     */
    private suspend fun checkCRL(certificate: X509Certificate, uri: String): Boolean {
        val crl = this.crls[uri] ?: try {

            val client = HttpClient(CIO) {
                CheckCrlClientConfig(this)
            }
            val response = client.get<HttpResponse> {
                url.takeFrom(uri)
            }

            if(response.status != HttpStatusCode.OK) {
                Log.e("TSLCertLoader","    Fail to read CRL Uri")
                return false
            }

            val data : ByteArray =  response.receive()

            val newCRL = CertificateFactory.getInstance("X509")
                .generateCRL(ByteArrayInputStream(data)) as X509CRL
            this.crls[uri] = newCRL
            newCRL
        } catch (e: Exception) {
            Log.e("TSLCertLoader","    Fail to read CRL Uri: "+e.localizedMessage)
            return false
        }
        // getRevokedCertificate returns null when the serial is not on the list.
        return crl.getRevokedCertificate(certificate.serialNumber)!=null
    }


    /**
     * Fetches and parses the TSL with namespaces enabled, returns an empty list if the signature
     * does not verify, and otherwise returns the text of the URI child of every TSPInformationURI
     * element; parse and signature exceptions propagate to loadTSL.
     */
    private suspend fun parseTSL(): ArrayList<String> {
        val list = ArrayList<String>()

        // 1. Setup Client with CIO engine and our custom config
        val client = HttpClient(CIO) {
            ParseTslClientConfig(this)
        }

        Log.i("TSLCertLoader","--- Loading TSL")

        // 2. Fetch the TSL XML
        val response = client.get<HttpResponse> {
            url.takeFrom("https://ants.gouv.fr/content/download/517/5670/version/27/file/TLS_valide-signed-xades-baseline-b.xml")
        }

        // An empty list here makes loadTSL fall back to its fixed URLs.
        if (response.status != HttpStatusCode.OK) return ArrayList<String>()

        Log.i("TSLCertLoader","    TSL loaded")

        val xmlStream: InputStream = response.receive()

        val factory = DocumentBuilderFactory.newInstance()
        factory.isNamespaceAware = true // REQUIRED for TSL
        // Refuse DOCTYPE declarations so no external entities get resolved
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        } catch (e: ParserConfigurationException) {
            // Feature not supported by this parser
        }
        val builder = factory.newDocumentBuilder()
        val doc = builder.parse(xmlStream)

        // 3. Validate Signature
        if(!tslSignatureValid(doc)) {
            Log.e("TSLCertLoader","    TSL signature is invalid")
            return ArrayList<String>()
        }

        // 4. Extract URIs
        // The tag name is TSPInformationURI in namespace http://uri.etsi.org/02231/v2#
        val nodeList = doc.getElementsByTagNameNS("http://uri.etsi.org/02231/v2#", "TSPInformationURI")

        for (i in 0 until nodeList.length) {
            val node = nodeList.item(i)
            // Picks the first child whose local name is URI; text and whitespace nodes have no
            // local name and so never match.
            val uriNode = node.childNodes.let { children ->
                for (j in 0 until children.length) {
                    val child = children.item(j)
                    if (child.localName == "URI") return@let child
                }
                null
            }

            uriNode?.let {
                // The URI element's first child is its text node, whose value is the address.
                val url = it.childNodes.item(0).nodeValue
                Log.i("TSLCertLoader","    Found certs at: $url")
                list.add(url)
            }
        }

        return list
    }

    /**
     * Returns false when any certificate URL failed with a non-timeout exception; timeouts and
     * non-200 responses are skipped without setting err, and certificates gathered from the other
     * URLs are still synced.
     */
    suspend fun loadTSL(manager: CertBDDManager): Boolean {
        // This will store the parsed data before we sync it to the DB Manager
        val certList = ArrayList<Map<String, String>>()

        val client = HttpClient(CIO) {
            LoadTslClientConfig(this)
        }

        // Try to retrieve cert's URL from TSL. If TSL not available, uses hardcoded URL
        var err = false
        // Every parseTSL failure, timeouts included, degrades to an empty mutable list so that the
        // fallback below runs.
        val uris = try {
             parseTSL()
        } catch (fail:HttpRequestTimeoutException) {
            Log.w("TSLCertLoader","    Timeout to load TSL")
            ArrayList<String>()
        } catch (fail:Exception) {
            Log.e("TSLCertLoader","    Fail to load TSL. Error: "+fail.message)
            ArrayList<String>()
        }


        if (uris.isEmpty()) {
            Log.e("TSLCertLoader","    Trying hardcoded certificate's URL")
            uris.add("http://cert.pki-2ddoc.ariadnext.fr/pki-2ddoc.der")
            uris.add("http://pki-2ddoc.sunnystamp.com/certs/pki_fr02_rfc4387_certstore_file.der")
            uris.add("http://certificates.certigna.fr/search.php?iHash=xvNLC1KMs03t%2FgxzdBYParPnf%2BM")
            uris.add("http://pki-g2.ariadnext.fr/pki-2ddoc.der")
            uris.add("http://sp.ants.gouv.fr/cev/FR05_cert.der")

        }

        // recupere tous les certificats
        for (url in uris) {
            try {
                Log.i("TSLCertLoader","--- Process tsl $url")

                val response = client.get<HttpResponse>(url)

                if (response.status != HttpStatusCode.OK) {
                    continue
                }

                val data = response.receive<ByteArray>()
                // Containers carry the pkix-cert marker; anything else is parsed as one
                // certificate.
                if (data.isPkiCert()) {
                    loadDerFile(data, certList)
                } else {
                    loadCerFile(data, certList)
                }
            } catch (e:HttpRequestTimeoutException) {
                Log.w("TSLCertLoader","    Timeout to load certificates")

            } catch (e: Exception) {
                Log.e("TSLCertLoader","    Fail to load certificates. Error: "+e.message)
                err = true
            }
        }

        Log.i("TSLCertLoader","Total number of certificates: ${certList.size}" )

        // Sorting happens before syncing, so authorities and certificates reach the manager in the
        // comparator's order.
        if (certList.size > 1) certList.sortWith(LoadTslComparator())

        // Sync parsed certificates with the CertBDDManager
        for (c in certList) {
            // The !! assertions rely on parseCert having filled these keys for every map it
            // returned.
            val authorityId = c["authority"]!!

            if (!manager.authorityExists(authorityId)) {
                manager.addAuthority(authorityId, c["authName"]!!)
                Log.i("TSLCertLoader","New Authority: $authorityId")
            }

            // The key joins authority and certificate id, e.g. authority "FR01" and certid "0001"
            // give "FR01-0001".
            val certKey = "$authorityId-${c["certid"]}"
            val existing = manager.getCertificate(certKey)

            if (existing == null) {
                // Certificate id "0000" gets " (test)" appended to its description.
                val description = "${c["description"]!!}${if (c["certid"] == "0000") " (test)" else ""}"

                // findCurve only produces secp256r1 or secp384r1, which map to SHA-256 and SHA-384
                // respectively.
                val digestAlgo = when (c["curve"]) {
                    "secp256r1" -> "SHA-256"
                    "secp384r1" -> "SHA-384"
                    else -> throw IllegalArgumentException("Unknown algorithm ${c["curve"]}")
                }
                // from and to are epoch-second strings; the decimal coordinates from parseCert are
                // stored as hex, e.g. "255" becomes "ff".
                manager.addCertificate(
                    certKey,
                    description,
                    digestAlgo,
                    "ECDSA",
                    c["from"]!!.toInt(),
                    c["to"]!!.toInt(),
                    c["revoked"]!!.toBoolean(),
                    when (c["curve"]) {
                        "secp256r1" -> "NISTP256"
                        "secp384r1" -> "NISTP384"
                        else -> throw IllegalArgumentException("Unknown algorithm ${c["curve"]}")
                    },
                    BigInteger(c["publicx"]).toString(16),
                    BigInteger(c["publicy"]).toString(16)
                )
                Log.i("TSLCertLoader","New certificate: $certKey")
            } else {
                // Update revocation status if changed
                if (c["revoked"].toBoolean() && !existing.revoked) {
                    manager.setCertRevoked(certKey)
                    Log.i("TSLCertLoader","Certificate revoked: $certKey")
                }
            }
        }

        return !err
    }

    /**
     * Alternates between skipping to the next header and reading the body up to the trailer until
     * the stream ends; use closes the stream, and a body without a trailer throws out of this
     * method.
     */
    private fun loadPKICertFile(stream: InputStream): Array<ByteArray> {
        val certificates = ArrayList<ByteArray>()

        // Use .use to ensure the stream is closed automatically
        stream.use { inputStream ->
            while (this.nextCertificate(inputStream)) {
                certificates.add(readData(inputStream))
            }
        }
        // Convert list to array for return
        return certificates.toTypedArray()
    }


    /**
     * Checks if the byte array contains the "application/pkix-cert" MIME type
     * without converting the whole array to a String first.
     */
    private fun ByteArray.isPkiCert(): Boolean {
        // Returns true at the first point where every byte of PKI_CERT has matched in a row; a
        // mismatch restarts the count from zero.
        val targetSize = PKI_CERT.size
        val dataSize = this.size
        var matchIndex = 0

        for (i in 0 until dataSize) {
            if (this[i] == PKI_CERT[matchIndex]) {
                matchIndex++
                if (matchIndex == targetSize) return true
            } else {
                // Reset if the sequence is broken
                matchIndex = 0
            }
        }
        return false
    }

    /**
     * Init.init() prepares the XML security library before XMLSignature is built; a missing
     * ds:Signature throws, which parseTSL passes to loadTSL's catch, while a missing KeyInfo or
     * key returns false.
     */
    private fun tslSignatureValid(doc: Document): Boolean {
        Init.init()
        // 1. Setup XPath
        val xpathFactory = XPathFactory.newInstance()
        val xpath: XPath = xpathFactory.newXPath().apply {
            namespaceContext = DSNamespaceContext()
        }

        // 2. Find the Signature node explicitly as an Element
        // XPathConstants.NODE ensures we get a single Node back, not a NodeList
        val signatureNode = xpath.evaluate("//ds:Signature", doc, XPathConstants.NODE) as Element?
            ?: throw Exception("Cannot find Signature element")

        // Empty base URI for resolving signature references.
        val signature = XMLSignature(signatureNode, "")

        val keyInfo = signature.keyInfo ?: run {
            Log.e("TSLCertLoader","    Could not find ds:KeyInfo")
            return false
        }

        // 3. Extract Certificate or PublicKey
        val x509Cert = keyInfo.x509Certificate

        // 4. Verify with the certificate, else with the public key
        return when {
            x509Cert != null -> signature.checkSignatureValue(x509Cert)
            else -> {
                val publicKey = keyInfo.publicKey
                if (publicKey != null) {
                    signature.checkSignatureValue(publicKey)
                } else {
                    Log.e("TSLCertLoader","    Could not find Certificate or PublicKey")
                    false
                }
            }
        }

    }

    // bytes from .der file
    private suspend fun loadDerFile(bytes: ByteArray, certList: ArrayList<Map<String, String>>) {
        // Splits the container into DER bodies, then base64-encodes each and wraps it in PEM
        // armour; a certificate that fails to parse is logged and skipped without stopping the
        // others.
        val certificateFactory = CertificateFactory.getInstance("X509")

        // 1. Extract the raw DER from the PKI container
        val rawDerArray = loadPKICertFile(ByteArrayInputStream(bytes))

        Log.i("TSLCertLoader", "    ${rawDerArray.size} certificates")

        for (rawDer in rawDerArray) {
            try {
                // 2. Wrap in our custom stream that adds PEM headers on the fly
                val pemStream = CertInputStream(Base64.encodeToString(rawDer))

                // 3. Generate certificate
                val certificate = certificateFactory.generateCertificate(pemStream) as X509Certificate

                // 4. Parse and add to the list
                certList.add(parseCert(certificate))

            } catch (e: Exception) {
                Log.e("TSLCertLoader", "    Error: ${e.message}")
            }
        }
    }

    /**
     * Advances the stream just past the next header and returns true, leaving it at the first body
     * byte; index counts matched header bytes, and at each position a byte may match either
     * variant, so case may differ per character; false means the stream ended first.
     */
    private fun nextCertificate(inputStream: InputStream): Boolean {
        var index = 0
        while (true) {
            val next = inputStream.read()
            if (next == -1) return false

            // Match either header variant
            if (next == (HEAD1[index].toInt() and 0xFF) || next == (HEAD2[index].toInt() and 0xFF)) {
                index++
                if (index == HEAD_SIZE) return true
            } else {
                index = 0
            }
        }
    }

    /**
     * Copies bytes until the whole TAIL has been seen, then returns the body without it; reaching
     * EOF first throws.
     */
    private fun readData(inputStream: InputStream): ByteArray {
        val buffer = object : ByteArrayOutputStream() {
            // Drops the last written bytes from the buffer
            fun purgeEnd(length: Int) {
                // count is ByteArrayOutputStream's protected length field, so lowering it discards
                // the trailer already written, e.g. "AB\r\n--End" is 9 bytes, and 9 - 7 leaves
                // "AB".
                count -= length
            }
        }
        var index = 0

        while (true) {
            val next = inputStream.read()
            if (next == -1) {
                throw IllegalArgumentException("Unexpected EOF")
            }

            buffer.write(next)

            if (next == (TAIL[index].toInt() and 0xFF)) {
                index++
                if (index == TAIL_SIZE) {
                    // Remove the trailer signature from the final output
                    buffer.purgeEnd(TAIL_SIZE)
                    return buffer.toByteArray()
                }
            } else {
                index = 0
            }
        }
    }
    // load single .cer file
    private suspend fun loadCerFile(rawData: ByteArray, certList: ArrayList<Map<String, String>>) {
        try {
            val inputStream = ByteArrayInputStream(rawData)
            val certificateFactory = CertificateFactory.getInstance("X509")

            val certificate = certificateFactory.generateCertificate(inputStream) as X509Certificate

            Log.i("TSLCertLoader", "    1 certificate")
            certList.add(parseCert(certificate))
        } catch (e: Exception) {
            Log.e("TSLCertLoader", "    Error: ${e.message}")
        }
    }

    /**
     * Builds the map that loadTSL syncs; an unmatched subject or issuer DN, a non-EC key or an
     * unknown curve throws, and loadDerFile or loadCerFile catch it so the certificate is dropped.
     */
    private suspend fun parseCert(certificate: X509Certificate): Map<String, String> {
        val c = TreeMap<String, String>()

        var matcher = DN_PATTERN1.matcher(certificate.subjectDN.toString())
        if (matcher.matches()) {
            // DN_PATTERN1 has CN in group 1 and O in group 2, so certid is the subject CN and
            // description its O.
            c["description"] = matcher.group(2)
            c["certid"] = matcher.group(1)
        } else {
            matcher = DN_PATTERN2.matcher(certificate.subjectDN.toString())
            if (matcher.matches()) {
                c["description"] = matcher.group(1)
                c["certid"] = matcher.group(2)
            } else {
                throw IllegalArgumentException("Bad subject: ${certificate.subjectDN}")
            }
        }

        matcher = DN_PATTERN1.matcher(certificate.issuerDN.toString())
        if (matcher.matches()) {
            // The issuer's CN becomes the authority id and its O the authority name.
            c["authority"] = matcher.group(1)
            c["authName"] = matcher.group(2)
        } else {
            matcher = DN_PATTERN2.matcher(certificate.issuerDN.toString())
            if (matcher.matches()) {
                c["authority"] = matcher.group(2)
                c["authName"] = matcher.group(1)
            } else {
                throw IllegalArgumentException("Bad issuer: ${certificate.issuerDN}")
            }
        }

        val publicKey = certificate.publicKey
        // Only EC keys are supported
        when (publicKey.algorithm) {
            "EC" -> {
                val ecPublicKey = publicKey as ECPublicKey
                val w: ECPoint = ecPublicKey.w
                // Stored as decimal strings; loadTSL converts them to hex.
                c["publicx"] = w.affineX.toString()
                c["publicy"] = w.affineY.toString()

                // The curve is identified by the prime modulus of its field.
                val field = ecPublicKey.params.curve.field as ECFieldFp
                val modulus = field.p
                c["curve"] = findCurve(modulus)
            }

            else -> throw IllegalArgumentException("Unsupported algorithm: ${publicKey.algorithm}")
        }

        // Milliseconds divided down to whole epoch seconds, truncating.
        c["from"] = (certificate.notBefore.time / 1000).toString()
        c["to"] = (certificate.notAfter.time / 1000).toString()

        val crlOid = "2.5.29.31" // OID.CRL_DISTRIBUTION_POINTS
        // getExtensionValue returns the extension value wrapped in a DER OCTET STRING, or null
        // when the certificate has no such extension.
        val extensionValue = certificate.getExtensionValue(crlOid)

        // Without a CRL distribution point the certificate is recorded as not revoked.
        if (extensionValue == null) {
            Log.e("TSLCertLoader","    CRL not found")
            c["revoked"] = "false"
            return c
        }

        val obj = bytesToASN1(extensionValue)
        if (obj is DEROctetString) {
            // Unwraps CRLDistributionPoints: outer sequence, first DistributionPoint, then three
            // tagged layers down to the implicitly tagged URI name, whose IA5 content reads as an
            // octet string; only the first point and first name are used.
            val data = bytesToASN1(obj.octets) as DLSequence

            val seq = data.objects.nextElement() as DLSequence

            val dpoint = seq.objects.nextElement() as DERTaggedObject
            val point = dpoint.getObject() as DERTaggedObject
            val dname = point.getObject() as DERTaggedObject
            val genStr = dname.getObject() as DEROctetString
            val crlUri = String(genStr.octets)

            // This may download the CRL, and the result is cached in crls.
            val revoked = checkCRL(certificate, crlUri)
            if (revoked) {
                Log.i("TSLCertLoader","    Certificate ${certificate.serialNumber} revoked")
            }

            c["revoked"] = revoked.toString()
        }

        return c
    }

    /**
     * Compares the field prime with the P-256 and P-384 moduli; any other prime throws with its
     * hex value in the message.
     */
    private fun findCurve(theP: BigInteger): String {
        return when (theP) {
            NISTP256.p -> "secp256r1"
            NISTP384.p -> "secp384r1"

            else -> throw IllegalArgumentException("Unknown curve for P= 0x${theP.toString(16)}")
        }
    }

    /**
     * Reads a single ASN.1 object from the bytes and closes the stream.
     */
    private fun bytesToASN1(bs: ByteArray): ASN1Primitive {
        val ais = ByteArrayInputStream(bs)
        // Using SpongyCastle (org.spongycastle)
        return ASN1InputStream(ais).use { it.readObject() }
    }

}
