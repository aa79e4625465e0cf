/*
 * Holds the client's global settings as static state and fills them from two sources: a properties
 * reply fetched over a socket, or a local profile file. Both sources feed one shared Properties
 * object. loadConfig then hands that object to PropertiesConfigForSVS and PropertiesConfigForTSS,
 * and finally copies its own keys into the static fields. To use server-supplied values, call
 * getProperties(ip, port) or setProperties before loadConfig. loadConfig only reads the file when
 * the shared object is still empty.
 */
package cn.org.bjca.client.config;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.GetPathUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Properties;

public class PropertiesConfig {
    /**
     * Stays false until loadConfig finds an isDebug key or setDebug is called.
     */
    private static boolean isDebug;
    /**
     * Defaults to the JVM's file.encoding system property; a profile "encoding" key replaces it.
     */
    private static String encoding = System.getProperty("file.encoding");
    private static String connectionMode = "1";
    private static int retryTimes = 4;
    private static int limiter = 1000;
    /**
     * The single shared store that every loader reads from and writes into; setProperties swaps
     * the whole object.
     */
    private static Properties props = new Properties();

    public static int getRetryTimes() {
        return retryTimes;
    }

    public static void setRetryTimes(int retryTimes) {
        PropertiesConfig.retryTimes = retryTimes;
    }

    /**
     * 用于从CLS获取服务器端列表，参数传入CLS的ip地址以及端口
     * @param ClsIp CLS 的ip地址
     * @param ClsPort CLS 的端口
     */
    public static Properties getProperties(String ClsIp, int ClsPort) throws InitException {
        Socket s = null;
        OutputStream os = null;
        InputStream is = null;
        FilterOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        try {
            int OPCODE_GET_COPROSVR = 0x7D1;
            s = new Socket(ClsIp,ClsPort);
            os = s.getOutputStream();
            is = s.getInputStream();

            int headFlag = 20;
            int version = 2;
            int opCode = OPCODE_GET_COPROSVR;
            byte[] packageType = ArrayByteUtil.intToByte(0);
            byte[] length = ArrayByteUtil.intToByte(0);
            os.write(ArrayByteUtil.intToByte(headFlag));
            os.write(ArrayByteUtil.intToByte(version));
            os.write(ArrayByteUtil.intToByte(opCode));
            os.write(packageType);
            os.write(length);
            os.flush();
            baos = new ByteArrayOutputStream();
            fos = new FilterOutputStream(baos);
            int len = -1;
            byte[] data = new byte[10];
            // Reads 10-byte chunks until read returns -1; once the reply has begun, a second with
            // nothing more ends it too, for a server that keeps the connection open.
            try {
                while((len = is.read(data)) != -1) {
                    fos.write(data, 0, len);
                    s.setSoTimeout(1000);
                }
            } catch (SocketTimeoutException e) {
                len = -1;
            }
            // Every chunk read was written inside the loop, so len is -1 here and nothing more is
            // written.
            if(len > 0) {
                fos.write(data, 0, len);
            }
            fos.flush();
            data = baos.toByteArray();
            int datalen = data.length;
            byte[] error = new byte[4];
            System.arraycopy(data,12,error,0,4);
            if(ArrayByteUtil.byteToInt(error) == 0) {
                byte[] propertyData = new byte[datalen - 24];
                System.arraycopy(data,24,propertyData,0,propertyData.length);
                ByteArrayInputStream str = new ByteArrayInputStream(propertyData);
                // load adds to the shared props, so keys from the server overwrite same-named keys
                // already present and other keys stay.
                props.load(str);
            }
        } catch (Exception e) {
            throw new InitException("Get properties from server fail ! " + e.getMessage());
        } finally {
            if(os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return props;
    }

    public static void setProperties(Properties prop) {
        props = prop;
    }

    public static Properties getProperties() {
        return props;
    }

    /**
     * Returns false only when reading the profile or the sub-loaders fail inside the try. Parse
     * failures in the keys below are not caught here.
     */
    public static boolean loadConfig(){
        if (props.size() == 0) {
            // A missing file is not an error: props stays empty and the sub-loaders fall back to
            // their defaults.
            String filePath = GetPathUtil.getProfilePath();
            File file = new File(filePath);
            InputStream in = null;
            try {
                if (file.exists()) {
                    in = new FileInputStream(filePath);
                    props.load(in);
                }
                PropertiesConfigForSVS.loadConfig(props);
                PropertiesConfigForTSS.loadConfig(props);
            } catch (Exception e) {
                LoggerUtil.errorlog("Read profile error!", e);
                LoggerUtil.debuglog("Read profile error!", e);
                return false;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch(Exception e) {
                        LoggerUtil.debuglog("Close FileInputStream error!", e);
                        LoggerUtil.errorlog("Close FileInputStream error!", e);
                    }
                }
            }
        } else {
            // Props already filled by the socket call or setProperties are used as they are,
            // without touching the file.
            PropertiesConfigForSVS.loadConfig(props);
            PropertiesConfigForTSS.loadConfig(props);
        }

        // Only the exact string "true" enables debug; any other present value disables it, and an
        // absent key leaves it as it was.
        if (props.containsKey("isDebug")) {
            if ("true".equals(props.getProperty("isDebug"))) {
                isDebug = true;
            } else {
                isDebug = false;
            }
        }
        if (props.containsKey("encoding")) {
            encoding = props.getProperty("encoding");
        }
        if (props.containsKey("connectionMode")) {
            connectionMode = props.getProperty("connectionMode");
        }
        if (props.containsKey("retryTimes")) {
            // parseInt throws NumberFormatException for a non-numeric value, and loadConfig does
            // not catch it.
            retryTimes = Integer.parseInt(props.getProperty("retryTimes"));
        }
        if (props.containsKey("limiter")) {
            limiter = Integer.parseInt(props.getProperty("limiter"));
        }
        return true;
    }

    public static int getLimiter() {
        return limiter;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean isDebug) {
        PropertiesConfig.isDebug = isDebug;
    }

    public static String getEncoding() {
        return encoding;
    }

    public static void setEncoding(String encoding) {
        PropertiesConfig.encoding = encoding;
    }

    public static String getConnectionMode() {
        return connectionMode;
    }

    public static void setConnectionMode(String connectionMode) {
        PropertiesConfig.connectionMode = connectionMode;
    }
}
