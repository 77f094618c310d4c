/*
 * Checks X.509 certificates for revocation and builds PKIX certificate paths from a supplied chain
 * to supplied root certificates. checkCRL gets distribution-point URLs from getCrlDPs, fetches
 * each through downloadCRL, and reports false as soon as a fetched CRL lists the certificate.
 * validate decodes Base64 root certificates into trust anchors and puts every chain entry into an
 * in-memory CertStore. It then asks a CertPathBuilder for a path ending at the first chain entry,
 * with the builder's own revocation checking switched off. isSelfSigned stands apart, and none of
 * the static methods share state.
 */
package etri.fido.auth.crypto;

import etri.fido.auth.common.AuthException;
import com.dalleria.onepass.oms.auth.utility.crypto.Base64Codec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DERIA5String;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.x509.CRLDistPoint;
import org.spongycastle.asn1.x509.DistributionPoint;
import org.spongycastle.asn1.x509.DistributionPointName;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;

/**
 * It is an implemenation of CertPathValidator.
 * 
 *
 */
public class ETRICertPathValidator implements CertPathValidator{

	/**
	 * Returns true when no fetched CRL lists the certificate, including when the certificate has
	 * no distribution-point extension at all; any exception from parsing or downloading becomes an
	 * AuthException naming the subject, and the cause's message is dropped.
	 */
	public static boolean checkCRL(X509Certificate certificate) throws AuthException {
		try{
			List<String> crldps = getCrlDPs(certificate);
			// URLs are tried in the order the extension lists them; the first CRL that revokes the
			// certificate ends the loop, so later URLs are never fetched.
			for(String crldp : crldps) {
				X509CRL crl = downloadCRL(crldp);
				// downloadCRL returns null for schemes it does not open, so such entries are
				// skipped instead of failing the whole check.
				if(crl != null && crl.isRevoked(certificate)) {
					return false;
				}
			}
		}catch(Exception e){
			throw new AuthException("can not check CRL for certificate: "+certificate.getSubjectX500Principal());
		}
		return true;
	}
	
	private static X509CRL downloadCRL(String crlURL) throws AuthException {
		if (crlURL.startsWith("http://") || crlURL.startsWith("https://") || crlURL.startsWith("ftp://")) {
			try{
				X509CRL crl = null;
				final URL url = new URL(crlURL);
				final InputStream crlStream = url.openStream();
				try {
					CertificateFactory factory = CertificateFactory.getInstance("");
					crl = (X509CRL)factory.generateCRL(crlStream);
				} finally {
					crlStream.close();
				}
				return crl;
			}catch(Exception e){
				throw new AuthException(e.getMessage());
			}
		}
		return null;
	}
	
