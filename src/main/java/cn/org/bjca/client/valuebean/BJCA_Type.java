/*
 * Declares three public static integer constants that serve as symmetric algorithm identifiers.
 */
package cn.org.bjca.client.valuebean;

/**
 * 算法类型
 */
public class BJCA_Type {

    // 对称算法
    public final static int BCA_ALG0_AES_256_CBC = 0X0426;
    public final static int BCA_ALGO_3DES_3KEY = 0X66;
    //SM4算法
    public final static int BCA_ALGO_SM4_CBC = 0X190;

}
