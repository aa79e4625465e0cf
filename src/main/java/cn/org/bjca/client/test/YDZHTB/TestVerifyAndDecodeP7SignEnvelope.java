/*
 * Two JUnit tests read one encrypted file, Base64-encode it and pass it to a SecurityEngineDeal
 * obtained for the SVSDefault application. One test verifies and decrypts the signed envelope, and
 * the other only verifies its signature. Each test sets the profile path before getInstance and
 * stores the instance in the shared sed field. Results come back as numeric status codes, which
 * each test turns into console messages through a switch. Exceptions are also mapped to messages
 * by type rather than rethrown, so a test passes even when the service reports a failure.
 */
package cn.org.bjca.client.test.YDZHTB;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.FileUtil;
import cn.org.bjca.client.utils.Base64Util;

import java.io.UnsupportedEncodingException;

import org.junit.Before;
import org.junit.Test;

public class TestVerifyAndDecodeP7SignEnvelope {

    private String p7SignEnvelope = null;

    private SecurityEngineDeal sed = null;

    /**
     * Shared by both tests: it reads the input file and, in the decryption test, writes the
     * decrypted content to disk.
     */
    FileUtil fileUtil = new FileUtil();

    /**
     * Turns the raw file bytes into the Base64 text that the service calls take, and encodes
     * returned attributes for printing.
     */
    Base64Util base64Util = new Base64Util();

    @Test
    public void testVerifyAndDecryptP7SignEnvelope() {
        SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
        try {
            sed = SecurityEngineDeal.getInstance("SVSDefault");
            byte[] f = fileUtil.readFile("E:\\项目\\2019项目\\移动招投标\\20190704解密失败\\解密失败文件\\22.enc");
            // The file is sent as Base64 text. The length of the returned array selects the branch
            // below, and a null result is handled separately instead of being dereferenced.
            byte[][] v = sed.verifyAndDecodeP7SignEnvelop("9HNYD20190000000005139", base64Util.BJS_EncodeBase64(f), false);
            // a single element is an error code, three elements are the decrypted content and its attributes
            if (v != null && v.length == 1) {
                // The lone element holds the status code as bytes and is converted to an int so
                // the switch can match it. Known codes run from -1 to -17; any other value reaches
                // the default branch, which prints the raw number.
                int i = ArrayByteUtil.byteToInt(v[0]);
                switch (i) {
                    case -17:
                        System.out.println("解密原文后，原文摘要和属性中摘要信息不匹配");
                        break;
                    case -16:
                        System.out.println("从最内层P7中获取到的原文为空");
                        break;
                    case -15:
                        System.out.println("解密数字信封为空");
                        break;
                    case -14:
                        System.out.println("根据UID获取证书失败");
                        break;
                    case -13:
                        System.out.println("根据UID获取解密密钥失败");
                        break;
                    case -12:
                        System.out.println("从最外层P7中获取到的数字信封为空");
                        break;
                    case -11:
                        System.out.println("加密包是P7签名数据，验证最外层P7发生其他错误，请查看服务器日志");
                        break;
                    case -10:
                        System.out.println("加密包是P7签名数据，验证最外层P7签名失败");
                        break;
                    case -9:
                        System.out.println("获取应用实例失败");
                        break;
                    case -8:
                        System.out.println("输入参数P7签名信封为空");
                        break;
                    case -7:
                        System.out.println("输入参数UID为空");
                        break;
                    case -6:
                        System.out.println("输入参数个数不足，缺少参数");
                        break;
                    case -5:
                        System.out.println("验证最内层P7失败");
                        break;
                    case -4:
                        System.out.println("加密包是P7签名数据，但不包含属性信息(原文P1签名)");
                        break;
                    case -3:
                        System.out.println("加密包是P7签名数据，但不包含属性信息(客户端版本号)");
                        break;
                    case -2:
                        System.out.println("加密包是P7签名数据，但不包含属性信息(摘要)");
                        break;
                    case -1:
                        System.out.println("加密包不是P7签名数据，数据格式不正确");
                        break;
                    default:
                        System.out.println("返回未知错误码，错误码为" + i);
                        break;
                }
            } else if (v != null && v.length == 3) {
                // Element 0 is written to disk as the decrypted content. Elements 1 and 2 are
                // printed as Base64 and skipped when null, so a missing attribute produces no
                // output line.
                for (int i = 0; i < v.length; i++) {
                    if (i == 0) {
                        fileUtil.writeFile(v[i], "E:\\10M.rar");
                    } else if (v[i] != null) {
                        System.out.println(base64Util.BJS_EncodeBase64(v[i]));
                    }
                }
            } else if (v != null) {
                // Any other array length is reported with its size, so an unexpected result shape
                // still shows up in the output.
                System.out.println("返回值异常 ，返回的二维数组长度为" + v.length);
            } else {
                System.out.println("返回值为空");
            }
        } catch (SVSConnectException e) {
            System.out.println("连接异常");
        } catch (ApplicationNotFoundException e) {
            System.out.println("应用未找到异常");
        } catch (InitException e) {
            System.out.println("初始化异常");
        } catch (UnsupportedEncodingException e) {
            System.out.println("不支持的编码格式异常");
        } catch (ParameterTooLongException e) {
            System.out.println("参数过长异常");
        } catch (CommonClientException e) {
            System.out.println("客户端异常");
        } catch (Exception e) {
            // Anything not mapped above, including runtime exceptions, lands here and has its
            // stack trace printed, so only Errors escape this test method.
            e.printStackTrace();
        }
    }

