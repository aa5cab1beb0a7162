/*
 * Stand-in for the servers TSLCertLoader fetches from: the published trust list (HTTPS), the
 * certificate files and the CRLs (HTTP). The real ones can't be had here. Everything it serves is
 * made at start (no canned files): a trust list signed with XML-DSig (its certificate in KeyInfo)
 * listing TSPInformationURI/URI entries, certificate files in the two forms the loader reads (the
 * "Content-Type: application/pkix-cert" bundle ending with "--End", and a single DER certificate),
 * EC P-256 and P-384 certificates with CN and O in subject and issuer and a CRL distribution point,
 * and one CRL per authority (FR01's revokes FR01-0004). The certificate files sit at the loader's
 * fallback URLs, plus one (FR04) that only the signed list names.
 *
 * The app keeps its URLs; a setting points their host names here. At start the server writes into
 * its output folder (first argument, default: "run" beside the jar):
 *   hosts            for the JVM's -Djdk.net.hosts.file (the app's host names -> bind address)
 *   truststore.p12   for -Djavax.net.ssl.trustStore (password "changeit"), trusting its HTTPS
 *   ready            once both listeners are up
 * Listens on <bind address>:80 (HTTP) and :443 (HTTPS); bind address = second argument, default
 * 127.0.77.1 (a loopback address, so nothing else on 127.0.0.1 is in the way).
 */
package tslserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class TslServer {
    static final String TSL_HOST = "ants.gouv.fr";
    static final String TSL_PATH = "/content/download/517/5670/version/27/file/TLS_valide-signed-xades-baseline-b.xml";
    static final String TSL_NS = "http://uri.etsi.org/02231/v2#";
    static final char[] PASSWORD = "changeit".toCharArray();
    static final long DAY = 24L * 3600 * 1000;

    static final SecureRandom RANDOM = new SecureRandom();
    static final Date NOW = new Date(System.currentTimeMillis() / 1000 * 1000);

    /** Served over HTTP: "host" + "path" -> body. */
    static final Map<String, byte[]> FILES = new LinkedHashMap<>();
    /** The certificate file URLs and their authorities, in the order the trust list gives them. */
    static final List<String> CERT_URLS = new ArrayList<>();
    static final List<Authority> PROVIDERS = new ArrayList<>();

    /** One certification authority: its key, its DN, its CRL, the serials it revoked. */
    static final class Authority {
        final String code, name, curve, crlUrl;
        final KeyPair keys;
        final List<BigInteger> revoked = new ArrayList<>();

        Authority(String code, String name, String curve, String crlUrl) throws Exception {
            this.code = code; this.name = name; this.curve = curve; this.crlUrl = crlUrl;
            this.keys = ecKeys(curve);
        }

        X500Name dn() { return TslServer.dn(code, name); }

        String sigAlg() { return curve.equals("secp384r1") ? "SHA384withECDSA" : "SHA256withECDSA"; }

        /** A certificate "code-certId" with CN=certId, O=description, issued by this authority. */
        byte[] issue(String certId, String description, boolean revoke) throws Exception {
            while (true) {
                BigInteger serial = new BigInteger(63, RANDOM);
                X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(dn(), serial,
                        new Date(NOW.getTime() - DAY), new Date(NOW.getTime() + 2 * 365 * DAY),
                        TslServer.dn(certId, description), ecKeys(curve).getPublic());
                b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
                b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[]{
                        new DistributionPoint(new DistributionPointName(new GeneralNames(
                                new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl))), null, null)}));
                byte[] der = b.build(signer(sigAlg(), keys)).getEncoded();
                if (hidesEnd(der)) continue;
                if (revoke) revoked.add(serial);
                return der;
            }
        }

        byte[] crl() throws Exception {
            X509v2CRLBuilder b = new X509v2CRLBuilder(dn(), NOW);
            b.setNextUpdate(new Date(NOW.getTime() + 7 * DAY));
            for (BigInteger serial : revoked) b.addCRLEntry(serial, NOW, 0);
            return b.build(signer(sigAlg(), keys)).getEncoded();
        }
    }

    public static void main(String[] args) throws Exception {
        File jarDir = new File(TslServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        File out = new File(args.length > 0 ? args[0] : new File(jarDir, "run").getPath());
        String bind = args.length > 1 ? args[1] : "127.0.77.1";
        out.mkdirs();
        File ready = new File(out, "ready");
        Files.deleteIfExists(ready.toPath());

        // Authorities and the certificate files, at the app's fallback URLs (all listed in the TSL too).
        Authority fr01 = new Authority("FR01", "Autorité d'essai 1", "secp256r1", "http://cert.pki-2ddoc.ariadnext.fr/crl/FR01.crl");
        Authority fr02 = new Authority("FR02", "Autorité d'essai 2", "secp384r1", "http://pki-2ddoc.sunnystamp.com/crl/FR02.crl");
        Authority fr03 = new Authority("FR03", "Autorité d'essai 3", "secp384r1", "http://certificates.certigna.fr/crl/FR03.crl");
        Authority fr04 = new Authority("FR04", "Autorité d'essai 4", "secp384r1", "http://sp.ants.gouv.fr/crl/FR04.crl");
        Authority fr05 = new Authority("FR05", "Autorité d'essai 5", "secp256r1", "http://sp.ants.gouv.fr/crl/FR05.crl");
        serve(fr01, "http://cert.pki-2ddoc.ariadnext.fr/pki-2ddoc.der", bundle(
                fr01.issue("0003", "Certificat publié FR01 n°3", false),
                fr01.issue("0004", "Certificat publié FR01 n°4 (révoqué)", true)));
        serve(fr02, "http://pki-2ddoc.sunnystamp.com/certs/pki_fr02_rfc4387_certstore_file.der", bundle(
                fr02.issue("0002", "Certificat publié FR02 n°2", false)));
        serve(fr03, "http://certificates.certigna.fr/search.php?iHash=xvNLC1KMs03t%2FgxzdBYParPnf%2BM",
                fr03.issue("0002", "Certificat publié FR03 n°2", false));
        serve(fr01, "http://pki-g2.ariadnext.fr/pki-2ddoc.der", bundle(
                fr01.issue("0005", "Certificat publié FR01 n°5", false)));
        serve(fr05, "http://sp.ants.gouv.fr/cev/FR05_cert.der",
                fr05.issue("0001", "Certificat publié FR05 n°1", false));
        // Listed in the TSL only: found only when the signed list was read.
        serve(fr04, "http://sp.ants.gouv.fr/cev/FR04_cert.der",
                fr04.issue("0001", "Certificat publié FR04 n°1", false));
        for (Authority a : List.of(fr01, fr02, fr03, fr04, fr05)) {
            URI u = URI.create(a.crlUrl);
            FILES.put(u.getHost() + u.getPath(), a.crl());
        }
        byte[] tsl = signedTsl();

        // HTTPS: a root that the trust store holds, and the server's certificate for every host name.
        List<String> hosts = new ArrayList<>();
        hosts.add(TSL_HOST);
        for (String k : FILES.keySet()) {
            String h = k.substring(0, k.indexOf('/'));
            if (!hosts.contains(h)) hosts.add(h);
        }
        KeyPair rootKeys = ecKeys("secp256r1");
        X500Name rootDn = dn("Racine TLS de substitution", "Serveur de substitution");
        X509v3CertificateBuilder rb = new JcaX509v3CertificateBuilder(rootDn, BigInteger.ONE,
                new Date(NOW.getTime() - DAY), new Date(NOW.getTime() + 365 * DAY), rootDn, rootKeys.getPublic());
        rb.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        rb.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        X509Certificate root = cert(rb, signer("SHA256withECDSA", rootKeys));
        KeyPair tlsKeys = ecKeys("secp256r1");
        X509v3CertificateBuilder tb = new JcaX509v3CertificateBuilder(rootDn, BigInteger.TWO,
                new Date(NOW.getTime() - DAY), new Date(NOW.getTime() + 365 * DAY),
                dn(TSL_HOST, "Serveur de substitution"), tlsKeys.getPublic());
        GeneralName[] san = hosts.stream().map(h -> new GeneralName(GeneralName.dNSName, h)).toArray(GeneralName[]::new);
        tb.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(san));
        tb.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
        tb.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
        X509Certificate tlsCert = cert(tb, signer("SHA256withECDSA", rootKeys));

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("tslserver-root", root);
        try (OutputStream o = new FileOutputStream(new File(out, "truststore.p12"))) {
            trust.store(o, PASSWORD);
        }
        StringBuilder hostsFile = new StringBuilder("# written by stubs/tslserver: the app's host names -> this server\n");
        hostsFile.append("127.0.0.1 localhost\n::1 localhost\n");
        try {
            hostsFile.append("127.0.0.1 ").append(InetAddress.getLocalHost().getHostName()).append('\n');
        } catch (Exception e) {
            // no local host name to map
        }
        for (String h : hosts) hostsFile.append(bind).append(' ').append(h).append('\n');
        Files.writeString(new File(out, "hosts").toPath(), hostsFile.toString());

        // Listeners
        InetAddress address = InetAddress.getByName(bind);
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", ex -> {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            reply(ex, FILES.get(host + ex.getRequestURI().getPath()), "application/octet-stream");
        });
        http.setExecutor(Executors.newFixedThreadPool(4));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("tls", tlsKeys.getPrivate(), PASSWORD, new Certificate[]{tlsCert, root});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, RANDOM);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> reply(ex, ex.getRequestURI().getPath().equals(TSL_PATH) ? tsl : null, "application/xml"));
        https.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        https.start();

        Runtime.getRuntime().addShutdownHook(new Thread(() -> ready.delete()));
        Files.writeString(ready.toPath(), "ready\n");
        System.out.println("tslserver: listening on " + bind + ":80 and :443; hosts file, trust store and ready in " + out.getAbsolutePath());
    }

    /**
     * The bundle reader looks for "\r\n--End" after the DER and does not re-test a byte that broke a
     * partial match: a DER holding it, or ending with a start of it ("\r", "\r\n", ...), would hide
     * its end. Such a DER (about 1 in 256) is drawn again.
     */
    static boolean hidesEnd(byte[] der) {
        String s = new String(der, StandardCharsets.ISO_8859_1);
        String tail = "\r\n--End";
        if (s.contains(tail)) return true;
        for (int k = 1; k < tail.length(); k++) {
            if (s.endsWith(tail.substring(0, k))) return true;
        }
        return false;
    }

    static void serve(Authority a, String url, byte[] body) {
        URI u = URI.create(url);
        FILES.put(u.getHost() + u.getPath(), body);
        CERT_URLS.add(url);
        PROVIDERS.add(a);
    }

    static void reply(HttpExchange ex, byte[] body, String type) throws java.io.IOException {
        System.out.println("tslserver: " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                + ex.getRequestURI() + " -> " + (body == null ? 404 : 200));
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
        ex.close();
    }

    /** The multipart certificate file: each DER after "Content-Type: application/pkix-cert", closed by "--End". */
    static byte[] bundle(byte[]... ders) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] der : ders) {
            o.write("--End\r\nContent-Type: application/pkix-cert\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            o.write(der);
            o.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        o.write("--End--\r\n".getBytes(StandardCharsets.US_ASCII));
        return o.toByteArray();
    }

    /** The trust list: one TrustServiceProvider per certificate file URL, enveloped XML-DSig at the end. */
    static byte[] signedTsl() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().newDocument();
        Element root = doc.createElementNS(TSL_NS, "tsl:TrustServiceStatusList");
        root.setAttribute("TSLTag", "http://uri.etsi.org/19612/TSLTag");
        doc.appendChild(root);
        Element scheme = add(root, "SchemeInformation", null);
        add(scheme, "TSLVersionIdentifier", "5");
        add(scheme, "TSLSequenceNumber", "1");
        add(add(scheme, "SchemeOperatorName", null), "Name", "Liste de substitution").setAttribute("xml:lang", "fr");
        add(scheme, "ListIssueDateTime", java.time.Instant.ofEpochMilli(NOW.getTime()).toString());
        Element list = add(root, "TrustServiceProviderList", null);
        for (int i = 0; i < CERT_URLS.size(); i++) {
            Element info = add(add(list, "TrustServiceProvider", null), "TSPInformation", null);
            add(add(info, "TSPName", null), "Name", PROVIDERS.get(i).name).setAttribute("xml:lang", "fr");
            add(add(info, "TSPInformationURI", null), "URI", CERT_URLS.get(i)).setAttribute("xml:lang", "fr");
        }

        // Signed as parsed back from its text, so the namespace declarations it is read with are signed.
        doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(text(doc)));
        root = doc.getDocumentElement();
        KeyPair keys = ecKeys("secp256r1");
        X500Name dn = dn("Signataire de la liste", "Liste de substitution");
        X509Certificate signerCert = cert(new JcaX509v3CertificateBuilder(dn, BigInteger.valueOf(3),
                new Date(NOW.getTime() - DAY), new Date(NOW.getTime() + 365 * DAY), dn, keys.getPublic()),
                signer("SHA256withECDSA", keys));
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
                List.of(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                        fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)),
                null, null);
        SignedInfo si = fac.newSignedInfo(
                fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                fac.newSignatureMethod(SignatureMethod.ECDSA_SHA256, null), Collections.singletonList(ref));
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        KeyInfo ki = kif.newKeyInfo(List.of(kif.newX509Data(List.of(signerCert))));
        DOMSignContext ctx = new DOMSignContext(keys.getPrivate(), root);
        ctx.setDefaultNamespacePrefix("ds");
        fac.newXMLSignature(si, ki).sign(ctx);
        return text(doc);
    }

    static byte[] text(Document doc) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(o));
        return o.toByteArray();
    }

    static Element add(Element parent, String name, String text) {
        Element e = parent.getOwnerDocument().createElementNS(TSL_NS, "tsl:" + name);
        if (text != null) e.setTextContent(text);
        parent.appendChild(e);
        return e;
    }

    /** C, O, CN in DER order, so the DN prints as "CN=..., O=..., C=FR". */
    static X500Name dn(String cn, String o) {
        return new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "FR").addRDN(BCStyle.O, o).addRDN(BCStyle.CN, cn).build();
    }

    static KeyPair ecKeys(String curve) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec(curve), RANDOM);
        return g.generateKeyPair();
    }

    static ContentSigner signer(String alg, KeyPair keys) throws Exception {
        return new JcaContentSignerBuilder(alg).build(keys.getPrivate());
    }

    static X509Certificate cert(X509v3CertificateBuilder b, ContentSigner s) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(b.build(s));
    }
}
