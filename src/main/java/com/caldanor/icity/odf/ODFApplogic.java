/*
 * Start-up of the OFD viewer module: hands the OFD engine the licence the host app holds. The
 * licence and its key come from the manifest's meta-data (com.dorvador.ofdview.LICENSE and
 * com.dorvador.ofdview.LICENSE_KEY); without them no licence is set and the viewer refuses to
 * open documents.
 */
package com.caldanor.icity.odf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.caldanor.api.BaseAppLogic;
import com.caldanor.icity.base.util.LogProxy;
import com.dorvador.ofdview.document.cmd.Dom;

public class ODFApplogic extends BaseAppLogic {
    private static final String TAG = "ODFApplogic";

    static final String META_LICENSE = "com.dorvador.ofdview.LICENSE";
    static final String META_LICENSE_KEY = "com.dorvador.ofdview.LICENSE_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        setLicense(mApplication);
    }

    /** Passes the host's licence (or none) to the engine; returns whether the host holds one. */
    public static boolean setLicense(Context context) {
        String license = null;
        String key = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                license = meta.getString(META_LICENSE);
                key = meta.getString(META_LICENSE_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogProxy.e(TAG, "setLicense: " + e.getMessage());
        }
        Dom.setLicense(context, license, key);
        return license != null && key != null;
    }
}
