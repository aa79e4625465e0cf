/*
 * Signature verification checks against the SM2 engine instance inherited from BaseDSVSTest. The
 * inputs are embedded base64 certificates, original data and signatures. The results are only
 * printed, never asserted, so a test fails only when a call throws. Two verification entry points
 * are exercised. verifySignedDataNoDER takes the original data and the signature as
 * already-decoded bytes. verifySignedData takes the original data as bytes and the signature as a
 * base64 string. base64Decode on the same engine is what turns the embedded strings into the byte
 * inputs.
 */
package cn.org.bjca.client.test.product.sign;

import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.exceptions.UnkownException;
import cn.org.bjca.client.test.product.BaseDSVSTest;

import org.junit.Test;

public class TestPkcs1SignVerify extends BaseDSVSTest {



	/**
	 * Declares the client's specific exception types instead of Exception; any of them propagates
	 * out of the method and fails the test.
	 */
	@Test
	public void testVerifyJinGe() throws ParameterTooLongException, UnkownException, ParameterInvalidException,
			SVSConnectException, CommonClientException {
		// The first argument is the base64 certificate string as is. The original data and the
		// signature are both decoded to raw bytes first, because this NoDER variant takes bytes
		// rather than a base64 signature. The boolean outcome is only printed.
		System.out.println("验证结果："+sedSM2.verifySignedDataNoDER("MIICUTCCAfWgAwIBAgIQdtObOVnGAqQCuL3A6wj4KzAMBggqgRzPVQGDdQUAMG4xCzAJBgNVBAYTAkNOMRAwDgYDVQQIDAdKaWFuZ1hpMREwDwYDVQQHDAhOYW5DaGFuZzENMAsGA1UECgwESlhDQTEcMBoGA1UECwwTSmlhbmdYaSBST09UIENBIFNNMjENMAsGA1UEAwwESlhDQTAeFw0xOTAxMDkwNjM0MzlaFw0yMDAxMDkwNjM0MzlaMIGOMQswCQYDVQQGEwJDTjESMBAGA1UECAwJ5rGf6KW/55yBMRIwEAYDVQQHDAnljZfmmIzluIIxHTAbBgNVBAoMFOeUteWtkOWNsOeroOa1i+ivlTEwMQwwCgYDVQQLDANvdTIxDDAKBgNVBAsMA291MTEcMBoGA1UEAwwTOTEzNjAxMjM0NTY3ODkwMDAxMDBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABFWbEGvOdVGACubyIRgAP4Tg+Qr97C/I30mZrW1mNrc+75OTLtokzq/Iyk7vh/14K7BrAoYKKMUvaZXHXFias3SjUjBQMB8GA1UdIwQYMBaAFLEMsW3uR9jZcFY7AFQPpKiMHuObMA4GA1UdDwEB/wQEAwIGwDAdBgNVHQ4EFgQU7ObXWhK0vIa2nws8sph32/grGn4wDAYIKoEcz1UBg3UFAANIADBFAiEA/dFGYSMdyesXw9nhjVsGLpumx8cUeoMuKizqGwBoyw4CIEjC1AYj/Vbc1uL/m696U1m2P3bVytqVNCP933ZLuECV", sedSM2.base64Decode("OTI3ODQ2OTEwODI3MzU5Nw=="), sedSM2.base64Decode("RjChIeo162DfNpETSJOqvG+lDOmxlPh9XAwRhq/42Arf303u6eeEjg+/JyfE9zrT78y48hpw7dTNvec3hqR6BQ==")));
	}

