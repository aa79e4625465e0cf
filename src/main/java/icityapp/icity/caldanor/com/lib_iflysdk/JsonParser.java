package icityapp.icity.caldanor.com.lib_iflysdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 听写结果解析：{"ws":[{"cw":[{"w":"词"}]}]} 取每段第一个候选词连起来
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).optJSONArray("ws");
            if (words == null) {
                return "";
            }
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).optJSONArray("cw");
                if (items != null && items.length() > 0) {
                    ret.append(items.getJSONObject(0).optString("w"));
                }
            }
        } catch (Exception e) {
            return "";
        }
        return ret.toString();
    }
}
