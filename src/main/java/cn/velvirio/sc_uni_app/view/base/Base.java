/*
 * Defines app-wide constants and shared singletons as fields of one interface, which Java makes
 * public, static and final. Configuration keys, time units, storage limits and camera ids sit
 * beside live service handles, so any class can reach them through Base.X. The fields are set in
 * textual order the first time Base is initialized, so the service lookups below run at that
 * moment.
 */
package cn.velvirio.sc_uni_app.view.base;

import android.os.Build;

import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.service.AudioTrackService;
import cn.velvirio.sc_uni_app.service.HandlerProcess;
import cn.velvirio.sc_uni_app.service.NewPocViewHandleManager;
import cn.velvirio.sc_uni_app.service.ScMicManager;
import cn.jaldevel.sc_sip.SipConfigurationService;

import com.velvirio.sc_poc.PocManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface Base {

    String BASE_TAG = "Base";
    String EMPTY_STR = "";

    boolean IS_VELVIRIO_POC = true;

    float POC_MIC_VOLUME = 20;//麦克风采音音量
    float POC_PLAY_VOLUME = 0.05f;//播放音量

    /**
     * Read once from Build.BRAND when Base is first initialized; the match ignores case.
     */
    boolean IS_VELVIRIO = "VELVIRIO".equalsIgnoreCase(Build.BRAND);

    String DEF_OUT_HOST = "203.0.113.10";
    String LAST_DEF_OUT_HOST = "203.0.113.11";
    int DEF_OUT_PORT = 5002;
    String DEF_IMP_PREFIX = "IMP_";
    String ACTION_FILE_RECORD_COMPLETE = "Base.ACTION_FILE_RECORD_COMPLETE";
    String KEY_POLICE_ID = "Base.k_police_id";
    String KEY_USER_NAME = "Base.k_user_name";
    String KEY_MANAGE_PASSWD = "Base.k_manage_passwd";
    String DEF_MANAGE_PASSWD = "MANAGE_PASSWORD_PLACEHOLDER";
    String KEY_STORAGE_TIME = "Base.storage_time";
    String KEY_STORAGE_USE_OUT = "Base.k_storage_use_out";
    String KEY_RECORD_TIME_SPACE = "Base.k_record_time_space";
    String KEY_VID_RESOLUTION = "Base.k_vid_resolution";//视频分辨率
    String KEY_PIC_RESOLUTION = "Base.k_pic_resolution";//照片分辨率
    String KEY_INFRARED_MODE = "Base.k_infrared_mode";//光线切换
    String KEY_UNIT_NAME = "Base.k_unit_name";
    String KEY_UNIT_NO = "Base.k_unit_no";
    String KEY_QUIET_MODE = "Base.quiet_mode";
    String KEY_PRE_RECORD_TIME = "Base.pre_record_time";
    String LOW_POWER_MODE = "Base.k_low_power_mode";
    String KEY_LAST_RECORD_STATUS = "Base.K_LAST_RECORD_STATUS";

    /**
     * One shared formatter per pattern; SimpleDateFormat keeps mutable state between calls, so
     * format or parse calls from several threads need outside synchronization.
     */
    SimpleDateFormat dateFormatter2 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
    SimpleDateFormat dayFormatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Pattern strings equal to the three shared formatters above, for callers that build their own
     * SimpleDateFormat.
     */
    String FORMAT_TIME = "yyyy/MM/dd HH:mm:ss";
    String FORMAT_TIME2 = "yyyyMMddHHmmss";
    String FORMAT_DAY = "yyyy-MM-dd";

    int _1M = 1024 * 1024;
    String GROUPNAME_DISPATCH = "dispatch";
    String GROUPNAME_TMP = "tmp";


    int SE_MIN = 60;
    /**
     * A compile-time constant int of 60 fits in a byte, so this narrowing compiles without a cast.
     */
    byte SYNC_INFO = SE_MIN;
    int MS_SEC = 1000;
    int MS_MIN = 60 * 1000;
    /**
     * 60 * 60 * 1000 = 3,600,000, well inside the int range.
     */
    int MS_HOUR = 60 * 60 * 1000;
    /**
     * 30 * 1000 = 30,000 ms.
     */
    int KEEP_ALIVE_TIME_SPACE = 30 * MS_SEC;

    String DFT_AUTO = "auto";
    String DFT_OFF = "off";

    String DEF_STORAGE_MEDIA_PATH_TO_SDK = "/DCIM/files/media";
    String DEF_STORAGE_LOG_PATH_TO_SDK = "/DCIM/files/log";
    int PICTURE_SAVE_SIZE_LIMIT = 128;//单位兆
    int STREAM_SAVE_SIZE_LIMIT = 256;//单位兆
    int PICTURE_AUTO_DELETE_SIZE_LIMIT = 256;//单位兆
    int STREAM_AUTO_DELETE_SIZE_LIMIT = 512;//单位兆

    int CAM_BACK = 0;//0固定值
    int CAM_FRONT = 1;//1固定值
    int CAM_WIRELESS = 2;
    /**
     * Evaluates to 3, the id after CAM_WIRELESS.
     */
    int CAM_EXT = CAM_WIRELESS + 1;

    int INDOOR = 0xA1;
    int OUTDOOR = 61;

    SipManager CURRENT_APP = SipManager.getInstance();
    /**
     * Requires SipManager.sipContext to be non-null when Base is first initialized; otherwise this
     * call throws and Base fails to initialize.
     */
    SipConfigurationService CS = SipManager.sipContext.getConfigurationService();
    /**
     * A single shared SettingValues, so its public flags act as process-wide state.
     */
    SettingValues SV = new SettingValues();
    HandlerProcess HP = new HandlerProcess();

    PocManager PM = PocManager.getInstance();
    NewPocViewHandleManager POC_DELEGATE = NewPocViewHandleManager.getInstance();

    ScMicManager MIC_MG = ScMicManager.getInstance();
    AudioTrackService PLAY_MG = AudioTrackService.ins();

}
