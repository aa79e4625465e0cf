/*
 * Provides static helpers for the client: UTF-8 string and byte conversion, turning a JSON array
 * into a String array, binding a local UDP socket on a rotating port, finding a local IPv4
 * address, and a hex MD5 digest. The only shared state is the next port to try for UDP sockets.
 */
package com.velvirio.sc_poc;

import java.math.BigInteger;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;

public class PocUtils {


    public static String bytes2Str(byte[] data, int length) {
        return new String(data, 0, length, Charset.forName("UTF-8"));
    }

    public static byte[] str2Bytes(String str) {
        return str.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * A null array gives null. An element that getString rejects is left null in its slot, so the
     * result always has the array's length.
     */
    public static String[] getStrsFromJsonArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        String[] result = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                result[i] = jsonArray.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Shared across calls: every attempt, successful or not, advances it, so each new socket
     * starts its search one port past the last one tried.
     */
    private static int localPort = 9396;

    /**
     * 在9396~12000之间依次尝试端口创建udpSocket，端口被占用则尝试下一个
     */
    public static DatagramSocket generalLocalUdpSocket() {
        // Loops until a bind succeeds. For example, if 9396 is taken and 9397 is free, the call
        // returns a socket on 9397 and leaves localPort at 9398. Once it passes 12000, it wraps
        // back to 9396.
        while (true){
            try{
                if (localPort>12000) {
                    localPort = 9396;
                }
                return new DatagramSocket(localPort);
            }catch (SocketException exce){
                exce.printStackTrace();
            }finally {
                localPort++;
            }
        }
    }

    /**
     * 获取本机非回环的IPV4地址
     */
    public static String getHostIP() {
        // Stays null when no interface has a non-loopback IPv4 address or when enumeration throws.
        String hostIp = null;
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue;// skip ipv6
                    }
                    if (!"127.0.0.1".equals(ia.getHostAddress())) {
                        hostIp = ia.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return hostIp;
    }

    //32位MD5加密
    public static String makeMd5(String text) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有这个md5算法！");
        }
        byte[]md=messageDigest.digest(text.getBytes());
        // Signum 1 makes the digest read as a non-negative number, so toString(16) gives plain
        // lowercase hex with no minus sign.
        BigInteger bigInteger=new BigInteger(1,md);
        String md5 = bigInteger.toString(16);

        //BigInteger会把0省略掉,需补全至32位
        while(md5.length()<32){
            md5="0"+md5;
        }
        return md5;
    }
}
