package cn.org.bjca.client.security;

import cn.org.bjca.client.constants.CertInfoConstants;
import cn.org.bjca.client.entity.P10Info;
import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.sdf.security.SDFSecurityEngineDeal;
import cn.org.bjca.client.sof.security.SOFSecurityEngineDeal;
import cn.org.bjca.client.test.TestSocket;
import cn.org.bjca.client.test.YDZHTB.YiDongTest;
import cn.org.bjca.client.test.YDZHTB.YidongDecode;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.vs.security.VSSecurityEngineDeal;

import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The signing client's jobs against the stand-in SVS/TSS server. */
public class SecurityEngineDealTest {

	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		port = StandInFixture.start().getPort();
	}

	@Test
	public void signThenVerifyRsaAndSm2() throws Exception {
		for (String app : new String[] {"SVSDefault", "SM2"}) {
			SecurityEngineDeal sed = SecurityEngineDeal.getInstance(app);
			String cert = sed.getServerCertificate();
			String signature = sed.signData("signed text");
			assertTrue(app, sed.verifySignedData(cert, "signed text", signature));
			assertFalse(app, sed.verifySignedData(cert, "other text", signature));
		}
	}

	@Test
	public void pkcs7DetachedSignatureVerifies() throws Exception {
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SM2");
		byte[] data = "p7 text".getBytes(StandardCharsets.UTF_8);
		String p7 = sed.signDataByP7Detach(data);
		assertEquals("true", sed.verifySignedDataByP7Detach(data, p7));
		assertArrayEquals(sed.base64Decode(sed.getServerCertificate()), sed.getP7SignatureInfo(sed.base64Decode(p7), 2));
	}

	@Test
	public void sm2FileSignatureUsesTheCertificatesZValue() throws Exception {
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SM2");
		File file = File.createTempFile("bjca-sign", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
		String cert = sed.getServerCertificate();
		assertTrue(sed.verifySignedFile(cert, file.getPath(), sed.signFile(file.getPath())));
		assertTrue(sed.verifySignedFile(cert, file.getPath(), sed.signData("file body".getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	public void envelopeRoundTrip() throws Exception {
		for (String app : new String[] {"rsa1024", "SM2"}) {
			SecurityEngineDeal sed = SecurityEngineDeal.getInstance(app);
			byte[] data = ("envelope for " + app).getBytes(StandardCharsets.UTF_8);
			byte[] envelope = sed.encodeEnvelopedData(sed.getServerCertificate(), data);
			assertFalse(Arrays.equals(data, envelope));
			assertArrayEquals(app, data, sed.decodeEnvelopedData(envelope));
		}
	}

	@Test
	public void yidongProgramsTakeAnSm2EnvelopeForAnEnvelope() throws Exception {
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SM2");
		byte[] envelope = sed.encodeEnvelopedData(sed.getServerCertificate(), "yidong text".getBytes(StandardCharsets.UTF_8));
		assertTrue(YidongDecode.getIsEnvelope(envelope));
		assertTrue(YiDongTest.getIsEnvelope(envelope));
	}

	@Test
	public void largeSm2EnvelopeFileIsEncryptedInChunks() throws Exception {
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SM2");
		byte[] data = new byte[5 * 1024 * 1024 + 17];
		new Random(7).nextBytes(data);
		File in = File.createTempFile("bjca-env", ".bin");
		File env = new File(in.getPath() + ".env");
		File out = new File(in.getPath() + ".out");
		try {
			Files.write(in.toPath(), data);
			assertTrue(sed.encodeEnvelopedFile(sed.getServerCertificate(), in.getPath(), env.getPath()));
			assertTrue(sed.decodeEnvelopedFile(env.getPath(), out.getPath()));
			assertArrayEquals(data, Files.readAllBytes(out.toPath()));
		} finally {
			in.delete();
			env.delete();
			out.delete();
		}
	}

	@Test
	public void largeFileDecryptsWithATripleDesKeyAndNoIv() throws Exception {
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SVSDefault");
		String key = sed.base64Encode("0123456789abcdef01234567".getBytes(StandardCharsets.UTF_8));
		byte[] data = new byte[5 * 1024 * 1024 + 40];
		new Random(11).nextBytes(data);
		File in = File.createTempFile("bjca-3des", ".bin");
		File enc = new File(in.getPath() + ".enc");
		File out = new File(in.getPath() + ".out");
		try {
			Files.write(in.toPath(), data);
			assertTrue(sed.encryptFile(key, null, in.getPath(), enc.getPath()));
			assertTrue(sed.decryptFile(key, null, enc.getPath(), out.getPath()));
			assertArrayEquals(data, Files.readAllBytes(out.toPath()));
		} finally {
			in.delete();
			enc.delete();
			out.delete();
		}
	}

	@Test
	public void timestampCreateVerifyAndInfo() throws Exception {
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("TSSDefault");
		byte[] data = "stamped".getBytes(StandardCharsets.UTF_8);
		String ts = sed.createTS(sed.createTSRequest(data, true));
		assertNotNull(ts);
		assertEquals(1, sed.verifyTS(ts, data));
		assertEquals(-1, sed.verifyTS(ts, "not stamped".getBytes(StandardCharsets.UTF_8)));
		assertTrue(sed.getTSInfo(ts, 1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void certificateInfoAndValidation() throws Exception {
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SM2");
		String cert = sed.getServerCertificate();
		assertEquals("SM2", sed.getCertInfo(cert, CertInfoConstants.CERT_SUBJECT_CN));
		assertEquals("ECC", sed.getCertInfo(cert, CertInfoConstants.CERT_TYPE));
		assertEquals(1, sed.validateCert(cert));
	}

	@Test
	public void corruptedSignatureIsFalse() throws Exception {
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SVSDefault");
		byte[] sig = sed.base64Decode(sed.signData("data"));
		sig[sig.length / 2] ^= 1;
		assertFalse(sed.verifySignedData(sed.getServerCertificate(), "data", sed.base64Encode(sig)));
	}

	@Test(expected = ApplicationNotFoundException.class)
	public void unknownApplicationIsRefused() throws Exception {
		SecurityEngineDeal.getInstance("NoSuchApp");
	}

	@Test
	public void serverDownGivesConnectException() throws Exception {
		SecurityEngineDeal.getInstance("SVSDefault");
		int deadPort;
		try (ServerSocket s = new ServerSocket(0)) {
			deadPort = s.getLocalPort();
		}
		SecurityEngineDeal.getInstance("SVSDefault", "127.0.0.1", deadPort);
		try {
			SecurityEngineDeal.getInstance("SecXV3Default");
			fail("an engine was made with the server down");
		} catch (SVSConnectException expected) {
			// the client's connect exception
		} finally {
			SecurityEngineDeal.getInstance("SVSDefault", "127.0.0.1", port);
		}
	}

	@Test
	public void vsEngineForANewNameIsProbedOnTheGivenServer() throws Exception {
		VSSecurityEngineDeal.VS_getInstance("SVSDefault");
		int deadPort;
		try (ServerSocket s = new ServerSocket(0)) {
			deadPort = s.getLocalPort();
		}
		VSSecurityEngineDeal.VS_getInstance("SVSDefault", "127.0.0.1", deadPort);
		try {
			assertNotNull(VSSecurityEngineDeal.VS_getInstance("rsa1024", "127.0.0.1", port));
		} finally {
			VSSecurityEngineDeal.VS_getInstance("SVSDefault", "127.0.0.1", port);
		}
	}

	@Test
	public void signaturesTimestampsAndLogLevelInTheFormsTheClientReads() throws Exception {
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SVSDefault");
		byte[] data = "jit text".getBytes(StandardCharsets.UTF_8);
		String cert = sed.getServerCertificate();
		assertEquals("true", sed.verifySignedDataByP7DetachForJit(data, sed.signDataByP7DetachForJit(data)));
		String byId = sed.signDataByID("apply-1", "id text");
		assertTrue(sed.verifySignedDataByID(cert, "id text", byId));
		assertEquals(1, sed.verifySignatureByCertOrSN(cert, "id text", byId, ""));
		assertEquals(1, sed.verifySignatureByCertOrSN("", "id text", byId, sed.getCertInfo(cert, CertInfoConstants.CERT_SERIALNUMBER)));
		assertTrue(sed.setLogLevel("DEBUG"));
		assertEquals("DEBUG", sed.getLogLevel());
		byte[] p7 = sed.base64Decode(sed.signDataByP7Attach(data));
		assertEquals(0, sed.verifySignedDataByP7AttachWithHash(sed.base64Encode(p7)));
		assertEquals(-1, sed.verifySignedDataByP7AttachWithHash(sed.base64Encode(data)));
		assertEquals("true", sed.verifyP7CounterSignYbq(p7, sed.generatP7CounterSignYbq(p7, cert)));
		assertEquals(1, sed.verifyP7DetachedAndTS(data, sed.signP7DetachedAndTS(data)));
		SecurityEngineDeal tss = SecurityEngineDeal.getInstance("TSSDefault");
		File file = File.createTempFile("bjca-ts", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), data);
		assertEquals(1, tss.verifyTSByFile(tss.createTS(tss.createTSRequest(data, true)), file.getPath()));
	}

	@Test
	public void sofCertificateMessagesAndLargeFileDecryption() throws Exception {
		SOFSecurityEngineDeal sof = SOFSecurityEngineDeal.SOF_getInstance("SVSDefault");
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SVSDefault");
		assertArrayEquals(sed.base64Decode(sed.getServerCertificate()), sed.base64Decode(sof.SOF_getServerCertificate()));
		byte[] data = "sof message".getBytes(StandardCharsets.UTF_8);
		String signed = sof.SOF_SignMessage(data);
		assertTrue(sof.SOF_verifySignedMessage(signed));
		byte[] tampered = sed.base64Decode(signed);
		tampered[tampered.length - 3] ^= 1;
		assertFalse(sof.SOF_verifySignedMessage(sed.base64Encode(tampered)));
		assertArrayEquals(data, sof.SOF_getInfoFromSignedMessage(signed, (short) 1));
		assertTrue(sof.SOF_verifySignedMessageDetach(data, sof.SOF_signMessageDetach(data)));
		byte[] big = new byte[5 * 1024 * 1024 + 9];
		new Random(3).nextBytes(big);
		File in = File.createTempFile("bjca-sof", ".bin");
		File enc = new File(in.getPath() + ".enc");
		File out = new File(in.getPath() + ".out");
		try {
			Files.write(in.toPath(), big);
			assertTrue(sof.SOF_encryptFile(sof.SOF_getServerCertificate(), in.getPath(), enc.getPath()));
			assertTrue(sof.SOF_decryptFile("SVSDefault", enc.getPath(), out.getPath()));
			assertArrayEquals(big, Files.readAllBytes(out.toPath()));
		} finally {
			in.delete();
			enc.delete();
			out.delete();
		}
	}

	@Test
	public void sofTrustListKeepsTheBytesItWasSet() throws Exception {
		SOFSecurityEngineDeal sof = SOFSecurityEngineDeal.SOF_getInstance("SVSDefault");
		String ctl = sof.SOF_getServerCertificate();
		assertTrue(sof.SOF_setCertTrustList("ctl-37", ctl));
		assertTrue(Arrays.asList(sof.SOF_getCertTrustListAltNames().split(",")).contains("ctl-37"));
		assertEquals(ctl, sof.SOF_getCertTrustList("ctl-37"));
		assertTrue(sof.SOF_delCertTrustList("ctl-37"));
		assertNull(sof.SOF_getCertTrustList("ctl-37"));
	}

	@Test
	public void sofCertificateInfoIsReadFromTheCertificate() throws Exception {
		for (String app : new String[] {"SVSDefault", "SM2"}) {
			SOFSecurityEngineDeal sof = SOFSecurityEngineDeal.SOF_getInstance(app);
			String cert = sof.SOF_getServerCertificate();
			X509CertificateHolder holder = new X509CertificateHolder(Base64.getDecoder().decode(cert));
			assertEquals(app, holder.getSerialNumber().toString(16).toUpperCase(), sof.SOF_getCertInfo(cert, CertInfoConstants.CERT_SERIALNUMBER));
			assertEquals(app, holder.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue().toString(), sof.SOF_getCertInfo(cert, CertInfoConstants.CERT_SUBJECT_CN));
			assertEquals(app, holder.getIssuer().toString(), sof.SOF_getCertInfo(cert, CertInfoConstants.CERT_ISSUER_DN));
			assertEquals(app, "SM2".equals(app) ? "ECC" : "RSA", sof.SOF_getCertInfo(cert, CertInfoConstants.CERT_TYPE));
		}
	}

	@Test
	public void testSocketMainGetsTheStandInsErrorReply() throws Exception {
		PrintStream stdout = System.out;
		PrintStream stderr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setProperty("bjca.testSocket.host", "127.0.0.1");
		System.setProperty("bjca.testSocket.port", String.valueOf(port));
		try {
			System.setOut(new PrintStream(out, true, "UTF-8"));
			System.setErr(new PrintStream(err, true, "UTF-8"));
			TestSocket.main(new String[0]);
		} finally {
			System.setOut(stdout);
			System.setErr(stderr);
			System.clearProperty("bjca.testSocket.host");
			System.clearProperty("bjca.testSocket.port");
		}
		String printed = out.toString("UTF-8");
		assertFalse(err.toString("UTF-8"), err.toString("UTF-8").contains("Exception"));
		Matcher len = Pattern.compile("result len == (\\d+)").matcher(printed);
		assertTrue(printed, len.find());
		assertTrue(printed, Integer.parseInt(len.group(1)) > 24);
		assertFalse(printed, printed.contains("content len"));
	}

	@Test(timeout = 20000)
	public void testSocketMainReadsAReplyThatComesInTwoPartsOnAnOpenConnection() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					s.getInputStream().read(new byte[30]);
					byte[] reply = ByteBuffer.allocate(27).putInt(23).putInt(2).putInt(9).putInt(0).putInt(2).putInt(3).put("k=v".getBytes()).array();
					s.getOutputStream().write(reply, 0, 10);
					Thread.sleep(300);
					s.getOutputStream().write(reply, 10, 17);
					while (s.getInputStream().read() != -1) {
						// open until the client closes
					}
				} catch (Exception e) {
					// the client's failure shows in its output
				}
			}).start();
			System.setProperty("bjca.testSocket.host", "127.0.0.1");
			System.setProperty("bjca.testSocket.port", String.valueOf(server.getLocalPort()));
			System.setOut(new PrintStream(out, true, "UTF-8"));
			TestSocket.main(new String[0]);
		} finally {
			System.setOut(stdout);
			System.clearProperty("bjca.testSocket.host");
			System.clearProperty("bjca.testSocket.port");
		}
		assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("content len == 3"));
	}

	@Test
	public void requestKeysCityCardNumbersKeyStoresAndUserEnvelopes() throws Exception {
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SVSDefault");
		byte[] hash = MessageDigest.getInstance("SHA-256").digest("contract".getBytes(StandardCharsets.UTF_8));
		int[] rv = new int[1];
		Map<?, ?> p10 = sed.getP10("signer".getBytes(StandardCharsets.UTF_8), hash, rv);
		P10Info info = (P10Info) p10.get("p10info");
		Signature verify = Signature.getInstance("SHA256withRSA");
		verify.initVerify(new JcaPKCS10CertificationRequest(info.getP10Data()).getPublicKey());
		verify.update("contract".getBytes(StandardCharsets.UTF_8));
		assertTrue(verify.verify(sed.getSignData(info.getKeyPairID(), hash, sed.base64Decode(sed.getServerCertificate()), rv)));
		String card = "110101199001011234";
		assertEquals(16, sed.genBJTSN(card).length());
		assertEquals(sed.genBJTSN(card), sed.genBJTSN(card));
		assertNotEquals(sed.genBJTSN(card), sed.genBJTSN(card, 1));
		assertNotEquals(sed.genBJTSNwithoutSFZ("19900101"), sed.genBJTSNwithoutSFZ("19900101"));
		KeyStore jks = KeyStore.getInstance("JKS");
		jks.load(new ByteArrayInputStream(sed.getJksByAppName("rsa")), null);
		assertTrue(jks.containsAlias("rsa"));
		byte[] secret = "for the key holder".getBytes(StandardCharsets.UTF_8);
		byte[] envelope = sed.encodeEnvelopedData(sed.generateCert("ukey-28", 1, 1), secret);
		assertArrayEquals(secret, sed.decodeP7Envelope("ukey-28", sed.base64Encode(envelope)));
	}

	@Test
	public void keyManagementKeepsDevicesAndVkeks() throws Exception {
		VSSecurityEngineDeal vs = VSSecurityEngineDeal.VS_getInstance("SVSDefault");
		SecurityEngineDeal sm2 = SecurityEngineDeal.getInstance("SM2");
		byte[] handle = vs.KMS_OpenDevice();
		assertTrue(vs.KMS_RegistDev(handle, "dev-28", sm2.base64Decode(sm2.getServerCertificate()), null));
		byte[] vkek = SecurityEngineDeal.getInstance("SVSDefault").priKeyDecrypt(vs.KMS_GenVKEK(handle, "cam-28", "v1"));
		assertEquals(16, vkek.length);
		assertArrayEquals(vkek, sm2.priKeyDecrypt(vs.KMS_QueryVKEK(handle, "cam-28", "v1", "dev-28")));
		Date now = new Date();
		assertEquals(1, vs.KMS_QueryVKEKListSize(handle, "cam-28", new Date(now.getTime() - 60000), new Date(now.getTime() + 60000), "dev-28"));
		String rows = vs.KMS_CommonBdbQuery("kmsDeviceInfo", "{\"page\":1,\"count\":5,\"wheres\":[{\"name\":\"devId\",\"operatorType\":\"eq\",\"value\":\"dev-28\"}],\"resultColumns\":[\"devId\",\"name\"]}");
		assertTrue(rows, rows.contains("{\"devId\":\"dev-28\",\"name\":\"SM2\"}"));
		assertTrue(vs.KMS_CommonBdbDeleteByKey("kmsDeviceInfo", "dev-28"));
		assertFalse(vs.KMS_CommonBdbDeleteByKey("kmsDeviceInfo", "dev-28"));
	}

	@Test
	public void twoPartySm2SignatureVerifies() throws Exception {
		assertTrue(VSSecurityEngineDeal.VS_getInstance("BJCADevice").KMS_SmpcAll());
	}

	@Test
	public void deviceKeysAnswerOnlyToTheirPin() throws Exception {
		SDFSecurityEngineDeal sdf = SDFSecurityEngineDeal.SDF_getInstance("BJCADevice");
		byte[] session = sdf.SDF_OpenSession();
		int denied = 0x01000007;
		assertEquals(denied, ArrayByteUtil.byteToInt(sdf.SDF_GetPrivateKeyAccessRight(session, 28, "wrong".getBytes())));
		assertEquals(denied, ArrayByteUtil.byteToInt(sdf.SDF_InternalSign_ECC(session, 28, new byte[32])));
		assertTrue(sdf.changeKeyPairPin(28, 1, "11111111".getBytes(), "pin 28".getBytes()));
		assertEquals(denied, ArrayByteUtil.byteToInt(sdf.SDF_GetPrivateKeyAccessRight(session, 28, "11111111".getBytes())));
		assertEquals(0, ArrayByteUtil.byteToInt(sdf.SDF_GetPrivateKeyAccessRight(session, 28, "pin 28".getBytes())));
		byte[] made = sdf.SDF_GenerateKeyWithIPK_RSA(session, 28, 128);
		byte[] imported = sdf.SDF_ImportKeyWithISK_RSA(session, 28, Arrays.copyOf(made, made.length - 8));
		byte[] iv = new byte[16];
		assertArrayEquals(sdf.SDF_Encrypt(session, Arrays.copyOfRange(made, made.length - 4, made.length), 0x402, iv, new byte[16]),
				sdf.SDF_Encrypt(session, imported, 0x402, iv, new byte[16]));
		assertTrue(sdf.genSymmKey(28, 128));
		assertEquals(16, sdf.isSymmKeyExist(28).length);
		assertTrue(sdf.delSymmKey(28));
		assertNull(sdf.isSymmKeyExist(28));
	}
}
