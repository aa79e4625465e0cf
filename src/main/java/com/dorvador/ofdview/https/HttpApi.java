/*
 * Performs HTTP and HTTPS requests over HttpURLConnection: POSTing text and reading the reply, and
 * downloading a document into memory or into the app's external cache directory. Every request
 * method gets its connection from getConnection, which sets 10-second connect and read timeouts.
 * For HTTPS, getConnection first calls handleSSLHandshake, which installs process-wide default
 * trust and hostname checks that delegate to the platform's own. The download methods report their
 * outcome through status[0]: 0 means success, 3 an I/O error, 4 a timeout and 5 a missing
 * Content-Disposition header.
 */
package com.dorvador.ofdview.https;

import android.content.Context;
import android.text.TextUtils;

import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpApi {
    //下载时每次拉去字节个数
    private static int UNIT = 1024*10;
    /**
     * Captured when the class loads, before handleSSLHandshake replaces the default verifier, so
     * it stays the platform verifier that the replacement verifiers delegate to.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Sends params as a POST body and returns the whole response body for status 200 or 206;
     * returns null for any other status, for a null connection or for any exception.
     */
    public static byte[] downloadFileToByteArray(String url, String contentType, String params) {
        byte[] sendlen= new byte[0];
        HttpURLConnection conn = null;
        try {
            // 使用URL和HttpURLConnection类发送网络请求
            conn = getConnection(url);

             if (conn != null) {
                 conn.setRequestProperty("Charset", "UTF-8");
                 conn.setRequestProperty("accept", "*/*");
                 conn.setRequestMethod("POST");
                 conn.setRequestProperty("Content-Type",contentType);

                 PrintWriter out = new PrintWriter(new BufferedOutputStream(conn.getOutputStream()));
                 out.write(params);
                 out.flush();
                 out.close();

                 if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
                     || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                     InputStream inStream=conn.getInputStream();
                     byte[] buf = new byte[UNIT];//每次最多计数个字节
                     byte[] sendbuf=null;
                     int len = 0;
                     // Each chunk is appended by reallocating the array, so after reads of 10240
                     // and 500 bytes sendlen holds 10740 bytes.
                     while((len=inStream.read(buf))!=-1)
                     {
                         sendbuf = byteMerger(sendlen, buf, len);
                         sendlen = sendbuf;
                     }
                     inStream.close();
                     conn.disconnect();
                     return sendlen;
                 }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * 使用URL和HttpURLConnection类下载OFD
     * @param urlPath
     * @param status  下载状态
     * @return 二进制文件数组
     */
    public static byte[] downloadFileBytes(String urlPath, int[] status) {
        InputStream inStream = null;
        try {
            try {
                HttpURLConnection conn = getConnection(urlPath);
                inStream = conn.getInputStream();
                byte[] buf = new byte[UNIT];//每次最多计数个字节
                int len = 0;
                ByteArrayOutputStream des_swap= new ByteArrayOutputStream();
                while((len=inStream.read(buf))!=-1)
                {
                    des_swap.write(buf,0,len);
                }
                inStream.close();
                String attname = conn.getHeaderField("Content-Disposition");
                String fileName;
                if(attname==null||attname.length()<1)
                {
                    status[0]=5;
                    return null;
                }
                // The offset 9 is the length of "filename=", so for attachment;
                // filename="report.ofd" this yields "report.ofd" with quotes, which are removed
                // two lines below.
                fileName = attname.substring(attname.indexOf("filename=") + 9);
                fileName= URLDecoder.decode(fileName, "UTF-8");
                fileName=fileName.replaceAll("\"","");
                status[0]=0;
                return des_swap.toByteArray();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                status[0]=4;
            } catch (InterruptedIOException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                status[0]=3;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                inStream.close();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 使用URL和HttpURLConnection类下载OFD
     * @param urlPath
     * @param status  下载状态
     * @return 下载后的本地文件路径
     */
    public static String downloadFile(String urlPath, Context context, int[] status) {
        InputStream inStream = null;
        try {
            try {
                HttpURLConnection conn = getConnection(urlPath);
                inStream = conn.getInputStream();
                byte[] buf = new byte[UNIT];//每次最多计数个字节
                int len = 0;

                // Ends with a slash so that the file names appended below land inside this
                // directory.
                String destDir = context.getExternalCacheDir().getAbsolutePath()+"/ofdRemoteFile/";
                String tmpFileName = Utils.generateFileName();
                String destPath = destDir + tmpFileName;
                new File(destDir).mkdirs();
                // Mode "rwd" makes each write of file content go synchronously to storage; seeking
                // to 0 makes the copy start at the beginning of the file.
                RandomAccessFile raf=new RandomAccessFile(destPath,"rwd");
                try {
                    raf.seek(0);
                    while((len=inStream.read(buf))!=-1)
                    {
                        raf.write(buf,0,len);
                    }
                } finally {
                    raf.close();
                }
                inStream.close();

                String attname = conn.getHeaderField("Content-Disposition");
                String fileName;
                if(attname==null||attname.length()<1)
                {
                    status[0]=5;
                    Logger.e("OfdReader", "远程文件不支持打开此链接！");
                    return null;
                }
                // When "filename=" is absent the name becomes empty, so the rename below is
                // skipped and the generated temporary name is kept.
                fileName = attname.indexOf("filename=") < 0 ? "" : attname.substring(attname.indexOf("filename=") + 9);
                fileName= URLDecoder.decode(fileName, "UTF-8");
                fileName=fileName.replaceAll("\"","");
                // getName keeps only the last path segment, so a header value such as a/b.ofd
                // becomes b.ofd and the rename cannot leave destDir.
                fileName = new File(fileName).getName();
                status[0]=0;
                Logger.i("OfdReader", "download file success");
                if(!TextUtils.isEmpty(fileName)) {
                    File oldFile = new File(destPath);
                    String newPathName = destDir+fileName;
                    File newFile = new File(newPathName);
                    // If the rename fails, destPath still points at the temporary file, which is
                    // returned instead.
                    if (oldFile.renameTo(newFile)) {
                        destPath = newPathName;
                    }
                }
                return destPath;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                status[0]=4;
                Logger.e("OfdReader", "网络异常，请尝试设置网络");
            } catch (InterruptedIOException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                status[0]=3;
                Logger.e("OfdReader", "文件地址不合法或网络异常！");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }finally {
            try {
                inStream.close();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 使用URL和HttpURLConnection类发送POST网络请求
     * @param urlPath
     *            请求路径
     * @param contentType
     *            请求内容类型
     * @param params
     *            请求参数
     * @return 响应内容，失败时返回null
     */
    public static String post(String urlPath, String contentType, String params) {
        try {
            HttpURLConnection conn = getConnection(urlPath);
            if (conn == null) {
                return null;
            }
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type",contentType);

            PrintWriter out=new PrintWriter(new BufferedOutputStream(conn.getOutputStream()));
            out.write(params);
            out.flush();
            out.close();

            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                InputStreamReader ir =new InputStreamReader(conn.getInputStream());
                try {
                    BufferedReader br = new BufferedReader(ir);
                    StringBuffer line = new StringBuffer();
                    String tmp;
                    // readLine strips line terminators, so a multi-line response comes back as one
                    // string with its line breaks removed.
                    while ((tmp = br.readLine()) != null) {
                        line.append(tmp);
                    }
                    return line.toString();
                } finally {
                    ir.close();
                    conn.disconnect();
                }
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据url的协议获取对应连接
     *
     * @param urlPath
     * @return 连接，失败时返回null
     */
    public static HttpURLConnection getConnection(String urlPath) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlPath);
            if ("HTTPS".equalsIgnoreCase(url.getProtocol())) {
                // Called for every HTTPS URL, before the connection is opened, so the new
                // connection picks up the default socket factory that this call installs.
                handleSSLHandshake();
                conn = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return PLATFORM_VERIFIER.verify(hostname, session);
                    }
                });
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            // Both timeouts are in milliseconds, so connecting and each blocking read may wait up
            // to 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            return conn;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return conn;
    }

    // 定义一个方法，将两个字节数组合并
    public static byte[] byteMerger(byte[] bt1, byte[] bt2, int len2) {
        byte[] bt3 = new byte[bt1.length + len2];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, len2);
        return bt3;
    }

    /**
     * 为https请求设置默认的证书和主机名校验
     * */
    public static void handleSSLHandshake() {
        try {
            // Initialising with a null KeyStore loads the platform's default trusted certificates,
            // and the first manager returned is taken as the X509 one.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final X509TrustManager platformTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            // Each callback forwards to the platform trust manager, so certificate checks throw
            // CertificateException exactly when the platform's checks would.
            TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return platformTrustManager.getAcceptedIssuers();
                }
                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    platformTrustManager.checkClientTrusted(certs, authType);
                }
                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    platformTrustManager.checkServerTrusted(certs, authType);
                }
            }
            };

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            // These defaults apply process-wide to every HttpsURLConnection created afterwards,
            // not only to the ones made by this class.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String arg0, SSLSession arg1) {
                    return PLATFORM_VERIFIER.verify(arg0, arg1);
                }
            });
        } catch (Exception ignored) {

        }
    }


}
