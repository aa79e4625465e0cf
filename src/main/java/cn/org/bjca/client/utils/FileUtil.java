/*
 * Reads a whole file into a byte array, writes a byte array to a path after creating its parent
 * directories, and checks whether a path exists. Read and write errors are logged and reported as
 * null or a status code rather than thrown. Both streams are closed in finally blocks.
 */
package cn.org.bjca.client.utils;

import bjca.org.util.LoggerUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {

	/** 
	 * 
	 * @param filePath String, 待读取文件的路径
	 * @return byte[], 文件内容的字节数组
	 */
	public byte[] readFile(final String filePath) {
		byte[] fileInBuff = null;
		BufferedInputStream inputStream = null;
		try {
			inputStream = new BufferedInputStream(new FileInputStream(filePath), 1024);
			// The buffer is sized from available(); an empty file skips the read, so the method
			// returns null, the same value as on failure.
			if (inputStream.available() > 0) {
				fileInBuff = new byte[inputStream.available()];
				inputStream.read(fileInBuff);
			}
		} catch (Exception e) {
			LoggerUtil.errorlog("Exception in reading file", e);
			LoggerUtil.debuglog("Exception in reading file");
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					LoggerUtil.errorlog("Exception in closed read file IO", e);
					LoggerUtil.debuglog("Exception in closed read file IO", e);
				}
			}
		}
		return fileInBuff;
	}

	/** 
	 * 将字节内容写入文件路径
	 * @param buf, byte[], 待写入文件的字节数组
	 * @param filePath, String, 目标文件路径
	 * @return int, 0 - 成功， 1 - 失败
	 */
	public int writeFile(byte[] buf, final String filePath) {
		int iRet = 0;
		BufferedOutputStream outputStream = null;
		try {
			// Both separator styles are checked so mixed paths work: for "a/b\\c.txt" the '/'
			// branch creates "a" and the '\\' branch then creates "a/b".
			int lastIndex = filePath.lastIndexOf("/");
			int lastIndex1 = filePath.lastIndexOf("\\");
			if (lastIndex != -1) {
				String dirPath = filePath.substring(0,lastIndex);
				File dir = new File(dirPath);
				if (!dir.exists()) {
					// The result of mkdirs is not checked; if it fails, opening the
					// FileOutputStream below fails too, and the method returns 1.
					dir.mkdirs();
				}
			}
			if (lastIndex1 != -1) {
				String dirPath = filePath.substring(0, lastIndex1);
				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
			// FileOutputStream truncates an existing file rather than appending to it.
			outputStream = new BufferedOutputStream(new FileOutputStream(filePath), 1024);
			outputStream.write(buf);
		} catch (Exception e) {
			LoggerUtil.errorlog("Exception in writing file", e);
			LoggerUtil.debuglog("Exception in writing file");
			iRet = 1;
		} finally {
			if (outputStream != null) {
				try {
					// Closing flushes the 1024-byte buffer; a close error is only logged, so iRet
					// can stay 0.
					outputStream.close();
				} catch (Exception e) {
					LoggerUtil.errorlog("Exception in closing writing file IO", e);
					LoggerUtil.debuglog("Exception in closing writing file IO", e);
				}
			}
		}
		return iRet;
	}

	/**
	 * 
	 * @Name: checkFilePath
	 * @Description: 检查路径是否存在，路径为 null 或不存在时返回 false
	 * @param: path , 待检查的路径
	 * @return: boolean
	 */
	public boolean checkFilePath(String path) {

		boolean bRet = true;

		if (path == null) {
			bRet = false;
			return bRet;
		}

		File f = new File(path);
		if (!f.exists()) {
			bRet = false;
			return bRet;
		}

		return bRet;
	}
	
}
