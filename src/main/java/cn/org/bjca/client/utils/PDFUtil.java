/*
 * Checks the arguments of a PDF signing request and moves whole files between disk and byte
 * arrays. Every check first logs its message through writeLog and then throws:
 * ParameterInvalidException for missing or malformed input, ParameterOutRangeException for
 * exceeded limits. A check returns 0 only when it passes. checkPrameterMode runs the checks in a
 * fixed order (input file, output file, extension text, gif image, then numeric ranges), so the
 * first failure decides the exception. The instance has no fields. The static helpers pick a local
 * IP address by scanning the network interfaces.
 */
package cn.org.bjca.client.utils;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFUtil {

    /**
     * 校验模板编号
     *
     * @param IModelId
     * @return
     * @throws Exception
     */
    public int checkTemplate(String IModelId) throws ParameterInvalidException, ParameterOutRangeException {

            // Null or whitespace-only ids are rejected here, before the digit check, so isNumeric
            // never receives null from this method.
            if (IModelId == null || IModelId.trim().length() == 0) {
                writeLog("签章编号为空：30004");
                throw new ParameterInvalidException("签章编号为空：30004");
            }

            // isNumeric tests the untrimmed string, so an id such as ' 12' passes the blank check
            // above but fails here.
            if (!isNumeric(IModelId)) {
                writeLog("签章编号只能为数字：30004");
                throw new ParameterInvalidException("签章编号只能为数字：30004");
            }
            return 0;
    }

    /**
     * 校验输入文件
     *
     * @param inputFile
     * @return
     * @throws Exception
     */
	public int checkInputFile(String inputFile) throws ParameterInvalidException, ParameterOutRangeException {
		if (inputFile == null || inputFile.trim().length() == 0) {
			writeLog("输入文件不存在!30002");
			throw new ParameterInvalidException("输入文件不存在!30002");
		}
		// A name with no dot fails here, before the substring below uses the dot position.
		if (inputFile.lastIndexOf(".") < 0) {
			writeLog("输入文件格式错误!30001");
			throw new ParameterInvalidException("输入文件格式错误!30001");
		}
		String ext = inputFile.substring(inputFile.lastIndexOf(".") + 1);
		// All rules must hold: exactly three characters after the last dot, those characters
		// are 'pdf' in any case, and '.pdf' found after index 0 in the lowercased name. For
		// example, 'a.PDF' passes, 'a.pdfx' fails on length, and '.pdf' alone fails because its
		// index is 0.
		if (ext.length() != 3 || !ext.equalsIgnoreCase("pdf") || inputFile.toLowerCase().lastIndexOf(".pdf") <= 0) {
			writeLog("输入文件格式错误!30001");
			throw new ParameterInvalidException("输入文件格式错误!30001");
		}
		File inpF = new File(inputFile);
		if (!inpF.exists()) {
			writeLog("输入文件不存在!30002");
			throw new ParameterInvalidException("输入文件不存在!30002");
		}
		// The limit is 10 * 1024 * 1024 = 10485760 bytes; a file of exactly that size passes
		// because the test is strictly greater.
		if (inpF.length() > 10 * 1024 * 1024) {
			writeLog("输入文件大小超出10M限制!30003");
			throw new ParameterOutRangeException("输入文件大小超出10M限制!30003");
		}
		// Path length is checked last, so an over-long path to a missing file reports the
		// missing-file error.
		checkPathLength(inputFile);
		return 0;
	}

    /**
     * 校验输出文件
     *
     * @param outputFile
     * @return
     * @throws Exception
     */
    public int checkOupFile(String outputFile) throws ParameterInvalidException, ParameterOutRangeException {
        if (outputFile == null || outputFile.trim().length() == 0) {
            writeLog("输出文件目录不存在!30002");
            throw new ParameterInvalidException("输出文件目录不存在!30002");
        }
        if (outputFile.lastIndexOf(".") < 0) {
            writeLog("输出文件格式错误!30001");
            throw new ParameterInvalidException("输出文件格式错误!30001");
        }

        String ext = outputFile.substring(outputFile.lastIndexOf(".") + 1);
        if (ext.length() != 3 || !ext.equalsIgnoreCase("pdf") || outputFile.toLowerCase().lastIndexOf(".pdf") <= 0) {
            writeLog("输出文件格式错误!30001");
            throw new ParameterInvalidException("输出文件格式错误!30001");
        }

        String path = "";
        // The directory part keeps its trailing separator. If a forward slash appears anywhere it
        // is used; otherwise the last backslash is. For example, 'C:\out\a.pdf' gives 'C:\out\',
        // and a bare 'a.pdf' gives an empty path.
        if (outputFile.indexOf("/") >= 0) {
            path = outputFile.substring(0, outputFile.lastIndexOf("/") + 1);
        } else {
            path = outputFile.substring(0, outputFile.lastIndexOf("\\") + 1);
        }

        File outP = new File(path.length() == 0 ? "." : path);
        if (!outP.isDirectory()) {
            writeLog("输出文件目录不存在!30002");
            throw new ParameterInvalidException("输出文件目录不存在!30002");
        }

        // Only the directory part, not the full file name, is measured against the length limit.
        checkPathLength(path.length() == 0 ? "." : path);
        return 0;
    }

    /**
     * 校验PDF文件路径长度
     *
     * @param path
     * @return
     * @throws Exception
     */
    public int checkPathLength(String path) throws ParameterInvalidException, ParameterOutRangeException {
        if (path == null || path.trim().length() == 0) {
            writeLog("文件不存在!30002");
            throw new ParameterInvalidException("文件不存在!30002");
        }

        // Length is counted in characters: 240 passes and 241 is rejected.
        if (path != null && path.length() > 240) {
            writeLog("文件路径过长!30003");
            throw new ParameterOutRangeException("文件路径过长!30003");
        }

        return 0;
    }

    public int checkExtInfoLength(String extInfo) throws ParameterOutRangeException {
        // Null extension text is accepted; 2049 characters or more are rejected.
        if (extInfo != null && extInfo.length() > 2048) {
            writeLog("签章扩展内容超过了2048字节限制!30003");
            throw new ParameterOutRangeException("签章扩展内容超过了2048字节限制!30003");
        }

        return 0;
    }

    /**
     * 校验文件是否存在
     *
     * @param fileName
     * @param ext
     * @return
     */
    public int fileExists(String fileName, String ext, long fileSize) throws ParameterInvalidException, ParameterOutRangeException {

			if (fileName == null || fileName.trim().length() == 0) {
				writeLog("图片文件不存在!30002");
				throw new ParameterInvalidException("图片文件不存在!30002");
			}
			// ext must end the lowercased name and be found after index 0, so callers pass it in
			// lowercase, such as '.gif'. A null ext skips the format check.
			if (ext != null && (!fileName.toLowerCase().endsWith(ext) || fileName.toLowerCase().lastIndexOf(ext) <= 0)) {
				writeLog("图片文件格式错误!30001");
				throw new ParameterInvalidException("图片文件格式错误!30001");
			}
			File inpF = new File(fileName);
			if (!inpF.exists()) {
				writeLog("图片文件不存在!30002");
				throw new ParameterInvalidException("图片文件不存在!30002");
			}
			// fileSize is an inclusive byte limit; checkPrameterMode passes 20 * 1024 = 20480.
			if (inpF.length() > fileSize) {
				String errorInfo = "超出图片文件大小范围" + fileSize + "字节范围！30003";
				writeLog(errorInfo);
				throw new ParameterOutRangeException(errorInfo);
			}
			checkPathLength(fileName);
		return 0;
	}

    /**
     * 读取文件
     *
     * @param inputFilePath
     * @return
     * @throws Exception
     */
    public byte[] readFile(String inputFilePath) throws ParameterInvalidException {
        BufferedInputStream bufInput = null;
        byte[] inData = null;
        try {
            // The file is read in a single read call sized by available(). An empty file leaves
            // inData null, so callers get null rather than an empty array.
            bufInput = new BufferedInputStream(new FileInputStream(inputFilePath), 1024);
            if (bufInput.available() > 0) {
                int num = bufInput.available();
                inData = new byte[num];
                bufInput.read(inData);
            }
        } catch (Exception e) {
            // Any failure, including a file that is not found, is logged and rethrown as
            // ParameterInvalidException with the original message attached.
            writeLog("读取待输入文件错误!" + e.getMessage());
            throw new ParameterInvalidException("读取待输入文件错误!" + e.getMessage());
        } finally {
            // A failed close is only logged, so it never replaces the data read or an exception
            // already thrown.
            try {
                if (bufInput != null) {
                    bufInput.close();
                }
            } catch (Exception e) {
                writeLog("关闭流异常!" + e.getMessage());
            }
        }
        return inData;
    }

    /**
     * 写入文件
     *
     * @param data
     * @param pathName
     * @return
     * @throws Exception
     */
	public int writeFile(byte[] data, String pathName) throws ParameterInvalidException {
		BufferedOutputStream bufOuput = null;
		try {

			// 创建文件夹
			int slashIndex = pathName.lastIndexOf("/");
			int backslashIndex = pathName.lastIndexOf("\\");
			if (slashIndex != -1) {
				String folderName = pathName.substring(0, slashIndex);
				File file = new File(folderName);
				if (!file.exists()) {
					file.mkdirs();
				}
			}
			if (backslashIndex != -1) {
				String folderName = pathName.substring(0, backslashIndex);
				File file = new File(folderName);
				if (!file.exists()) {
					file.mkdirs();
				}
			}
			// FileOutputStream truncates any existing file at pathName. A null data array fails
			// inside the try and surfaces as ParameterInvalidException.
			bufOuput = new BufferedOutputStream(new FileOutputStream(pathName), 1024);
			bufOuput.write(data);
			bufOuput.flush();
		} catch (Exception e) {
			writeLog("生成输出文件错误!" + e.getMessage());
			throw new ParameterInvalidException("生成输出文件错误!" + e.getMessage());
		} finally {
			// Closing the stream also flushes the 1024-byte buffer to the file.
			try {
				if (bufOuput != null) {
					bufOuput.close();
				}
			} catch (Exception e) {
			}
		}
		return 0;
	}

    /**
     * 判断字符串是否只由数字组成
     */
	public boolean isNumeric(String str) {
		// '[0-9]*' with matches() requires the whole string to be digits and also accepts the
		// empty string. A null str makes matcher throw NullPointerException.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

    /**
     * 记录错误日志
     */
	public void writeLog(String logContent) {
		// Every check sends its message here before throwing, so each rejection is both logged and
		// reported to the caller.
		LoggerUtil.errorlog(logContent);
	}


	/**
	 * 普通模式参数检查
	 * @return
	 * @throws Exception
	 */
	   public int checkPrameterMode(String inputFile, String outputFile, String extInfo, String imageFile,
			String reserved, int iSignStyle, int imageType, int page, float signPosL, float signPosB, float signPosR,
			float signPosT) throws ParameterInvalidException, ParameterOutRangeException {
		// 校验输入文件
		int codeMes = checkInputFile(inputFile);

        // 校验输出文件
        codeMes = checkOupFile(outputFile);

        // 校验签章属性扩展内容
        codeMes = checkExtInfoLength(extInfo);

        // 校验图片是否存在
        codeMes = fileExists(imageFile, ".gif", 20 * 1024);

        // 校验iSignStyle
        if (iSignStyle < 0 || iSignStyle > 3) {
			// iSignStyle accepts 0 through 3 inclusive. This runs only after all the file checks
			// above have passed.
			LoggerUtil.errorlog("签章属性值输入范围错误应该在（0-3）！30002");
			throw new ParameterOutRangeException("签章属性值输入范围错误应该在（0-3）！30002");
        }

        // 校验page
        if (page < 1 || page > 1000) {
			// page accepts 1 through 1000 inclusive.
			LoggerUtil.errorlog("签章页面输入范围错误应该在（1-1000）内！30002");
			throw new ParameterOutRangeException("签章页面输入范围错误应该在（1-1000）内！30002");
        }
        if (imageType<0 || imageType>100) {
			// imageType is checked against 0 to 100 inclusive, the transparency range named in the
			// message.
			LoggerUtil.errorlog("透明度输入范围错误应该在（0-100）内！30002");
			throw new ParameterOutRangeException("透明度输入范围错误应该在（0-100）内！30002");
		}
        // 校验坐标不能为负
        if (signPosL < 0 || signPosB < 0 || signPosR < 0 || signPosT < 0) {
			// Coordinates may be zero but not negative.
			LoggerUtil.errorlog("签章坐标不能负值！30003");
			throw new ParameterOutRangeException("签章坐标不能负值！30003");
         }
        // 校验right坐标和left小
        if (signPosL >= signPosR) {
			// Left must be strictly less than right, so L=100 with R=100 is rejected and the box
			// has positive width.
			LoggerUtil.errorlog("签章左坐标signPosL要小于右坐标signPosR！30003");
			throw new ParameterOutRangeException("签章左坐标signPosL要小于右坐标signPosR！30003");
        }
        // 校验top坐标和down坐标
        if (signPosB >= signPosT) {
			// Bottom must likewise be below top. For example, L=10, B=20, R=110, T=70 passes every
			// coordinate check.
			LoggerUtil.errorlog("签章下坐标signPosB要小于上坐标signPosT！30003");
			throw new ParameterOutRangeException("签章下坐标signPosB要小于上坐标signPosT！30003");
		}
		return 0;
	}

	 /**
     * @Title: getLocalIP
     * @Description: 获取IP地址
     * @return String
     */
    public static String getLocalIP() {
        String localIP = "127.0.0.1";
        try {
            InetAddress ia = getLocalHostLANAddress();
            if(ia != null){
                localIP = ia.getHostAddress();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localIP;
    }

    /**
     * 
     * @Title: getLocalHostLANAddress
     * @Description: 获取本地IP地址
     * @return InetAddress
     */
    public static InetAddress getLocalHostLANAddress() throws Exception {
        try {
            // Preference order: the first site-local, non-loopback address found; otherwise the
            // first other non-loopback address; otherwise InetAddress.getLocalHost().
            InetAddress candidateAddress = null;
            // 遍历所有的网络接口
            for (Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces(); ifaces.hasMoreElements();) {
                NetworkInterface iface = ifaces.nextElement();
                // 在所有的接口下再遍历IP
                for (Enumeration<InetAddress> inetAddrs = iface.getInetAddresses(); inetAddrs.hasMoreElements();) {
                    InetAddress inetAddr = inetAddrs.nextElement();
                    if (!inetAddr.isLoopbackAddress()) {// 排除loopback类型地址
                        // Site-local covers the private ranges 10/8, 172.16/12 and 192.168/16. The
                        // first one found returns at once, so interface order decides between
                        // several.
                        if (inetAddr.isSiteLocalAddress()) {
                            // 如果是site-local地址，就是它了
                            return inetAddr;
                        } else if (candidateAddress == null) {
                            // site-local类型的地址未被发现，先记录候选地址
                            candidateAddress = inetAddr;
                        }
                    }
                }
            }
            if (candidateAddress != null) {
                return candidateAddress;
            }
            // 如果没有发现 non-loopback地址.只能用最次选的方案
            return InetAddress.getLocalHost();
        } catch (Exception e) {
            // Any failure is printed and becomes null, which getLocalIP turns into its loopback
            // default.
            e.printStackTrace();
            return null;
        }
    }
}
