/*
 * Lets the user edit the video size, frame rate, upload bitrate, location interval and a GPS-only
 * switch. Values are read from the SIP configuration service when the view is built and written
 * back on pause. initView finds the widgets and calls initDatas, which fills them from stored
 * values and then attaches listeners. Every listener sets the shared mConfigurationChanged flag,
 * and onPause writes only when that flag is set. Leaving by the back key or the back control first
 * runs checkConfig on the three numeric fields, and the screen stays open while any of them is out
 * of range. Choosing a video size also puts a preset into the upload bitrate field.
 */
package cn.velvirio.sc_uni_app.view.setting;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.widget.PopupWindowBase;
import cn.velvirio.sc_uni_app.widget.SettingItemWithEdit;
import cn.velvirio.sc_uni_app.widget.SettingItemWithPopup;
import cn.jaldevel.sc_sip.PrefVideoSize;
import cn.jaldevel.sc_sip.SipConfigurationService;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class OtherConfigActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "OtherConfigActivity";

    //video size
    SettingItemWithPopup videoSize;


    //video fps
    SettingItemWithEdit videoFps;

    //video upload kpbs
    SettingItemWithEdit videoUploadKbps;

    //location space time
    protected SettingItemWithEdit locationSpaceTime;
    //sb_loc_gps
    protected SwitchButton sbLocGps;


    /**
     * Created anew each time the size popup opens, and set back to null when the popup is
     * dismissed by cancel or by a choice.
     */
    private PopupWindowBase basePopupWindow;

    /**
     * Pairs a video size with the label shown in the lists. toString returns the label, so
     * ArrayAdapter displays it, and equality compares only the size value.
     */
    private static class VideoSizeItem {
        private final PrefVideoSize mValue;
        private final String mDescription;

        private VideoSizeItem(final String description, final PrefVideoSize value) {
            mValue = value;
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }

        @Override
        public boolean equals(final Object o) {
            return o instanceof VideoSizeItem && mValue.equals(((VideoSizeItem) o).mValue);
        }

        /**
         * Linear search by identity over sSpinnerVsizeItems. A size that is not found falls back
         * to index 0, the CIF entry.
         */
        static int getSpinnerIndex(final PrefVideoSize vsize) {
            for (int i = 0; i < sSpinnerVsizeItems.length; ++i) {
                if (vsize == sSpinnerVsizeItems[i].mValue) {
                    return i;
                }
            }
            return 0;
        }
    }

    /**
     * Order matters here. Both the adapter and the popup label list follow this array, and a
     * stored index from the configuration picks the entry at that position.
     */
    private static final VideoSizeItem[] sSpinnerVsizeItems = {
            new VideoSizeItem("CIF (352 x 288)", PrefVideoSize.VideoSizeCif),
            new VideoSizeItem("4CIF (704 x 576)", PrefVideoSize.VideoSize4Cif),
            new VideoSizeItem("720P (1280 x 720)", PrefVideoSize.VideoSize720p),
            new VideoSizeItem("1080P (1920 x 1080)", PrefVideoSize.VideoSize1080p),
    };

    /**
     * Set by any edit, list choice or switch toggle and never cleared here. Once true, every later
     * pause writes all values again.
     */
    private boolean mConfigurationChanged = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_other_config;
    }

    @Override
    public void initView() {
        //findview
        videoSize = (SettingItemWithPopup) findViewById(R.id.video_size);
        videoFps = findViewById(R.id.video_fps);
        videoUploadKbps = findViewById(R.id.video_upload_kbps);
        locationSpaceTime = findViewById(R.id.location_space_time);
        sbLocGps = findViewById(R.id.sb_loc_gps);


        initDatas();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        SipConfigurationService cfg = sipContext.getConfigurationService();
        // Nothing is written until a listener has flagged a change, so simply opening and leaving
        // the screen keeps the stored values untouched.
        if (mConfigurationChanged) {
            // The selected VideoSizeItem lives in the view's tag, set by initDatas and by both
            // selection paths. The numeric value of its size enum is what gets stored.
            cfg.putInt("QOS_PREF_VIDEO_SIZESipConfigurationEntry", ((VideoSizeItem) videoSize.getTag()).mValue.getValue());

            //video fps
            int _fps = 0;
            // Text that does not parse leaves _fps at 0, which the branch below turns into the
            // default of 20. Values above 120 are clamped, so 150 is stored as 120.
            try {
                _fps = Integer.parseInt(videoFps.getEditText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (_fps > 120) {
                cfg.putInt("GENERIC_VIDEO_FPS", 120);
            } else if (_fps == 0) {
                cfg.putInt("GENERIC_VIDEO_FPS", 20);
            } else {
                cfg.putInt("GENERIC_VIDEO_FPS", _fps);
            }

            // Empty text or "0" stores the default of 512. Text that does not parse leaves the
            // stored bitrate as it was, and saving goes on with the remaining keys.
            if (videoUploadKbps.getEditText().toString().equals("") ||
                    videoUploadKbps.getEditText().toString().equals("0")) {
                cfg.putInt("GENERIC_VIDEO_UPLOAD_KBPS", 512);
            } else {
                try {
                    cfg.putInt("GENERIC_VIDEO_UPLOAD_KBPS", Integer.parseInt(videoUploadKbps.getEditText().toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }


            // Empty, "0" or unparsable text all store 0 here, unlike the frame rate, where 0
            // becomes a default.
            int locSpaceTime = 0;
            if (!locationSpaceTime.getEditText().toString().equals("") &&
                    !locationSpaceTime.getEditText().toString().equals("0")) {
                try {
                    locSpaceTime = Integer.parseInt(locationSpaceTime.getEditText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            cfg.putInt("GENERIC_LOCATION_SPACE_TIME", locSpaceTime);

            cfg.putBoolean("GENERIC_LOCATION_ONLY_GPS", sbLocGps.isChecked());


            // commit persists the puts above. A failure is only logged, and the activity still
            // finishes pausing.
            if (!cfg.commit()) {
                Log.e(TAG, "Failed to commit() configuration");
            }
        }

        super.onPause();
    }


    private void initDatas() {
        SipConfigurationService cfg = sipContext.getConfigurationService();

        // Backs the adapter-driven list whose item clicks are handled by the SettingItemWithPopup
        // listener.
        ArrayAdapter vsizeAdapter = new ArrayAdapter(this, R.layout.item_popup_base_textview, sSpinnerVsizeItems);
        videoSize.setAdapter(vsizeAdapter);

        // The stored integer is used directly as an array index. When nothing is stored it
        // defaults to 1, the 4CIF entry.
        VideoSizeItem videoSizeItem = sSpinnerVsizeItems[cfg.getInt("QOS_PREF_VIDEO_SIZESipConfigurationEntry", 1)];
        // Keeps the current selection in the tag so that onPause can read it back.
        videoSize.setTag(videoSizeItem);
        videoSize.setContentText(videoSizeItem.toString());


        videoUploadKbps.setEditHint("kbps");
        // The edit text and the item's summary text are both set from the same stored value. The
        // default of 512 matches the value onPause writes for empty input.
        videoUploadKbps.setEditText(String.valueOf(cfg.getInt("GENERIC_VIDEO_UPLOAD_KBPS", 512)));
        videoUploadKbps.setItemText(String.valueOf(cfg.getInt("GENERIC_VIDEO_UPLOAD_KBPS", 512)));


        videoFps.setEditText(String.valueOf(cfg.getInt("GENERIC_VIDEO_FPS", 20)));
        videoFps.setItemText(String.valueOf(cfg.getInt("GENERIC_VIDEO_FPS", 20)));


        // The location interval shows 10 when nothing is stored.
        locationSpaceTime.setEditText(String.valueOf(cfg.getInt("GENERIC_LOCATION_SPACE_TIME", 10)));
        locationSpaceTime.setItemText(String.valueOf(cfg.getInt("GENERIC_LOCATION_SPACE_TIME", 10)));

        sbLocGps.setChecked(cfg.getBoolean("GENERIC_LOCATION_ONLY_GPS", false));


        // Listeners are attached only after all initial values are set, so filling the fields
        // above does not mark the configuration as changed.
        addConfigurationListener(videoSize);
        addConfigurationListener(videoFps);
        addConfigurationListener(videoUploadKbps);
        addConfigurationListener(locationSpaceTime);
        bindConfigurationListener(sbLocGps);

        // Clicks on the size item open the custom popup through onClick and showPopupWindow, a
        // path separate from the adapter item-click listener.
        videoSize.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The fields are checked in turn, and the first failure shows its toast and keeps the user
        // on the screen, so at most one message appears per press.
        if (!checkConfig(locationSpaceTime)) {
            return;
        }

        if (!checkConfig(videoFps)) {
            return;
        }

        if (!checkConfig(videoUploadKbps)) {
            return;
        }
        super.onBackPressed();

    }


    @Override
    public void onBack(View view) {
        // Runs the same checks as onBackPressed, for the on-screen back control.
        if (!checkConfig(locationSpaceTime)) {
            return;
        }

        if (!checkConfig(videoFps)) {
            return;
        }

        if (!checkConfig(videoUploadKbps)) {
            return;
        }
        super.onBack(view);
    }

    /**
     * Parses the field's text and checks it against the range for that particular widget, compared
     * by reference: frame rate 15 to 30, upload kbps 128 to 6000, location interval 0 to 300, all
     * inclusive. Empty or non-numeric text fails with a format message naming the item's title.
     * Each failure shows a toast and returns false. Example: "40" in videoFps is above 30, so the
     * large-frame-rate toast shows and false is returned.
     */
    private boolean checkConfig(SettingItemWithEdit item) {
        Integer inputValue = 0;
        try {
            inputValue = Integer.valueOf(item.getEditText().toString());
        } catch (NumberFormatException e) {
            ToastUtil.showToast(context, getString(R.string.other_config_toast_input_format_error, item.getTitle()));
            e.printStackTrace();
            return false;
        }

        int fps_min = 15;
        int fps_max = 30;

        int pbs_min = 128;
        int pbs_max = 6000;

        int location_space_min = 0;
        int location_space_max = 300;

        if (inputValue == null) {
            inputValue = 0;
        }

        if (item == videoFps) {
            if (inputValue < fps_min) {
                ToastUtil.showToast(context, R.string.other_config_toast_input_video_fps_small);
                return false;
            } else if (inputValue > fps_max) {
                ToastUtil.showToast(context, R.string.other_config_toast_input_video_fps_large);
                return false;
            }
        } else if (item == videoUploadKbps) {
            if (inputValue < pbs_min) {
                ToastUtil.showToast(context, R.string.other_config_toast_input_video_pbs_small);
                return false;
            } else if (inputValue > pbs_max) {
                ToastUtil.showToast(context, R.string.other_config_toast_input_video_pbs_large);
                return false;
            }
        } else if (item == locationSpaceTime) {
            if (inputValue < location_space_min) {
                ToastUtil.showToast(context, R.string.other_config_toast_input_location_small);
                return false;
            } else if (inputValue > location_space_max) {
                ToastUtil.showToast(context, R.string.other_config_toast_input_location_large);
                return false;
            }
        }

        return true;
    }


    /**
     * Handles a choice from the adapter-backed list: it marks the change, stores the chosen object
     * in the tag, closes the popup and shows the label. For videoSize, CIF, 4CIF and 720P also put
     * 512, 1200 or 2000 into the bitrate field, and other sizes leave that field alone. Because
     * the bitrate field's text watcher is already attached, setting its text also updates its
     * summary.
     */
    private void addConfigurationListener(final SettingItemWithPopup item) {
        item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mConfigurationChanged = true;
                Object itemObject = parent.getAdapter().getItem(position);
                item.setTag(itemObject);
                item.dismissPopup();
                item.setContentText(parent.getAdapter().getItem(position).toString());

                if ((item == videoSize) && (itemObject instanceof VideoSizeItem)) {
                    switch (((VideoSizeItem) itemObject).mValue) {
                        case VideoSizeCif:
                            videoUploadKbps.setEditText("512");
                            break;
                        case VideoSize4Cif:
                            videoUploadKbps.setEditText("1200");
                            break;
                        case VideoSize720p:
                            videoUploadKbps.setEditText("2000");
                            break;
                        default:
                            break;
                    }
                }

            }
        });
    }

    /**
     * Any toggle counts as a change. The checked state itself is read only in onPause.
     */
    private void bindConfigurationListener(SwitchButton view) {

        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfigurationChanged = true;
            }
        });
    }

    /**
     * Two hooks flag a change: an editor action, such as the keyboard's done key, and any text
     * change. Returning false lets the editor's default action run. The watcher also copies the
     * typed text into the item's summary, so the summary follows every keystroke.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mConfigurationChanged = true;
                item.setItemText(s.toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only videoSize registers this listener, so the cast holds for the views that can reach
        // it.
        showPopupWindow((SettingItemWithPopup) view);
    }

    /**
     * Builds a new popup that lists every size label in array order. Tapping a row matches its
     * text against the labels and stores the matching item in the tag. For videoSize it also
     * writes a bitrate preset to both the summary and the edit text: CIF 512, 4CIF 1200, 720P
     * 1800, 1080P 2500. The cancel button only dismisses the popup.
     */
    private void showPopupWindow(final SettingItemWithPopup settingItemWithPopup) {


        basePopupWindow = new PopupWindowBase(OtherConfigActivity.this);
        basePopupWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cancel) {
                    basePopupWindow.dismiss();
                    basePopupWindow = null;
                    return;
                } else {
                    // The tapped row's label comes from its ViewHolder tag. Matching it against
                    // mDescription relies on each label being unique.
                    String item = ((PopupWindowBase.ViewHolder) v.getTag()).titleTextView.getText().toString();

                    mConfigurationChanged = true;
                    for (int i = 0; i < sSpinnerVsizeItems.length; i++) {
                        VideoSizeItem videoSizeItem = sSpinnerVsizeItems[i];
                        if (videoSizeItem.mDescription.equals(item)) {
                            settingItemWithPopup.setTag(videoSizeItem);

                            if (settingItemWithPopup == videoSize) {
                                switch (videoSizeItem.mValue) {
                                    case VideoSizeCif:
                                        videoUploadKbps.setItemText("512");
                                        videoUploadKbps.setEditText("512");
                                        break;
                                    case VideoSize4Cif:
                                        videoUploadKbps.setItemText("1200");
                                        videoUploadKbps.setEditText("1200");
                                        break;
                                    case VideoSize720p:
                                        videoUploadKbps.setItemText("1800");
                                        videoUploadKbps.setEditText("1800");
                                        break;
                                    case VideoSize1080p:
                                        videoUploadKbps.setItemText("2500");
                                        videoUploadKbps.setEditText("2500");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    // The label is shown even if no entry matched, and in that case the tag keeps
                    // its earlier item.
                    settingItemWithPopup.setContentText(item);

                    basePopupWindow.dismiss();
                    basePopupWindow = null;
                }
            }
        });
        List<String> contentList = new ArrayList<>();
        for (int i = 0; i < sSpinnerVsizeItems.length; i++) {
            contentList.add(sSpinnerVsizeItems[i].mDescription);
        }
        View view = LayoutInflater.from(OtherConfigActivity.this).inflate(R.layout.activity_call_setting, null);
        basePopupWindow.showPopupWindow(view, contentList, null);
    }
}
