/*
 * Resolves the root configuration directory from the platform's file separator and exposes that
 * separator; LoggerUtil builds its default log directory from both.
 */
package bjca.org.util;

import java.io.File;

public class GetPathUtil {
	private static String BJCAROOT_PATH_UNIX = "/usr/BJCAROOT";
	private static String BJCAROOT_PATH_WIN = "BJCAROOT";

	public static String getConfigPath() {
		String ConfigPath;

		if (System.getProperty("file.separator").equals("/")) {
			ConfigPath = BJCAROOT_PATH_UNIX;
		} else {
			// The first two characters of user.home, such as "C:" on a drive-letter path, give a
			// root like "C:\BJCAROOT".
			String drive = System.getProperty("user.home").substring(0, 2);
			ConfigPath = drive + File.separator + BJCAROOT_PATH_WIN;
		}

		return ConfigPath;
	}

	public static String getOsFileSeparator() {
		return System.getProperty("file.separator");
	}

	public static void main(String args[]) {
		System.out.println(LoggerUtil.getLogPath());

		String path = "c:/test";

		LoggerUtil.setLogPath(path);

		System.out.println(LoggerUtil.getLogPath());
	}
}
