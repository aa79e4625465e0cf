/*
 * Owns the process-wide pjsua2 endpoint. A static block loads the native libraries, creates the
 * single SCEndPoint held in the static ep and sets the default SIP port. All init overloads end in
 * the four-argument version, which takes pjsip through create, configure, initialize, UDP and TLS
 * transport creation, and start. The codec and packet helpers then act on that live endpoint, with
 * useOnlyOpus choosing the audio codec by adjusting priorities. deinit destroys and frees the
 * endpoint and clears ep, after which the helpers return early.
 */
package cn.jaldevel.sc_sip.app;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.pjsip.pjsua2.CodecInfo;
import org.pjsip.pjsua2.CodecInfoVector;
import org.pjsip.pjsua2.ContainerNode;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.JsonDocument;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.MediaConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pj_file_access;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjsip_transport_type_e;

import velvirio.cn.sc_base.log.SCLog;

public class SipApp {

    private static final String TAG = "SipApp";
    static {
        // The video-related libraries are optional: the first load failure skips the rest of this
        // group and only prints a message. The sc_sip library below is required, and a failure
        // there stops the class from loading.
        try {
            System.loadLibrary("x264");
            System.loadLibrary("avutil-54");
            System.loadLibrary("swscale-3");
            System.loadLibrary("swresample-1");
            System.loadLibrary("avcodec-56");
            System.loadLibrary("avformat-56");
            System.loadLibrary("sc_videocodec");
            System.loadLibrary("webrtc");
        } catch( UnsatisfiedLinkError e ) {
            System.out.println("UnsatisfiedLinkError: " + e.getMessage());
            System.out.println("This could be safely ignored if you " +
                    "don't need video.");
        }
        System.loadLibrary("sc_sip");
        System.out.println("Library loaded");
        // The endpoint exists as soon as the class loads, before any init call, and every SipApp
        // instance shares it.
        ep = new SCEndPoint();
        SIP_PORT = 5090;
    }
    /**
     * Starts at 5090 from the static block. The five-argument init replaces it, and it is applied
     * only when no JSON config file exists.
     */
    public static int SIP_PORT;
    private EpConfig epConfig = new EpConfig();
    private TransportConfig sipTpConfig = new TransportConfig();
    public static SCEndPoint ep;
    private String appDir;
    /**
     * Looked up inside appDir; when present it supplies both the endpoint and the SIP transport
     * settings.
     */
    private final String configName = "pjsua2.json";
    private final int LOG_LEVEL = 5;
	private SipLogWriter logWriter;

	/**
	 * Set on entry to init, before libCreate, so it stays true even when init returns early.
	 */
	private boolean isStarted = false;

    public SipApp() {

    }

    /**
     * Stores the port in the static SIP_PORT, which affects every instance, then continues with
     * the three-argument form.
     */
    public void init(String appDir,String logDir,int echoTailLen,int sip_port){
        SIP_PORT = sip_port;
        init(appDir, logDir,echoTailLen);
    }
    public void init(String appDir, String logDir, int ecTailLen){
        // Always selects multi-threaded mode.
        init(appDir, logDir, false, ecTailLen);
    }

    public void init(String appDir, String logDir, boolean mainThreadOnly, int ecTailLen) {
		isStarted = true;
        this.appDir = appDir;
		/* Create endpoint */
        try {
            // A failure in libCreate or libInit ends init silently and leaves the endpoint
            // unstarted.
            if (ep == null) {
                ep = new SCEndPoint();
            }
            ep.libCreate();
        } catch (Exception e) {
            return;
        }
		/* Load config */
        String configPath = this.appDir + "/" + configName;
        File f = new File(configPath);
        // A config file takes precedence; in that case SIP_PORT is not applied and the transport
        // port comes from the file.
        if (f.exists()) {
			/* Load the config file if exists */
            loadConfig(configPath);
        } else {
			/* Otherwise configure SIP transport */
            sipTpConfig.setPort(SIP_PORT);
        }
		/* Set log config. */
        epConfig.getLogConfig().setLevel(LOG_LEVEL);
        epConfig.getLogConfig().setConsoleLevel(LOG_LEVEL);
        /* Set log flags. */
        LogConfig log_cfg = epConfig.getLogConfig();
        logWriter = new SipLogWriter();
        log_cfg.setWriter(logWriter);
        // Clears the carriage-return and newline decoration bits, so each log entry reaches
        // SipLogWriter without a trailing line break.
        log_cfg.setDecor(log_cfg.getDecor() &
                ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() |
                        pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()
                ));
        // A null or empty logDir leaves file logging off; otherwise the path is used as the log
        // file name and opened for appending.
        if(!TextUtils.isEmpty(logDir)){
            /* Enable file logging. */
            File logFile = new File(logDir);
            Log.e(TAG, logFile.getAbsolutePath());

            log_cfg.setFilename(logFile.getAbsolutePath());
            log_cfg.setFileFlags(pj_file_access.PJ_O_APPEND.swigValue());
        }
		/* Set ua config. */
        UaConfig ua_cfg = epConfig.getUaConfig();
        ua_cfg.setUserAgent("VELVIRIO Android");
        // No worker threads plus main-thread-only mode makes pjsip do its work on the thread that
        // drives the library.
        if (mainThreadOnly) {
            ua_cfg.setThreadCnt(0);
            ua_cfg.setMainThreadOnly(true);
        }
		/* Set media config. */
		try{
			// Turns off voice activity detection and sets the echo cancellation options and tail
			// length; a failure here is printed and init continues.
			MediaConfig mediaConfig = epConfig.getMedConfig();
			mediaConfig.setNoVad(true);
			mediaConfig.setEcOptions(3);// 设置音频回声消除
			mediaConfig.setEcTailLen(ecTailLen);// 清除回音的尾巴长度
			SCLog.i(TAG, "回音消除 ecTailLen ："+ecTailLen);
		}catch (Exception e){
			e.printStackTrace();
		}
		/* Init endpoint */
        try {
            ep.libInit(epConfig);
        } catch (Exception e) {
            return;
        }

