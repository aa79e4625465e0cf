/*
 * Part of the stand-in SVS/TSS server: one business operation per id, done for real with the
 * application's test key (StandInKeys) through BouncyCastle. Parameters and results follow the
 * client's framing: ints 4-byte big-endian, booleans one byte, strings in UTF-8, binary as is.
 * State 0 carries the result; any other state carries an error text (10021: unknown application,
 * 10001: a verification that failed softly, 10003: nothing found, 10005: unsupported id).
 */
package cn.org.bjca.standin.svs;

import cn.org.bjca.security.SecurityUtil;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInEngine {

	static final Charset CHARSET = StandardCharsets.UTF_8;

	private static final String BC = BouncyCastleProvider.PROVIDER_NAME;

	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

	private static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN());

	private static final ASN1ObjectIdentifier SM2_ENVELOPED = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.3");

	private static final ASN1ObjectIdentifier SM2_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");

	private static final ASN1ObjectIdentifier SM2_ENCRYPT = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3");

	private static final ASN1ObjectIdentifier SM4 = new ASN1ObjectIdentifier("1.2.156.10197.1.104");

	private static final ASN1ObjectIdentifier TSA_POLICY = new ASN1ObjectIdentifier("1.2.3.4.1");

	/** One reply: state and body (null for none). */
	public static class Reply {
		public final int state;
		public final byte[] body;

		Reply(int state, byte[] body) {
			this.state = state;
			this.body = body;
		}
	}

	private final StandInKeys keys;

	private final AtomicInteger active;

	private final SecureRandom random = new SecureRandom();

	/** Certificates saved by the client (3001/3005), by serial number in upper-case hex. */
	private final Map<String, byte[]> certStore = new ConcurrentHashMap<String, byte[]>();

	/** Server halves of SM2 collaborative keys (35114021), by key id. */
	private final Map<String, BigInteger> smpcKeys = new ConcurrentHashMap<String, BigInteger>();

	/** Stored bidding keys, certificates and escrowed private keys (900xx, 500x), by kind and id. */
	private final Map<String, byte[]> blobs = new ConcurrentHashMap<String, byte[]>();

	/** Certificate trust lists set through SOF (14002002), by name. */
	private final Map<String, byte[]> trustLists = new ConcurrentHashMap<String, byte[]>();

	private final AtomicInteger serial = new AtomicInteger();

	/** The server's log level (3018/3019). */
	private volatile String logLevel = "INFO";

	/** Key-management tables (35114xxx): table name -> key -> row. */
	private final Map<String, Map<String, Map<String, String>>> kmsTables = new ConcurrentHashMap<String, Map<String, Map<String, String>>>();

	/** Registered devices' encryption certificates, VKEKs by "device id#version", and the VEMK. */
	private final Map<String, X509Certificate> kmsDevices = new ConcurrentHashMap<String, X509Certificate>();

	private final Map<String, byte[]> kmsVkeks = new ConcurrentHashMap<String, byte[]>();

	private volatile byte[] vemk;

	/** Key pairs made for users' certificate requests (5005), by key pair id. */
	private final Map<String, java.security.KeyPair> oneTimeKeys = new ConcurrentHashMap<String, java.security.KeyPair>();

	/** The key of the city-card identity numbers (8041-8045): random until the client sets one. */
	private volatile byte[] bjtKey = new SecureRandom().generateSeed(32);

	private final Map<String, AtomicInteger> bjtSequence = new ConcurrentHashMap<String, AtomicInteger>();

	/** Business log, the last 10000 requests: time, application, business id, digest (hex) of the first parameter. */
	private final java.util.concurrent.ConcurrentLinkedDeque<String[]> businessLog = new java.util.concurrent.ConcurrentLinkedDeque<String[]>();

	private final AtomicInteger businessLogSize = new AtomicInteger();

	/** Audit log saved by the client (3014): time, text. */
	private final List<String[]> auditLog = new java.util.concurrent.CopyOnWriteArrayList<String[]>();

	/** System information saved by the client (11000, 12000): time, uid, text. */
	private final List<String[]> systemInfo = new java.util.concurrent.CopyOnWriteArrayList<String[]>();

	/** Certificate request information (13001), by transaction id. */
	private final Map<String, List<String>> certRequests = new ConcurrentHashMap<String, List<String>>();

	/** The remote crypto device (SDF ids 120018xxx). */
	private final StandInDevice device = new StandInDevice();

	public StandInEngine(StandInKeys keys, AtomicInteger active) {
		this.keys = keys;
		this.active = active;
	}

	public StandInKeys getKeys() {
		return keys;
	}

	public Reply handle(String appName, int id, List<byte[]> p) {
		StandInKeys.App app = keys.app(appName);
		if (app == null) {
			return err(10021, "The application name is not exist !");
		}
		if (id != 1002 && id != 3017 && id != 221 && !p.isEmpty()) {
			businessLog.add(new String[] {now(), appName, String.valueOf(id), org.bouncycastle.util.encoders.Hex.toHexString(digestOrNull(app, p.get(0)))});
			if (businessLogSize.incrementAndGet() > 10000) {
				businessLog.pollFirst();
				businessLogSize.decrementAndGet();
			}
		}
		Reply r;
		try {
			r = dispatch(app, id, p);
		} catch (IndexOutOfBoundsException e) {
			r = err(10002, "parameter count does not fit business " + id);
		} catch (Exception e) {
			r = err(30001, "business " + id + " failed: " + e);
		}
		if (r.state != 0 && r.state != 10001 && r.state != 10003) {
			System.err.println("stand-in server: " + appName + " business " + id + " -> " + r.state + " " + new String(r.body, CHARSET));
		}
		return r;
	}

	private Reply dispatch(StandInKeys.App app, int id, List<byte[]> p) throws Exception {
		switch (id) {
			// monitoring
			case 1002:
				return ok(intBytes(Math.max(1, active.get())));
			case 13:
				if (p.isEmpty()) {
					return err(10002, "random length missing");
				}
				return ok(randomBytes(toInt(p.get(0))));
			case 14002013:
				return ok(randomBytes(toInt(p.get(0))));
			case 10001:
				return ok(str(app.hashAlg));
			case 3018:
				return ok(str(logLevel));
			case 3019: {
				String level = new String(p.get(0), CHARSET).trim().toUpperCase();
				if (!Arrays.asList("ALL", "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL", "OFF").contains(level)) {
					return bool(false);
				}
				logLevel = level;
				return bool(true);
			}
			case 3020:
			case 3021:
				return bool(true);

			// PKCS#1 signatures
			case 1:
			case 13101:
			case 14002017:
				return ok(sign(app, p.get(0), id == 13101));
			case 13003:
				return ok(str(Base64.toBase64String(sign(app, p.get(1), false))));
			case 2:
			case 13102:
			case 14002018:
				return verifyTriple(p.get(0), p.get(1), p.get(2), false);
			case 13005:
				return bool(verify(cert(p.get(0)), p.get(1), Base64.decode(p.get(2))));
			case 2003: {
				X509Certificate c = cert(p.get(0));
				return verify(c, p.get(1), p.get(2)) ? ok(str(c.getSubjectX500Principal().getName())) : err(10001, "signature does not verify");
			}
			case 20001: {
				PublicKey key = publicKey(p.get(0));
				return bool(verifyWith(key, p.get(1), p.get(2)));
			}
			case 6001:
			case 14002019:
				return ok(signHash(app, p.get(0)));
			case 13004:
				return ok(str(Base64.toBase64String(signHash(app, p.get(1)))));
			case 14002020:
				return bool(verifyHash(cert(p.get(0)), p.get(1), p.get(2)));
			case 6003:
				return verifyTriple(p.get(0), p.get(1), p.get(2), true);
			case 13006:
				return bool(verifyHash(cert(p.get(0)), p.get(1), Base64.decode(p.get(2))));
			case 2006:
				return ok(str(Base64.toBase64String(sign(app, p.get(0), false)) + "###"
						+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));

			// PKCS#7
			case 3:
			case 14002025:
				return ok(p7Sign(app, p.get(0), true));
			case 2004:
			case 14002028:
				return ok(p7Sign(app, p.get(0), false));
			case 6020:
			case 6024:
				return ok(str(Base64.toBase64String(p7Sign(app, p.get(0), false))));
			case 6002:
				return ok(p7SignHash(app, p.get(0)));
			case 4:
			case 14002026:
				return p7Verify(p.get(0), null) ? bool(true) : err(10001, "PKCS#7 signature does not verify");
			case 90011:
				return ok(intBytes(verifyP7WithHash(p.get(0))));
			case 2005:
			case 6021:
			case 6025:
			case 4003: {
				byte[] sig = id == 6021 || id == 6025 ? Base64.decode(p.get(1)) : p.get(1);
				return p7Verify(sig, p.get(0)) ? ok(str("true")) : err(10001, "PKCS#7 signature does not verify");
			}
			case 2007:
			case 14002029:
				return bool(p7Verify(p.get(1), p.get(0)));
			case 6008:
				return bool(p7VerifyHash(p.get(0), p.get(1)));
			case 16:
			case 14002027:
				return nullable(p7Info(p.get(0), toInt(p.get(1))));
			case 7001:
				return ok(counterSign(app, p.get(0)));
			case 7003:
				return ok(counterSign(app, Base64.decode(p.get(0))));
			case 7002:
				return ok(str(String.valueOf(verifyCounterSigns(p.get(0)))));
			case 7004:
				return ok(str(String.valueOf(verifyCounterSigns(p.get(1)) && sameSigners(p.get(0), p.get(1)))));

			// XML signatures
			case 5:
			case 14002030:
				return ok(str(StandInXml.sign(app, p.get(0))));
			case 6:
			case 14002031:
				return bool(StandInXml.verify(p.get(0)));
			case 17:
			case 14002032:
				return nullable(StandInXml.info(p.get(0), toInt(p.get(1))));

			// certificate trust lists
			case 14002002:
				trustLists.put(new String(p.get(0), CHARSET), p.get(1));
				return bool(true);
			case 14002003:
				return nullable(trustLists.isEmpty() ? null : String.join(",", trustLists.keySet()));
			case 14002004:
				return nullable(trustLists.get(new String(p.get(0), CHARSET)));
			case 14002005:
				return bool(trustLists.remove(new String(p.get(0), CHARSET)) != null);

			// certificates
			case 9:
			case 14002011:
				return ok(app.cert.getEncoded());
			case 14002012: {
				int usage = toInt(p.get(0));
				boolean[] ku = app.cert.getKeyUsage();
				boolean fits = usage == 1 ? ku[0] : usage == 2 && (ku[2] || ku[3] || ku[4]);
				return fits ? ok(str(Base64.toBase64String(app.cert.getEncoded()))) : err(10003, "no server certificate for usage " + usage);
			}
			case 220:
				return certBySn(p.get(0));
			case 10:
			case 14002014:
				return nullable(certInfo(p.get(0), toInt(p.get(1))));
			case 11:
			case 14002015:
				return nullable(certInfoByOid(cert(p.get(0)), new String(p.get(1), CHARSET)));
			case 12:
			case 14002016:
				return ok(intBytes(validate(cert(p.get(0)))));

			// server-side certificate store
			case 3001:
				certStore.put(sn(cert(p.get(0))), cert(p.get(0)).getEncoded());
				return bool(true);
			case 3005: {
				X509Certificate c = cert(p.get(0));
				int v = validate(c);
				if (v == 1) {
					certStore.put(sn(c), c.getEncoded());
				}
				return ok(intBytes(v));
			}
			case 3002:
				return certBySn(p.get(0));
			case 3003:
				return bool(certBySn(p.get(0)).state == 0);
			case 3008:
				return ok(intBytes(certStore.remove(key(p.get(0))) != null ? 1 : 0));
			case 3004: {
				Reply c = certBySn(p.get(0));
				return c.state != 0 ? ok(intBytes(-1)) : ok(intBytes(verify(cert(c.body), p.get(1), p.get(2)) ? 1 : 0));
			}
			case 3006: {
				X509Certificate c = p.get(0).length > 0 ? cert(p.get(0)) : null;
				if (c == null) {
					Reply found = certBySn(p.get(3));
					if (found.state != 0) {
						return ok(intBytes(-1));
					}
					c = cert(found.body);
				}
				boolean snFits = p.get(3).length == 0 || sn(c).equals(key(p.get(3)));
				return ok(intBytes(snFits && verify(c, p.get(1), p.get(2)) ? 1 : 0));
			}
			case 3007:
				return ok(str(certList(allCerts())));
			case 3011: {
				List<byte[]> all = allCerts();
				int from = Math.min(all.size(), Math.max(0, toInt(p.get(0))));
				return ok(str(certList(all.subList(from, Math.min(all.size(), from + Math.max(0, toInt(p.get(1))))))));
			}
			case 3012:
			case 3013: {
				List<byte[]> match = new ArrayList<byte[]>();
				for (byte[] der : allCerts()) {
					X509Certificate c = cert(der);
					String subject = c.getSubjectX500Principal().getName();
					if ((p.get(0).length == 0 || subject.contains(new String(p.get(0), CHARSET)))
							&& (p.get(1).length == 0 || subject.contains(new String(p.get(1), CHARSET)))
							&& (p.get(2).length == 0 || sn(c).equals(key(p.get(2))))) {
						match.add(der);
					}
				}
				if (id == 3013) {
					return ok(intBytes(match.size()));
				}
				int from = Math.min(match.size(), Math.max(0, toInt(p.get(3))));
				return ok(str(certList(match.subList(from, Math.min(match.size(), from + Math.max(0, toInt(p.get(4))))))));
			}
			case 4052: {
				StandInKeys.App named = keys.app(new String(p.get(0), CHARSET));
				if (named == null) {
					return err(10021, "The application name is not exist !");
				}
				CMSSignedDataGenerator g = new CMSSignedDataGenerator();
				g.addCertificates(new JcaCertStore(Arrays.asList(named.cert, keys.roots()[named.sm2 ? 1 : 0])));
				return ok(g.generate(new CMSProcessableByteArray(new byte[0]), false).toASN1Structure().getEncoded("DER"));
			}
			case 3009:
				return ok(str(""));
			case 3010:
				return ok(intBytes(0));
			case 4001: {
				byte[] sig = sign(app, p.get(0), false);
				return ok(str(Base64.toBase64String(p.get(0)) + "#" + Base64.toBase64String(sig) + "#"
						+ Base64.toBase64String(app.cert.getEncoded())));
			}
			case 4002: {
				String[] parts = new String(p.get(0), CHARSET).split("#");
				if (parts.length != 3) {
					return ok(intBytes(9));
				}
				X509Certificate c = cert(Base64.decode(parts[2]));
				return ok(intBytes(validate(c) != 1 ? 2 : verify(c, Base64.decode(parts[0]), Base64.decode(parts[1])) ? 0 : 1));
			}

			case 4051:
				return jks(p.get(0));

			// one-time key pairs for a user's request (5005) and signatures with them (5009, 5010)
			case 5005: {
				java.security.KeyPair kp = keys.newKeyPair(app.sm2 ? "SM2" : "RSA2048");
				String keyPairId = org.bouncycastle.util.encoders.Hex.toHexString(randomBytes(16));
				oneTimeKeys.put(keyPairId, kp);
				X500Name subject = new X500Name("CN=" + new String(p.get(0), CHARSET).replaceAll("[,+=\\\\\"<>;#]", " ").trim() + ",OU=Stand-in users,O=Stand-in,C=CN");
				org.bouncycastle.pkcs.PKCS10CertificationRequest p10 = new org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder(subject, kp.getPublic())
						.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, new org.bouncycastle.asn1.DERPrintableString(org.bouncycastle.util.encoders.Hex.toHexString(p.get(1))))
						.build(new JcaContentSignerBuilder(app.sm2 ? "SM3withSM2" : "SHA256withRSA").setProvider(BC).build(kp.getPrivate()));
				// the client keys its map by the first field; its callers read the entry "p10info"
				return ok(str("p10info###" + keyPairId + "###" + Base64.toBase64String(p10.getEncoded())));
			}
			case 5009:
			case 5010: {
				java.security.KeyPair kp = oneTimeKeys.get(id(p.get(0)));
				if (kp == null) {
					return err(10003, "no key pair with this id");
				}
				return ok(signHash(kp.getPrivate(), p.get(1)));
			}

			// city-card identity numbers (8041-8044) under the key set by 8045
			case 8041:
			case 8042:
			case 8043:
			case 8044: {
				byte[] in = concat(p.get(0), id >= 8043 ? p.get(1) : intBytes(0));
				if (id == 8042 || id == 8044) {
					// without an identity card number only the birth date is known: a sequence number tells people apart
					in = concat(in, intBytes(bjtSequence.computeIfAbsent(id(p.get(0)), k -> new AtomicInteger()).incrementAndGet()));
				}
				byte[] out = hmacSm3(bjtKey, in);
				return ok(str(String.format("%016d", new BigInteger(1, Arrays.copyOf(out, 8)).mod(BigInteger.TEN.pow(16)))));
			}
			case 8045:
				if (p.get(0).length < 16) {
					return err(10001, "the key material must be at least 16 bytes");
				}
				bjtKey = SecurityUtil.getInstance().hashByData("SM3", p.get(0));
				return bool(true);

			// envelopes for a user key id (90001 keeps its private key)
			case 90005: {
				byte[] pri = blobs.get("7/" + id(p.get(0)));
				return pri == null ? err(10003, "no private key for this id") : ok(openEnvelope(new BigInteger(1, pri), p.get(1)));
			}
			case 90010:
				return ok(serialize(verifyAndOpenSignedEnvelope(id(p.get(0)), p.get(1))));

			// symmetric ciphers
			case 14:
			case 1401:
				return ok(symm(true, p.get(0), p.get(1), id == 1401 ? toInt(p.get(2)) : 0, null, true));
			case 15:
			case 1501:
				return ok(symm(false, p.get(0), p.get(1), id == 1501 ? toInt(p.get(2)) : 0, null, true));
			case 141:
				return ok(symm(true, p.get(0), p.get(1), 0, null, false));
			case 151:
				return ok(symm(false, p.get(0), p.get(1), 0, null, false));
			case 1402:
				return ok(symm(true, p.get(0), p.get(1), toInt(p.get(2)), p.get(3), p.get(4)[0] != 0));
			case 1502:
				return ok(symm(false, p.get(0), p.get(1), toInt(p.get(2)), p.get(3), p.get(4)[0] != 0));
			case 142:
			case 143:
			case 144:
			case 145:
				return ok(symm(true, p.get(0), p.get(2), id < 144 ? 0x66 : 0x402, p.get(1), id % 2 == 0));
			case 152:
			case 153:
			case 154:
			case 155:
				return ok(symm(false, p.get(0), p.get(2), id < 154 ? 0x66 : 0x402, p.get(1), id % 2 == 0));
			case 12240006:
				return ok(symm(true, p.get(1), p.get(0), 0x401, null, true));
			case 12240007:
				return ok(symm(false, p.get(1), p.get(0), 0x401, null, true));

			// asymmetric ciphers
			case 18:
				return ok(publicEncrypt(cert(p.get(0)).getPublicKey(), p.get(1)));
			case 19:
				return ok(privateDecrypt(app, p.get(0)));
			case 12240001: {
				BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE, SM2.getN().subtract(BigInteger.ONE), random);
				byte[] pub = SM2.getG().multiply(d).getEncoded(false);
				return ok(concat(BigIntegers.asUnsignedByteArray(32, d), pub));
			}
			case 12240002:
				return ok(sm2Encrypt(SM2.getCurve().decodePoint(point(p.get(0))), p.get(1)));
			case 12240003:
				return ok(sm2Decrypt(new BigInteger(1, p.get(0)), p.get(1)));

			// digital envelopes
			case 30:
			case 14002021:
				return ok(envelope(cert(p.get(0)), p.get(1), null, null));
			case 6022:
				return ok(envelope(cert(Base64.decode(p.get(0))), p.get(1), null, null));
			case 301:
				return ok(envelope(cert(p.get(0)), p.get(1), p.get(2), p.get(3)));
			case 302:
				return ok(envelopeHeader(cert(p.get(0)), ByteBuffer.wrap(p.get(1)).getLong(), p.get(2), p.get(3)));
			case 31:
			case 32:
			case 6023:
				return ok(openEnvelope(app, p.get(0)));
			case 14002022: {
				// a whole envelope gives the plain data; the bare encrypted key of a large file's envelope gives the key as Base64 text
				ContentInfo ci = contentInfoOrNull(p.get(1));
				return ci != null ? ok(openEnvelope(app, p.get(1))) : ok(str(Base64.toBase64String(privateDecrypt(app, p.get(1)))));
			}

			// timestamps
			case 14002033:
			case 213:
			case 20:
				return tsRequest(app, p.get(0), false, p.size() > 1 && p.get(1).length > 0 && p.get(1)[0] != 0, id == 20);
			case 218:
				return tsRequest(app, p.get(0), true, p.get(1).length > 0 && p.get(1)[0] != 0, false);
			case 214:
			case 2140001:
			case 14002034:
			case 14002038:
				return ok(timeStamp(app, tsReqFrom(p.get(0)), id != 214, true));
			case 14002035:
				return bool(verifyTs(token(p.get(1)), null, p.get(0)) == 1);
			case 14002039:
				return bool(verifyTs(token(p.get(0)), cert(p.get(3)), null) == 1);
			case 21:
			case 210:
				return ok(str(Base64.toBase64String(timeStamp(app, tsReqFrom(Base64.decode(p.get(0))), false, id == 21))));
			case 22:
				return ok(str(Base64.toBase64String(timeStamp(app, newTsRequest(app, p.get(0), false, true), false, true))));
			case 215:
			case 2150001:
			case 211:
				return ok(intBytes(verifyTs(token(text(p.get(0), id == 211)), null, p.get(1))));
			case 216:
			case 212:
				return ok(intBytes(verifyTs(token(text(p.get(0), id == 212)), cert(text(p.get(1), id == 212)), p.get(2))));
			case 219:
				return ok(intBytes(verifyTs(token(p.get(1)), cert(p.get(0)), p.get(2))));
			case 23:
				return bool(verifyTs(token(Base64.decode(p.get(0))), null, null) == 1);
			case 230:
				return bool(verifyTs(token(Base64.decode(p.get(0))), cert(Base64.decode(p.get(1))), null) == 1);
			case 217:
			case 2170001:
			case 14002036:
			case 14002040:
				return nullable(tsInfo(token(p.get(0)), toInt(p.get(1))));
			case 24:
				return nullable(tsInfo(token(Base64.decode(p.get(0))), toInt(p.get(1))));
			case 6004: {
				byte[] p7 = p7SignHash(app, p.get(0));
				return ok(addTimeStamp(app, p7, null));
			}
			case 6007:
				return ok(addTimeStamp(app, p.get(0), token(p.get(1)).getEncoded()));
			case 6006: {
				SignerInformation si = new CMSSignedData(p.get(0)).getSignerInfos().getSigners().iterator().next();
				org.bouncycastle.asn1.cms.Attribute a = si.getUnsignedAttributes() == null ? null
						: si.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
				if (toInt(p.get(1)) == 2 && a != null) {
					org.bouncycastle.asn1.cms.Attribute md = si.getSignedAttributes().get(org.bouncycastle.asn1.cms.CMSAttributes.messageDigest);
					return ok(str(Base64.toBase64String(ASN1OctetString.getInstance(md.getAttrValues().getObjectAt(0)).getOctets())));
				}
				return a == null ? err(10003, "no timestamp in this PKCS#7")
						: nullable(tsInfo(token(a.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()), toInt(p.get(1))));
			}
			case 6005:
				return ok(intBytes(verifyP7WithTimeStamp(p.get(0))));

			// GB 35114 key management: devices, VKEKs, the VEMK and the key tables
			case 35114001:
				return ok(randomBytes(16));
			case 35114003: {
				X509Certificate sign = cert(p.get(2));
				X509Certificate enc = p.get(3).length > 0 ? cert(p.get(3)) : sign;
				String devId = id(p.get(1));
				kmsDevices.put(devId, enc);
				X500Name dn = X500Name.getInstance(sign.getSubjectX500Principal().getEncoded());
				Map<String, String> row = new java.util.LinkedHashMap<String, String>();
				row.put("devId", devId);
				row.put("name", rdn(dn, org.bouncycastle.asn1.x500.style.BCStyle.CN));
				row.put("companyName", rdn(dn, org.bouncycastle.asn1.x500.style.BCStyle.O));
				row.put("dept", rdn(dn, org.bouncycastle.asn1.x500.style.BCStyle.OU));
				row.put("email", rdn(dn, org.bouncycastle.asn1.x500.style.BCStyle.E));
				row.put("date", now());
				row.put("oid", sign.getSigAlgOID());
				row.put("type", p.get(3).length > 0 ? "sign,enc" : "sign");
				table("kmsDeviceInfo").put(devId, row);
				return bool(true);
			}
			case 35114004: {
				byte[] vkek = randomBytes(16);
				String uid = id(p.get(1));
				String version = unquote(id(p.get(2)));
				kmsVkeks.put(uid + "#" + version, vkek);
				Map<String, String> row = new java.util.LinkedHashMap<String, String>();
				row.put("devId", uid);
				row.put("version", version);
				row.put("date", now());
				table("kmsVkekInfo").put(uid + "#" + version, row);
				return ok(publicEncrypt(app.cert.getPublicKey(), vkek));
			}
			case 35114005: {
				byte[] vkek = kmsVkeks.get(id(p.get(1)) + "#" + unquote(id(p.get(2))));
				X509Certificate to = kmsDevices.get(id(p.get(3)));
				if (vkek == null || to == null) {
					return err(10003, vkek == null ? "no VKEK of this version for the device" : "the requesting device is not registered");
				}
				return ok(publicEncrypt(to.getPublicKey(), vkek));
			}
			case 35114006:
			case 35114009: {
				List<String> match = new ArrayList<String>();
				for (Map<String, String> row : table("kmsVkekInfo").values()) {
					if (row.get("devId").equals(id(p.get(1))) && row.get("date").compareTo(id(p.get(2))) >= 0 && row.get("date").compareTo(id(p.get(3))) <= 0) {
						match.add(row.get("version") + "," + row.get("date"));
					}
				}
				return id == 35114009 ? ok(intBytes(match.size())) : ok(str(String.join("\n", match)));
			}
			case 35114007:
				vemk = privateDecrypt(app, asn1Sm2Cipher(p.get(1)));
				return bool(true);
			case 35114008:
			case 35114010: {
				StandInKeys.App holder = keys.app(id(p.get(1)));
				if (holder == null) {
					return err(10021, "The application name is not exist !");
				}
				byte[] vkek = privateDecrypt(holder, asn1Sm2Cipher(p.get(id == 35114008 ? 2 : 3)));
				if (id == 35114010) {
					return ok(publicEncrypt(cert(p.get(4)).getPublicKey(), vkek));
				}
				return ok(hmacSm3(vkek, p.get(3)));
			}
			case 35114011: {
				X509Certificate to = kmsDevices.get(id(p.get(1)));
				if (vemk == null || to == null) {
					return err(10003, vemk == null ? "no VEMK has been set" : "the device is not registered");
				}
				return ok(publicEncrypt(to.getPublicKey(), Arrays.copyOf(hmacSm3(vemk, concat(p.get(1), p.get(2))), 16)));
			}
			case 35114901: {
				Map<String, Map<String, String>> t = kmsTables.get(id(p.get(0)));
				return t == null ? err(10003, "no table " + id(p.get(0))) : ok(str(StandInTables.query(t, new String(p.get(1), CHARSET))));
			}
			case 35114902: {
				Map<String, Map<String, String>> t = kmsTables.get(id(p.get(0)));
				return bool(t != null && t.remove(id(p.get(1))) != null);
			}

			// SM2 collaborative signature
			case 35114021:
				return ok(smpcKey(new String(p.get(0), CHARSET), p.get(1)));
			case 35114022:
				return ok(str(smpcSign(new String(p.get(0), CHARSET), p.get(1), p.get(2))));

			// bidding and escrow stores
			case 90006:
			case 90007:
			case 90008:
			case 5006:
				blobs.put(id % 10 + "/" + id(p.get(0)), p.get(1));
				return bool(true);
			case 90002:
			case 90003:
			case 90004:
			case 5007: {
				byte[] v = blobs.get((id == 5007 ? 6 : id % 10 + 4) + "/" + id(p.get(0)));
				return v == null ? err(10003, "nothing stored under this id") : ok(v);
			}
			case 5008:
				return ok(intBytes(blobs.remove("6/" + id(p.get(0))) != null ? 1 : 0));
			case 90001:
				return ok(generateUserCert(app, id(p.get(0))));
			case 90009: {
				byte[] pri = blobs.get("7/" + id(p.get(0)));
				return pri == null ? err(10003, "no private key for this id") : ok(sm2Decrypt(new BigInteger(1, pri), p.get(1)));
			}

			// server logs and records
			case 3017:
			case 221: {
				String want = org.bouncycastle.util.encoders.Hex.toHexString(p.get(0));
				StringBuilder sb = new StringBuilder();
				for (String[] e : businessLog) {
					if (e[3].equals(want)) {
						sb.append(sb.length() == 0 ? "" : "#").append(e[0]).append(',').append(e[1]).append(',').append(e[2]);
					}
				}
				return sb.length() == 0 ? err(10003, "no business log for this hash") : ok(str(sb.toString()));
			}
			case 3014:
				auditLog.add(new String[] {now(), new String(p.get(0), CHARSET)});
				return bool(true);
			case 3015:
			case 3016: {
				List<String> match = new ArrayList<String>();
				for (String[] e : auditLog) {
					boolean fits = e[0].compareTo(id(p.get(3))) >= 0 && (p.get(4).length == 0 || e[0].compareTo(id(p.get(4))) <= 0);
					for (int i = 0; i < 3; i++) {
						fits &= e[1].contains(id(p.get(i)));
					}
					if (fits) {
						match.add(e[0] + "," + e[1]);
					}
				}
				return id == 3016 ? ok(intBytes(match.size())) : ok(str(String.join("\n", page(match, toInt(p.get(5)), toInt(p.get(6))))));
			}
			case 11000:
			case 12000:
				systemInfo.add(new String[] {now(), id(p.get(0)), new String(p.get(1), CHARSET)});
				return bool(true);
			case 11001:
			case 11002:
			case 12001:
			case 12002: {
				List<String> match = new ArrayList<String>();
				for (String[] e : systemInfo) {
					if (e[0].compareTo(id(p.get(0))) >= 0 && (p.get(1).length == 0 || e[0].compareTo(id(p.get(1))) <= 0)) {
						match.add(e[0] + "," + e[1] + "," + e[2]);
					}
				}
				return id % 10 == 2 ? ok(intBytes(match.size())) : ok(str(String.join("\n", page(match, toInt(p.get(2)), toInt(p.get(3))))));
			}
			case 13001:
				certRequests.computeIfAbsent(id(p.get(0)), k -> new java.util.concurrent.CopyOnWriteArrayList<String>()).add(new String(p.get(1), CHARSET));
				return bool(true);
			case 13002: {
				List<String> list = certRequests.getOrDefault(id(p.get(0)), new ArrayList<String>());
				return ok(str(String.join("\n", page(list, toInt(p.get(1)), toInt(p.get(2))))));
			}
			case 13008:
				return ok(str(String.valueOf(certRequests.getOrDefault(id(p.get(0)), new ArrayList<String>()).size())));
			case 13009: {
				List<String> list = certRequests.get(id(p.get(0)));
				return list == null || list.isEmpty() ? err(10003, "no request info for this id") : ok(str(list.get(list.size() - 1)));
			}
			case 13007:
				return ok(str(Base64.toBase64String(app.cert.getEncoded())));
			case 5002:
				blobs.put("k/" + id(p.get(0)), p.get(1));
				return bool(true);
			case 5003: {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, byte[]> e : blobs.entrySet()) {
					if (e.getKey().startsWith("k/")) {
						sb.append(sb.length() == 0 ? "" : "\n").append(e.getKey().substring(2)).append(',').append(new String(e.getValue(), CHARSET));
					}
				}
				return ok(str(sb.toString()));
			}
			case 5004:
				return ok(intBytes(blobs.remove("k/" + id(p.get(0))) != null ? 1 : 0));
			case 5001: {
				byte[] info = blobs.remove("k/" + id(p.get(0)));
				return info == null ? err(10003, "no new certificate info for this card") : ok(info);
			}

			default:
				byte[] device = id / 1000 == 120018 ? this.device.handle(id, p) : null;
				return device == StandInDevice.NONE ? ok(null) : device != null ? ok(device) : err(10005, "business id " + id + " is not supported by the stand-in server");
		}
	}

	// ---------------------------------------------------------------- replies and codecs

	private static Reply ok(byte[] body) {
		return new Reply(0, body);
	}

	private static Reply bool(boolean b) {
		return ok(new byte[] {(byte) (b ? 1 : 0)});
	}

	private static Reply nullable(String s) {
		return s == null ? err(10003, "the requested item is empty") : ok(str(s));
	}

	private static Reply nullable(byte[] b) {
		return b == null ? err(10003, "the requested item is empty") : ok(b);
	}

	private static Reply err(int state, String text) {
		return new Reply(state, str(text));
	}

	private static byte[] str(String s) {
		return s.getBytes(CHARSET);
	}

	private static byte[] intBytes(int v) {
		return ByteBuffer.allocate(4).putInt(v).array();
	}

	private static int toInt(byte[] b) {
		return ByteBuffer.wrap(b).getInt();
	}

	private static String key(byte[] b) {
		return new String(b, CHARSET).trim().toUpperCase();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static List<String> page(List<String> all, int begin, int length) {
		int from = Math.min(all.size(), Math.max(0, begin));
		return all.subList(from, Math.min(all.size(), from + Math.max(0, length)));
	}

	private static byte[] digestOrNull(StandInKeys.App app, byte[] data) {
		try {
			return digest(app, data);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	private static String id(byte[] b) {
		return new String(b, CHARSET).trim();
	}

	private static byte[] text(byte[] b, boolean base64Text) {
		return base64Text ? Base64.decode(b) : b;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private byte[] randomBytes(int len) {
		byte[] b = new byte[len];
		random.nextBytes(b);
		return b;
	}

	/** A certificate from DER bytes, or from its Base64 text. */
	static X509Certificate cert(byte[] data) throws Exception {
		byte[] der = data.length > 0 && data[0] == 0x30 ? data : Base64.decode(new String(data, CHARSET).trim());
		return (X509Certificate) CertificateFactory.getInstance("X.509", BC).generateCertificate(new ByteArrayInputStream(der));
	}

	private static X509Certificate certOrNull(byte[] data) {
		try {
			return cert(data);
		} catch (Exception e) {
			return null;
		}
	}

	private static String sn(X509Certificate c) {
		return c.getSerialNumber().toString(16).toUpperCase();
	}

	private static boolean isSm2(PublicKey key) {
		return key instanceof ECPublicKey;
	}

	private static byte[] point(byte[] pub) {
		return pub.length == 64 ? concat(new byte[] {4}, pub) : pub;
	}

	private static PublicKey publicKey(byte[] data) throws Exception {
		X509Certificate c = certOrNull(data);
		if (c != null) {
			return c.getPublicKey();
		}
		SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(data);
		String alg = PKCSObjectIdentifiers.rsaEncryption.equals(spki.getAlgorithm().getAlgorithm()) ? "RSA" : "EC";
		return java.security.KeyFactory.getInstance(alg, BC).generatePublic(new java.security.spec.X509EncodedKeySpec(data));
	}

	// ---------------------------------------------------------------- signatures

	private static byte[] sign(StandInKeys.App app, byte[] data, boolean rawSm2) throws Exception {
		Signature s = Signature.getInstance(app.signatureAlg(), BC);
		s.initSign(app.keyPair.getPrivate());
		s.update(data);
		byte[] sig = s.sign();
		if (rawSm2 && app.sm2) {
			ASN1Sequence seq = ASN1Sequence.getInstance(sig);
			return concat(BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(0)).getValue()),
					BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()));
		}
		return sig;
	}

	private static byte[] derSm2(byte[] sig) throws Exception {
		if (sig.length != 64) {
			return sig;
		}
		return new DERSequence(new ASN1Encodable[] {new ASN1Integer(new BigInteger(1, Arrays.copyOf(sig, 32))),
				new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(sig, 32, 64)))}).getEncoded();
	}

	static boolean verify(X509Certificate cert, byte[] data, byte[] sig) {
		return verifyWith(cert.getPublicKey(), data, sig);
	}

	private static boolean verifyWith(PublicKey key, byte[] data, byte[] sig) {
		String[] algs = isSm2(key) ? new String[] {"SM3withSM2"} : new String[] {"SHA256withRSA", "SHA1withRSA"};
		for (String alg : algs) {
			try {
				Signature s = Signature.getInstance(alg, BC);
				s.initVerify(key);
				s.update(data);
				if (s.verify(isSm2(key) ? derSm2(sig) : sig)) {
					return true;
				}
			} catch (Exception e) {
				// not this algorithm, or a malformed signature
			}
		}
		return false;
	}

	/** Verification whose three parameters hold a certificate, the data and the signature in either end order. */
	private static Reply verifyTriple(byte[] a, byte[] data, byte[] b, boolean hashed) throws Exception {
		X509Certificate c = certOrNull(a);
		byte[] sig = b;
		if (c == null) {
			c = cert(b);
			sig = a;
		}
		return bool(hashed ? verifyHash(c, data, sig) : verify(c, data, sig));
	}

	/** Signs a hash the client made: RSA over its DigestInfo, SM2 directly over e. */
	private byte[] signHash(StandInKeys.App app, byte[] hash) throws Exception {
		return signHash(app.keyPair.getPrivate(), hash);
	}

	private byte[] signHash(java.security.PrivateKey key, byte[] hash) throws Exception {
		if (key instanceof ECPrivateKey) {
			return sm2SignHash(((ECPrivateKey) key).getD(), hash);
		}
		ASN1ObjectIdentifier alg = hash.length == 20 ? OIWObjectIdentifiers.idSHA1 : NISTObjectIdentifiers.id_sha256;
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
		c.init(Cipher.ENCRYPT_MODE, key);
		return c.doFinal(new DigestInfo(new AlgorithmIdentifier(alg, DERNull.INSTANCE), hash).getEncoded());
	}

	static boolean verifyHash(X509Certificate cert, byte[] hash, byte[] sig) {
		try {
			PublicKey key = cert.getPublicKey();
			if (isSm2(key)) {
				ASN1Sequence seq = ASN1Sequence.getInstance(derSm2(sig));
				return sm2VerifyHash(((ECPublicKey) key).getQ(), hash, ASN1Integer.getInstance(seq.getObjectAt(0)).getValue(),
						ASN1Integer.getInstance(seq.getObjectAt(1)).getValue());
			}
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
			c.init(Cipher.DECRYPT_MODE, key);
			return Arrays.equals(DigestInfo.getInstance(c.doFinal(sig)).getDigest(), hash);
		} catch (Exception e) {
			return false;
		}
	}

	/** SM2 signature over a given e (GM/T 0003.2 6.1 from step A3), DER SEQUENCE { r, s }. */
	private byte[] sm2SignHash(BigInteger d, byte[] hash) throws Exception {
		BigInteger n = SM2.getN();
		BigInteger e = new BigInteger(1, hash);
		while (true) {
			BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), random);
			BigInteger r = e.add(SM2.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(n);
			if (r.signum() == 0 || r.add(k).equals(n)) {
				continue;
			}
			BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
			if (s.signum() != 0) {
				return new DERSequence(new ASN1Encodable[] {new ASN1Integer(r), new ASN1Integer(s)}).getEncoded();
			}
		}
	}

	private static boolean sm2VerifyHash(ECPoint q, byte[] hash, BigInteger r, BigInteger s) {
		BigInteger n = SM2.getN();
		if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
			return false;
		}
		BigInteger t = r.add(s).mod(n);
		if (t.signum() == 0) {
			return false;
		}
		ECPoint xy = SM2.getG().multiply(s).add(SM2.getCurve().decodePoint(q.getEncoded(false)).multiply(t)).normalize();
		return new BigInteger(1, hash).add(xy.getAffineXCoord().toBigInteger()).mod(n).equals(r);
	}

	// ---------------------------------------------------------------- PKCS#7

	private static CMSSignedDataGenerator p7Generator(StandInKeys.App app) throws Exception {
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
				.build(new JcaContentSignerBuilder(app.signatureAlg()).setProvider(BC).build(app.keyPair.getPrivate()), app.cert));
		g.addCertificates(new JcaCertStore(Arrays.asList(app.cert)));
		return g;
	}

	private static byte[] p7Sign(StandInKeys.App app, byte[] data, boolean attached) throws Exception {
		return p7Generator(app).generate(new CMSProcessableByteArray(data), attached).toASN1Structure().getEncoded("DER");
	}

	/** A detached PKCS#7 over a hash the client made: signed attributes carry that hash as messageDigest. */
	private static byte[] p7SignHash(StandInKeys.App app, byte[] hash) throws Exception {
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		org.bouncycastle.operator.DigestCalculatorProvider given = algId -> new org.bouncycastle.operator.DigestCalculator() {
			public AlgorithmIdentifier getAlgorithmIdentifier() {
				return algId;
			}

			public java.io.OutputStream getOutputStream() {
				return new java.io.ByteArrayOutputStream();
			}

			public byte[] getDigest() {
				return hash;
			}
		};
		g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(given)
				.build(new JcaContentSignerBuilder(app.signatureAlg()).setProvider(BC).build(app.keyPair.getPrivate()), app.cert));
		g.addCertificates(new JcaCertStore(Arrays.asList(app.cert)));
		return g.generate(new CMSProcessableByteArray(new byte[0]), false).toASN1Structure().getEncoded("DER");
	}

	private static boolean signersVerify(CMSSignedData sd) throws Exception {
		Store<X509CertificateHolder> certs = sd.getCertificates();
		SignerInformationStore signers = sd.getSignerInfos();
		if (signers.size() == 0) {
			return false;
		}
		for (SignerInformation si : signers.getSigners()) {
			@SuppressWarnings("unchecked")
			java.util.Collection<X509CertificateHolder> match = certs.getMatches(si.getSID());
			if (match.isEmpty() || !si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(match.iterator().next()))) {
				return false;
			}
		}
		return true;
	}

	private static boolean p7Verify(byte[] p7, byte[] detachedContent) {
		try {
			CMSSignedData sd = detachedContent == null ? new CMSSignedData(p7)
					: new CMSSignedData(new CMSProcessableByteArray(detachedContent), p7);
			return signersVerify(sd);
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean p7VerifyHash(byte[] hash, byte[] p7) {
		try {
			CMSSignedData sd = new CMSSignedData(p7);
			for (SignerInformation si : sd.getSignerInfos().getSigners()) {
				org.bouncycastle.asn1.cms.Attribute md = si.getSignedAttributes().get(org.bouncycastle.asn1.cms.CMSAttributes.messageDigest);
				if (!Arrays.equals(ASN1OctetString.getInstance(md.getAttrValues().getObjectAt(0)).getOctets(), hash)) {
					return false;
				}
				@SuppressWarnings("unchecked")
				X509CertificateHolder c = (X509CertificateHolder) sd.getCertificates().getMatches(si.getSID()).iterator().next();
				Signature s = Signature.getInstance(isSm2(cert(c.getEncoded()).getPublicKey()) ? "SM3withSM2" : "SHA256withRSA", BC);
				s.initVerify(cert(c.getEncoded()).getPublicKey());
				s.update(si.getEncodedSignedAttributes());
				if (!s.verify(si.getSignature())) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 1 the signed content, 2 the signer's certificate, 3 the signature value. */
	private static byte[] p7Info(byte[] p7, int type) throws Exception {
		CMSSignedData sd = new CMSSignedData(p7);
		SignerInformation si = sd.getSignerInfos().getSigners().iterator().next();
		switch (type) {
			case 1:
				return sd.getSignedContent() == null ? null : (byte[]) sd.getSignedContent().getContent();
			case 2: {
				@SuppressWarnings("unchecked")
				java.util.Collection<X509CertificateHolder> m = sd.getCertificates().getMatches(si.getSID());
				return m.isEmpty() ? null : m.iterator().next().getEncoded();
			}
			case 3:
				return si.getSignature();
			default:
				return null;
		}
	}

	private static byte[] counterSign(StandInKeys.App app, byte[] p7) throws Exception {
		CMSSignedData sd = new CMSSignedData(p7);
		CMSSignedDataGenerator g = p7Generator(app);
		List<SignerInformation> out = new ArrayList<SignerInformation>();
		for (SignerInformation si : sd.getSignerInfos().getSigners()) {
			out.add(SignerInformation.addCounterSigners(si, g.generateCounterSigners(si)));
		}
		List<X509CertificateHolder> certs = new ArrayList<X509CertificateHolder>(sd.getCertificates().getMatches(null));
		certs.add(new X509CertificateHolder(app.cert.getEncoded()));
		return CMSSignedData.replaceCertificatesAndCRLs(CMSSignedData.replaceSigners(sd, new SignerInformationStore(out)),
				new org.bouncycastle.cert.jcajce.JcaCertStore(certs), null, null).toASN1Structure().getEncoded("DER");
	}

	/** true when every signer and every counter-signer verifies. */
	private static boolean verifyCounterSigns(byte[] p7) {
		try {
			CMSSignedData sd = new CMSSignedData(p7);
			for (SignerInformation si : sd.getSignerInfos().getSigners()) {
				for (SignerInformation cs : si.getCounterSignatures().getSigners()) {
					@SuppressWarnings("unchecked")
					java.util.Collection<X509CertificateHolder> m = sd.getCertificates().getMatches(cs.getSID());
					if (m.isEmpty() || !cs.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(m.iterator().next()))) {
						return false;
					}
				}
				if (si.getCounterSignatures().size() == 0) {
					return false;
				}
			}
			return sd.getSignerInfos().size() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** 0 when every signer's signature over its signed attributes verifies, -1 no PKCS#7, -2 no message digest, -5 a signature fails. */
	private static int verifyP7WithHash(byte[] p7) {
		CMSSignedData sd;
		try {
			sd = new CMSSignedData(p7);
		} catch (Exception e) {
			return -1;
		}
		for (SignerInformation si : sd.getSignerInfos().getSigners()) {
			if (si.getSignedAttributes() == null || si.getSignedAttributes().get(org.bouncycastle.asn1.cms.CMSAttributes.messageDigest) == null) {
				return -2;
			}
			try {
				@SuppressWarnings("unchecked")
				X509CertificateHolder c = (X509CertificateHolder) sd.getCertificates().getMatches(si.getSID()).iterator().next();
				PublicKey key = cert(c.getEncoded()).getPublicKey();
				Signature s = Signature.getInstance(isSm2(key) ? "SM3withSM2" : si.getDigestAlgOID().equals(OIWObjectIdentifiers.idSHA1.getId()) ? "SHA1withRSA" : "SHA256withRSA", BC);
				s.initVerify(key);
				s.update(si.getEncodedSignedAttributes());
				if (!s.verify(si.getSignature())) {
					return -5;
				}
			} catch (Exception e) {
				return -5;
			}
		}
		return sd.getSignerInfos().size() > 0 ? 0 : -1;
	}

	/**
	 * A signed envelope for a user key id: the outer PKCS#7 carries the envelope and a message digest of the
	 * original; the envelope opens with the id's private key into the original, or into a PKCS#7 that carries it.
	 * Answers {original, message digest, outer signature}, or {error code} (-1 no PKCS#7, -2 no digest,
	 * -5 inner signature fails, -10 outer signature fails, -12 no envelope, -13 no key for the id,
	 * -14 no certificate for the id, -15 the envelope is empty, -16 no original in the inner PKCS#7).
	 */
	private byte[][] verifyAndOpenSignedEnvelope(String uid, byte[] p7) throws Exception {
		int outer = verifyP7WithHash(p7);
		if (outer != 0) {
			return new byte[][] {intBytes(outer == -5 ? -10 : outer)};
		}
		CMSSignedData sd = new CMSSignedData(p7);
		if (sd.getSignedContent() == null) {
			return new byte[][] {intBytes(-12)};
		}
		byte[] pri = blobs.get("7/" + uid);
		if (pri == null) {
			return new byte[][] {intBytes(-13)};
		}
		if (blobs.get("8/" + uid) == null) {
			return new byte[][] {intBytes(-14)};
		}
		byte[] plain = openEnvelope(new BigInteger(1, pri), (byte[]) sd.getSignedContent().getContent());
		if (plain.length == 0) {
			return new byte[][] {intBytes(-15)};
		}
		try {
			CMSSignedData inner = new CMSSignedData(plain);
			if (!signersVerify(inner)) {
				return new byte[][] {intBytes(-5)};
			}
			plain = inner.getSignedContent() == null ? new byte[0] : (byte[]) inner.getSignedContent().getContent();
			if (plain.length == 0) {
				return new byte[][] {intBytes(-16)};
			}
		} catch (org.bouncycastle.cms.CMSException notSigned) {
			// the envelope held the original itself
		}
		SignerInformation si = sd.getSignerInfos().getSigners().iterator().next();
		org.bouncycastle.asn1.cms.Attribute md = si.getSignedAttributes().get(org.bouncycastle.asn1.cms.CMSAttributes.messageDigest);
		return new byte[][] {plain, ASN1OctetString.getInstance(md.getAttrValues().getObjectAt(0)).getOctets(), si.getSignature()};
	}

	private static byte[] serialize(Object o) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try (java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(out)) {
			oos.writeObject(o);
		}
		return out.toByteArray();
	}

	/** true when the counter-signed PKCS#7 carries the original's signatures. */
	private static boolean sameSigners(byte[] original, byte[] counterSigned) {
		try {
			List<String> want = new ArrayList<String>();
			for (SignerInformation si : new CMSSignedData(original).getSignerInfos().getSigners()) {
				want.add(Base64.toBase64String(si.getSignature()));
			}
			for (SignerInformation si : new CMSSignedData(counterSigned).getSignerInfos().getSigners()) {
				want.remove(Base64.toBase64String(si.getSignature()));
			}
			return want.isEmpty();
		} catch (Exception e) {
			return false;
		}
	}

	/** A JKS trust store (no password) with the named application's certificate and its root. */
	private Reply jks(byte[] name) throws Exception {
		StandInKeys.App named = keys.app(new String(name, CHARSET));
		if (named == null) {
			return err(10021, "The application name is not exist !");
		}
		java.security.KeyStore ks = java.security.KeyStore.getInstance("JKS");
		ks.load(null, null);
		ks.setCertificateEntry(named.name, named.cert);
		ks.setCertificateEntry("root", keys.roots()[named.sm2 ? 1 : 0]);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		ks.store(out, new char[0]);
		return ok(out.toByteArray());
	}

	private Map<String, Map<String, String>> table(String name) {
		return kmsTables.computeIfAbsent(name, n -> new ConcurrentHashMap<String, Map<String, String>>());
	}

	private static String rdn(X500Name dn, ASN1ObjectIdentifier type) {
		org.bouncycastle.asn1.x500.RDN[] r = dn.getRDNs(type);
		return r.length == 0 ? "" : r[0].getFirst().getValue().toString();
	}

	private static String unquote(String s) {
		return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
	}

	private static byte[] hmacSm3(byte[] key, byte[] data) {
		org.bouncycastle.crypto.macs.HMac mac = new org.bouncycastle.crypto.macs.HMac(new org.bouncycastle.crypto.digests.SM3Digest());
		mac.init(new org.bouncycastle.crypto.params.KeyParameter(key));
		mac.update(data, 0, data.length);
		byte[] out = new byte[mac.getMacSize()];
		mac.doFinal(out, 0);
		return out;
	}

	/** An SM2 ciphertext in its ASN.1 form (GM/T 0009: x, y, hash, cipher) as C1C3C2; other data as it is. */
	private static byte[] asn1Sm2Cipher(byte[] data) {
		try {
			ASN1Sequence seq = ASN1Sequence.getInstance(data);
			if (seq.size() == 4) {
				return concat(concat(new byte[] {4}, concat(BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(0)).getValue()),
						BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()))),
						concat(ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets(), ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets()));
			}
		} catch (Exception e) {
			// not ASN.1
		}
		return data;
	}

	private static ContentInfo contentInfoOrNull(byte[] der) {
		try {
			ContentInfo ci = ContentInfo.getInstance(der);
			EnvelopedData.getInstance(ci.getContent());
			return ci;
		} catch (Exception e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- certificates

	/** Makes an SM2 key pair and certificate for a user key id; keeps public key, private key and certificate (90002-90004). */
	private byte[] generateUserCert(StandInKeys.App app, String ukeyId) throws Exception {
		BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE, SM2.getN().subtract(BigInteger.ONE), random);
		ECPoint q = SM2.getG().multiply(d).normalize();
		byte[] cert = keys.issueUser(ukeyId, q.getEncoded(false));
		blobs.put("6/" + ukeyId, q.getEncoded(false));
		blobs.put("7/" + ukeyId, BigIntegers.asUnsignedByteArray(32, d));
		blobs.put("8/" + ukeyId, cert);
		return cert;
	}

	private Reply certBySn(byte[] snBytes) throws Exception {
		String want = key(snBytes);
		for (StandInKeys.App a : keys.madeApps()) {
			if (sn(a.cert).equals(want)) {
				return ok(a.cert.getEncoded());
			}
		}
		byte[] stored = certStore.get(want);
		return stored == null ? err(10003, "no certificate with this serial number") : ok(stored);
	}

	/** The applications' own certificates, then those the client saved. */
	private List<byte[]> allCerts() throws Exception {
		List<byte[]> all = new ArrayList<byte[]>();
		for (StandInKeys.App a : keys.madeApps()) {
			all.add(a.cert.getEncoded());
		}
		all.addAll(certStore.values());
		return all;
	}

	private static String certInfo(byte[] cert, int type) throws Exception {
		return SecurityUtil.getInstance().getCertInfo(Base64.toBase64String(cert(cert).getEncoded()), type);
	}

	private static String certInfoByOid(X509Certificate c, String oid) throws Exception {
		ASN1ObjectIdentifier o = new ASN1ObjectIdentifier(oid.trim());
		X509CertificateHolder h = new X509CertificateHolder(c.getEncoded());
		org.bouncycastle.asn1.x500.RDN[] rdns = h.getSubject().getRDNs(o);
		if (rdns.length > 0) {
			return rdns[0].getFirst().getValue().toString();
		}
		Extension ext = h.getExtension(o);
		if (ext == null) {
			return null;
		}
		ASN1Primitive inner = ASN1Primitive.fromByteArray(ext.getExtnValue().getOctets());
		return inner instanceof org.bouncycastle.asn1.ASN1String ? ((org.bouncycastle.asn1.ASN1String) inner).getString()
				: Base64.toBase64String(ext.getExtnValue().getOctets());
	}

	/** 1 valid, -1 not issued by a trusted root (or bad signature), -2 outside its validity period. */
	int validate(X509Certificate c) {
		boolean trusted = false;
		for (X509Certificate root : keys.roots()) {
			try {
				if (root.getSubjectX500Principal().equals(c.getIssuerX500Principal())) {
					c.verify(root.getPublicKey(), BC);
					trusted = true;
				}
			} catch (Exception e) {
				// signature does not verify under this root
			}
		}
		if (!trusted) {
			return -1;
		}
		try {
			c.checkValidity();
		} catch (Exception e) {
			return -2;
		}
		return 1;
	}

	private static String certList(List<byte[]> certs) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte[] der : certs) {
			X509Certificate c = cert(der);
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(sn(c)).append(',').append(X500Name.getInstance(c.getSubjectX500Principal().getEncoded()).toString().replace(',', ';')).append(',')
					.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getNotAfter())).append(',')
					.append(Base64.toBase64String(der));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- ciphers

	/**
	 * Symmetric cipher by algorithm id: 0x66 3DES, 0x426 AES, 0x400-0x40F (and 400/401) SM4;
	 * id 0 picks by key length (24 bytes 3DES, 16 SM4, 32 AES). SM4 ECB ids (0x401, 401) are ECB;
	 * otherwise a given IV means CBC and none means ECB.
	 */
	private static byte[] symm(boolean encrypt, byte[] key, byte[] data, int algid, byte[] iv, boolean padding) throws Exception {
		String alg;
		if (algid == 0x66 || (algid == 0 && key.length == 24)) {
			alg = "DESede";
		} else if (algid == 0x426 || (algid == 0 && key.length == 32)) {
			alg = "AES";
		} else {
			alg = "SM4";
		}
		boolean ecb = algid == 0x401 || algid == 401 || iv == null || iv.length == 0;
		Cipher c = Cipher.getInstance(alg + (ecb ? "/ECB/" : "/CBC/") + (padding ? "PKCS5Padding" : "NoPadding"), BC);
		SecretKeySpec k = new SecretKeySpec(key, alg);
		if (ecb) {
			c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, k);
		} else {
			c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
		}
		return c.doFinal(data);
	}

	private byte[] publicEncrypt(PublicKey key, byte[] data) throws Exception {
		if (isSm2(key)) {
			return sm2Encrypt(((ECPublicKey) key).getQ(), data);
		}
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
		c.init(Cipher.ENCRYPT_MODE, key);
		return c.doFinal(data);
	}

	private static byte[] privateDecrypt(StandInKeys.App app, byte[] data) throws Exception {
		if (app.sm2) {
			return sm2Decrypt(((ECPrivateKey) app.keyPair.getPrivate()).getD(), data);
		}
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
		c.init(Cipher.DECRYPT_MODE, app.keyPair.getPrivate());
		return c.doFinal(data);
	}

	/** SM2 public-key encryption, C1C3C2 (GM/T 0003.4). */
	private byte[] sm2Encrypt(ECPoint q, byte[] data) throws Exception {
		SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
		e.init(true, new ParametersWithRandom(new ECPublicKeyParameters(SM2.getCurve().decodePoint(q.getEncoded(false)), SM2_DOMAIN), random));
		return e.processBlock(data, 0, data.length);
	}

	private static byte[] sm2Decrypt(BigInteger d, byte[] data) throws Exception {
		data = asn1Sm2Cipher(data);
		SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
		e.init(false, new ECPrivateKeyParameters(d, SM2_DOMAIN));
		return e.processBlock(data, 0, data.length);
	}

	/**
	 * PKCS#7 EnvelopedData: RSA key transport with 3DES-CBC content, or (GM/T 0010) SM2 key
	 * transport with SM4-CBC content. Key and IV are random unless given.
	 */
	private byte[] envelope(X509Certificate cert, byte[] data, byte[] key, byte[] iv) throws Exception {
		boolean sm2 = isSm2(cert.getPublicKey());
		if (key == null || key.length == 0) {
			key = randomBytes(sm2 ? 16 : 24);
		}
		if (iv == null || iv.length == 0) {
			iv = randomBytes(sm2 ? 16 : 8);
		}
		byte[] encrypted = symm(true, key, data, sm2 ? 0x402 : 0x66, iv, true);
		return envelopeStructure(cert, key, iv, new DEROctetString(encrypted)).getEncoded("DER");
	}

	private ContentInfo envelopeStructure(X509Certificate cert, byte[] key, byte[] iv, ASN1OctetString content) throws Exception {
		boolean sm2 = isSm2(cert.getPublicKey());
		X509CertificateHolder h = new X509CertificateHolder(cert.getEncoded());
		KeyTransRecipientInfo ktri = new KeyTransRecipientInfo(new RecipientIdentifier(new IssuerAndSerialNumber(h.toASN1Structure())),
				new AlgorithmIdentifier(sm2 ? SM2_ENCRYPT : PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
				new DEROctetString(publicEncrypt(cert.getPublicKey(), key)));
		EncryptedContentInfo eci = new EncryptedContentInfo(sm2 ? SM2_DATA : PKCSObjectIdentifiers.data,
				new AlgorithmIdentifier(sm2 ? SM4 : PKCSObjectIdentifiers.des_EDE3_CBC, new DEROctetString(iv)), content);
		EnvelopedData ed = new EnvelopedData(null, new DERSet(new RecipientInfo(ktri)), eci, (org.bouncycastle.asn1.ASN1Set) null);
		return new ContentInfo(sm2 ? SM2_ENVELOPED : PKCSObjectIdentifiers.envelopedData, ed);
	}

	/** The envelope's DER up to where the encrypted content of the given length starts. */
	private byte[] envelopeHeader(X509Certificate cert, long contentLength, byte[] key, byte[] iv) throws Exception {
		byte[] whole = envelopeStructure(cert, key, iv, new DEROctetString(new byte[(int) contentLength])).getEncoded("DER");
		return Arrays.copyOf(whole, whole.length - (int) contentLength);
	}

	private byte[] openEnvelope(StandInKeys.App app, byte[] der) throws Exception {
		return openEnvelope(app.keyPair.getPrivate(), der);
	}

	private byte[] openEnvelope(BigInteger sm2Key, byte[] der) throws Exception {
		return openEnvelope(new org.bouncycastle.jce.spec.ECPrivateKeySpec(sm2Key, null), der);
	}

	private byte[] openEnvelope(Object privateKey, byte[] der) throws Exception {
		ContentInfo ci = ContentInfo.getInstance(der);
		EnvelopedData ed = EnvelopedData.getInstance(ci.getContent());
		KeyTransRecipientInfo ktri = KeyTransRecipientInfo.getInstance(RecipientInfo.getInstance(ed.getRecipientInfos().getObjectAt(0)).getInfo());
		byte[] encryptedKey = ktri.getEncryptedKey().getOctets();
		byte[] key;
		if (privateKey instanceof org.bouncycastle.jce.spec.ECPrivateKeySpec) {
			key = sm2Decrypt(((org.bouncycastle.jce.spec.ECPrivateKeySpec) privateKey).getD(), encryptedKey);
		} else if (privateKey instanceof ECPrivateKey) {
			key = sm2Decrypt(((ECPrivateKey) privateKey).getD(), encryptedKey);
		} else {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
			c.init(Cipher.DECRYPT_MODE, (java.security.PrivateKey) privateKey);
			key = c.doFinal(encryptedKey);
		}
		EncryptedContentInfo eci = ed.getEncryptedContentInfo();
		AlgorithmIdentifier alg = eci.getContentEncryptionAlgorithm();
		byte[] iv = ASN1OctetString.getInstance(alg.getParameters()).getOctets();
		int algid = alg.getAlgorithm().equals(PKCSObjectIdentifiers.des_EDE3_CBC) ? 0x66 : 0x402;
		return symm(false, key, eci.getEncryptedContent().getOctets(), algid, iv, true);
	}

	// ---------------------------------------------------------------- timestamps

	/** The TSA of an application: its own key when it is a TSS application, else the matching TSS one. */
	private StandInKeys.App tsa(StandInKeys.App app) {
		return app.name.startsWith("TSS") ? app : keys.app(app.sm2 ? "TSSSM2" : "TSSDefault");
	}

	private static ASN1ObjectIdentifier tsHashOid(StandInKeys.App app) {
		return app.sm2 ? TSPAlgorithms.SM3 : TSPAlgorithms.SHA256;
	}

	private static byte[] digest(StandInKeys.App app, byte[] data) throws Exception {
		if (app.sm2) {
			return SecurityUtil.getInstance().hashByData("SM3", data);
		}
		return MessageDigest.getInstance("SHA-256").digest(data);
	}

	private TimeStampRequest newTsRequest(StandInKeys.App app, byte[] dataOrHash, boolean hashed, boolean certReq) throws Exception {
		TimeStampRequestGenerator g = new TimeStampRequestGenerator();
		g.setCertReq(certReq);
		return g.generate(tsHashOid(app), hashed ? dataOrHash : digest(app, dataOrHash), BigInteger.valueOf(random.nextLong()).abs());
	}

	private Reply tsRequest(StandInKeys.App app, byte[] dataOrHash, boolean hashed, boolean certReq, boolean base64Text) throws Exception {
		byte[] req = newTsRequest(app, dataOrHash, hashed, certReq).getEncoded();
		return ok(base64Text ? str(Base64.toBase64String(req)) : req);
	}

	private static TimeStampRequest tsReqFrom(byte[] der) throws Exception {
		return new TimeStampRequest(der);
	}

	/** A timestamp for the request: the full TimeStampResp, or the token alone. */
	private byte[] timeStamp(StandInKeys.App app, TimeStampRequest req, boolean response, boolean withCert) throws Exception {
		StandInKeys.App tsa = tsa(app);
		TimeStampTokenGenerator g = new TimeStampTokenGenerator(new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
				.build(new JcaContentSignerBuilder(tsa.signatureAlg()).setProvider(BC).build(tsa.keyPair.getPrivate()), tsa.cert),
				new JcaDigestCalculatorProviderBuilder().setProvider(BC).build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
				TSA_POLICY);
		if (withCert) {
			g.addCertificates(new JcaCertStore(Arrays.asList(tsa.cert)));
		}
		TimeStampResponse resp = new TimeStampResponseGenerator(g, TSPAlgorithms.ALLOWED)
				.generate(req, BigInteger.valueOf(serial.incrementAndGet()), new Date());
		if (resp.getTimeStampToken() == null) {
			throw new IllegalArgumentException("timestamp refused: " + resp.getStatusString());
		}
		return response ? resp.getEncoded() : resp.getTimeStampToken().getEncoded();
	}

	/** A token from a TimeStampResp or a bare token. */
	private static TimeStampToken token(byte[] der) throws Exception {
		try {
			TimeStampToken t = new TimeStampResponse(der).getTimeStampToken();
			if (t != null) {
				return t;
			}
		} catch (Exception e) {
			// not a response
		}
		return new TimeStampToken(new CMSSignedData(der));
	}

	/** 1 valid, 0 the signature or TSA certificate fails, -1 the original does not match the imprint. */
	private int verifyTs(TimeStampToken t, X509Certificate tsaCert, byte[] original) throws Exception {
		X509Certificate c = tsaCert;
		if (c == null) {
			@SuppressWarnings("unchecked")
			java.util.Collection<X509CertificateHolder> m = t.getCertificates().getMatches(t.getSID());
			if (!m.isEmpty()) {
				c = cert(m.iterator().next().getEncoded());
			} else {
				for (StandInKeys.App a : keys.madeApps()) {
					if (t.getSID().match(new X509CertificateHolder(a.cert.getEncoded()))) {
						c = a.cert;
					}
				}
			}
		}
		try {
			if (c == null || validate(c) != 1) {
				return 0;
			}
			t.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(c));
		} catch (Exception e) {
			return 0;
		}
		if (original != null && original.length > 0) {
			byte[] imprint = t.getTimeStampInfo().getMessageImprintDigest();
			ASN1ObjectIdentifier alg = t.getTimeStampInfo().getMessageImprintAlgOID();
			byte[] hash = alg.equals(TSPAlgorithms.SM3) ? SecurityUtil.getInstance().hashByData("SM3", original)
					: alg.equals(TSPAlgorithms.SHA1) ? SecurityUtil.getInstance().hashByData("SHA1", original)
					: MessageDigest.getInstance("SHA-256").digest(original);
			if (!Arrays.equals(imprint, hash) && !Arrays.equals(imprint, original)) {
				return -1;
			}
		}
		return 1;
	}

	/** 1 time, 2 imprint (Base64), 3 TSA certificate (Base64), 4 TSA certificate serial number (hex), 5 policy. */
	private static String tsInfo(TimeStampToken t, int type) throws Exception {
		switch (type) {
			case 1:
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t.getTimeStampInfo().getGenTime());
			case 2:
				return Base64.toBase64String(t.getTimeStampInfo().getMessageImprintDigest());
			case 3: {
				@SuppressWarnings("unchecked")
				java.util.Collection<X509CertificateHolder> m = t.getCertificates().getMatches(t.getSID());
				return m.isEmpty() ? null : Base64.toBase64String(m.iterator().next().getEncoded());
			}
			case 4:
				return t.getSID().getSerialNumber().toString(16).toUpperCase();
			case 5:
				return t.getTimeStampInfo().getPolicy().getId();
			default:
				return null;
		}
	}

	/**
	 * Adds to each signer of a PKCS#7 a timestamp token (unsigned attribute 1.2.840.113549.1.9.16.2.14):
	 * the given one, or a new one over the signer's signature.
	 */
	private byte[] addTimeStamp(StandInKeys.App app, byte[] p7, byte[] given) throws Exception {
		CMSSignedData sd = new CMSSignedData(p7);
		List<SignerInformation> out = new ArrayList<SignerInformation>();
		for (SignerInformation si : sd.getSignerInfos().getSigners()) {
			byte[] token = given != null ? given : timeStamp(app, newTsRequest(app, si.getSignature(), false, true), false, true);
			org.bouncycastle.asn1.cms.AttributeTable attrs = si.getUnsignedAttributes() == null
					? new org.bouncycastle.asn1.cms.AttributeTable(new org.bouncycastle.asn1.ASN1EncodableVector()) : si.getUnsignedAttributes();
			attrs = attrs.add(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, ASN1Primitive.fromByteArray(token));
			out.add(SignerInformation.replaceUnsignedAttributes(si, attrs));
		}
		return CMSSignedData.replaceSigners(sd, new SignerInformationStore(out)).toASN1Structure().getEncoded("DER");
	}

	/** 1 when the PKCS#7's signature timestamps verify over its signatures, 0 otherwise. */
	private int verifyP7WithTimeStamp(byte[] p7) throws Exception {
		CMSSignedData sd = new CMSSignedData(p7);
		for (SignerInformation si : sd.getSignerInfos().getSigners()) {
			org.bouncycastle.asn1.cms.Attribute a = si.getUnsignedAttributes() == null ? null
					: si.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
			if (a == null || verifyTs(token(a.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()), null, si.getSignature()) != 1) {
				return 0;
			}
		}
		return 1;
	}

	// ---------------------------------------------------------------- SM2 collaborative signature

	/** Keeps a server share d2 for the key id and answers the joint public key P = d2^-1·P1 - G. */
	private byte[] smpcKey(String keyId, byte[] clientPub) {
		BigInteger d2 = BigIntegers.createRandomInRange(BigInteger.ONE, SM2.getN().subtract(BigInteger.ONE), random);
		smpcKeys.put(keyId, d2);
		ECPoint p1 = SM2.getCurve().decodePoint(point(clientPub));
		return p1.multiply(d2.modInverse(SM2.getN())).subtract(SM2.getG()).normalize().getEncoded(false);
	}

	/** The server's part of a signature over e: "0###b64(r)###b64(s2)###b64(s3)". */
	private String smpcSign(String keyId, byte[] q1Bytes, byte[] hash) {
		BigInteger d2 = smpcKeys.get(keyId);
		if (d2 == null) {
			throw new IllegalArgumentException("no collaborative key for " + keyId);
		}
		BigInteger n = SM2.getN();
		ECPoint q1 = SM2.getCurve().decodePoint(point(q1Bytes));
		BigInteger e = new BigInteger(1, hash);
		while (true) {
			BigInteger k2 = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), random);
			BigInteger k3 = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), random);
			ECPoint xy = q1.multiply(k3).add(SM2.getG().multiply(k2)).normalize();
			BigInteger r = e.add(xy.getAffineXCoord().toBigInteger()).mod(n);
			if (r.signum() == 0) {
				continue;
			}
			BigInteger s2 = d2.multiply(k3).mod(n);
			BigInteger s3 = d2.multiply(r.add(k2)).mod(n);
			return "0###" + Base64.toBase64String(BigIntegers.asUnsignedByteArray(32, r)) + "###"
					+ Base64.toBase64String(BigIntegers.asUnsignedByteArray(32, s2)) + "###"
					+ Base64.toBase64String(BigIntegers.asUnsignedByteArray(32, s3));
		}
	}
}
