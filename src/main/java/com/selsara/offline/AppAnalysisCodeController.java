/*
 * Turns a scanned code payload back into readable fields. anaCode checks the three required
 * parameters and picks the encoded field by the payload's type. It reverses the encoding with
 * deal, then flattens the text and splits it into key/value pairs for an AjaxResult. deal XORs
 * each Base64-decoded byte with 0x58, which reverses AppGenerateCodeController.deal, and the time
 * helpers format the current moment.
 */
package com.selsara.offline;

import android.util.Base64;

import com.selsara.offline.model.AjaxResult;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AppAnalysisCodeController {

    private static String address = "https://www.codeserver.example:8443/codemanegement-admin";


    public static AjaxResult anaCode(Map<String, Object> params){
        if(params.get("qrContent") == null || "".equals(params.get("qrContent").toString())){
            return AjaxResult.error("二维码内容（qrContent）不能为空");
        }
        if(params.get("channelCode") == null || "".equals(params.get("channelCode").toString())){
            return AjaxResult.error("渠道编码（channelCode）不能为空");
        }
        if(params.get("certificate") == null || "".equals(params.get("certificate").toString())){
            return AjaxResult.error("证书（certificate）不能为空");
        }
        // qrContent must already be a Map. The cast comes before the try, so any other type throws
        // straight to the caller.
        Map qrContent = (Map) params.get("qrContent");
        String newQrContent="";
        Map map = new HashMap<>();
        // Type 1 reads the entry whose key is the channelCode value, and type 0 reads codeMang.
        // Any other or missing type leaves newQrContent empty, which produces the error result
        // below.
        if(qrContent.get("type") != null && Integer.valueOf(qrContent.get("type").toString()) == 1){
            newQrContent = deal(qrContent.get(params.get("channelCode")).toString());
        }else if(qrContent.get("type") != null && Integer.valueOf(qrContent.get("type").toString()) == 0){
            newQrContent = deal( qrContent.get("codeMang").toString());
        }
        try {
            if(!"".equals(newQrContent) ){
                // Spaces, braces, newlines and double quotes are removed, so both JSON text and
                // Map.toString() output reduce to comma-separated pairs. For example, {"a":"1",
                // "b":"2"} becomes a:1,b:2 and yields {a=1, b=2}.
                String qrContent2 = newQrContent.replaceAll(" ", "").replaceAll("\\{","").replaceAll("}","");
                qrContent2 = qrContent2.replaceAll("\n","").replaceAll("\"","");
                 String[]rs = qrContent2.split(",");
                for(String kv:rs) {
                    // "=" is tried before ":". A piece with a key and separator but no value, such
                    // as a=, splits into one element, so sp[1] throws and the catch returns error
                    // 500.
                    if (kv.contains("=")) {
                        String[] sp = kv.split("=");
                        map.put(sp[0], sp[1]);
                    } else if (kv.contains(":")) {
                        String[] sp = kv.split(":");
                        map.put(sp[0], sp[1]);
                    }else{
                        // A piece with neither separator stops parsing and returns the whole
                        // flattened string instead of the map.
                        return AjaxResult.success("",qrContent2);
                    }
                }
                return AjaxResult.success("",map);
            }else{
                return AjaxResult.error("500",newQrContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return AjaxResult.error("500",newQrContent);
        }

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
    /**
     * Reads the decoded bytes as UTF-8. Invalid Base64, or any other Throwable, is rethrown
     * unchanged through sneakyThrow rather than wrapped.
     */
    public static String  deal(String info) {
        try{
            // 生码时先异或 0x58 再 Base64，这里按相反顺序还原
            byte[] bs = Base64.decode(info, Base64.DEFAULT);
            for (int i = 0; i < bs.length; i++) {
                bs[i] = (byte) (((int) bs[i]) ^ 0x58);
            }
            return new String(bs, StandardCharsets.UTF_8);
        }catch (Throwable e){
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Erasure makes the cast unchecked, so the original Throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) t;
    }
}
