/*
 * Part of the stand-in SVS/TSS server: the test keys and certificates it makes at start. Two test
 * roots (RSA and SM2) issue one signing certificate per application name the client uses; an
 * application's key and certificate are made on its first use. The "TSS..." applications'
 * certificates carry the critical timestamping usage a TSA needs.
 */
package cn.org.bjca.standin.svs;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInKeys {

	/** Application name -> key kind ("RSA2048", "RSA1024" or "SM2"). Any other name is unknown (10021). */
	public static final Map<String, String> APPS = new LinkedHashMap<String, String>();

	static {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		APPS.put("SVSDefault", "RSA2048");
		APPS.put("rsa", "RSA2048");
		APPS.put("rsa1024", "RSA1024");
		APPS.put("SecXV3Default", "RSA2048");
		APPS.put("TSSDefault", "RSA2048");
		APPS.put("SM2", "SM2");
		APPS.put("TSSSM2", "SM2");
		APPS.put("BJCADevice", "SM2");
	}

	/** One application's signing identity. */
	public static class App {
		public final String name;
		public final boolean sm2;
		public final String hashAlg;
		public final KeyPair keyPair;
		public final X509Certificate cert;

		App(String name, boolean sm2, String hashAlg, KeyPair keyPair, X509Certificate cert) {
			this.name = name;
			this.sm2 = sm2;
			this.hashAlg = hashAlg;
			this.keyPair = keyPair;
			this.cert = cert;
		}

		public String signatureAlg() {
			return sm2 ? "SM3withSM2" : hashAlg + "withRSA";
		}
	}

	private final SecureRandom random = new SecureRandom();

	private final KeyPair rsaRoot;

	private final X509Certificate rsaRootCert;

	private final KeyPair sm2Root;

	private final X509Certificate sm2RootCert;

	private final Map<String, App> apps = new ConcurrentHashMap<String, App>();

	public StandInKeys() {
		try {
			rsaRoot = generate("RSA2048");
			rsaRootCert = issue("CN=Stand-in Test RSA Root,O=Stand-in,C=CN", rsaRoot, null, null, true, false);
			sm2Root = generate("SM2");
			sm2RootCert = issue("CN=Stand-in Test SM2 Root,O=Stand-in,C=CN", sm2Root, null, null, true, false);
		} catch (Exception e) {
			throw new IllegalStateException("cannot make the test roots", e);
		}
	}

	public X509Certificate[] roots() {
		return new X509Certificate[] {rsaRootCert, sm2RootCert};
	}

	/** The application's identity, or null when the name is unknown. */
	public App app(String name) {
		String kind = APPS.get(name);
		if (kind == null) {
			return null;
		}
		return apps.computeIfAbsent(name, n -> {
			try {
				boolean sm2 = "SM2".equals(kind);
				KeyPair kp = generate(kind);
				X509Certificate cert = sm2
						? issue("CN=" + n + ",OU=Stand-in,O=Stand-in,C=CN", kp, sm2Root, sm2RootCert, false, n.startsWith("TSS"))
						: issue("CN=" + n + ",OU=Stand-in,O=Stand-in,C=CN", kp, rsaRoot, rsaRootCert, false, n.startsWith("TSS"));
				return new App(n, sm2, sm2 ? "SM3" : ("RSA1024".equals(kind) ? "SHA1" : "SHA256"), kp, cert);
			} catch (Exception e) {
				throw new IllegalStateException("cannot make the key of " + n, e);
			}
		});
	}

	/** Every application identity made so far. */
	public Collection<App> madeApps() {
		return apps.values();
	}

	/** A certificate from the SM2 root for a user's SM2 public key (uncompressed point). */
	public byte[] issueUser(String userId, byte[] point) throws Exception {
		org.bouncycastle.jce.spec.ECParameterSpec spec = org.bouncycastle.jce.ECNamedCurveTable.getParameterSpec("sm2p256v1");
		java.security.PublicKey pub = java.security.KeyFactory.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME)
				.generatePublic(new org.bouncycastle.jce.spec.ECPublicKeySpec(spec.getCurve().decodePoint(point), spec));
		return issue("CN=" + userId + ",OU=Stand-in users,O=Stand-in,C=CN", new KeyPair(pub, null), sm2Root, sm2RootCert, false, false).getEncoded();
	}

	/** A new key pair of the kind ("RSA2048", "RSA1024" or "SM2"). */
	public KeyPair newKeyPair(String kind) throws Exception {
		return generate(kind);
	}

	private KeyPair generate(String kind) throws Exception {
		if ("SM2".equals(kind)) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
			g.initialize(new ECGenParameterSpec("sm2p256v1"), random);
			return g.generateKeyPair();
		}
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize("RSA1024".equals(kind) ? 1024 : 2048, random);
		return g.generateKeyPair();
	}

	private X509Certificate issue(String dn, KeyPair subject, KeyPair issuer, X509Certificate issuerCert,
			boolean ca, boolean tsa) throws Exception {
		KeyPair signer = issuer == null ? subject : issuer;
		X500Name issuerName = issuerCert == null ? new X500Name(dn) : X500Name.getInstance(issuerCert.getSubjectX500Principal().getEncoded());
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuerName, new BigInteger(64, random).abs().add(BigInteger.ONE),
				new Date(now - 24L * 3600 * 1000), new Date(now + 2L * 365 * 24 * 3600 * 1000), new X500Name(dn), subject.getPublic());
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
				: KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
		if (tsa) {
			b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		}
		PrivateKey key = signer.getPrivate();
		String alg = "EC".equals(key.getAlgorithm()) || "ECDSA".equals(key.getAlgorithm()) ? "SM3withSM2" : "SHA256withRSA";
		return new JcaX509CertificateConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME)
				.getCertificate(b.build(new JcaContentSignerBuilder(alg).setProvider(BouncyCastleProvider.PROVIDER_NAME).build(key)));
	}
}
