/*
 * Lists numeric algorithm identifiers as interface fields, which Java makes public, static and
 * final.
 */
package cn.org.bjca.client.constants;

public interface EncryptMethodConstant {
    int SGD_RSA = 0x00010000; // RSA加密算法标识
    /***************** SSF33 ************************/
    int SGD_SSF33_ECB = 0x00000201; // SSF33 ECB加密算法标识
    /**
     * For SSF33, SM4 and SM1, the second byte names the cipher (0x02, 0x04 and 0x01) and the low
     * byte the mode (0x01 ECB, 0x02 CBC, 0x04 CFB, 0x08 OFB, 0x10 MAC). For example, SM4 CBC is
     * 0x0400 | 0x02 = 0x0402.
     */
    int SGD_SSF33_CBC = 0x00000202; // SSF33 CBC加密
    int SGD_SSF33_CFB = 0x00000204; // SSF33 CFB加密
    int SGD_SSF33_OFB = 0x00000208; // SSF33 OFB加密
    int SGD_SSF33_MAC = 0x00000210; // SSF33 MAC加密算法标识

    int SGD_SM4_ECB = 0x00000401; // SM4 ECB加密算法标识
    int SGD_SM4_CBC = 0x00000402; // SM4 CBC加密
    int SGD_SM4_CFB = 0x00000404; // SM4 CFB加密
    int SGD_SM4_OFB = 0x00000408; // SM4 OFB加密
    int SGD_SM4_MAC = 0x00000410; // SM4 MAC加密算法标识


    /***************** SM1 *******************/
    int SGD_SM1_ECB = 0x00000101; // SM1 ECB加密算法标识
    int SGD_SM1_CBC = 0x00000102; // SM1 CBC加密
    int SGD_SM1_CFB = 0x00000104; // SM1 CFB加密
    int SGD_SM1_OFB = 0x00000108; // SM1 OFB加密
    int SGD_SM1_MAC = 0x00000110; // SM1 MAC加密算法标识
    
    /*****************  SM2 **********************/
    int SGD_SM2 = 0x00020100;// 加密用SM2
    /**
     * Each SM2 value sets one distinct bit in the byte covered by 0x0000FF00, on top of
     * 0x00020000. SGD_SM2_2 is written with an upper-case 0X, which Java reads the same way.
     */
    int SGD_SM2_1 = 0x00020200; // 签名用SM2
    int SGD_SM2_2 = 0X00020400;//密钥交换用SM2
    int SGD_SM2_3 = 0x00020800; //密钥协商用椭圆曲线

    
    /************* ZUC EEA3和EIA4  ******************/
    int SGD_ZUC_EEA3 = 0x00000801; //祖冲之序列密码算法ZUC/EEA3机密性算法
    int SGD_ZUC_EIA4 = 0x00000802; //祖冲之序列密码算法ZUC/EIA4完整性算法
    
}
