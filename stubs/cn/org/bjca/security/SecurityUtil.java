/*
 * Stand-in for the maker's local PKI utility (cn.org.bjca.security.SecurityUtil), which is not
 * served. Does the work with BouncyCastle: hashing (SHA1, SHA256, SM3), PKCS#1 signature checks
 * (SHA1withRSA, SHA256withRSA, SM3withSM2), certificate fields by the client's CertInfoConstants
 * numbers, and the message digests signed inside a PKCS#7.
 */
package cn.org.bjca.security;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SecurityUtil {

	private static final SecurityUtil instance = new SecurityUtil();

	static {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	public static SecurityUtil getInstance() {
		return instance;
	}

	public String base64Encode(byte[] data) {
		return Base64.toBase64String(data);
	}

	public byte[] hashByData(String alg, byte[] data) {
		Digest d;
		String a = alg.toUpperCase().replace("-", "");
		if ("SHA1".equals(a)) {
			d = new SHA1Digest();
		} else if ("SHA256".equals(a)) {
			d = new SHA256Digest();
		} else if ("SM3".equals(a)) {
			d = new SM3Digest();
		} else {
			throw new IllegalArgumentException("unsupported hash algorithm: " + alg);
		}
		byte[] out = new byte[d.getDigestSize()];
		d.update(data, 0, data.length);
		d.doFinal(out, 0);
		return out;
	}

	/** The messageDigest attribute of each signer of a PKCS#7 SignedData (null for a signer without one). */
	public byte[][] getHashDataFromP7Sign(byte[] p7) throws Exception {
		CMSSignedData sd = new CMSSignedData(p7);
		List<byte[]> hashes = new ArrayList<byte[]>();
		for (SignerInformation si : sd.getSignerInfos().getSigners()) {
			Attribute md = si.getSignedAttributes() == null ? null : si.getSignedAttributes().get(CMSAttributes.messageDigest);
			hashes.add(md == null ? null : ASN1OctetString.getInstance(md.getAttrValues().getObjectAt(0)).getOctets());
		}
		return hashes.toArray(new byte[hashes.size()][]);
	}

	public boolean verifyP1Sign(byte[] data, String signatureB64, String certB64, String alg) throws Exception {
		X509Certificate cert = toCert(Base64.decode(certB64));
		Signature sig = Signature.getInstance(alg, BouncyCastleProvider.PROVIDER_NAME);
		sig.initVerify(cert.getPublicKey());
		sig.update(data);
		return sig.verify(Base64.decode(signatureB64));
	}

	public static X509Certificate toCert(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509", BouncyCastleProvider.PROVIDER_NAME)
				.generateCertificate(new java.io.ByteArrayInputStream(der));
	}

	/**
	 * A certificate field by the client's CertInfoConstants number: 1 version, 2 serial (hex),
	 * 4-10 issuer C/O/OU/ST/CN/L/E, 11/12 validity, 13-19 and 23-29 subject C/O/OU/ST/CN/L/E,
	 * 20/21 issuer/subject DN, 30 public key (Base64 of the SubjectPublicKeyInfo), 31 key type
	 * ("RSA" or "ECC"), 33 SM2 key as b64(x)###b64(y)###b64(user id). null when the field is absent.
	 */
	public String getCertInfo(String certB64, int type) throws Exception {
		X509CertificateHolder holder = new X509CertificateHolder(Base64.decode(certB64));
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		ASN1ObjectIdentifier[] parts = {BCStyle.C, BCStyle.O, BCStyle.OU, BCStyle.ST, BCStyle.CN, BCStyle.L, BCStyle.E};
		switch (type) {
			case 1:
				return "V" + holder.getVersionNumber();
			case 2:
				return holder.getSerialNumber().toString(16).toUpperCase();
			case 11:
				return df.format(holder.getNotBefore());
			case 12:
				return df.format(holder.getNotAfter());
			case 20:
				return holder.getIssuer().toString();
			case 21:
				return holder.getSubject().toString();
			case 30:
				return Base64.toBase64String(holder.getSubjectPublicKeyInfo().getEncoded());
			case 31:
				return isSM2(holder.getSubjectPublicKeyInfo()) ? "ECC" : "RSA";
			case 33: {
				PublicKey key = toCert(holder.getEncoded()).getPublicKey();
				if (!(key instanceof ECPublicKey)) {
					return null;
				}
				ECPublicKey ec = (ECPublicKey) key;
				return Base64.toBase64String(ec.getW().getAffineX().toByteArray()) + "###"
						+ Base64.toBase64String(ec.getW().getAffineY().toByteArray()) + "###"
						+ Base64.toBase64String("1234567812345678".getBytes());
			}
			default:
				if (type >= 4 && type <= 10) {
					return rdn(holder.getIssuer(), parts[type - 4]);
				}
				if (type >= 13 && type <= 19) {
					return rdn(holder.getSubject(), parts[type - 13]);
				}
				if (type >= 23 && type <= 29) {
					return rdn(holder.getSubject(), parts[type - 23]);
				}
				return null;
		}
	}

	private static boolean isSM2(SubjectPublicKeyInfo spki) {
		ASN1Encodable params = spki.getAlgorithm().getParameters();
		return GMObjectIdentifiers.sm2p256v1.equals(params);
	}

	private static String rdn(X500Name name, ASN1ObjectIdentifier oid) {
		RDN[] rdns = name.getRDNs(oid);
		if (rdns.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (RDN r : rdns) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(r.getFirst().getValue().toString());
		}
		return sb.toString();
	}
}
