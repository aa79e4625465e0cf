/*
 * Part of the stand-in SVS/TSS server: the remote crypto device (GM/T 0018 SDF calls, business ids
 * 120018xxx) as a plain stand-in. It keeps sessions, grants private-key access per session and key
 * index, holds an SM2 sign and an SM2 encryption key pair per key index (made on first use), and
 * does random numbers, SM3 hashing (with the SM2 Z value when a public key is given), SM2
 * signatures over a given hash, SM2 encryption, and SM4 with session keys (a key handle the
 * device did not hand out names an internal key of that index). Structures as GM/T 0018 lays them
 * out: ECCrefPublicKey = bits(4) x(64) y(64), ECCrefPrivateKey = bits(4) K(64), ECCSignature
 * = r(64) s(64), ECCCipher = x(64) y(64) M(32) L(4) C(L), numbers right-aligned and big-endian;
 * key handles and result codes 4 bytes (0 = SDR_OK).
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
			case 120018007:
				s.granted.add(ByteBuffer.wrap(p.get(1)).getInt());
				return code(SDR_OK);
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
			default:
				return null;
		}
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
