/*
 * Switches app-wide silence by setting the SIP context's volume to 0 or 1 and saving the choice
 * under one configuration key, so the audible state and the stored flag always change together.
 */
package cn.velvirio.sc_uni_app.utils;

import cn.jaldevel.sc_sip.SipConfigurationService;
import cn.jaldevel.sc_sip.SipContext;

public final class AppConfigurationUtils {
    public static void setAppSilent(SipContext sipContext, boolean silent) {
        SipConfigurationService configurationService = sipContext.getConfigurationService();
        if (silent) {
            sipContext.adjustVolume(0.0f);
            configurationService.putBoolean("GENERIC_APP_SILENT.AppConfigurationEntry", true, true);
        } else {
            sipContext.adjustVolume(1.0f);
            configurationService.putBoolean("GENERIC_APP_SILENT.AppConfigurationEntry", false, true);
        }
    }
}