	/**
	 * getExtensionValue hands back the extension wrapped in an OCTET STRING, so the bytes are
	 * parsed twice, first to unwrap the octet string and then to read the CRLDistPoint sequence
	 * inside; a certificate without the extension yields an empty list.
	 */
	public static List<String> getCrlDPs(X509Certificate cert) throws AuthException  {
	    byte[] crldpExt = cert.getExtensionValue("");
	    if (crldpExt == null) return new ArrayList<String>();
	    ASN1InputStream oAsnInStream = new ASN1InputStream(new ByteArrayInputStream(crldpExt));
	    ASN1Primitive derObjCrlDP = null;
	    try{
	    	derObjCrlDP = oAsnInStream.readObject();
	    }catch (IOException e) {
			e.printStackTrace();
			throw new AuthException(e.getMessage());
		}finally{
			try {
				oAsnInStream.close();
			} catch (IOException e) {
			}
		}
	    
	    DEROctetString dosCrlDP = (DEROctetString) derObjCrlDP;
	    byte[] crldpExtOctets = dosCrlDP.getOctets();
	    ASN1InputStream oAsnInStream2 = new ASN1InputStream(new ByteArrayInputStream(
	            crldpExtOctets));
		ASN1Primitive derObj2 = null;
		try {
			derObj2 = oAsnInStream2.readObject();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		CRLDistPoint distPoint = CRLDistPoint.getInstance(derObj2);

	    List<String> crlUrls = new ArrayList<String>();
	    // Only distribution points with a fullName contribute; a point named relative to the CRL
	    // issuer, or one with no name, is passed over.
	    for (DistributionPoint dp : distPoint.getDistributionPoints())
	    {
	       DistributionPointName dpn = dp.getDistributionPoint();
	       // Look for URIs in fullName
	       if (dpn != null)
	       {
	          if (dpn.getType() == DistributionPointName.FULL_NAME)
	          {
	             GeneralName[] genNames = GeneralNames.getInstance(dpn.getName()).getNames();
	             // Look for an URI
	             for (int j = 0; j < genNames.length; j++)
	             {
	                // Only URI-tagged general names are kept, in encounter order, e.g. a point
	                // listing a directoryName and one http URI adds just the URI; the same URI
	                // appearing in two points is added twice.
	                if (genNames[j].getTagNo() == GeneralName.uniformResourceIdentifier)
	                {
	                   String url = DERIA5String.getInstance(genNames[j].getName()).getString();
	                   crlUrls.add(url);
	                }
	             }

	          }
	       }
	    }

	    return crlUrls;
	}
	
	/**
	 * Check whether a certificate is self-signed.
	 * @param x509Certificate certificate to be checked
	 * @return true if the certificate is self-signed.
	 * @throws AuthException if the signature check cannot be performed
	 */
	public static boolean isSelfSigned(X509Certificate x509Certificate) throws AuthException {
		try {
			// verify succeeds only when the signature checks out under the certificate's own key,
			// so a certificate signed by another key gives false, while provider or encoding
			// problems are rethrown as AuthException.
			x509Certificate.verify(x509Certificate.getPublicKey());
			return true;
		} catch (SignatureException sigEx) {
			return false;
		} catch (InvalidKeyException keyEx) {
			return false;
		} catch (CertificateException e) {
			throw new AuthException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new AuthException(e.getMessage());
		} catch (NoSuchProviderException e) {
			throw new AuthException(e.getMessage());
		}
	}
	
	/**
	 * Returns true once a path is built from some root to certChain[0], false when the builder
	 * finds none, and throws AuthException for null inputs or setup failures.
	 */
	@Override
	public boolean validate(String[] strRootCerts, byte[][] certChain) throws AuthException {
		if(strRootCerts == null)
			throw new AuthException("strRootCerts is null");
		
		if(certChain == null)
			throw new AuthException("certs is null");
				
		X509Certificate interCert;
		Set interCerts = new HashSet();
		X509Certificate rootCert;
		
		TrustAnchor trust;
		Set<TrustAnchor> trustSet = new HashSet<TrustAnchor>();
		PKIXBuilderParameters params;
		X509CertSelector selector;
		CollectionCertStoreParameters ccsp;
		CertStore store;
		CertPathBuilder builder;
		PKIXCertPathBuilderResult result;
		
		// Each root is Base64 text decoded into a certificate and made a trust anchor with no name
		// constraints.
		for(int i = 0; i<strRootCerts.length; i++){
			rootCert = CryptoHelper.getX509Certificate(Base64Codec.decodeString(strRootCerts[i]));
			trust = new TrustAnchor(rootCert, null);
			trustSet.add(trust);
		}
		
		// certChain[0] is the end entity the path must finish at; an empty chain fails at this
		// index with an ArrayIndexOutOfBoundsException rather than an AuthException.
		X509Certificate targetCert = CryptoHelper.getX509Certificate(certChain[0]);
		
		// The target goes into the store along with the rest of the chain, and the builder picks
		// whichever certificates it needs, so intermediates may arrive in any order; the set drops
		// entries that are equal certificates.
		for(int i = 0; i<certChain.length; i++){
			interCert = CryptoHelper.getX509Certificate(certChain[i]);
			interCerts.add(interCert);
		}
		
		selector = new X509CertSelector();
		selector.setCertificate(targetCert);
			
		try {
			params = new PKIXBuilderParameters(trustSet, selector);
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			throw new AuthException(e.getMessage());
		}
		// With revocation disabled the builder needs no CRL or OCSP data; checkCRL is the class's
		// separate revocation check.
		params.setRevocationEnabled(false);
		
		try {
			ccsp = new CollectionCertStoreParameters(interCerts);
			store = CertStore.getInstance("Collection", ccsp, "");
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			throw new AuthException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new AuthException(e.getMessage());
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			throw new AuthException(e.getMessage());
		}
		
		params.addCertStore(store);	
		
		try {
			builder = CertPathBuilder.getInstance("", "");
			result = (PKIXCertPathBuilderResult) builder.build(params);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new AuthException(e.getMessage());
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			throw new AuthException(e.getMessage());
		} catch(CertPathBuilderException	e){
			// No path from any trust anchor to the target, e.g. a top intermediate issued by a
			// root absent from strRootCerts, is reported as false rather than thrown.
			return false;
		} catch(InvalidAlgorithmParameterException	e){
			e.printStackTrace();
			throw new AuthException(e.getMessage());
		}
		
		if (result == null)
			return false;
		
		TrustAnchor ta = result.getTrustAnchor();
		if (ta == null)
			return false;
				
		return true;	
	}	
}
