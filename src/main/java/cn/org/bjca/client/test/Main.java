/*
 * Requests, creates and verifies a timestamp over the bytes of "123" using the engine named
 * "TSSSM2", with the profile path set before getInstance. Each print builds a new request, so
 * three requests and two timestamps are made.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.security.SecurityEngineDeal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class Main {

    public static void main(String[] args) throws Exception {

        SecurityEngineDeal.setProfilePath("C:/BJCAROOT");

        final SecurityEngineDeal se = SecurityEngineDeal.getInstance("TSSSM2");

        System.out.println(se.createTSRequest("123".getBytes(), true));

        System.out.println(se.createTS(se.createTSRequest("123".getBytes(), true)));

        System.out.println(
                se.verifyTS(se.createTS(se.createTSRequest("123".getBytes(), true)),
                        "123".getBytes()));
    }

    public static void createFIle() throws Exception {
        File file = new File("G:/" + "500M");

        file.createNewFile();

        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file));
        try {
            // 1024 × 1024 × 500 is 524,288,000, which still fits in an int, so the loop writes the
            // character value 1 that many times.
            for (int i = 0; i < 1024 * 1024 * 500; i++) {
                out.write(1);
            }
            out.flush();
        } finally {
            out.close();
        }
    }


}
