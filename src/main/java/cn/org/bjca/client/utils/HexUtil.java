/*
 * Converts between byte arrays and hexadecimal strings, two characters per byte.
 */
package cn.org.bjca.client.utils;

public class HexUtil {
    /**
     * @description 将二进制转换成16进制
     */
    public static String bytesToHexString(byte[] b) {
        StringBuffer buffer = new StringBuffer("");
        // Null or empty input yields null, not "".
        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i < b.length; i++) {
            // Masking maps a negative byte to 0-255, so -1 gives "ff". Values below 16 get a
            // leading 0, so 10 gives "0a".
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                buffer.append(0);
            }
            buffer.append(hv);
        }
        return buffer.toString();
    }

    /**
     * @description 将16进制转换为二进制
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || "".equals(hexString)) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // An odd trailing character is dropped: "0a1" gives one byte, 0x0A.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] r = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // & binds tighter than |, so "3F" gives 3<<4 | 15 = 63.
            r[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]) & 0xff);
        }
        return r;
    }

    /**
     * @description Convert char to byte
     */
    public static byte charToByte(char c) {
        // A digit's index in the uppercase string is its value, hence the upper-casing.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static void main(String[] args) {}
}
