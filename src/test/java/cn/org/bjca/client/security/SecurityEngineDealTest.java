package cn.org.bjca.client.security;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.SVSConnectException;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
		assertEquals("SM2", sed.getCertInfo(cert, 17));
		assertEquals("ECC", sed.getCertInfo(cert, 31));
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
}
