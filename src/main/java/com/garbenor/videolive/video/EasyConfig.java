/*
 * Holds the streaming server host and port as shared static state. On class load they are
 * initialised from the saved URL. Every component reads them directly.
 */
package com.garbenor.videolive.video;

import android.text.TextUtils;

import com.garbenor.core.SharedPreferenceDefine;

import java.net.InetAddress;
import java.net.URI;

public class EasyConfig {

    public static String ip = "";
    public static String port = "554";

    private static final String KEY_VIDEO_URL = "video_url";

    static {
        // Runs once on first use of the class, so ip and port reflect the last persisted URL
        // before any runner builds a request.
        praseUrl(SharedPreferenceDefine.getStringValue(KEY_VIDEO_URL, null));
    }

    /**
     * Parses before persisting, so the fields are updated even if the later write fails; the raw
     * string is stored unchanged.
     */
    public static void setVideoUrl(String url) {
        praseUrl(url);
        SharedPreferenceDefine.setStringValue(KEY_VIDEO_URL, url);
    }

    /**
     * "host:554" is split into ip "host" and port "554". The host is then resolved to a numeric
     * address, which may do a DNS lookup. The URI branch runs only while ip is still empty, and an
     * empty or null url leaves both fields untouched.
     */
    private static void praseUrl(String url) {
        if (TextUtils.isEmpty(url))
            return;

        ip = "";
        try {
            if (url.contains(":") && !url.contains("://")) {
                String[] s = url.split(":");
                ip = s[0];
                port = s[1];
            }

            if (TextUtils.isEmpty(ip)) {
                URI uri = URI.create(url);
                ip = uri.getHost();
                port = String.valueOf(uri.getPort());
            } else {
                ip = InetAddress.getByName(ip).getHostAddress();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Fallback when resolution or URI parsing left ip empty. A url with no colon throws on
            // s[1] here, and that exception is only logged.
            if (TextUtils.isEmpty(ip)) {
                try {
                    String[] s = url.split(":");
                    ip = s[0];
                    port = s[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
