/*
 * Stand-in for the maker's provider object (cn.org.bjca.phoenix): SM3WithSM2 verification of a
 * signature (DER SEQUENCE of r, s) over a hash e that is given, not computed (GM/T 0003.2 6.1
 * from step B5: t = r + s, (x1, y1) = s·G + t·P, valid when (e + x1) mod n = r).
 */
package cn.org.bjca.phoenix.assemb.security;

import cn.org.bjca.phoenix.assemb.exception.PkiException;
import cn.org.bjca.phoenix.assemb.param.AlgPolicy;
import cn.org.bjca.phoenix.assemb.param.BjcaKey;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

public class PkiProvider {

	public boolean verifySignHashedData(AlgPolicy alg, byte[] hash, byte[] signature, BjcaKey key) throws PkiException {
		if (!"SM3WithSM2".equalsIgnoreCase(alg.getName()) || !"SM2_Public".equals(key.getType())) {
			throw new PkiException("unsupported algorithm or key: " + alg.getName() + "/" + key.getType());
		}
		X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
		BigInteger n = sm2.getN();
		BigInteger r;
		BigInteger s;
		ECPoint p;
		try {
			ASN1Sequence seq = ASN1Sequence.getInstance(signature);
			r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
			s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
			p = sm2.getCurve().decodePoint(key.getKey());
		} catch (RuntimeException e) {
			throw new PkiException("bad signature or key encoding: " + e.getMessage());
		}
		if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
			return false;
		}
		BigInteger t = r.add(s).mod(n);
		if (t.signum() == 0) {
			return false;
		}
		ECPoint xy = sm2.getG().multiply(s).add(p.multiply(t)).normalize();
		BigInteger e = new BigInteger(1, hash);
		return e.add(xy.getAffineXCoord().toBigInteger()).mod(n).equals(r);
	}
}
