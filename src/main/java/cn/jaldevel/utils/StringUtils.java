/*
 * String helpers of the SIP SDK: emptiness checks, keeping the dialable characters of a number,
 * mainland mobile-number check, building http URLs, lenient int parsing and hex bytes.
 */
package cn.jaldevel.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern CELL_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean notEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Keeps digits and the dial characters '*', '#' and a leading '+'; for example "138-0013 8000"
     * gives "13800138000". A null number gives "".
     */
    public static String filterNumber(String number) {
        if (number == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if ((c >= '0' && c <= '9') || c == '*' || c == '#' || (c == '+' && sb.length() == 0)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** An 11-digit mobile number starting with 13..19. */
    public static boolean isCellPhone(String number) {
        return number != null && CELL_PHONE.matcher(number.trim()).matches();
    }

    /**
     * For example ("http", "10.0.0.2", 8080, "core/data/", null) gives http://10.0.0.2:8080/core/data/;
     * a query is appended after '?'.
     */
    public static URL buildURL(String scheme, String host, int port, String path, String query) throws MalformedURLException {
        StringBuilder sb = new StringBuilder();
        sb.append(scheme).append("://").append(host);
        if (port > 0) {
            sb.append(':').append(port);
        }
        if (path != null && !path.isEmpty()) {
            if (!path.startsWith("/")) {
                sb.append('/');
            }
            sb.append(path);
        } else {
            sb.append('/');
        }
        if (query != null && !query.isEmpty()) {
            sb.append('?').append(query);
        }
        return new URL(sb.toString());
    }

    public static int toInt(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Two lower-case hex digits, e.g. 0x0A gives "0a". */
    public static String byte2Hex(byte b) {
        return String.format(java.util.Locale.US, "%02x", b & 0xFF);
    }
}
