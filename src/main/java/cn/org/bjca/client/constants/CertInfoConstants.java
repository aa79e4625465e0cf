/*
 * Numbers the certificate fields a caller can select, each as a plain int constant with no
 * behavior attached.
 */
package cn.org.bjca.client.constants;

public class CertInfoConstants {
    /**
     * Codes start at 1; 3 and 22 are not assigned.
     */
    public static final int CERT_VERSION = 1;
    public static final int CERT_SERIALNUMBER = 2;
    
    /**
     * 证书颁发者信息
     * */
    public static final int CERT_ISSUER_C = 4;
    public static final int CERT_ISSUER_O = 5;
    public static final int CERT_ISSUER_OU = 6;
    public static final int CERT_ISSUER_ST = 7;
    public static final int CERT_ISSUER_CN = 8;
    public static final int CERT_ISSUER_L = 9;
    public static final int CERT_ISSUER_E = 10;
    /**
     * 证书有效期信息
     * */
    public static final int CERT_NOT_BEFORE = 11;
    public static final int CERT_NOT_AFTER = 12;
    /**
     * 证书使用者信息
     * */
    public static final int CERT_SUBJECT_C = 13;
    /**
     * Issuer codes 4 to 10 and subject codes 13 to 19 list their parts in the same order: C, O,
     * OU, ST, CN, L, E. A subject code is therefore the issuer code plus 9; for example,
     * CERT_ISSUER_CN 8 gives CERT_SUBJECT_CN 17.
     */
    public static final int CERT_SUBJECT_O = 14;
    public static final int CERT_SUBJECT_OU = 15;
    public static final int CERT_SUBJECT_ST = 16;
    public static final int CERT_SUBJECT_CN = 17;
    public static final int CERT_SUBJECT_L = 18;
    public static final int CERT_SUBJECT_E = 19;

    public static final int CERT_ISSUER_DN = 20;
    public static final int CERT_SUBJECT_DN = 21;
    public static final int CERT_PUBKEY = 30;
    public static final int CERT_TYPE = 31;    
    /**
     * The _BAK codes 23 to 29 follow the subject order at an offset of 10, so CERT_SUBJECT_CN_BAK
     * is 17 plus 10, which is 27.
     */
    public static final int CERT_SUBJECT_C_BAK = 23;
    public static final int CERT_SUBJECT_O_BAK = 24;
    public static final int CERT_SUBJECT_OU_BAK = 25;
    public static final int CERT_SUBJECT_ST_BAK = 26;
    public static final int CERT_SUBJECT_CN_BAK = 27;
    public static final int CERT_SUBJECT_L_BAK = 28;
    public static final int CERT_SUBJECT_E_BAK = 29;

}
