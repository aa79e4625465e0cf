/*
 * Builds a QR code image, returned as Base64 PNG text, from a parameter map that carries user
 * info. getCode first asks the code server for the code's validity and head, then assembles a
 * type-1 payload, renders it and posts a generation log. When a server step fails and ping reports
 * the host unreachable, it falls back to genCodeNo, which builds a type-0 payload locally without
 * any network call. deal XOR-encodes and Base64-wraps the user info that
 * AppAnalysisCodeController.deal reverses, and getAddTime derives the expiry from a validity in
 * minutes.
 */
package com.selsara.offline;

import android.graphics.Bitmap;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.selsara.offline.model.AjaxResult;
import com.selsara.offline.model.CGenerateCodeLog;
import com.selsara.offline.model.CQrCodeInfo;
import com.selsara.offline.utils.QRCodeAndroidUtils;
import com.selsara.offline.utils.RandomUtils;
import com.selsara.offline.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AppGenerateCodeController {

    private static String address = "https://www.codeserver.example:8443/codemanegement-admin";
    /**
     * For PNG the quality argument is ignored because the format is lossless. Base64.DEFAULT wraps
     * the encoded output into lines.
     */
    private static String bitmapToString(Bitmap bitmap, int codeSize) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, codeSize, bStream);
        byte[] bytes = bStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
    public static AjaxResult genCodeNo(Map<String, Object> map) {
        Bitmap bitmap = null;
        String imgStr = "";
        try {
            // Type 0 tells the analyzer to read the encoded user info from codeMang.
            map.put("type",0);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting and reparsing the current time drops milliseconds. The next line turns
            // the yyyy-MM-dd HH:mm:ss text into the pattern yyyyMMdd-HHmmss.
            Date now = df.parse(getTime());
            map.put("datetime", df.format(now).replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "-"));
            map.put("qrCodeHead", "");
            // userinfo is removed so that only its encoded form, under codeMang, enters the
            // payload. A missing userinfo makes toString throw, and the catch turns that into an
            // error result.
            Object keyObj = map.get("userinfo");
            map.remove("userinfo");
            map.put("codeMang", deal(keyObj.toString()));
            String qrContent = Utils.mapToJson(map);
            // The serialised map is drawn into a 600 by 600 bitmap. A null bitmap is reported as
            // an error.
            bitmap = QRCodeAndroidUtils.createQRCodeBitmap(qrContent, 600, 600);
            if (null == bitmap) {
                return AjaxResult.error("");
            }
            imgStr = bitmapToString(bitmap, 100);
        } catch (Exception e) {
            e.printStackTrace();
            return AjaxResult.error("");
        }
        return AjaxResult.success("", imgStr);
    }
    public static AjaxResult getCode(Map<String, Object> map){
        // qrCodeNum, appId and userinfo must all be present and non-empty before any network work
        // starts.
        if(map.get("qrCodeNum") == null){
            return AjaxResult.error("qrCodeNum参数不能为空");
        }
        String qrCodeNum = map.get("qrCodeNum").toString();
        if("".equals(qrCodeNum)) {
            return AjaxResult.error("qrCodeNum参数不能为空");
        }
        if(map.get("appId") == null || "".equals(map.get("appId").toString())) {
            return AjaxResult.error("appId参数不能为空");
        }
        if(map.get("userinfo") == null || "".equals(map.get("userinfo").toString())) {
            return AjaxResult.error("userinfo参数不能为空");
        }
        Bitmap bitmap = null;
        String imgStr = "";
        try {
            map.put("type",1);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = df.parse(getTime());
            // now is truncated to whole seconds by the format round trip, while datetime keeps the
            // exact moment. datetime is used as the expiry when no positive validity is known.
            Date datetime = new Date();
            //获取二维码
            String addressurl = com.caldanor.icity.ib.ICityHttpOperation.resolveUrl(address + "/sdkManageUrl/selectCQrCodeInfoByQrCodeNum");
            Response addressresponse = null;
            CQrCodeInfo cQrCodeInfo = new CQrCodeInfo();
            try {
                OkHttpClient addressclient = new OkHttpClient();
                // The whole request map, userinfo included, is posted as JSON. A usable reply has
                // code 200 and a data object holding qrCodeNum, qrCodeValidity and qrCodeHead.
                RequestBody addrBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(map).toString());
                Request addrequest = new Request.Builder().post(addrBody).url(addressurl).build();
                addressresponse = addressclient.newCall(addrequest).execute();
                if (!addressresponse.isSuccessful()) {
                    throw new IOException("Unexpected code " + addressresponse);
                } else {
                    JSONObject resJsonObj = JSONObject.parseObject(addressresponse.body().string());
                    if (Integer.valueOf(resJsonObj.get("code") + "") == 200) {
                        if (resJsonObj.get("data") == null || "".equals(resJsonObj.get("data"))) {
                            return AjaxResult.error("");
                        }
                        Map data = (Map) resJsonObj.get("data");
                        cQrCodeInfo.setQrCodeNum(data.get("qrCodeNum").toString());
                        cQrCodeInfo.setQrCodeValidity(Integer.valueOf(data.get("qrCodeValidity") + ""));
                        cQrCodeInfo.setQrCodeHead(data.get("qrCodeHead").toString());
                    } else {
                        return AjaxResult.error("获取二维码过期时间失败");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in this lookup, including a non-2xx status, falls back to the
                // offline code only when ping returns false. If ping succeeds, generation
                // continues with the freshly constructed CQrCodeInfo.
                if(!ping()){
                    return genCodeNo(map);
                }
            }
            Date invalidTime = datetime;
            // Validity counts minutes: with a validity of 30, invalidTime is now plus 30 minutes.
            // A null or non-positive validity keeps datetime as the expiry.
            if(cQrCodeInfo.getQrCodeValidity() != null && cQrCodeInfo.getQrCodeValidity() > 0){
                invalidTime = getAddTime(now,cQrCodeInfo.getQrCodeValidity());
            }
            map.put("qrCodeHead",cQrCodeInfo.getQrCodeHead());
            map.put("datetime", df.format(now).replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "-"));
            Object keyObj = map.get("userinfo");
            map.remove("userinfo");
            // The encoded user info is stored under a key equal to the code number. The analyzer's
            // type-1 path looks up the channelCode value, so channelCode must match this
            // qrCodeNum.
            map.put(map.get("qrCodeNum").toString(), deal(keyObj.toString()));
            String qrCodeNo = 12 + "";
            // The value returned by RandomUtils.random(12) becomes qrCodeNo, which is added to the
            // payload and recorded in the log.
            qrCodeNo = RandomUtils.random(Integer.valueOf(qrCodeNo)) + "";
            map.put("",qrCodeNo);
            String qrContent = Utils.mapToJson(map);
            bitmap = QRCodeAndroidUtils.createQRCodeBitmap(qrContent, 600, 600);
            if (null == bitmap) {
                return AjaxResult.error("");
            }
            imgStr = bitmapToString(bitmap, 100);
            CGenerateCodeLog cGenerateCodeLog = new CGenerateCodeLog();
            cGenerateCodeLog.setGenerateTime(now);
            cGenerateCodeLog.setInvalidTime(invalidTime);
            cGenerateCodeLog.setQrCodeNo(qrCodeNo);
            cGenerateCodeLog.setQrCodeNum(map.get("qrCodeNum") == null?null:map.get("qrCodeNum").toString());
            cGenerateCodeLog.setAppId(map.get("appId") != null?map.get("appId").toString():null);
            // Both content fields receive the same map.toString() text of the final payload.
            cGenerateCodeLog.setCodeEncryptContent(map.toString());
            cGenerateCodeLog.setCodeContent(map.toString());
            //地址
            String url = com.caldanor.icity.ib.ICityHttpOperation.resolveUrl(address + "/sdkManageUrl/insertCGenerateCodeLog");
            OkHttpClient client = new OkHttpClient();
            // The log is posted as JSON. A reply code other than 200 returns an error, while
            // transport failures take the same ping-guarded fallback as the lookup.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSONObject.toJSONString(cGenerateCodeLog));
            Request request = new Request.Builder().post(body).url(url).build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }else {
                    JSONObject resJsonObj = JSONObject.parseObject(response.body().string());
                    if (Integer.valueOf(resJsonObj.get("code") + "") != 200) {
                        return AjaxResult.error("保存生码日志失败");
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                if(!ping()){
                    return genCodeNo(map);
                }
            }finally {
                // The finally block closes the log response on every path, including the early
                // error return.
                if(response != null){
                    response.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions outside the inner handlers fall back to genCodeNo only when ping fails.
            // When the host answers, the success result carries whatever imgStr holds, which is
            // empty if the failure came before the image was encoded.
            if(!ping()){
                return genCodeNo(map);
            }
        }
        return AjaxResult.success("", imgStr);
    }
    /**
     * Runs the system ping for one packet with a one-second deadline against the host of the
     * resolved server address. It returns true on the first output line that passes the loop's
     * test, and false when there is no output, no process or an IOException.
     */
    public static boolean ping() {
        Runtime r = Runtime.getRuntime();
        String ip=HttpUrl.parse(com.caldanor.icity.ib.ICityHttpOperation.resolveUrl(address)).host();
        try{
            Process p = r.exec(new String[]{"ping", "-c", "1", "-w", "1", ip});
            if(p==null){
                return false;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            String line = null;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("bytes from", 3)||line.startsWith("")) {
                    return true;
                }
            }
            in.close();
        }catch(IOException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * XORs the UTF-8 bytes with 0x58 and Base64-encodes them, which is the reverse of
     * AppAnalysisCodeController.deal. Any Throwable is rethrown unchanged.
     */
    public static String  deal(String info) {
        try{
            byte[] bs = info.getBytes("UTF-8");
            for (int i = 0; i < bs.length; i++) {
                bs[i] = (byte) (((int) bs[i]) ^ 0x58);
            }
            String str2 = new String(bs, StandardCharsets.ISO_8859_1);
            // Passing the bytes through an ISO-8859-1 string leaves every XORed byte unchanged,
            // because that charset maps each byte value to one character. The Base64 text
            // therefore decodes back to exactly these bytes.
            byte[] buffer = Base64.encode(str2.getBytes(StandardCharsets.ISO_8859_1), Base64.DEFAULT);
            return new String(buffer, StandardCharsets.UTF_8);
        }catch (Throwable e){
            throw sneakyThrow(e);
        }
    }
    /**
     * Adds addTime minutes through Calendar, which carries over into hours and days: 90 minutes
     * after 23:00 gives 00:30 the next day. A negative value moves the time backwards, and a null
     * addTime throws on unboxing.
     */
    public static Date getAddTime(Date date,Integer addTime){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, addTime);
        return calendar.getTime();
    }
    public static final String getTime() {
        return dateTimeNow("yyyy-MM-dd HH:mm:ss");
    }
    public static final String dateTimeNow(final String format){
        return parseDateToStr(format, new Date());
    }
    public static final String parseDateToStr(final String format, final Date date){
        // A new formatter is made per call because SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The unchecked cast is erased, so the original Throwable propagates as is.
        throw (T) t;
    }
}
