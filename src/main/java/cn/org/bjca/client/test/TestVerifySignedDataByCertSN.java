/*
 * Sets the SecurityEngineDeal profile path before getInstance, then prints every certificate and
 * calls signDataReAllInfo on a fixed string.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.security.SecurityEngineDeal;

public class TestVerifySignedDataByCertSN {
    public static void main(String[] args) throws Exception {
        SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
        SecurityEngineDeal deal = SecurityEngineDeal.getInstance("SVSDefault");
        System.out.println(deal.getAllCert());
        deal.signDataReAllInfo("ab#cd#");
    }
}
