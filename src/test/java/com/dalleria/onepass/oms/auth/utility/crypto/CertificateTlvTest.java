/*
 * Builds one self-signed RSA certificate for the whole class and checks three readers against it:
 * TlvBlock on the DER issuer name, TlvDecoder on the DER extensions sequence, and RsaPkcs with
 * BigNumber and KeyBlock against the JDK's PKCS#1 RSA cipher. The key pair and certificate are
 * static fields that makeCertificate fills before any test runs, so every test reads the same
 * bytes. Each expected value comes from the library's own parse of those bytes.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Date;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.ExtensionsGenerator;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;

/** The DER reading of a certificate's names, extensions and RSA key, on a certificate made here. */
public class CertificateTlvTest {
    /**
     * Holds the public key placed in the certificate and the private key used by the RSA test,
     * both through the JDK and re-encoded for KeyBlock.
     */
    private static KeyPair keys;
    /**
     * Parsed back from its own DER encoding, so its getters return what a reader of the encoded
     * bytes would see.
     */
    private static Certificate cert;

    @BeforeClass
    public static void makeCertificate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // The two OU values come in the order AccreditedCA, then Users, and the name test expects
        // TlvBlock's items in that same order, with CN, O and C read through separate getters.
        X500Name issuer = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "KR").addRDN(BCStyle.O, "TestCA")
                .addRDN(BCStyle.OU, "AccreditedCA").addRDN(BCStyle.OU, "Users").addRDN(BCStyle.CN, "Test Root").build();
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        // Four extensions with distinct value bytes and mixed critical flags (keyUsage and the
        // OCSP nonce critical, the other two not), so each TlvDecoder field can be matched to
        // exactly one extension.
        extensions.addExtension(Extension.subjectKeyIdentifier, false, new DEROctetString(new byte[] { 1, 2, 3, 4 }));
        extensions.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        extensions.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.rfc822Name, "user@example.com")));
        extensions.addExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, true, new DEROctetString(new byte[] { 5, 6, 7 }));
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);

        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(20240101)));
        tbs.setSignature(algorithm);
        tbs.setIssuer(issuer);
        // Subject equals issuer, so the certificate is self-signed and carries the same name in
        // both places.
        tbs.setSubject(issuer);
        tbs.setStartDate(new Time(new Date(1700000000000L)));
        tbs.setEndDate(new Time(new Date(1900000000000L)));
        // The JDK's X.509 encoding of the RSA public key, so the subject key bit string read later
        // holds the PKCS#1 RSAPublicKey structure.
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
        tbs.setExtensions(extensions.generate());
        TBSCertificate body = tbs.generateTBSCertificate();
        // The signature covers the DER of the TBS body; the same AlgorithmIdentifier goes inside
        // the body and after it, because a certificate's two algorithm fields must match.
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(body.getEncoded());
        ASN1EncodableVector parts = new ASN1EncodableVector();
        parts.add(body);
        parts.add(algorithm);
        parts.add(new DERBitString(signer.sign()));
        // Encoding the three-part SEQUENCE and parsing it with Certificate.getInstance checks that
        // the hand-assembled structure is a well-formed certificate before any test uses it.
        cert = Certificate.getInstance(new DERSequence(parts).getEncoded());
    }

    @Test
    public void aNameIsReadIntoCommonNameUnitsOrganisationAndCountry() throws Exception {
        byte[] name = cert.getIssuer().getEncoded();
        TlvBlock block = new TlvBlock(name, 0);

        // Read from offset 0, getTotalLength must cover the whole encoded Name, including its own
        // tag and length bytes.
        assertEquals(name.length, block.getTotalLength());
        assertEquals("Test Root", new String(block.getSignature(), StandardCharsets.UTF_8));
        assertEquals("AccreditedCA", new String(block.getItems()[0], StandardCharsets.UTF_8));
        assertEquals("Users", new String(block.getItems()[1], StandardCharsets.UTF_8));
        assertEquals("TestCA", new String(block.getExtra(), StandardCharsets.UTF_8));
        assertEquals("KR", new String(block.getTrailer(), StandardCharsets.UTF_8));
    }

    @Test
    public void extensionsAreTakenByTheirIdentifierWithTheCriticalFlag() throws Exception {
        // Only the Extensions SEQUENCE is passed, read from offset 0, and decoder.length must
        // equal its full size.
        byte[] encoded = cert.getTBSCertificate().getExtensions().getEncoded();
        TlvDecoder decoder = new TlvDecoder(encoded, 0);

        assertEquals(encoded.length, decoder.length);
        // Each expected value is the extension's extnValue octets, the inner DER without the OCTET
        // STRING wrapper, looked up by OID through extensionValue.
        assertArrayEquals(extensionValue(Extension.subjectKeyIdentifier), decoder.id);
        assertArrayEquals(extensionValue(Extension.subjectAlternativeName), decoder.name);
        assertArrayEquals(extensionValue(Extension.keyUsage), decoder.key.value);
        assertArrayEquals(extensionValue(OCSPObjectIdentifiers.id_pkix_ocsp_nonce), decoder.nonce);
        // The test expects secure to be true for this set, where keyUsage and the nonce are marked
        // critical.
        assertTrue(decoder.secure);
    }

    @Test
    public void rsaEncryptionAgreesWithTheStandardBothWays() throws Exception {
        // The bit string's bytes are the DER RSAPublicKey (modulus and exponent), handed to
        // BigNumber unchanged.
        BigNumber publicKey = new BigNumber(cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes());
        // PrivateKeyInfo unwraps the PKCS#8 encoding, so KeyBlock receives the bare PKCS#1
        // RSAPrivateKey DER.
        KeyBlock privateKey = new KeyBlock(PrivateKeyInfo.getInstance(keys.getPrivate().getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded());
        // 16 bytes sits well under the PKCS#1 v1.5 limit for a 1024-bit key: a 128-byte modulus
        // minus 11 bytes of padding allows 117.
        byte[] secret = "a 16-byte secret".getBytes(StandardCharsets.US_ASCII);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        // The two directions mix implementations: RsaPkcs encrypts and the JDK decrypts, then the
        // JDK encrypts and RsaPkcs decrypts. PKCS#1 v1.5 encryption padding is random, so only a
        // round trip can compare them.
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        assertArrayEquals(secret, rsa.doFinal(new RsaPkcs().encryptWithPublicKey(publicKey, secret)));
        rsa.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        assertArrayEquals(secret, new RsaPkcs().decryptWithPrivateKey(privateKey, rsa.doFinal(secret)));
    }

    /**
     * Finds the extension by OID in the parsed certificate and returns the contents of its
     * extnValue OCTET STRING.
     */
    private static byte[] extensionValue(org.spongycastle.asn1.ASN1ObjectIdentifier oid) {
        return cert.getTBSCertificate().getExtensions().getExtension(oid).getExtnValue().getOctets();
    }
}
