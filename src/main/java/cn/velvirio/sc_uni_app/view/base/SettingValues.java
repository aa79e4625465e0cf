/*
 * Maps the video resolution id stored in the SIP configuration to a frame size or a label, and
 * maps a label back to an id. Which configuration key is read depends on the POC delegate's
 * isReSetResolution flag. The public flags are shared through Base.SV.
 */
package cn.velvirio.sc_uni_app.view.base;

import android.text.TextUtils;

public class SettingValues {
    public boolean isOpenCloudEye = false;
    public boolean isChangingResolution = false;
    public boolean isMicUsing =false;
    public boolean isPlayerUsing = false;

    /**
     * Each call re-reads the configuration, so width and height taken in two calls can disagree if
     * the setting changes between them.
     */
    public int getVideoWidth() {
        return getVideoSize()[0];
    }

    public int getVideoHeight() {
        return getVideoSize()[1];
    }

    /**
     * Ids 0 to 3 give 352x288, 864x480, 1280x720 and 1920x1080; any other id falls back to
     * 1280x720.
     */
    public int[] getVideoSize() {
        int type = getVideoResolutionId();
        if (type == 0) {
            return new int[]{352, 288};
        } else if (type == 1) {
            return new int[]{864, 480};
        } else if (type == 2) {
            return new int[]{1280, 720};
        }else if (type == 3){
            return new int[]{1920, 1080};
        }
        return new int[]{1280, 720};
    }

    public int getVideoResolutionId() {
        int videoResolutionId = 0;
        // The cloud key defaults to 2 and the QoS key to 1 when absent, so the two paths start at
        // 720P and 480P.
        if (Base.POC_DELEGATE.isReSetResolution){
            videoResolutionId = Base.CS.getInt("GENERIC_CLOUD_RESOLUTION", 2);
        }else {
            videoResolutionId = Base.CS.getInt("QOS_PREF_VIDEO_SIZESipConfigurationEntry", 1);
        }
        return videoResolutionId;
    }

    /**
     * Inverse of getResolutionStr; an unknown or null label gives 2.
     */
    public int getVideoIdWithResolution(String resolution){
        if (TextUtils.equals(resolution,"CIF")){
            return 0;
        }else if (TextUtils.equals(resolution,"480P")){
            return 1;
        }else if (TextUtils.equals(resolution,"720P")){
            return 2;
        }else if (TextUtils.equals(resolution,"1080P")){
            return 3;
        }
        return 2;
    }


    /**
     * Any id outside 0 to 2 is labelled 1080P, while getVideoSize gives 1280x720 for ids other
     * than 0 to 3, so id 5 reads as "1080P" at 1280x720.
     */
    public String getResolutionStr() {
        int type = getVideoResolutionId();
        if (type == 0) {
            return "CIF";
        } else if (type == 1) {
            return "480P";
        } else if (type == 2) {
            return "720P";
        }
        return "1080P";
    }
}
