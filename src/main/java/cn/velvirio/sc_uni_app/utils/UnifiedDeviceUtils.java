/*
 * Tells the app manager (over the MQTT broker) this terminal's settings that the dispatch side
 * shows: its MAC, type (1 = talk-back terminal) and the default PoC group chosen on it.
 */
package cn.velvirio.sc_uni_app.utils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.service.PahoHepler;
import cn.velvirio.sc_uni_app.vo.deviceManage.ConfigQo;

public class UnifiedDeviceUtils {
    public static final int DEV_TYPE_POC = 1;

    public static void pushDeviceConfig() {
        if (SipManager.sipContext == null) return;
        JSONObject config = new JSONObject();
        try {
            config.put("defaultPocGroup", SipManager.sipContext.getConfigurationService()
                    .getlong("GENERIC_DEFAULT_POC_GROUP.AppConfigurationEntry", 0L));
        } catch (JSONException e) {
            return;
        }
        PahoHepler.getInstance().pushJkConfig(new ConfigQo(NetUtils.getMacAddress(SipManager.sipContext),
                DEV_TYPE_POC, config.toString()));
    }
}