	/*
	 * 验签
	 */
	@Test
	public void testVerify() throws Exception {
		// Here only the original data is decoded. The signature stays a base64 string, because
		// verifySignedData accepts it in that form, unlike the NoDER variant above.
		System.out.println(sedSM2.verifySignedData("MIIExDCCA6ygAwIBAgIKF3AAAAAAAwhFhjANBgkqhkiG9w0BAQUFADA6MQswCQYDVQQGEwJDTjENMAsGA1UECgwEU0NDQTENMAsGA1UECwwEU0NDQTENMAsGA1UEAwwEU0NDQTAeFw0xODA2MTgxNjAwMDBaFw0xOTA2MTgxNjAwMDBaMFkxCzAJBgNVBAYTAkNOMRUwEwYDVQQKDAzkuK3ova/lm73pmYUxEjAQBgNVBAMMCeadjuaXtumbqDEfMB0GCSqGSIb3DQEJARYQNjMwNzI4Mjg2QHFxLmNvbTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAyTBKN2lyKpgdeS5yKGUiAB5ZBf3jZg3SnsGDomaRBsL9jTnSheW/2FtZ/jP6QicZWK/ghbLXrTrmsmrxqifDNVBJvHM5mrM1rcAyyewlCTL0Swok41ACiwah0xyHHM/6o/cy+um7SNoMDJr5CF26v3SsmljHlIfQkntUlMT4LZsCAwEAAaOCAi8wggIrMB8GA1UdIwQYMBaAFCrugG/M/sAzF1FzuxcCSqkMxSD8MB0GA1UdDgQWBBQbG7G+GJ2LuGNyXXfGfrhE8SSRezALBgNVHQ8EBAMCBsAwgZcGA1UdHwSBjzCBjDBVoFOgUaRPME0xCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARTQ0NBMQ0wCwYDVQQLDARTQ0NBMQ0wCwYDVQQDDARTQ0NBMREwDwYDVQQDEwhjYTdjcmwxNTAzoDGgL4YtaHR0cDovL2xkYXAuYmpjYS5vcmcuY24vY3JsL3NjY2EvY2E3Y3JsMTUuY3JsMAkGA1UdEwQCMAAwEQYJYIZIAYb4QgEBBAQDAgD/MB0GBSpWCwcBBBRTRjExMDEwNjE5OTAwODA3MjExNDAdBgUqVgsHCAQUU0YxMTAxMDYxOTkwMDgwNzIxMTQwIAYIYIZIAYb4RAIEFFNGMTEwMTA2MTk5MDA4MDcyMTE0MBsGCCpWhkgBgTABBA83MTkwMDAxMDAwNjc0MDQwJQYKKoEchu8yAgEEAQQXMURAU0YxMTAxMDYxOTkwMDgwNzIxMTQwKgYLYIZIAWUDAgEwCQoEG2h0dHA6Ly9iamNhLm9yZy5jbi9iamNhLmNydDBABgNVHSAEOTA3MDUGCSqBHIbvMgICATAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczASBgoqgRyG7zICAQEeBAQMAjEwMA0GCSqGSIb3DQEBBQUAA4IBAQCeMvmJoSxdPTz/auEfVQSIiOixz0kqCwcSNx9YoH4VzkV0pBHT8Bv4DDCL6A1oLGL380xhQajHxtYsrI3LbJOPZ/bbU1/8OwZodPISx3ouhcm7McXW8I5rJ0YP20QoEqfK0u1mLS82gzujl9E4sJcXIog9XqzUqWtfHrekAsHgKeeWaFu56idCPlphiBbvm1npH0tD3doHvYM+evTEDoaOvjzHgSL7TCQ/cfGABtpEA4KRU5xyLaB7v9hBMqVc/LQ/SYDiwg8N8N87I35Usi5Vd6wreTjS5IjGW/4/XjvipwwZgPgxr9B6lw1dkl/l1NLsWtmZbAxMqkZ0Ypmp3p60",
				sedSM2.base64Decode("MTEyMzA5ODk2NA=="),
				"rTTampZuU/eEmq7Za3CTJEJXK/JzI93YKMHZ90BK823gceGstV1IUeT/Or8MVn61h83raHLClONRJ4e0lfxgGg=="));
		// Prints the raw byte length of the signature verified above so it can be compared with
		// the length printed next.
		System.out.println(sedSM2.base64Decode("rTTampZuU/eEmq7Za3CTJEJXK/JzI93YKMHZ90BK823gceGstV1IUeT/Or8MVn61h83raHLClONRJ4e0lfxgGg==").length);
		// signData returns a base64 string, so it is decoded before taking the length of a
		// signature freshly produced by this engine over "123".
		System.out.println(sedSM2.base64Decode(sedSM2.signData("123")).length);
	}