		/* Create SIP transport. */
        try {
            // Both transports share sipTpConfig. Each failure is printed and skipped, so one
            // transport can come up without the other.
            ep.transportCreate(
                    pjsip_transport_type_e.PJSIP_TRANSPORT_UDP,
                    sipTpConfig);
        } catch (Exception e) {
            System.out.println(e);
        }
        try {
            ep.transportCreate(
                    pjsip_transport_type_e.PJSIP_TRANSPORT_TLS,
                    sipTpConfig);
        } catch (Exception e) {
            System.out.println(e);
        }

		/* Start. */
        try {
            // A libStart failure is logged, and init still returns normally.
            ep.libStart();
        } catch (Exception e) {
			e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

	/**
	 * 添加数据包标志位
	 * @param packetFlag
     */
    public void setPacketFlag(int packetFlag) {
		// Returns quietly once deinit has cleared ep; errors from the native call are only
		// printed.
		if(ep == null){
			return;
		}
		try {
			ep.streamAddPadFlag(packetFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Writes the sample rate into epConfig as both the codec and the sound clock rate, then passes
     * the rate and bitrate to the opus parameters of the live endpoint.
     */
    private void setOpusQuality(int sampleRate, int bitrate){
        try {
            /* Set media config. */
            epConfig.getMedConfig().setClockRate(sampleRate);
            epConfig.getMedConfig().setSndClockRate(sampleRate);
        } catch (Exception e) {
            e.printStackTrace();
        }
		if(ep == null){
			return;
		}
        try {
            ep.codecSetParamOpus(sampleRate, bitrate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置使用音频编码
     * @param codecType 0 为opus, 1为PCMA, 2为高采样率opus, 其余为禁用音频
     */
	public void useOnlyOpus(int codecType) {
        if (ep == null) {
            return;
        }
        try {
            // Every codec starts at priority 128 and only the chosen family is raised above it, so
            // that family is preferred while the others stay enabled; any other codecType sets
            // every codec to 0, which disables them all. For codecType 2, an opus codec gets 131,
            // PCMA stays at 128, and opus is set to 48000 Hz at 256000 bit/s.
            CodecInfoVector codecs = ep.codecEnum();
            for (int i = 0; i < codecs.size(); ++i) {
                CodecInfo ci = codecs.get(i);
                short priority = 128;
                if (codecType == 1) {
                    if (ci.getCodecId().contains("PCMA")) {
                        priority = 130;
                    }
                } else if(codecType == 0) {
                    if(ci.getCodecId().contains("opus")){
                        priority = 131;
                    }
                    // setOpusQuality runs once per enumerated codec, repeating the same values
                    // each time.
                    setOpusQuality(8000, 16000);
                } else if(codecType == 2) {
                    if(ci.getCodecId().contains("opus")){
                        priority = 131;
                    }
                    setOpusQuality(48000, 256000);
                } else {
                    priority = 0;
                }
                // Set codec priority
                SipApp.ep.codecSetPriority(ci.getCodecId(), priority);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Load JSON configuration.
     */
    private void loadConfig(String configPath) {
        // A read failure is printed and leaves the configs holding whatever was read before it;
        // the native document is freed in every case.
        JsonDocument json = new JsonDocument();
        try {
			/* Load file */
            json.loadFile(configPath);
			/* Read endpoint config */
            ContainerNode epNode = json.getRootContainer();
            epConfig.readObject(epNode);
			/* Read SIP transport config */
            ContainerNode tpNode = epNode.readContainer("SipTransport");
            sipTpConfig.readObject(tpNode);
        } catch (Exception e) {
            System.out.println(e);
        }
        json.delete();
    }

    /**
     * Destroy PJSIP endpoint
     */
    public void deinit() {
        // Requests a garbage collection before destroying the library, then frees the native
        // endpoint and clears the shared ep.
        Runtime.getRuntime().gc();
        try {
            ep.libDestroy();
        } catch (Exception e) {
			e.printStackTrace();
        }
        ep.delete();
        ep = null;
    }
    
    /**
     * Reports whether init has been entered, not whether libStart succeeded.
     */
    public boolean isStarted(){
        return isStarted;
	}
}
