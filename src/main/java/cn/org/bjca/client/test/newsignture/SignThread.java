/*
 * Worker that loops forever, signing a per-thread sequence of counter values when id is 1 and
 * printing a line when id is 2. Passes are tallied in a counter shared by every SignThread. Only
 * an exception ends the loop, which then counts down the latch and stops the thread.
 */
package cn.org.bjca.client.test.newsignture;

import cn.org.bjca.client.security.SecurityEngineDeal;

import java.text.SimpleDateFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class SignThread extends Thread {

    private CountDownLatch threadsSignal;// 计时器
    private SecurityEngineDeal sed;
    public static String cert = "MIIFJTCCBA2gAwIBAgIKQAAAAAAAABV0ZTANBgkqhkiG9w0BAQUFADBSMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMjAeFw0xMzA0MTExNjAwMDBaFw0yMzA0MTIxNTU5NTlaMFoxCzAJBgNVBAYTAkNOMRkwFwYDVQQKDBBEU1ZT6K6+5aSH6K+B5LmmMRkwFwYDVQQLDBBEU1ZT6K6+5aSH6K+B5LmmMRUwEwYDVQQDDAzorr7lpIfor4HkuaYwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKHIFxJQVK+BIx6uIG9CHDzCQUABWIsL9td/+t6ySRDyMZqvl0ZkomS6GFfeqcPjqs0/CDnWcyq7nfK3fmMrc9/Mf76p85eUfGxFCT2DPfvdZh0vuWKrHkoyEIlK34COgdYRPZ2yX82YLS9d5KlxG5JyfW2JKJMvpW79LD01iCZNAgMBAAGjggJ3MIICczAfBgNVHSMEGDAWgBT7t9RWF1iMI33V+EIB1O13m1fr6TAMBgNVHQ8EBQMDB/gAMCsGA1UdEAQkMCKADzIwMTMwNDEyMDAwMDAwWoEPMjAyMzA0MTIyMzU5NTlaMAkGA1UdEwQCMAAwga8GA1UdHwSBpzCBpDBtoGugaaRnMGUxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMRgwFgYDVQQLDA9QdWJsaWMgVHJ1c3QgQ0ExGjAYBgNVBAMMEVB1YmxpYyBUcnVzdCBDQS0yMREwDwYDVQQDEwhjYTRjcmwyNTAzoDGgL4YtaHR0cDovL2xkYXAuYmpjYS5vcmcuY24vY3JsL3B0Y2EvY2E0Y3JsMjUuY3JsMBEGCWCGSAGG+EIBAQQEAwIA/zAqBgtghkgBZQMCATAJCgQbaHR0cDovL2JqY2Eub3JnLmNuL2JqY2EuY3J0MBQGBSpWCwcJBAtKSjEyMzQ1Njc4OTAXBghghkgBhvhEAgQLSkoxMjM0NTY3ODkwGwYIKlaGSAGBMAEEDzAxMTAwMDEwMDA0ODkzMDAaBgYqVgsHAQgEEDE1MENASkoxMjM0NTY3ODkwgbAGA1UdIASBqDCBpTA1BgkqgRwBxTiBFQEwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwNQYJKoEcAcU4gRUCMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVAzAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczANBgkqhkiG9w0BAQUFAAOCAQEADjI8yTkJPNNfjPnHtK3EwHUs1OtvcQWTdCZLlvr6zRiZTScPocvTJfyOX7RaAOhaZ0DzTKjpB/se+X6WUPDmaMaU74x+9KEXK7lyiidl5niiaV5ahV2ykH890je34Q2ILAn6k5b7nKOEoEeoQ0pzthKrTZnlbdm0MNU59Lnu4ePN2F+cyfXowrGiVSw3akglFoyeJ9b317gmsEBQ7VSVLJDhkcPyH4ygzwrMIzD9+e2fYJFyjJ4C+EdyV2mtk+3nOpeGasQtYKxaqiaqpg8eJP86tIKhWBnPzIr7Z4LN96+k8kkUJyTl0pQ+9lXmBF2pja5TrHkQNmdrp7+nW+5Mcg==";
    public static String signedValue = "NiuP0BlJRxd4asLLDgYbTvluie8WORYEmKX62HUuPEQvCTJenPIoEtbgxHxrZYpxBypWdpKPa5i6XaxYkyNf95K+LjmDWVLTQjWouXeLI7n7aADv8O43nrj86Dvtf76UxZpyLTgCQWOgudhthkmjGH3PhXsGrnu6b24zs5wv5xc=";
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * This counter is per instance, so each thread signs its own sequence "0", "1", "2", ...
     * rather than sharing one.
     */
    AtomicInteger inData = new AtomicInteger(0);
    /**
     * Static, so it sums passes across all SignThread instances; SignRandomThread keeps its own
     * okCount1.
     */
    static AtomicInteger okCount = new AtomicInteger(0);
    /**
     * Static as in SignRandomThread: each constructor call overwrites it, so all instances read
     * the id given last.
     */
    private static int id;

    public SignThread(CountDownLatch threadsSignal, SecurityEngineDeal sed, int id) {
        this.threadsSignal = threadsSignal;
        this.sed = sed;
        SignThread.id = id;
    }

    public void run() {
            try {
                for(;;){
                	if(id == 1){
                		// Concatenation uses the AtomicInteger's string form, which is its current
                		// value; on the first pass this signs "0".
                		sed.signData(""+inData);
                	}
                	if(id == 2){
                		System.out.println("mei you....");
                	}                	
                	// Both counters advance after the sign call, so a pass whose signData throws
                	// is not counted.
                	inData.incrementAndGet();
                	okCount.incrementAndGet();
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                // Lets SignMain's await progress by one count; with numThread 3, any three failing
                // workers of either kind release it.
                threadsSignal.countDown();
                // Thread.stop throws ThreadDeath in this thread, which ends run right after the
                // countDown.
                Thread.currentThread().stop();
            }
    }

}
