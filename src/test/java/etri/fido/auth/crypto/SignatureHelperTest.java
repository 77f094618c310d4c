/*
 * Tests the assertion signers and verifiers for each of the six signature algorithms, and the
 * self-signed check and argument checks of the certificate path validator. For each algorithm the
 * test signs one fixed message, builds the public key from its raw or DER encoding, and runs it
 * through check, which needs the signature to verify and a one-bit-changed copy to fail. The
 * static helpers p256 and certificate make throwaway P-256 key pairs and DER certificates;
 * rawPoint and the inline RSA code build the raw key encodings. Verify lets each static verifier
 * be passed in as a method reference.
 */
package etri.fido.auth.crypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import etri.fido.auth.common.AuthException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.util.Date;

import org.junit.Test;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.sec.SECNamedCurves;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;
import org.spongycastle.util.BigIntegers;

/** Signature checks of assertions, for every UAF signature algorithm and key encoding, and the certificate checks. */
public class SignatureHelperTest {

    /**
     * Serves as the signed data in every check and, hashed with SHA-256, also as the secp256k1
     * private scalar, so that key is the same on every run.
     */
    private static final byte[] SIGNED = "signed data TLV".getBytes(StandardCharsets.US_ASCII);

    public static KeyPair p256() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        return g.generateKeyPair();
    }

    /** An X.509 certificate for subjectKey, signed with issuerKey (ECDSA). */
    public static byte[] certificate(String subject, PublicKey subjectKey, String issuer, PrivateKey issuerKey)
            throws Exception {
        // The same algorithm identifier goes both inside the TBS part and after it, as an X.509
        // certificate repeats it; issuerKey must therefore be an EC key.
        AlgorithmIdentifier alg = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
        // nanoTime gives a different serial number to each certificate made in one run.
        gen.setSerialNumber(new ASN1Integer(System.nanoTime()));
        gen.setSignature(alg);
        gen.setIssuer(new X500Name("CN=" + issuer));
        gen.setSubject(new X500Name("CN=" + subject));
        // Valid from one minute ago to one hour ahead, so the current time falls inside the
        // validity period during the test.
        gen.setStartDate(new Time(new Date(System.currentTimeMillis() - 60000)));
        gen.setEndDate(new Time(new Date(System.currentTimeMillis() + 3600000)));
        gen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(subjectKey.getEncoded()));
        TBSCertificate tbs = gen.generateTBSCertificate();
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(issuerKey);
        s.update(tbs.getEncoded(ASN1Encoding.DER));
        // The outer SEQUENCE is TBS certificate, signature algorithm, signature bit string, the
        // order an X.509 certificate has.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(alg);
        v.add(new DERBitString(s.sign()));
        return new DERSequence(v).getEncoded(ASN1Encoding.DER);
    }

    /**
     * Builds the 65-byte uncompressed point: 0x04, then x and y, each left-padded with zeros to 32
     * bytes, so a coordinate with a leading zero byte still lands at offsets 1 and 33.
     */
    private static byte[] rawPoint(BigInteger x, BigInteger y) {
        byte[] raw = new byte[65];
        raw[0] = 4;
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, x), 0, raw, 1, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, y), 0, raw, 33, 32);
        return raw;
    }

    private interface Verify {
        boolean run(byte[] signedData, byte[] signature, PublicKey key) throws AuthException;
    }

    /**
     * A verifier has to return false for a damaged signature, not throw; an AuthException here
     * fails the test.
     */
    private static void check(Verify verify, PublicKey key, byte[] signature) throws AuthException {
        assertTrue(verify.run(SIGNED, signature, key));
        byte[] changed = signature.clone();
        // Flips the lowest bit of the last byte, which lies inside the signature value for both
        // the raw and the DER forms.
        changed[changed.length - 1] ^= 1;
        assertFalse(verify.run(SIGNED, changed, key));
    }

    /** Per algorithm as SignatureVerifier dispatches them: 1 and 2 secp256r1, 3 and 4 RSA-PSS, 5 and 6 secp256k1. */
    @Test
    public void everySignatureAlgorithmAcceptsItsSignatureAndRefusesAChangedOne() throws Exception {
        KeyPair r1 = p256();
        ECPublicKey r1Pub = (ECPublicKey) r1.getPublic();
        // The raw secp256r1 key is the 65-byte point, while the DER test below passes the JDK's
        // X.509 SubjectPublicKeyInfo encoding.
        byte[] r1Raw = rawPoint(r1Pub.getW().getAffineX(), r1Pub.getW().getAffineY());
        check(SignatureHelper::verifySecp256r1Raw, CryptoHelper.getPublicKeyfromBytes(r1Raw, (short) 0x100, (short) 1),
                SignatureHelper.signSecp256r1Raw(SIGNED, r1.getPrivate()));
        check(SignatureHelper::verifySecp256r1Der, CryptoHelper.getPublicKeyfromBytes(r1Pub.getEncoded(), (short) 0x101, (short) 2),
                SignatureHelper.signSecp256r1Der(SIGNED, r1.getPrivate()));

        KeyPairGenerator rsaGen = KeyPairGenerator.getInstance("RSA");
        rsaGen.initialize(2048);
        KeyPair rsa = rsaGen.generateKeyPair();
        RSAPublicKey rsaPub = (RSAPublicKey) rsa.getPublic();
        // Raw RSA key: a 256-byte modulus followed by a 4-byte exponent; for example exponent
        // 65537 fills bytes 256 to 259 with 00 01 00 01.
        byte[] rsaRaw = new byte[260];
        System.arraycopy(BigIntegers.asUnsignedByteArray(256, rsaPub.getModulus()), 0, rsaRaw, 0, 256);
        System.arraycopy(BigIntegers.asUnsignedByteArray(4, rsaPub.getPublicExponent()), 0, rsaRaw, 256, 4);
        // The DER form here is the PKCS#1 RSAPublicKey SEQUENCE of modulus and exponent, not a
        // SubjectPublicKeyInfo.
        byte[] rsaDer = new org.spongycastle.asn1.pkcs.RSAPublicKey(rsaPub.getModulus(), rsaPub.getPublicExponent())
                .getEncoded(ASN1Encoding.DER);
        check(SignatureHelper::verifyRsaPssRaw, CryptoHelper.getPublicKeyfromBytes(rsaRaw, (short) 0x102, (short) 3),
                SignatureHelper.signRsaPssRaw(SIGNED, rsa.getPrivate()));
        check(SignatureHelper::verifyRsaPssDer, CryptoHelper.getPublicKeyfromBytes(rsaDer, (short) 0x103, (short) 4),
                SignatureHelper.signRsaPssDer(SIGNED, rsa.getPrivate()));

        // secp256k1: the JDK makes no such keys, so the test derives one
        X9ECParameters k1 = SECNamedCurves.getByName("secp256k1");
        // Reducing modulo the group order keeps the scalar inside the curve's range.
        BigInteger d = new BigInteger(1, CryptoHelper.hashWithSHA256(SIGNED)).mod(k1.getN());
        AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
        params.init(new ECGenParameterSpec("secp256k1"));
        PrivateKey k1Priv = KeyFactory.getInstance("EC").generatePrivate(
                new ECPrivateKeySpec(d, params.getParameterSpec(ECParameterSpec.class)));
        // G multiplied by d, encoded uncompressed, gives the same 65-byte layout that rawPoint
        // builds; one key serves both the raw and the DER signature test.
        PublicKey k1Pub = CryptoHelper.getPublicKeyfromBytes(k1.getG().multiply(d).getEncoded(false), (short) 0x100, (short) 5);
        check(SignatureHelper::verifySecp256k1Raw, k1Pub, SignatureHelper.signSecp256k1Raw(SIGNED, k1Priv));
        check(SignatureHelper::verifySecp256k1Der, k1Pub, SignatureHelper.signSecp256k1Der(SIGNED, k1Priv));
    }

    @Test
    public void aCertificateIsSelfSignedOnlyWhenItsOwnKeySignedIt() throws Exception {
        KeyPair root = p256();
        KeyPair leaf = p256();
        // The root names itself as issuer and signs with its own key; the leaf names the root as
        // issuer and is also signed by the root's key.
        X509Certificate rootCert = CryptoHelper.getX509Certificate(
                certificate("root", root.getPublic(), "root", root.getPrivate()));
        X509Certificate leafCert = CryptoHelper.getX509Certificate(
                certificate("leaf", leaf.getPublic(), "root", root.getPrivate()));
        assertTrue(ETRICertPathValidator.isSelfSigned(rootCert));
        assertFalse(ETRICertPathValidator.isSelfSigned(leafCert));

        ETRICertPathValidator validator = new ETRICertPathValidator();
        // Both calls expect an AuthException from a null argument, the trust anchors in the first
        // and the certificate chain in the second.
        assertThrows(AuthException.class, () -> validator.validate(null, new byte[][] {rootCert.getEncoded()}));
        assertThrows(AuthException.class, () -> validator.validate(new String[0], null));
    }
}
