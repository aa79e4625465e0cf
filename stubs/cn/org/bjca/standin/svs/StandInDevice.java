/*
 * Part of the stand-in SVS/TSS server: the remote crypto device (GM/T 0018 SDF calls, business ids
 * 120018xxx) as a plain stand-in. It keeps sessions, grants private-key access per session and key
 * index when the password is the key's PIN (every key starts with DEFAULT_PIN, changed by
 * 120018989), holds an SM2 and an RSA-1024 sign and encryption key pair per key index (made on
 * first use), key-encryption keys by index, files, and named user records, and does random
 * numbers, SM3 hashing (with the SM2 Z value when a public key is given), SM2 signatures over a
 * given hash, SM2 and RSA encryption, SM2 key agreement, and SM4 with session keys (a key handle
 * the device did not hand out names an internal key of that index). The key-administration ids
 * 120018981-993 take no session. Structures as GM/T 0018 lays them out: ECCrefPublicKey =
 * bits(4) x(64) y(64), ECCrefPrivateKey = bits(4) K(64), ECCSignature = r(64) s(64), ECCCipher =
 * x(64) y(64) M(32) L(4) C(L), RSArefPublicKey = bits(4) m(256) e(256), RSArefPrivateKey =
 * bits(4) m e d(256 each) p q dP dQ qInv(128 each), numbers right-aligned and big-endian; key
 * handles and result codes 4 bytes (0 = SDR_OK). A session key made for an outside party comes
 * with its handle after it (an RSA or KEK-encrypted key also with its length before the handle).
 * A key pair backed up or imported enveloped is ECCCipher(SM4 key) followed by the SM4-ECB
 * encrypted 32-byte private key.
 */
