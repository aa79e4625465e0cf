/*
 * Stand-in for the maker's SM2 two-party ("collaborative") signing helper (cn.org.bjca.phoenix).
 * The signing key d is split as (1 + d)^-1 = d1·d2 between this client (d1) and the server (d2):
 * the client publishes P1 = d1^-1·G; the server answers the joint public key P = d2^-1·P1 - G.
 * To sign a hash e the client sends Q1 = k1·G; the server picks k2, k3, computes
 * (x1, y1) = k3·Q1 + k2·G, r = (e + x1) mod n, s2 = d2·k3, s3 = d2·(r + k2); the client then
 * finishes s = d1·k1·s2 + d1·s3 - r mod n. (r, s) is an ordinary SM2 signature under P.
 */
package cn.org.bjca.phoenix.assemb.util.sem;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.util.BigIntegers;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

public class SemSm2Util {

	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

	private static final SecureRandom random = new SecureRandom();

	private static BigInteger randomScalar() {
		return BigIntegers.createRandomInRange(BigInteger.ONE, SM2.getN().subtract(BigInteger.ONE), random);
	}

	/** A fresh client share d1, 32 bytes. */
	public static byte[] generateSEMSM2PrivateKey() {
		return BigIntegers.asUnsignedByteArray(32, randomScalar());
	}

	/** P1 = d1^-1·G, uncompressed (65 bytes). */
	public static byte[] generateSM2PublicKeyPoint(byte[] clientPri) {
		BigInteger d1 = new BigInteger(1, clientPri);
		return SM2.getG().multiply(d1.modInverse(SM2.getN())).getEncoded(false);
	}

	/** A signing nonce: { k1 (32 bytes, kept by the client), Q1 = k1·G (65 bytes, sent to the server) }. */
	public static byte[][] clientSign() {
		BigInteger k1 = randomScalar();
		return new byte[][] {BigIntegers.asUnsignedByteArray(32, k1), SM2.getG().multiply(k1).getEncoded(false)};
	}

	/** Finishes the signature from the server's r, s2, s3: DER SEQUENCE { r, s }. */
	public static byte[] clientSemSign(byte[] br, byte[] er, byte[] ef, byte[] clientPri, byte[] k) {
		BigInteger n = SM2.getN();
		BigInteger r = new BigInteger(1, br);
		BigInteger s2 = new BigInteger(1, er);
		BigInteger s3 = new BigInteger(1, ef);
		BigInteger d1 = new BigInteger(1, clientPri);
		BigInteger k1 = new BigInteger(1, k);
		BigInteger s = d1.multiply(k1).multiply(s2).add(d1.multiply(s3)).subtract(r).mod(n);
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(r));
		v.add(new ASN1Integer(s));
		try {
			return new DERSequence(v).getEncoded();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
