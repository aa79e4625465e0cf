/*
 * Part of the stand-in SVS/TSS server: enveloped XML signatures (W3C XML-DSig, RSA-SHA256 with
 * the signer's certificate in KeyInfo) through the JDK's javax.xml.crypto.dsig.
 */
package cn.org.bjca.standin.svs;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

final class StandInXml {

	private static final XMLSignatureFactory FACTORY = XMLSignatureFactory.getInstance("DOM");

	private StandInXml() {
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static String serialize(Document doc) throws Exception {
		StringWriter w = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
		return w.toString();
	}

	static String sign(StandInKeys.App app, byte[] xml) throws Exception {
		if (app.sm2) {
			throw new IllegalArgumentException("XML signatures are RSA only on the stand-in server");
		}
		Document doc = parse(xml);
		Reference ref = FACTORY.newReference("", FACTORY.newDigestMethod(DigestMethod.SHA256, null),
				Collections.singletonList(FACTORY.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
		SignedInfo si = FACTORY.newSignedInfo(FACTORY.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				FACTORY.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), Collections.singletonList(ref));
		KeyInfoFactory kif = FACTORY.getKeyInfoFactory();
		KeyInfo ki = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(app.cert))));
		FACTORY.newXMLSignature(si, ki).sign(new DOMSignContext(app.keyPair.getPrivate(), doc.getDocumentElement()));
		return serialize(doc);
	}

	private static Element signatureElement(Document doc) {
		NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		return nl.getLength() == 0 ? null : (Element) nl.item(0);
	}

	private static X509Certificate signer(KeyInfo keyInfo) {
		for (Object o : keyInfo.getContent()) {
			if (o instanceof X509Data) {
				for (Object c : ((X509Data) o).getContent()) {
					if (c instanceof X509Certificate) {
						return (X509Certificate) c;
					}
				}
			}
		}
		return null;
	}

	/** Reads the signer's key from the certificate in KeyInfo. */
	private static final KeySelector FROM_KEY_INFO = new KeySelector() {
		public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
				throws KeySelectorException {
			X509Certificate c = keyInfo == null ? null : signer(keyInfo);
			if (c == null) {
				throw new KeySelectorException("no certificate in KeyInfo");
			}
			return c::getPublicKey;
		}
	};

	static boolean verify(byte[] xml) {
		try {
			Element e = signatureElement(parse(xml));
			if (e == null) {
				return false;
			}
			DOMValidateContext ctx = new DOMValidateContext(FROM_KEY_INFO, e);
			return FACTORY.unmarshalXMLSignature(ctx).validate(ctx);
		} catch (Exception ex) {
			return false;
		}
	}

	/** 1 the document without its signature, 2 the signer's certificate (Base64), 3 the signature value (Base64). */
	static String info(byte[] xml, int type) throws Exception {
		Document doc = parse(xml);
		Element e = signatureElement(doc);
		if (e == null) {
			return null;
		}
		DOMValidateContext ctx = new DOMValidateContext(FROM_KEY_INFO, e);
		ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		XMLSignature sig = FACTORY.unmarshalXMLSignature(ctx);
		switch (type) {
			case 1:
				e.getParentNode().removeChild(e);
				return serialize(doc);
			case 2:
				X509Certificate c = signer(sig.getKeyInfo());
				return c == null ? null : Base64.getEncoder().encodeToString(c.getEncoded());
			case 3:
				return Base64.getEncoder().encodeToString(sig.getSignatureValue().getValue());
			default:
				return null;
		}
	}
}