package cn.org.bjca.standin.svs;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class StandInDevice {

	static final int SDR_OK = 0;

	static final int SDR_OPENSESSION = 0x01000006;

	static final int SDR_PARDENY = 0x01000007;

	static final int SDR_NOTSUPPORT = 0x01000002;

	static final int SDR_VERIFYERR = 0x0100000E;

	static final int SDR_FILESIZEERR = 0x0100000F;

	static final int SDR_FILENOEXIST = 0x01000010;

	static final int SDR_FILEOFSERR = 0x01000011;

	/** The PIN every key index starts with, as a device is delivered. */
	static final String DEFAULT_PIN = "11111111";

	/** The reply for "nothing": a state-0 answer without a body. */
	static final byte[] NONE = new byte[0];

	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

	private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN());

	private static final class Session {
		final Set<Integer> granted = ConcurrentHashMap.newKeySet();
		SM3Digest hash;
	}

	private final SecureRandom random = new SecureRandom();

	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	/** Private keys by key index (sign keys at 2·index, encryption keys at 2·index+1). */
	private final Map<Integer, BigInteger> keys = new ConcurrentHashMap<Integer, BigInteger>();

	/** The reply body, or a result code; null for an id the device does not serve. */
	byte[] handle(int id, List<byte[]> p) {
		if (id == 120018003) {
			byte[] h = new byte[16];
			random.nextBytes(h);
			sessions.put(Hex.toHexString(h), new Session());
			return h;
		}
		if (id == 120018002) {
			sessions.clear();
			return code(SDR_OK);
		}
		if (id >= 120018981 && id <= 120018993) {
			return admin(id, p);
		}
		Session s = sessions.get(Hex.toHexString(p.get(0)));
		if (s == null) {
			return code(SDR_OPENSESSION);
		}
		switch (id) {
			case 120018004:
				sessions.remove(Hex.toHexString(p.get(0)));
				return code(SDR_OK);
			case 120018005:
				return deviceInfo();
			case 120018006: {
				byte[] r = new byte[ByteBuffer.wrap(p.get(1)).getInt()];
				random.nextBytes(r);
				return r;
			}
			case 120018007: {
				int index = ByteBuffer.wrap(p.get(1)).getInt();
				if (!pin(index).equals(new String(p.get(2), StandardCharsets.UTF_8))) {
					return code(SDR_PARDENY);
				}
				s.granted.add(index);
				return code(SDR_OK);
			}
			case 120018008:
				s.granted.remove(ByteBuffer.wrap(p.get(1)).getInt());
				return code(SDR_OK);
			case 120018009:
			case 120018010:
				return publicKey(SM2.getG().multiply(key(ByteBuffer.wrap(p.get(1)).getInt(), id == 120018010)));
			case 120018018: {
				int index = ByteBuffer.wrap(p.get(1)).getInt();
				if (!s.granted.contains(index)) {
					return code(SDR_PARDENY);
				}
				return sign(key(index, false), p.get(2));
			}
			case 120018019:
				return code(verify(SM2.getG().multiply(key(ByteBuffer.wrap(p.get(1)).getInt(), false)), p.get(2), p.get(3)) ? SDR_OK : SDR_VERIFYERR);
			case 120018017:
				return code(verify(point(p.get(2)), p.get(3), p.get(4)) ? SDR_OK : SDR_VERIFYERR);
			case 120018023: {
				s.hash = new SM3Digest();
				if (p.size() > 3 && p.get(2).length > 0) {
					byte[] z = zValue(point(p.get(2)), p.get(3));
					s.hash.update(z, 0, z.length);
				}
				return code(SDR_OK);
			}
			case 120018024:
				if (s.hash == null) {
					return code(SDR_NOTSUPPORT);
				}
				s.hash.update(p.get(1), 0, p.get(1).length);
				return code(SDR_OK);
			case 120018025: {
				if (s.hash == null) {
					return code(SDR_NOTSUPPORT);
				}
				byte[] out = new byte[32];
				s.hash.doFinal(out, 0);
				s.hash = null;
				return out;
			}
			case 120018011: {
				BigInteger d = newScalar();
				return concat(publicKey(SM2.getG().multiply(d)), ByteBuffer.allocate(68).putInt(256).put(field(d)).array());
			}
			case 120018012: {
				byte[] k = new byte[16];
				random.nextBytes(k);
				return concat(sm2Encrypt(SM2.getG().multiply(key(ByteBuffer.wrap(p.get(1)).getInt(), true)), k), newHandle(k));
			}
			case 120018014: {
				int index = ByteBuffer.wrap(p.get(1)).getInt();
				if (!s.granted.contains(index)) {
					return code(SDR_PARDENY);
				}
				return newHandle(sm2Decrypt(key(index, true), p.get(2)));
			}
			case 120018015:
				return newHandle(p.get(1));
			case 120018016:
				return code(symKeys.remove(ByteBuffer.wrap(p.get(1)).getInt()) != null ? SDR_OK : SDR_KEYNOTEXIST);
			case 120018020:
				return sm2Encrypt(point(p.get(2)), p.get(3));
			case 120018043:
				return sign(new BigInteger(1, Arrays.copyOfRange(p.get(2), 4, 68)), p.get(3));
			case 120018044:
				return sm2Decrypt(new BigInteger(1, Arrays.copyOfRange(p.get(2), 4, 68)), p.get(3));
			case 120018994: {
				int index = ByteBuffer.wrap(p.get(1)).getInt();
				if (!s.granted.contains(index)) {
					return code(SDR_PARDENY);
				}
				return sm2Decrypt(key(index, ByteBuffer.wrap(p.get(2)).getInt() != 1), p.get(3));
			}
			case 120018021:
			case 120018022:
				return sm4(id == 120018021, symKey(p.get(1)), ByteBuffer.wrap(p.get(2)).getInt(), p.get(3), p.get(4));
			case 120018045: {
				byte[] data = Arrays.copyOf(p.get(4), (p.get(4).length + 15) / 16 * 16);
				byte[] c = sm4(true, symKey(p.get(1)), 0x402, p.get(3), data);
				return Arrays.copyOfRange(c, c.length - 16, c.length);
			}
			case 120018013: {
				byte[] k = random(bits(p.get(1)));
				return concat(sm2Encrypt(point(p.get(3)), k), newHandle(k));
			}
			case 120018033:
			case 120018035: {
				int index = ByteBuffer.wrap(p.get(1)).getInt();
				if (!s.granted.contains(index)) {
					return code(SDR_PARDENY);
				}
				BigInteger tmp = newScalar();
				byte[] own = publicKey(SM2.getG().multiply(key(index, true)));
				byte[] ownTmp = publicKey(SM2.getG().multiply(tmp));
				if (id == 120018033) {
					int h = nextHandle.incrementAndGet();
					agreements.put(h, new Object[] {key(index, true), tmp, p.get(3), bits(p.get(2))});
					return concat(concat(own, ownTmp), code(h));
				}
				byte[] k = agree(false, key(index, true), tmp, p.get(3), point(p.get(5)), point(p.get(6)), p.get(4), bits(p.get(2)));
				return concat(concat(own, ownTmp), newHandle(k));
			}
			case 120018034: {
				Object[] a = agreements.remove(ByteBuffer.wrap(p.get(4)).getInt());
				if (a == null) {
					return code(SDR_KEYNOTEXIST);
				}
				return newHandle(agree(true, (BigInteger) a[0], (BigInteger) a[1], (byte[]) a[2], point(p.get(2)), point(p.get(3)), p.get(1), (Integer) a[3]));
			}
			case 120018036: {
				int index = ByteBuffer.wrap(p.get(1)).getInt();
				if (!s.granted.contains(index)) {
					return code(SDR_PARDENY);
				}
				return sm2Encrypt(point(p.get(3)), sm2Decrypt(key(index, true), p.get(4)));
			}
			case 120018037: {
				byte[] kek = kekKeys.get(ByteBuffer.wrap(p.get(3)).getInt());
				if (kek == null) {
					return code(SDR_KEYNOTEXIST);
				}
				byte[] k = random(bits(p.get(1)));
				byte[] c = sm4(true, kek, ByteBuffer.wrap(p.get(2)).getInt(), new byte[16], Arrays.copyOf(k, (k.length + 15) / 16 * 16));
				return concat(concat(c, code(k.length)), newHandle(k));
			}
			case 120018038: {
				byte[] kek = kekKeys.get(ByteBuffer.wrap(p.get(2)).getInt());
				if (kek == null) {
					return code(SDR_KEYNOTEXIST);
				}
				return newHandle(sm4(false, kek, ByteBuffer.wrap(p.get(1)).getInt(), new byte[16], p.get(3)));
			}
			case 120018026:
			case 120018027:
				return rsaPublicKey((RSAPublicKey) rsa(ByteBuffer.wrap(p.get(1)).getInt(), id == 120018027).getPublic());
			case 120018028: {
				java.security.KeyPair kp = newRsa(ByteBuffer.wrap(p.get(1)).getInt());
				return concat(rsaPublicKey((RSAPublicKey) kp.getPublic()), rsaPrivateKey((RSAPrivateCrtKey) kp.getPrivate()));
			}
			case 120018029:
			case 120018030: {
				byte[] k = random(bits(p.get(id == 120018029 ? 2 : 1)));
				java.security.PublicKey pub = id == 120018029 ? rsa(ByteBuffer.wrap(p.get(1)).getInt(), true).getPublic() : rsaPublicKey(p.get(2));
				byte[] c = rsaPkcs1(true, pub, k);
				return concat(concat(c, code(c.length)), newHandle(k));
			}
			case 120018031:
			case 120018032:
			case 120018050: {
				int index = ByteBuffer.wrap(p.get(1)).getInt();
				if (!s.granted.contains(index)) {
					return code(SDR_PARDENY);
				}
				byte[] k = rsaPkcs1(false, rsa(index, true).getPrivate(), p.get(id == 120018032 ? 3 : 2));
				return id == 120018031 ? newHandle(k) : id == 120018032 ? rsaPkcs1(true, rsaPublicKey(p.get(2)), k) : k;
			}
			case 120018039:
				return rsaRaw(rsaPublicKey(p.get(1)), p.get(2));
			case 120018040:
				return rsaRaw(rsaPrivateKey(p.get(1)), Arrays.copyOf(p.get(2), Math.min(p.get(2).length, ByteBuffer.wrap(p.get(3)).getInt())));
			case 120018041:
				return rsaRaw(rsa(ByteBuffer.wrap(p.get(1)).getInt(), false).getPublic(), p.get(2));
			case 120018042: {
				int index = ByteBuffer.wrap(p.get(1)).getInt();
				if (!s.granted.contains(index)) {
					return code(SDR_PARDENY);
				}
				return rsaRaw(rsa(index, false).getPrivate(), p.get(2));
			}
			case 120018046: {
				String name = new String(p.get(1), StandardCharsets.UTF_8);
				if (files.putIfAbsent(name, new byte[ByteBuffer.wrap(p.get(2)).getInt()]) != null) {
					return code(SDR_PARDENY);
				}
				return code(SDR_OK);
			}
			case 120018047:
			case 120018048: {
				byte[] file = files.get(new String(p.get(1), StandardCharsets.UTF_8));
				if (file == null) {
					return code(SDR_FILENOEXIST);
				}
				int offset = ByteBuffer.wrap(p.get(2)).getInt();
				if (offset < 0 || offset > file.length) {
					return code(SDR_FILEOFSERR);
				}
				if (id == 120018047) {
					return Arrays.copyOfRange(file, offset, Math.min(file.length, offset + ByteBuffer.wrap(p.get(3)).getInt()));
				}
				if (offset + p.get(3).length > file.length) {
					return code(SDR_FILESIZEERR);
				}
				System.arraycopy(p.get(3), 0, file, offset, p.get(3).length);
				return code(SDR_OK);
			}
			case 120018049:
				return code(files.remove(new String(p.get(1), StandardCharsets.UTF_8)) != null ? SDR_OK : SDR_FILENOEXIST);
			case 120018995: {
				int index = ByteBuffer.wrap(p.get(1)).getInt();
				if (!s.granted.contains(index)) {
					return code(SDR_PARDENY);
				}
				int cipherLen = 164 + ByteBuffer.wrap(p.get(2), 160, 4).getInt();
				byte[] k = sm2Decrypt(key(index, false), Arrays.copyOf(p.get(2), cipherLen));
				keys.put(index * 2 + 1, new BigInteger(1, sm4(false, k, 0x401, null, Arrays.copyOfRange(p.get(2), cipherLen, cipherLen + 32))));
				return code(SDR_OK);
			}
			case 120018996: {
				int index = ByteBuffer.wrap(p.get(1)).getInt();
				if (!s.granted.contains(index)) {
					return code(SDR_PARDENY);
				}
				byte[] k = random(128);
				byte[] d = BigIntegers.asUnsignedByteArray(32, key(index, ByteBuffer.wrap(p.get(2)).getInt() != 1));
				return concat(sm2Encrypt(point(p.get(4)), k), sm4(true, k, 0x401, null, d));
			}
			case 120018998: {
				BigInteger d = newScalar();
				keys.put(ByteBuffer.wrap(p.get(1)).getInt() * 2 + (ByteBuffer.wrap(p.get(2)).getInt() != 1 ? 1 : 0), d);
				return publicKey(SM2.getG().multiply(d));
			}
			case 120018999: {
				BigInteger d = new BigInteger(1, Arrays.copyOfRange(p.get(4), 132 + 4, 132 + 68));
				if (!Arrays.equals(publicKey(SM2.getG().multiply(d)), Arrays.copyOf(p.get(4), 132))) {
					return code(SDR_VERIFYERR);
				}
				keys.put(ByteBuffer.wrap(p.get(1)).getInt() * 2 + (ByteBuffer.wrap(p.get(2)).getInt() != 1 ? 1 : 0), d);
				return code(SDR_OK);
			}
			default:
				return null;
		}
	}

	/**
	 * Key administration (no session): key pairs, key-encryption keys, PINs and user records.
	 * genKeyPair and delKeyPair name the algorithm (0x10000 RSA, 0x20000 bits SM2), the usage
	 * (1 sign, 2 encryption) and the bits by value, in whichever order they come.
	 */
	private byte[] admin(int id, List<byte[]> p) {
		switch (id) {
			case 120018993: {
				int index = ByteBuffer.wrap(p.get(0)).getInt();
				int[] kind = kind(p.subList(1, 4));
				if ((kind[0] & 0x10000) != 0) {
					rsaKeys.put(index * 2 + (kind[1] != 1 ? 1 : 0), newRsa(kind[2]));
				} else {
					keys.put(index * 2 + (kind[1] != 1 ? 1 : 0), newScalar());
				}
				pins.putIfAbsent(index, DEFAULT_PIN);
				return bool(true);
			}
			case 120018991: {
				int index = ByteBuffer.wrap(p.get(0)).getInt();
				int[] kind = kind(p.subList(1, 3));
				Map<Integer, ?> store = (kind[0] & 0x10000) != 0 ? rsaKeys : keys;
				return bool(store.remove(index * 2 + (kind[1] != 1 ? 1 : 0)) != null);
			}
			case 120018992: {
				byte[] k = random(ByteBuffer.wrap(p.get(1)).getInt());
				kekKeys.put(ByteBuffer.wrap(p.get(0)).getInt(), k);
				return bool(true);
			}
			case 120018990:
				return bool(kekKeys.remove(ByteBuffer.wrap(p.get(0)).getInt()) != null);
			case 120018989: {
				int index = ByteBuffer.wrap(p.get(0)).getInt();
				if (!pin(index).equals(new String(p.get(2), StandardCharsets.UTF_8)) || p.get(3).length == 0) {
					return bool(false);
				}
				pins.put(index, new String(p.get(3), StandardCharsets.UTF_8));
				return bool(true);
			}
			case 120018988:
			case 120018983: {
				boolean rsaAlg = (ByteBuffer.wrap(p.get(0)).getInt() & 0x10000) != 0;
				java.util.TreeSet<Integer> slots = new java.util.TreeSet<Integer>((rsaAlg ? rsaKeys : keys).keySet());
				if (id == 120018983) {
					return ByteBuffer.allocate(8).putLong(slots.size()).array();
				}
				int from = ByteBuffer.wrap(p.get(1)).getInt();
				int count = ByteBuffer.wrap(p.get(2)).getInt();
				StringBuilder sb = new StringBuilder();
				for (int slot : slots) {
					if (slot / 2 >= from && slot / 2 < from + count) {
						sb.append(sb.length() == 0 ? "" : "\n").append(slot / 2).append(',').append(slot % 2 == 0 ? "sign" : "enc");
					}
				}
				return sb.toString().getBytes(StandardCharsets.UTF_8);
			}
			case 120018987:
			case 120018982: {
				java.util.TreeMap<Integer, byte[]> sorted = new java.util.TreeMap<Integer, byte[]>(kekKeys);
				if (id == 120018982) {
					return ByteBuffer.allocate(8).putLong(sorted.size()).array();
				}
				int from = ByteBuffer.wrap(p.get(0)).getInt();
				int count = ByteBuffer.wrap(p.get(1)).getInt();
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<Integer, byte[]> e : sorted.subMap(from, true, from + count, false).entrySet()) {
					sb.append(sb.length() == 0 ? "" : "\n").append(e.getKey()).append(',').append(e.getValue().length * 8);
				}
				return sb.toString().getBytes(StandardCharsets.UTF_8);
			}
			case 120018986: {
				byte[] pair = p.get(3);
				BigInteger d = new BigInteger(1, Arrays.copyOfRange(pair, 132 + 4, 132 + 68));
				if (pair.length < 200 || !Arrays.equals(publicKey(SM2.getG().multiply(d)), Arrays.copyOf(pair, 132))) {
					return bool(false);
				}
				keys.put(ByteBuffer.wrap(p.get(0)).getInt() * 2 + (ByteBuffer.wrap(p.get(1)).getInt() != 1 ? 1 : 0), d);
				return bool(true);
			}
			case 120018985: {
				byte[] v = users.get(new String(p.get(0), StandardCharsets.UTF_8));
				return v == null ? NONE : v;
			}
			case 120018984:
				users.put(new String(p.get(0), StandardCharsets.UTF_8), p.get(1));
				return bool(true);
			case 120018981: {
				byte[] k = kekKeys.get(ByteBuffer.wrap(p.get(0)).getInt());
				return k == null ? NONE : k;
			}
			default:
				return null;
		}
	}

	/** {algorithm, usage, bits} from ints given in any order. */
	private static int[] kind(List<byte[]> values) {
		int[] kind = {0x20100, 2, 256};
		for (byte[] v : values) {
			int x = ByteBuffer.wrap(v).getInt();
			if (x >= 0x10000) {
				kind[0] = x;
			} else if (x == 1 || x == 2) {
				kind[1] = x;
			} else {
				kind[2] = x;
			}
		}
		return kind;
	}

	private String pin(int index) {
		return pins.getOrDefault(index, DEFAULT_PIN);
	}

	private static byte[] bool(boolean b) {
		return new byte[] {(byte) (b ? 1 : 0)};
	}

	private static int bits(byte[] v) {
		return ByteBuffer.wrap(v).getInt();
	}

	private byte[] random(int bits) {
		byte[] k = new byte[(bits + 7) / 8];
		random.nextBytes(k);
		return k;
	}

	/** PINs by key index, RSA key pairs (sign at 2·index, encryption at 2·index+1), key-encryption keys, files, users, agreements. */
	private final Map<Integer, String> pins = new ConcurrentHashMap<Integer, String>();

	private final Map<Integer, java.security.KeyPair> rsaKeys = new ConcurrentHashMap<Integer, java.security.KeyPair>();

	private final Map<Integer, byte[]> kekKeys = new ConcurrentHashMap<Integer, byte[]>();

	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	private final Map<String, byte[]> users = new ConcurrentHashMap<String, byte[]>();

	private final Map<Integer, Object[]> agreements = new ConcurrentHashMap<Integer, Object[]>();

	private java.security.KeyPair rsa(int index, boolean encryption) {
		return rsaKeys.computeIfAbsent(index * 2 + (encryption ? 1 : 0), k -> newRsa(1024));
	}

	private java.security.KeyPair newRsa(int bits) {
		try {
			java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
			g.initialize(bits, random);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalArgumentException("RSA key generation failed: " + e.getMessage(), e);
		}
	}

	private static byte[] num(BigInteger v, int len) {
		return BigIntegers.asUnsignedByteArray(len, v);
	}

	private static byte[] rsaPublicKey(RSAPublicKey k) {
		return ByteBuffer.allocate(516).putInt(k.getModulus().bitLength()).put(num(k.getModulus(), 256)).put(num(k.getPublicExponent(), 256)).array();
	}

	private static byte[] rsaPrivateKey(RSAPrivateCrtKey k) {
		return ByteBuffer.allocate(1412).putInt(k.getModulus().bitLength()).put(num(k.getModulus(), 256)).put(num(k.getPublicExponent(), 256))
				.put(num(k.getPrivateExponent(), 256)).put(num(k.getPrimeP(), 128)).put(num(k.getPrimeQ(), 128))
				.put(num(k.getPrimeExponentP(), 128)).put(num(k.getPrimeExponentQ(), 128)).put(num(k.getCrtCoefficient(), 128)).array();
	}

	private static java.security.PublicKey rsaPublicKey(byte[] ref) {
		try {
			return java.security.KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.RSAPublicKeySpec(
					new BigInteger(1, Arrays.copyOfRange(ref, 4, 260)), new BigInteger(1, Arrays.copyOfRange(ref, 260, 516))));
		} catch (Exception e) {
			throw new IllegalArgumentException("not an RSA public key: " + e.getMessage(), e);
		}
	}

	private static java.security.PrivateKey rsaPrivateKey(byte[] ref) {
		try {
			return java.security.KeyFactory.getInstance("RSA").generatePrivate(new java.security.spec.RSAPrivateKeySpec(
					new BigInteger(1, Arrays.copyOfRange(ref, 4, 260)), new BigInteger(1, Arrays.copyOfRange(ref, 516, 772))));
		} catch (Exception e) {
			throw new IllegalArgumentException("not an RSA private key: " + e.getMessage(), e);
		}
	}

	/** data^e or data^d mod n, as long as the modulus. */
	private static byte[] rsaRaw(java.security.Key key, byte[] data) {
		BigInteger n = ((java.security.interfaces.RSAKey) key).getModulus();
		BigInteger exp = key instanceof RSAPublicKey ? ((RSAPublicKey) key).getPublicExponent()
				: ((java.security.interfaces.RSAPrivateKey) key).getPrivateExponent();
		BigInteger in = new BigInteger(1, data);
		if (in.compareTo(n) >= 0) {
			throw new IllegalArgumentException("RSA input is not below the modulus");
		}
		return num(in.modPow(exp, n), (n.bitLength() + 7) / 8);
	}

	private static byte[] rsaPkcs1(boolean encrypt, java.security.Key key, byte[] data) {
		try {
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
			c.init(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE, key);
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException("RSA " + (encrypt ? "encryption" : "decryption") + " failed: " + e.getMessage(), e);
		}
	}

	/** SM2 key agreement (GM/T 0003.3): the key of the given bits between own static/temporary keys and the other side's. */
	private static byte[] agree(boolean initiator, BigInteger own, BigInteger ownTmp, byte[] ownId, ECPoint other, ECPoint otherTmp, byte[] otherId, int bits) {
		org.bouncycastle.crypto.agreement.SM2KeyExchange x = new org.bouncycastle.crypto.agreement.SM2KeyExchange();
		x.init(new org.bouncycastle.crypto.params.ParametersWithID(new org.bouncycastle.crypto.params.SM2KeyExchangePrivateParameters(initiator,
				new ECPrivateKeyParameters(own, DOMAIN), new ECPrivateKeyParameters(ownTmp, DOMAIN)), ownId));
		return x.calculateKey(bits, new org.bouncycastle.crypto.params.ParametersWithID(new org.bouncycastle.crypto.params.SM2KeyExchangePublicParameters(
				new ECPublicKeyParameters(other, DOMAIN), new ECPublicKeyParameters(otherTmp, DOMAIN)), otherId));
	}

	static final int SDR_KEYNOTEXIST = 0x01000008;

	/** Session keys by handle; handles the device did not hand out name internal keys. */
	private final Map<Integer, byte[]> symKeys = new ConcurrentHashMap<Integer, byte[]>();

	private final java.util.concurrent.atomic.AtomicInteger nextHandle = new java.util.concurrent.atomic.AtomicInteger(1000);

	private byte[] newHandle(byte[] key) {
		int h = nextHandle.incrementAndGet();
		symKeys.put(h, key);
		return code(h);
	}

	private byte[] symKey(byte[] handle) {
		return symKeys.computeIfAbsent(ByteBuffer.wrap(handle).getInt(), h -> {
			byte[] k = new byte[16];
			random.nextBytes(k);
			return k;
		});
	}

	/** SM4 without padding: 0x401 ECB, otherwise CBC with the IV given. */
	private static byte[] sm4(boolean encrypt, byte[] key, int algId, byte[] iv, byte[] data) {
		try {
			boolean ecb = algId == 0x401;
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(ecb ? "SM4/ECB/NoPadding" : "SM4/CBC/NoPadding", "BC");
			javax.crypto.spec.SecretKeySpec k = new javax.crypto.spec.SecretKeySpec(key, "SM4");
			int mode = encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE;
			if (ecb) {
				c.init(mode, k);
			} else {
				c.init(mode, k, new javax.crypto.spec.IvParameterSpec(iv));
			}
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException("SM4 failed: " + e.getMessage(), e);
		}
	}

	private BigInteger newScalar() {
		return BigIntegers.createRandomInRange(BigInteger.ONE, SM2.getN().subtract(BigInteger.ONE), random);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** SM2 encryption as ECCCipher. */
	private byte[] sm2Encrypt(ECPoint q, byte[] data) {
		try {
			SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
			e.init(true, new ParametersWithRandom(new ECPublicKeyParameters(q, DOMAIN), random));
			byte[] c = e.processBlock(data, 0, data.length);
			return ByteBuffer.allocate(64 + 64 + 32 + 4 + data.length)
					.put(field(new BigInteger(1, Arrays.copyOfRange(c, 1, 33)))).put(field(new BigInteger(1, Arrays.copyOfRange(c, 33, 65))))
					.put(c, 65, 32).putInt(data.length).put(c, 97, data.length).array();
		} catch (Exception e) {
			throw new IllegalArgumentException("SM2 encryption failed: " + e.getMessage(), e);
		}
	}

	/** SM2 decryption of an ECCCipher. */
	private static byte[] sm2Decrypt(BigInteger d, byte[] cipher) {
		try {
			int len = ByteBuffer.wrap(cipher, 160, 4).getInt();
			byte[] c = ByteBuffer.allocate(1 + 64 + 32 + len).put((byte) 4).put(cipher, 32, 32).put(cipher, 96, 32)
					.put(cipher, 128, 32).put(cipher, 164, len).array();
			SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
			e.init(false, new ECPrivateKeyParameters(d, DOMAIN));
			return e.processBlock(c, 0, c.length);
		} catch (Exception e) {
			throw new IllegalArgumentException("SM2 decryption failed: " + e.getMessage(), e);
		}
	}

	private static byte[] code(int c) {
		return ByteBuffer.allocate(4).putInt(c).array();
	}

	private BigInteger key(int index, boolean encryption) {
		return keys.computeIfAbsent(index * 2 + (encryption ? 1 : 0),
				k -> BigIntegers.createRandomInRange(BigInteger.ONE, SM2.getN().subtract(BigInteger.ONE), random));
	}

	private static byte[] field(BigInteger v) {
		byte[] f = new byte[64];
		System.arraycopy(BigIntegers.asUnsignedByteArray(32, v), 0, f, 32, 32);
		return f;
	}

	private static byte[] publicKey(ECPoint q) {
		ECPoint n = q.normalize();
		return ByteBuffer.allocate(132).putInt(256).put(field(n.getAffineXCoord().toBigInteger()))
				.put(field(n.getAffineYCoord().toBigInteger())).array();
	}

	private static ECPoint point(byte[] ref) {
		BigInteger x = new BigInteger(1, Arrays.copyOfRange(ref, 4, 68));
		BigInteger y = new BigInteger(1, Arrays.copyOfRange(ref, 68, 132));
		return SM2.getCurve().createPoint(x, y);
	}

	/** SM2 signature over the hash e (GM/T 0003.2 from step A3), as ECCSignature. */
	private byte[] sign(BigInteger d, byte[] hash) {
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
				return ByteBuffer.allocate(128).put(field(r)).put(field(s)).array();
			}
		}
	}

	private static boolean verify(ECPoint q, byte[] hash, byte[] signature) {
		if (signature.length < 128) {
			return false;
		}
		BigInteger n = SM2.getN();
		BigInteger r = new BigInteger(1, Arrays.copyOfRange(signature, 0, 64));
		BigInteger s = new BigInteger(1, Arrays.copyOfRange(signature, 64, 128));
		if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
			return false;
		}
		BigInteger t = r.add(s).mod(n);
		if (t.signum() == 0) {
			return false;
		}
		ECPoint xy = SM2.getG().multiply(s).add(q.multiply(t)).normalize();
		return new BigInteger(1, hash).add(xy.getAffineXCoord().toBigInteger()).mod(n).equals(r);
	}

	/** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA). */
	private static byte[] zValue(ECPoint q, byte[] id) {
		ECPoint n = q.normalize();
		SM3Digest z = new SM3Digest();
		int bits = id.length * 8;
		z.update((byte) (bits >> 8));
		z.update((byte) bits);
		z.update(id, 0, id.length);
		for (BigInteger v : new BigInteger[] {SM2.getCurve().getA().toBigInteger(), SM2.getCurve().getB().toBigInteger(),
				SM2.getG().getAffineXCoord().toBigInteger(), SM2.getG().getAffineYCoord().toBigInteger(),
				n.getAffineXCoord().toBigInteger(), n.getAffineYCoord().toBigInteger()}) {
			z.update(BigIntegers.asUnsignedByteArray(32, v), 0, 32);
		}
		byte[] out = new byte[32];
		z.doFinal(out, 0);
		return out;
	}

	/** DEVICEINFO: IssuerName[40] DeviceName[16] DeviceSerial[16] then 6 ints (versions, abilities, buffer). */
	private static byte[] deviceInfo() {
		ByteBuffer b = ByteBuffer.allocate(40 + 16 + 16 + 4 * 7);
		b.put(Arrays.copyOf("Stand-in".getBytes(StandardCharsets.US_ASCII), 40));
		b.put(Arrays.copyOf("SDF stand-in".getBytes(StandardCharsets.US_ASCII), 16));
		b.put(Arrays.copyOf("0000000000000001".getBytes(StandardCharsets.US_ASCII), 16));
		b.putInt(1).putInt(1).putInt(0x00020100).putInt(0).putInt(0x00000400).putInt(1).putInt(1 << 20);
		return b.array();
	}
}
