package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.utils.FileUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class DefaultSecurityEngineDeal extends SecurityEngineDeal
{
    private static final int kb = 1024;

    private static final int mb = 1024 * 1024;

    private static final int blockLenSM4 = 128 * kb;

    private SecurityEngine safeEng = null;

    @Override
    public boolean encryptFile(String symmKey, byte[] IV, String srcFilePath, String destFilePath)
            throws InitException, CommonClientException, ParameterTooLongException
    {
        File inFile = new File(srcFilePath);
        if (!inFile.exists())
        {
            throw new InitException("inFile is not exist");
        }
        File outFile = new File(destFilePath);
        if (!outFile.exists())
        {
            try
            {
                outFile.createNewFile();
            }
            catch (IOException e)
            {
                throw new InitException("outFile path is not exist");
            }
        }

        if (safeEng.getServerCertificate() == null)
        {
            throw new InitException("Get Instance fail");
        }

        byte[] desSymmKey = new Base64Util().BJS_DecodeBase64(symmKey);
        int desKeyLen = desSymmKey == null ? 0 : desSymmKey.length;
        long fileSize = inFile.length();

        if (fileSize >= 5 * mb)
        {
            if (fileSize > 1024 * mb)
            {
                LoggerUtil.errorlog("The file is larger than 1024M");
                LoggerUtil.debuglog("The file is larger than 1024M");
                throw new ParameterTooLongException("The file is larger than 1024M");
            }

            byte[] lastEncryptedIV = IV == null ? null : Arrays.copyOf(IV, 16);

            long count = fileSize / blockLenSM4;
            byte[] buffSM4 = new byte[blockLenSM4];
            int lastBlockLength = (int) (fileSize % blockLenSM4);
            byte[] buff = new byte[lastBlockLength];
            if (lastBlockLength >= 0)
            {
                count--;
                buff = new byte[blockLenSM4 + lastBlockLength];
            }

            FileInputStream fin = null;
            FileOutputStream foutTrue = null;
            try
            {
                File outFileTrue = new File(destFilePath);
                if (outFileTrue.exists())
                {
                    // 删除已经存在的文件
                    outFileTrue.delete();
                }

                fin = new FileInputStream(inFile);
                foutTrue = new FileOutputStream(outFileTrue, true);
                byte[] op4 = null;
                for (int i = 0; i < count; i++)
                {
                    fin.read(buffSM4);
                    if (desKeyLen == 24)
                    {
                        op4 = safeEng.symmEncryptDataNoPadding(desSymmKey, buffSM4);
                    }
                    else if (desKeyLen == 16)
                    {
                        int IVLen = lastEncryptedIV == null ? 0 : lastEncryptedIV.length;
                        if (IVLen != 16)
                        {
                            throw new CommonClientException("SM4_CBC iv len is not 16, iv len = " + IVLen);
                        }
                        op4 = safeEng.symmEncryptDataCBCSM4NoPadding(desSymmKey, lastEncryptedIV, buffSM4);
                        // the last cipher block chains into the next chunk
                        int p = op4.length;
                        lastEncryptedIV = Arrays.copyOfRange(op4, p - 16, p);
                    }
                    else
                    {
                        throw new CommonClientException("unsupported key len = " + desKeyLen);
                    }
                    foutTrue.write(op4);
                }

                fin.read(buff);
                if (desKeyLen == 24)
                {
                    op4 = safeEng.symmEncryptData(desSymmKey, buff);
                }
                else if (desKeyLen == 16)
                {
                    op4 = safeEng.symmEncryptDataCBCSM4(desSymmKey, lastEncryptedIV, buff);
                }
                foutTrue.write(op4);
                return true;

            }
            catch (FileNotFoundException dnfe)
            {
                LoggerUtil.errorlog("读取文件发生异常 :", dnfe);
                LoggerUtil.debuglog("读取文件发生异常 :", dnfe);
            }
            catch (IOException ioe)
            {
                LoggerUtil.errorlog("读取文件发生异常 :", ioe);
                LoggerUtil.debuglog("读取文件发生异常 :", ioe);
            }
            finally
            {
                if (fin != null)
                {
                    try
                    {
                        fin.close();
                    }
                    catch (IOException e)
                    {
                        LoggerUtil.errorlog("关闭文件流发生异常 :", e);
                        LoggerUtil.debuglog("关闭文件流发生异常 :", e);
                    }
                }
                if (foutTrue != null)
                {
                    try
                    {
                        foutTrue.close();
                    }
                    catch (IOException ioe1)
                    {
                        LoggerUtil.errorlog("关闭文件流发生异常 :", ioe1);
                        LoggerUtil.debuglog("关闭文件流发生异常 :", ioe1);
                    }
                }
            }
            return false;
        }
        else
        {
            FileUtil fu = new FileUtil();
            byte[] plainContent = fu.readFile(srcFilePath);
            if (plainContent == null)
            {
                return false;
            }

            byte[] encryptContent = null;
            if (desKeyLen == 24)
            {
                encryptContent = safeEng.symmEncryptData(desSymmKey, plainContent);
            }
            else if (desKeyLen == 16)
            {
                int IVLen = IV == null ? 0 : IV.length;
                if (IVLen != 16)
                {
                    throw new CommonClientException("SM4_CBC iv len is not 16, iv len = " + IVLen);
                }
                encryptContent = safeEng.symmEncryptDataCBCSM4(desSymmKey, IV, plainContent);
            }
            else
            {
                throw new CommonClientException("unsupported key len = " + desKeyLen);
            }

            if (encryptContent == null)
            {
                return false;
            }
            else
            {
                return fu.writeFile(encryptContent, destFilePath) == 0;
            }
        }
    }

    @Override
    public boolean decryptFile(String symmKey, String srcFilePath, String destFilePath)
            throws ParameterTooLongException, InitException, CommonClientException
    {
        File inFile = new File(srcFilePath);
        if (!inFile.exists())
        {
            throw new InitException("inFile is not exist");
        }
        File outFile = new File(destFilePath);
        if (!outFile.exists())
        {
            try
            {
                outFile.createNewFile();
            }
            catch (IOException e)
            {
                throw new InitException("outFile path is not exist");
            }
        }

        if (safeEng.getServerCertificate() == null)
        {
            throw new InitException("Get Instance fail");
        }

        byte[] desSymmKey = new Base64Util().BJS_DecodeBase64(symmKey);

        long fileSize = inFile.length();

        if (fileSize >= 5 * mb)
        {
            if (fileSize > 1024 * mb)
            {
                LoggerUtil.errorlog("The file is larger than 1024M");
                LoggerUtil.debuglog("The file is larger than 1024M");
                throw new ParameterTooLongException("The file is larger than 1024M");
            }
            long blockLen = 65536;
            long count = fileSize / blockLen;
            byte[] buff = new byte[65536];
            int lastBlockLength = (int) (fileSize % blockLen);
            byte[] buff2 = new byte[lastBlockLength];
            if (lastBlockLength >= 0)
            {
                count--;
                buff2 = new byte[lastBlockLength + 65536];
            }

            FileInputStream fin = null;
            FileOutputStream foutTrue = null;
            try
            {
                File outFileTrue = new File(destFilePath);
                if (outFileTrue.exists())
                {
                    // 删除已经存在的文件
                    outFileTrue.delete();
                }

                fin = new FileInputStream(inFile);
                foutTrue = new FileOutputStream(outFileTrue, true);

                for (int i = 0; i < count; i++)
                {
                    fin.read(buff);
                    byte[] op3 = safeEng.symmDecryptDataNoPadding(desSymmKey, buff);
                    if (op3 == null)
                    {
                        LoggerUtil.errorlog("decryptFile fail");
                        return false;
                    }
                    foutTrue.write(op3);
                }

                fin.read(buff2);
                byte[] op5 = safeEng.symmDecryptData(desSymmKey, buff2);
                if (op5 == null)
                {
                    return false;
                }
                foutTrue.write(op5);
                return true;

            }
            catch (FileNotFoundException dnfe)
            {
                LoggerUtil.errorlog("读取文件发生异常 :", dnfe);
                LoggerUtil.debuglog("读取文件发生异常 :", dnfe);
            }
            catch (IOException ioe)
            {
                LoggerUtil.errorlog("读取文件发生异常 :", ioe);
                LoggerUtil.debuglog("读取文件发生异常 :", ioe);
            }
            finally
            {
                if (fin != null)
                {
                    try
                    {
                        fin.close();
                    }
                    catch (IOException e)
                    {
                        LoggerUtil.errorlog("关闭文件流发生异常 :", e);
                        LoggerUtil.debuglog("关闭文件流发生异常 :", e);
                    }
                }

                if (foutTrue != null)
                {
                    try
                    {
                        foutTrue.close();
                    }
                    catch (IOException ioe1)
                    {
                        LoggerUtil.errorlog("关闭文件流发生异常 :", ioe1);
                        LoggerUtil.debuglog("关闭文件流发生异常 :", ioe1);
                    }
                }
            }
            return false;
        }
        else
        {
            FileUtil fu = new FileUtil();
            byte[] desFileContent = fu.readFile(srcFilePath);
            if (desFileContent == null)
            {
                return false;
            }
            byte[] plainContent = safeEng.symmDecryptData(desSymmKey, desFileContent);
            if (plainContent == null)
            {
                return false;
            }
            else
            {
                return fu.writeFile(plainContent, destFilePath) == 0;
            }
        }
    }

}
