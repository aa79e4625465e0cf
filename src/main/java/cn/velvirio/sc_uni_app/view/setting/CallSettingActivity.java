/*
 * Shows call and media settings read from the SIP configuration service and lets the user change
 * switches, two popup lists and three text fields, then writes them back when the screen pauses.
 * initView binds the widgets, loads each stored value with a default, and only then attaches
 * listeners. Every listener, and every popup choice, just raises the shared mConfigurationChanged
 * flag; onPause rewrites the whole set and commits only when that flag is set. Popup choices live
 * as the tag of their row widget and are read back from that tag on save. Leaving through back or
 * the back view first runs checkConfig on the audio gain and echo tail fields, which may correct
 * the value and block that exit.
 */
package cn.velvirio.sc_uni_app.view.setting;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.widget.PopupWindowBase;
import cn.velvirio.sc_uni_app.widget.SettingItemBtn;
import cn.velvirio.sc_uni_app.widget.SettingItemWithEdit;
import cn.velvirio.sc_uni_app.widget.SettingItemWithPopup;
import cn.jaldevel.sc_sip.SipConfigurationService;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import velvirio.cn.message.http.FileUploadQueue;
import velvirio.cn.sc_base.log.SCLog;

/**
 * 呼叫设置界面
 */
public class CallSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CallSettingActivity";
    public static final boolean DEFAULT_VIDEO_LANDSCAPE = false;
    public static final String GENERIC_VIDEO_RS_ROTATE = "VIDEO_RS_ROTATE.CallSettingActivity";
    public static final String GENERIC_VIDEO_LANDSCAPE = "VIDEO_LANDSCAPE.CallSettingActivity";
    public static final String GENERIC_FILE_UPLOAD_COMPRESS = "FILE_UPLOAD_COMPRESS.CallSettingActivity";
    public static final String GENERIC_CANNOT_USE_SIM_NET = "CAN_USE_SIM_NET.CallSettingActivity";
    public static final String GENERIC_PRE_UPLOAD = "PRE_UPLOAD.CallSettingActivity";
    public static final String GENERIC_FILE_CALL_MUTE = "FILE_CALL_MUTE.CallSettingActivity";
    public static final String GENERIC_DONT_SEND_LOCAL_VIDEO = "DONT_SEND_LOCAL_VIDEO.CallSettingActivity";

    /**
     * Percent that means no compression, equal to the first compress item's value.
     */
    public static final int DEFAULT_DATA_FILE_UPLOAD_COMPRESS = 100;
    /**
     * Value the SIM-network switch shows when nothing has been stored under
     * GENERIC_CANNOT_USE_SIM_NET.
     */
    public static final boolean DEFAULT_CANNOT_USE_SIM_NET = true;
    public static final boolean DEFAULT_DONT_SEND_LOCAL_VIDEO = false;

    /**
     * Rotation choices with their degrees; getVRotateSpinnerIndex maps a degree back to a position
     * in this array.
     */
    private static final VideoRotateItem[] sSpinnerVRotateItems = {
            new VideoRotateItem("不旋转", 0),
            new VideoRotateItem("逆时针旋转90°", -90),
            new VideoRotateItem("顺时针旋转90°", 90),
            new VideoRotateItem("旋转180°", 180),
    };

    /**
     * mPercent is the value saved under GENERIC_FILE_UPLOAD_COMPRESS. mDescription is both the
     * popup row text and the key used to map a tapped row back to its item, so descriptions must
     * stay unique.
     */
    private static final FileCompressItem[] sSpinnerFCompressItems = {
            new FileCompressItem("不压缩", 100),
            new FileCompressItem("75%压缩", 75),
            new FileCompressItem("50%压缩", 50),
    };

    /**
     * Each codec flag equals its array index, and initView relies on this when it indexes the
     * array directly with the stored flag.
     */
    private static final AudioCodecItem[] sAudioCodecItems = {
            new AudioCodecItem("低码率编码", 0),
            new AudioCodecItem("默认编码", 1),
            new AudioCodecItem("高品质编码", 2)
    };
    /**
     * The popup that is currently open; a new one is made each time and reset to null once
     * dismissed.
     */
    private PopupWindowBase basePopupWindow;

    protected SettingItemBtn useFFC;
    protected SettingItemBtn isMtk;
    protected SettingItemBtn useHardDecode;
    protected SettingItemBtn useHardEncode;
    protected SettingItemBtn videoLandscape;
    protected SettingItemBtn autoMatch;
    protected SettingItemWithPopup fileUploadCompress;
    protected SettingItemBtn muteCall;

    protected SettingItemBtn usePreUpload;
    protected SettingItemBtn udpTrans;

    protected SettingItemWithPopup audioCodec;
    protected SettingItemWithEdit audioRecord;
    protected SettingItemBtn audioExtra;

    protected SettingItemWithEdit audioEcTailLen;

    protected SettingItemBtn audioAsOne;
    protected SettingItemBtn audioUdp;
    protected SettingItemBtn canUseSimNet;

    protected SettingItemWithEdit dispatchNum;
    protected SettingItemBtn meetingVoice;

    /**
     * Raised by any widget listener or popup choice. onPause saves only while it is true and
     * clears it afterwards, so a second pause with no edits in between writes nothing.
     */
    private boolean mConfigurationChanged = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_call_setting;
    }

    /**
     * Must run before initView touches any item, because every widget field is null until it is
     * bound here.
     */
    private void initBindView() {
        useFFC = findViewById(R.id.use_ffc);
        isMtk = findViewById(R.id.device_mtk);
        useHardDecode = findViewById(R.id.use_hard_decode);
        useHardEncode = findViewById(R.id.use_hard_encode);
        videoLandscape = findViewById(R.id.video_landscape);
        autoMatch = findViewById(R.id.video_auto_match);
        fileUploadCompress = findViewById(R.id.file_upload_compress);
        usePreUpload = findViewById(R.id.use_pre_upload);
        muteCall = findViewById(R.id.mute_dial);
        udpTrans = findViewById(R.id.video_udp_transport);

        audioCodec = findViewById(R.id.audio_codec);
        audioRecord = ((SettingItemWithEdit) findViewById(R.id.audio_record));
        audioExtra = findViewById(R.id.audio_extra);
        audioAsOne = findViewById(R.id.audio_port_as_one);
        audioUdp = findViewById(R.id.audio_udp);
        audioEcTailLen = ((SettingItemWithEdit) findViewById(R.id.audio_ec_tail_len));
        canUseSimNet = ((SettingItemBtn) findViewById(R.id.use_sim_net));

        dispatchNum = ((SettingItemWithEdit) findViewById(R.id.dispatch_num));
        meetingVoice = findViewById(R.id.meeting_voice);
    }

    @Override
    public void initView() {
        initBindView();
        SipConfigurationService configService = sipContext.getConfigurationService();
        // Each switch shows its stored value, or the default passed here if the key was never
        // saved; onPause writes back under the same keys.
        useFFC.setChecked(configService.getBoolean("GENERAL_USE_FFCSipConfigurationEntry", false));

        useHardDecode.setChecked(configService.getBoolean("GENERAL_USE_HARD_DECODESipConfigurationEntry", true));
        useHardEncode.setChecked(configService.getBoolean("GENERAL_USE_HARD_ENCODESipConfigurationEntry", true));

        SCLog.i(TAG, "UDP_TRANS config=" + configService.getBoolean("GENERAL_USE_UDP_TRANSSipConfigurationEntry", false) + ",defaut=false");
        udpTrans.setChecked(configService.getBoolean("GENERAL_USE_UDP_TRANSSipConfigurationEntry", false));
        audioUdp.setChecked(configService.getBoolean("GENERAL_USE_UDP_TRANS_AUDIOSipConfigurationEntry", true));

        videoLandscape.setChecked(configService.getBoolean(GENERIC_VIDEO_LANDSCAPE, DEFAULT_VIDEO_LANDSCAPE));

        //视频旋转选项的适配器（未绑定到控件）
        ArrayAdapter<VideoRotateItem> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, Arrays.copyOfRange(sSpinnerVRotateItems, 0, sSpinnerVRotateItems.length - 1));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<VideoRotateItem> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sSpinnerVRotateItems);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        autoMatch.setChecked(configService.getBoolean("AUTO_MATCH.SipConfigurationEntry", true));

        ArrayAdapter<FileCompressItem> adapterFC = new ArrayAdapter<>(this, R.layout.item_popup_base_textview, sSpinnerFCompressItems);
        fileUploadCompress.setAdapter(adapterFC);
        // The stored percent is mapped to an array position. For example, 75 gives index 1. A
        // missing key yields 0, which matches no item, so index 0 (percent 100) is shown. The item
        // is kept as the tag so onPause can read its percent.
        FileCompressItem selectedItem = sSpinnerFCompressItems[getFCompressSpinnerIndex(configService.getInt(GENERIC_FILE_UPLOAD_COMPRESS, 0))];
        fileUploadCompress.setTag(selectedItem);
        fileUploadCompress.setContentText(selectedItem.toString());

        ArrayAdapter<AudioCodecItem> audioAdapter = new ArrayAdapter<>(this, R.layout.item_popup_base_textview, sAudioCodecItems);
        audioCodec.setAdapter(audioAdapter);
        // The stored flag is used directly as the index, so the default 1 selects the middle
        // entry. The item is kept as the tag for onPause.
        AudioCodecItem audioCodecItem = sAudioCodecItems[configService.getInt("GENERIC_AUDIO_CODEC_FLAGSipConfigurationEntry", 1)];
        audioCodec.setTag(audioCodecItem);
        audioCodec.setContentText(audioCodecItem.toString());

        // The pre-upload default comes from FileUploadQueue.enablePreUpload instead of a literal.
        usePreUpload.setChecked(configService.getBoolean(GENERIC_PRE_UPLOAD, FileUploadQueue.enablePreUpload));
        muteCall.setChecked(configService.getBoolean(GENERIC_FILE_CALL_MUTE, false));
        audioExtra.setChecked(configService.getBoolean("GENERIC_AUDIO_STREAM_ADD_EXTRASipConfigurationEntry", false));
        audioAsOne.setChecked(configService.getBoolean("GENERIC_AUDIO_PORT_AS_ONESipConfigurationEntry", false));
        canUseSimNet.setChecked(configService.getBoolean(CallSettingActivity.GENERIC_CANNOT_USE_SIM_NET, DEFAULT_CANNOT_USE_SIM_NET));

        // The listeners are attached after the setChecked calls above, so loading the stored
        // values does not raise mConfigurationChanged.
        addConfigurationListener(videoLandscape);
        addConfigurationListener(autoMatch);
        addConfigurationListener(useFFC);
        addConfigurationListener(usePreUpload);
        addConfigurationListener(muteCall);
        addConfigurationListener(useHardDecode);
        addConfigurationListener(useHardEncode);
        addConfigurationListener(udpTrans);
        addConfigurationListener(audioUdp);
        addConfigurationListener(audioExtra);
        addConfigurationListener(audioAsOne);
        addConfigurationListener(canUseSimNet);

        addConfigurationListener(meetingVoice);
        // Both popup rows are handled by this activity's onClick, which chooses which list to
        // show.
        fileUploadCompress.setOnClickListener(this);
        audioCodec.setOnClickListener(this);

        // The item text and the edit text both start from the same stored string (default 998).
        // afterTextChanged keeps the item text in step with later edits.
        dispatchNum.setItemText(configService.getString("DISPATCH_NUMSipConfigurationEntry", "998"));
        dispatchNum.setEditText(configService.getString("DISPATCH_NUMSipConfigurationEntry", "998"));
        addConfigurationListener(dispatchNum);

        audioRecord.setItemText(configService.getString("GENERIC_AUDIO_RECORD_SCALESipConfigurationEntry", "1"));
        audioRecord.setEditText(configService.getString("GENERIC_AUDIO_RECORD_SCALESipConfigurationEntry", "1"));
        addConfigurationListener(audioRecord);
        // The tail length is stored as an int but edited as text; checkConfig limits it to the
        // range 10 to 256.
        audioEcTailLen.setItemText(String.valueOf(configService.getInt("GENERIC_AUDIO_EC_TAIL_LENSipConfigurationEntry", 120)));
        audioEcTailLen.setEditText(String.valueOf(configService.getInt("GENERIC_AUDIO_EC_TAIL_LENSipConfigurationEntry", 120)));
        addConfigurationListener(audioEcTailLen);
        meetingVoice.setChecked(configService.getBoolean("MEETING_VOICESipConfigurationEntry", false));

    }

    @Override
    protected void onPause() {
        final SipConfigurationService configService = sipContext.getConfigurationService();
        // Every setting is written, not only the one that changed.
        if (mConfigurationChanged) {
            configService.putBoolean("GENERAL_USE_FFCSipConfigurationEntry", useFFC.isChecked());
            configService.putBoolean("GENERAL_USE_HARD_DECODESipConfigurationEntry", useHardDecode.isChecked());
            configService.putBoolean("GENERAL_USE_HARD_ENCODESipConfigurationEntry", useHardEncode.isChecked());
            configService.putBoolean(GENERIC_VIDEO_LANDSCAPE, videoLandscape.isChecked());
            configService.putBoolean("AUTO_MATCH.SipConfigurationEntry", autoMatch.isChecked());
            configService.putBoolean("GENERAL_USE_UDP_TRANSSipConfigurationEntry", udpTrans.isChecked());
            configService.putBoolean("GENERAL_USE_UDP_TRANS_AUDIOSipConfigurationEntry", audioUdp.isChecked());

            // The tag is always a FileCompressItem, set either in initView or by the popup
            // listener, so this cast holds.
            configService.putInt(GENERIC_FILE_UPLOAD_COMPRESS, ((FileCompressItem) fileUploadCompress.getTag()).mPercent);
            configService.putBoolean(GENERIC_CANNOT_USE_SIM_NET, canUseSimNet.isChecked());
            configService.putBoolean(GENERIC_PRE_UPLOAD, usePreUpload.isChecked());

            configService.putBoolean(GENERIC_FILE_CALL_MUTE, muteCall.isChecked());
            configService.putBoolean("GENERIC_AUDIO_STREAM_ADD_EXTRASipConfigurationEntry", audioExtra.isChecked());
            configService.putBoolean("GENERIC_AUDIO_PORT_AS_ONESipConfigurationEntry", audioAsOne.isChecked());

            // The codec flag is saved and also passed straight to sipContext.onlyUseOpus, so the
            // choice is applied without rereading the configuration.
            int audioCodecFlag = ((AudioCodecItem) audioCodec.getTag()).mAudioCodecFlag;
            configService.putInt("GENERIC_AUDIO_CODEC_FLAGSipConfigurationEntry", audioCodecFlag);
            sipContext.onlyUseOpus(audioCodecFlag);

            // The extra-stream switch maps to packet flag 1 when on and 0 when off.
            if (audioExtra.isChecked())
                sipContext.setPacketFlag(1);
            else
                sipContext.setPacketFlag(0);

            // An empty dispatch number is not written, so the previously stored number stays in
            // place.
            if (!TextUtils.isEmpty(dispatchNum.getEditText().toString()))
                configService.putString("DISPATCH_NUMSipConfigurationEntry", dispatchNum.getEditText().toString());
            // The gain is saved as raw text. The 0 to 10 limit is applied only by checkConfig when
            // leaving through back.
            configService.putString("GENERIC_AUDIO_RECORD_SCALESipConfigurationEntry", audioRecord.getEditText().toString());
            // Text that does not parse leaves the stored tail length as it was. The exception is
            // printed and saving goes on with the remaining keys.
            try {
                configService.putInt("GENERIC_AUDIO_EC_TAIL_LENSipConfigurationEntry", Integer.valueOf(audioEcTailLen.getEditText().toString()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            configService.putBoolean("MEETING_VOICESipConfigurationEntry", meetingVoice.isChecked());

            // A failed commit is only logged; the flag is cleared either way.
            if (!configService.commit()) {
                Log.e(TAG, "Failed to commit() configuration");
            }
            mConfigurationChanged = false;
        }
        super.onPause();
    }

    /**
     * 显示下拉
     *
     * @param isUpload true 为文件上传压缩选项，false 为音频编码选项
     */
    private void showPopupWindow(final boolean isUpload) {
        // The single listener below handles both the cancel button and taps on list rows.
        basePopupWindow = new PopupWindowBase(CallSettingActivity.this);
        basePopupWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cancel) {
                    basePopupWindow.dismiss();
                    basePopupWindow = null;
                } else {
                    // Rows carry a ViewHolder tag. The tapped title is matched against the item
                    // descriptions; for example, tapping the 50% row sets the FileCompressItem
                    // with percent 50 as the tag.
                    PopupWindowBase.ViewHolder holder = (PopupWindowBase.ViewHolder) v.getTag();
                    String tag = holder.titleTextView.getText().toString();
                    // Any row selection counts as a change, even if it repeats the current choice.
                    mConfigurationChanged = true;
                    //显示内容
                    if (isUpload) {
                        for (int i = 0; i < sSpinnerFCompressItems.length; i++) {
                            if (sSpinnerFCompressItems[i].mDescription.equals(tag))
                                fileUploadCompress.setTag(sSpinnerFCompressItems[i]);
                        }
                        // The row shows the tapped title text, which matches the description of
                        // the item just stored as the tag.
                        fileUploadCompress.setContentText(tag);
                    } else {
                        for (int i = 0; i < sAudioCodecItems.length; i++) {
                            if (sAudioCodecItems[i].mDescription.equals(tag))
                                audioCodec.setTag(sAudioCodecItems[i]);
                        }
                        audioCodec.setContentText(tag);
                    }
                    basePopupWindow.dismiss();
                    basePopupWindow = null;
                }
            }
        });

        // Titles are passed in array order, the same order the description lookup above searches.
        List<String> titles = new ArrayList<>();
        if (isUpload) {
            for (int i = 0; i < sSpinnerFCompressItems.length; i++) {
                titles.add(sSpinnerFCompressItems[i].mDescription);
            }
        } else {
            for (int i = 0; i < sAudioCodecItems.length; i++) {
                titles.add(sAudioCodecItems[i].mDescription);
            }
        }

        // A fresh inflation of the activity layout is handed to the popup as its root view.
        View rootView = LayoutInflater.from(CallSettingActivity.this).inflate(R.layout.activity_call_setting, null);
        basePopupWindow.showPopupWindow(rootView, titles, null);
    }

    /**
     * Any toggle raises the change flag, including a toggle back to the original value.
     */
    private void addConfigurationListener(final SettingItemBtn item) {
        item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfigurationChanged = true;
            }
        });
    }

    /**
     * Both an editor action and any text edit raise the change flag. Returning false leaves the
     * editor action to its default handling.
     */
    private void addConfigurationListener(final SettingItemWithEdit item) {
        item.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mConfigurationChanged = true;
                return false;
            }
        });
        item.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The row's item text mirrors the trimmed edit text after every change; for
                // example, typing " 5 " shows "5".
                mConfigurationChanged = true;
                String appendString = editable.toString().trim();
                item.setItemText(appendString);
            }
        });
    }

    /**
     * Two rotation items are equal when their degrees match, regardless of their labels.
     */
    private static class VideoRotateItem {
        private final String mDescription;
        private final int mDegree;

        private VideoRotateItem(String description, int degree) {
            mDescription = description;
            mDegree = degree;
        }

        @Override
        public String toString() {
            return mDescription;
        }

        @Override
        public boolean equals(Object item) {
            return item instanceof VideoRotateItem && mDegree == ((VideoRotateItem) item).mDegree;
        }
    }

    /**
     * Two compression items are equal when their percents match.
     */
    private static class FileCompressItem {
        private final String mDescription;
        private final int mPercent;

        private FileCompressItem(String description, int percent) {
            mDescription = description;
            mPercent = percent;
        }

        @Override
        public String toString() {
            return mDescription;
        }

        @Override
        public boolean equals(Object item) {
            return item instanceof FileCompressItem && mPercent == ((FileCompressItem) item).mPercent;
        }
    }

    /**
     * Two codec items are equal when their flags match.
     */
    private static class AudioCodecItem {
        private final String mDescription;
        private final int mAudioCodecFlag;

        private AudioCodecItem(String description, int audioCodecFlag) {
            mDescription = description;
            mAudioCodecFlag = audioCodecFlag;
        }

        @Override
        public String toString() {
            return mDescription;
        }

        @Override
        public boolean equals(Object item) {
            return item instanceof AudioCodecItem && mAudioCodecFlag == ((AudioCodecItem) item).mAudioCodecFlag;
        }
    }

    //返回前检查输入范围，如果参数超出正常范围，恢复至边界值
    @Override
    public void onBackPressed() {
        // If a check fails, the field has already been corrected and the method returns, so the
        // user must press back again to leave. The echo tail field is checked only after the gain
        // field passes.
        if (!checkConfig(audioRecord)) return;
        if (!checkConfig(audioEcTailLen)) return;
        super.onBackPressed();
    }

    @Override
    public void onBack(View view) {
        // Applies the same two checks as onBackPressed before the back view is allowed to close
        // the screen.
        if (!checkConfig(audioRecord)) return;
        if (!checkConfig(audioEcTailLen)) return;
        super.onBack(view);
    }

    /**
     * @param edit 需要检测配置的输入框
     * @return 数据是否正确
     */
    private boolean checkConfig(SettingItemWithEdit edit) {
        // For input such as "abc", parsing fails. A format toast is shown, the field is reset to 1
        // (gain) or 120 (echo tail), and false is returned.
        Integer result = null;
        try {
            result = Integer.valueOf(edit.getEditText().toString());
        } catch (NumberFormatException e) {
            ToastUtil.showToast(context, getString(R.string.other_config_toast_input_format_error, edit.getTitle()));
            if (edit.getId() == R.id.audio_record) {
                edit.setEditText("1");
                edit.setItemText("1");
            } else if (edit.getId() == R.id.audio_ec_tail_len) {
                String defaultValue = String.valueOf(120);
                edit.setEditText(defaultValue);
                edit.setItemText(defaultValue);
            }
            return false;
        }
        // Gain is limited to 0 to 10. For example, 12 becomes 10 with a toast and returns false,
        // while 5 returns true unchanged.
        if (edit.getId() == R.id.audio_record) {
            if (result > 10) {
                result = 10;
                ToastUtil.showToast(context, "音频增益最大值为10");
                edit.setEditText(result + "");
                edit.setItemText(result + "");
                return false;
            } else if (result < 0) {
                result = 0;
                ToastUtil.showToast(context, "音频增益最小值为0");
                edit.setEditText(result + "");
                edit.setItemText(result + "");
                return false;
            }
            return true;
        }
        // The echo tail is limited to 10 to 256. For example, 300 becomes 256 and 5 becomes 10,
        // each with a toast and a false result.
        if (edit.getId() == R.id.audio_ec_tail_len) {
            if (result > 256) {
                result = 256;
                ToastUtil.showToast(context, "音频回音消除延迟最大值为256");
                edit.setEditText(result + "");
                edit.setItemText(result + "");
                return false;
            } else if (result < 10) {
                result = 10;
                ToastUtil.showToast(context, "音频回音消除延迟最小值为10");
                edit.setEditText(result + "");
                edit.setItemText(result + "");
                return false;
            }
            return true;
        }
        // A field with any other id is reported as not correct.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The compression row opens the popup with isUpload true; the codec row opens it with
        // false.
        if (v.getId() == R.id.file_upload_compress) {
            showPopupWindow(true);
        } else if (v.getId() == R.id.audio_codec)
            showPopupWindow(false);
    }

    /**
     * Linear search by degree. For example, 180 returns 3, and any degree not in the list falls
     * back to 0.
     */
    static int getVRotateSpinnerIndex(int degree) {
        for (int i = 0; i < sSpinnerVRotateItems.length; ++i)
            if (degree == sSpinnerVRotateItems[i].mDegree)
                return i;
        return 0;
    }

    /**
     * Linear search by percent. For example, 50 returns 2, and an unmatched value such as 0 falls
     * back to index 0, the no-compression item.
     */
    static int getFCompressSpinnerIndex(int percent) {
        for (int i = 0; i < sSpinnerFCompressItems.length; ++i)
            if (percent == sSpinnerFCompressItems[i].mPercent)
                return i;
        return 0;
    }
}
