/*
 * SM3 digest (GM/T 0004) for SM2 signatures. addId first feeds the SM2 Z value of a public key
 * (GM/T 0003: SM3 of ENTL, user id, curve a, b, base point and the key's x, y on sm2p256v1), so
 * update/doFinal then give the hash an SM3withSM2 signature is made over.
 */
package cn.org.bjca.client.utils.sm3Util;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;

public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest {

	public void addId(BigInteger x, BigInteger y, byte[] userId) {
		X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
		org.bouncycastle.crypto.digests.SM3Digest z = new org.bouncycastle.crypto.digests.SM3Digest();
		int bits = userId.length * 8;
		z.update((byte) (bits >> 8));
		z.update((byte) bits);
		z.update(userId, 0, userId.length);
		BigInteger[] values = {sm2.getCurve().getA().toBigInteger(), sm2.getCurve().getB().toBigInteger(),
				sm2.getG().getAffineXCoord().toBigInteger(), sm2.getG().getAffineYCoord().toBigInteger(), x, y};
		for (BigInteger v : values) {
			z.update(BigIntegers.asUnsignedByteArray(32, v), 0, 32);
		}
		byte[] zValue = new byte[32];
		z.doFinal(zValue, 0);
		update(zValue, 0, zValue.length);
	}
}