	/*
	 * 验签
	 */
	@Test
	public void testVer() throws Exception {
		// The original text is turned into UTF-8 bytes. Verification only succeeds if these are
		// exactly the bytes that were signed, so any other charset would change the input and the
		// result.
		System.out.println(sedSM2.verifySignedData("MIIDFDCCAn2gAwIBAgISIAHgDtJZ6BlX0hFibYLOEUMJMA0GCSqGSIb3DQEBBQUAMGIxCzAJBgNVBAYMAkNOMRAwDgYDVQQIDAdCRUlKSU5HMRAwDgYDVQQHDAdCRUlKSU5HMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMREwDwYDVQQDDAhJTlRFUk5BTDAeFw0xOTAxMTEwMzE4MTFaFw0yNDAxMTAwMzE4MTFaMEcxCzAJBgNVBAYMAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMRowGAYDVQQDDBHotoXnuqfnrqHnkIblkZgwMTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEArfhHHunHO33TvkEmkFRjgIjfVo/1RCXOOe+mKr8hU2DlLRVcX+N2lZ+f1qJWGZCWr25Xaj2btkV80KiiqDW8py0BOIih54Nzg9QfRFAhICHFVEu2K2FepOsxyFfFQmELJ9VpOF/yO4HAccveDiGDxDj8jdE9DN8XuhJeuT81Q/ECAwEAAaOB4zCB4DALBgNVHQ8EBAMCA4gwCQYDVR0TBAIwADCBhQYDVR0fBH4wfDA4oDagNIYyaHR0cDovLzE5Mi4xNjguMTM2LjE0OS9jcmwvaW50ZXJuYWwvaW50ZXJuYWxfMC5jcmwwQKA+oDyGOmh0dHA6Ly8xOTIuMTY4LjEzNi4xNDkvY3JsL2ludGVybmFsL2luYy9pbnRlcm5hbF9pbmNfMC5jcmwwHQYDVR0OBBYEFAB/IzON1+nAcZmaYcGsqPzPGAjvMB8GA1UdIwQYMBaAFOM5EtReMWOII5xLTtEM2r6LoE+SMA0GCSqGSIb3DQEBBQUAA4GBAIrAGSnOkNreAVFbaJn7sFV5ZsXWTSLKl1P50pt2xImNrpluF+gWi3Q+eLlLcKOYPl2Lc6SNXSnO1aO6NrchnWO87c9AK2uqXOrU6y0+6hL4GIdTjh89oPBr0Y9EIGVsOl7e6cwhROlAbSm2qeP+P1OiMWgo3OhV1gZ/dT8HnIuQ",
				"超级管理员01&20190310171421&启用二级CA:TESTCA".getBytes("UTF-8"),
				"KnBSuNXJ28RMKbuuTX+NYQ25flegFX/iEWrlUS0vImybsjkHx4iEO9JxthZMDyvBP+m66CcAWpzFYjxu7ftl+aq8695Z1PqFOFsotgDaIBTzKdTYTnEodxvLI/9G7P8M5rE9DqNRakSnN0QLkSZ+oVauD3+sgOeUEmXAxxPCK0w=" ));
	}

	/**
	 * Has no body, so JUnit counts it as passing without calling the engine.
	 */
	@Test
	public void testSignData() throws Exception {
	}

	/**
	 * Also empty, and unlike the other tests it declares no exceptions. It always passes.
	 */
	@Test
	public void testVerifySignData() {

	}
}