    @Test
    public void testVerifySignedDataByP7AttachWithHash() {
        SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
        try {
            sed = SecurityEngineDeal.getInstance("SVSDefault");
            byte[] f = fileUtil.readFile("E:\\项目\\2019项目\\移动招投标\\20190704解密失败\\解密失败文件\\22.enc");
            // This call uses the same Base64 input as the decryption test but returns a plain int
            // status, where 0 means success. Its negative codes do not match those of
            // verifyAndDecodeP7SignEnvelop: for example, -5 here means the signature check failed,
            // while -5 there refers to the innermost P7.
            int i = sed.verifySignedDataByP7AttachWithHash(base64Util.BJS_EncodeBase64(f));
            switch (i) {
                case 0:
                    System.out.println("验签成功");
                    break;
                case -1:
                    System.out.println("加密包不是P7签名数据，数据格式不正确");
                    break;
                case -2:
                    System.out.println("加密包是P7签名数据，但不包含属性信息(摘要)");
                    break;
                case -3:
                    System.out.println("加密包是P7签名数据，但不包含属性信息(客户端版本号)");
                    break;
                case -4:
                    System.out.println("加密包是P7签名数据，但不包含属性信息(原文P1签名)");
                    break;
                case -5:
                    System.out.println("加密包是P7签名数据，且包含属性信息，但P7签名验证不通过");
                    break;
                case -6:
                    System.out.println("输入参数个数不足，缺少参数");
                    break;
                case -7:
                    System.out.println("输入参数为空");
                    break;
                case -8:
                    System.out.println("获取应用实例失败");
                    break;
                case -9:
                    System.out.println("验签时发生其他错误，请查看服务器日志");
                    break;
                default:
                    System.out.println("返回未知错误码，错误码为" + i);
                    break;
            }
        } catch (SVSConnectException e) {
            System.out.println("连接异常");
        } catch (ApplicationNotFoundException e) {
            System.out.println("应用未找到异常");
        } catch (InitException e) {
            System.out.println("初始化异常");
        } catch (UnsupportedEncodingException e) {
            System.out.println("不支持的编码格式异常");
        } catch (ParameterTooLongException e) {
            System.out.println("参数过长异常");
        } catch (ParameterInvalidException e) {
            // Unlike the decryption test there is no catch-all here. Because the method declares
            // no throws clause, every checked exception these calls can raise must be one of the
            // caught types, and an unchecked exception fails the test.
            System.out.println("参数错误");
        } catch (CommonClientException e) {
            System.out.println("客户端异常");
        }
    }

    @Before
    public void init() throws Exception {
    }
}
