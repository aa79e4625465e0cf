/*
 * Settings screen for recording, with switches for sound, the 30-second reminder and the
 * watermark, radio groups for photo and video resolution, and a bitrate picker. onCreate loads
 * each stored value into its control, then attaches the listeners. Except for the bitrate picker,
 * each listener saves the new value through VideoLiveSettings and then sends a
 * com.garbenor.waiqing.vediolive.settings broadcast carrying only the changed key. The bitrate
 * picker saves the value and updates its label but sends no broadcast.
 */
package com.garbenor.videolive.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.garbenor.camera.settings.XCameraSettings;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuItemAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.video.R;

import java.util.ArrayList;
import java.util.List;

public class VideoLiveSettingsActivity extends BaseActivity {

    private Switch mSwitchSound;
    private Switch mSwitch30;
    private Switch mSwitchWater;

    private RadioGroup mRadioGroup;
    private RadioButton mRadio200, mRadio800, mRadio1600;

    private RadioButton mRadio720, mRadio1080;

    private RadioButton mRadioLocal, mRadioPreview;

    /**
     * Fills the base activity's attributes: a back button, the title string and the layout whose
     * views onCreate looks up.
     */
    @Override
    protected void onInitAttribute(BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mAddBackButton = true;
        ba.mTitleTextStringId = R.string.x_recorder_settings_title;
        ba.mActivityLayoutId = R.layout.x_recorder_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemUtils.setPaddingLeft(getButtonBack(), 20);

        mRadioGroup = findViewById(R.id.radioGroup);
        mRadio200 = findViewById(R.id.radio200);
        mRadio800 = findViewById(R.id.radio800);
        mRadio1600 = findViewById(R.id.radio1600);
        mSwitchSound = findViewById(R.id.switchSound);
        mSwitch30 = findViewById(R.id.switch_30);
        mSwitchWater = findViewById(R.id.switchWater);
        mRadio720 = findViewById(R.id.radio720);
        mRadio1080 = findViewById(R.id.radio1080);

        //声音
        mSwitchSound.setChecked(XCameraSettings.soundEnable());
        //录制30秒提醒
        mSwitch30.setChecked(VideoLiveSettings.sound30Enable());
        //开启水印
        mSwitchWater.setChecked(VideoLiveSettings.isCameraWaterOn());

        //像素
        String pixel = VideoLiveSettings.getPictureSize();
        // Only these three sizes select a radio button; any other stored size leaves the group
        // with nothing checked.
        if ("1920x1152".equals(pixel)) {
            mRadio200.setChecked(true);
        } else if ("5120x3072".equals(pixel)) {
            mRadio1600.setChecked(true);
        } else if ("3600x2160".equals(pixel)) {
            mRadio800.setChecked(true);
        }

        //视频像素
        String videoPixel = VideoLiveSettings.getVideoSize();
        // Video size works the same way, with only 1280x720 and 1920x1080 recognised.
        if("1280x720".equals(videoPixel)){
            mRadio720.setChecked(true);
        } else if("1920x1080".equals(videoPixel)){
            mRadio1080.setChecked(true);
        }


        // Listeners are attached only after the initial setChecked calls, so loading the stored
        // state does not write it back or broadcast it.
        mSwitchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VideoLiveSettings.switchSound(isChecked);
                // Runs after the save, and reads the switch itself rather than isChecked, so the
                // switch must already show its new state.
                onSoundSettingsChanged();
            }
        });
        mSwitch30.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VideoLiveSettings.switch30Sound(isChecked);
                // The broadcast uses the key sound_30, not video_remind_30, which is the name the
                // value is stored under.
                onSettingsChanged("sound_30", isChecked);
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the id of the newly checked button; an id other than these three saves and
                // broadcasts nothing.
                if (i == R.id.radio200) {
                    VideoLiveSettings.setPictureSize("1920x1152");
                    onPixelSettingsChanged("1920x1152");
                } else if (i == R.id.radio800) {
                    VideoLiveSettings.setPictureSize("3600x2160");
                    onPixelSettingsChanged("3600x2160");
                } else if (i == R.id.radio1600) {
                    VideoLiveSettings.setPictureSize("5120x3072");
                    onPixelSettingsChanged("5120x3072");
                }
            }
        });

        RadioGroup radioGroupVideo = findViewById(R.id.radioGroupVideo);
        radioGroupVideo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radio720) {
                    VideoLiveSettings.setVideoSize("1280x720");
                    onVideoSettingsChanged("1280x720");
                } else if (i == R.id.radio1080) {
                    VideoLiveSettings.setVideoSize("1920x1080");
                    onVideoSettingsChanged("1920x1080");
                }
            }
        });

        mSwitchWater.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VideoLiveSettings.switchWater(isChecked);
                // Here the broadcast key equals the stored preference name, video_water.
                onSettingsChanged(VideoLiveSettings.Video_Water, isChecked);
            }
        });

        initBitRate();
    }

    public void onSoundSettingsChanged() {
        boolean sound = mSwitchSound.isChecked();
        Intent intent  = new Intent("com.garbenor.waiqing.vediolive.settings");
        intent.putExtra("sound",sound);
        sendBroadcast(intent);
    }

    /**
     * Each of these overloads sends the same action with a single extra under the given key.
     */
    public void onSettingsChanged(String key, boolean open) {
        Intent intent = new Intent("com.garbenor.waiqing.vediolive.settings");
        intent.putExtra(key, open);
        sendBroadcast(intent);
    }
    public void onSettingsChanged(String key, String value) {
        Intent intent = new Intent("com.garbenor.waiqing.vediolive.settings");
        intent.putExtra(key, value);
        sendBroadcast(intent);
    }

    public void onPixelSettingsChanged(String value) {
        Intent intent = new Intent("com.garbenor.waiqing.vediolive.settings");
        intent.putExtra("pixel", value);
        sendBroadcast(intent);
    }
    public void onVideoSettingsChanged(String value) {
        Intent intent = new Intent("com.garbenor.waiqing.vediolive.settings");
        intent.putExtra("video", value);
        sendBroadcast(intent);
    }

    public void onVideoWayChanged(String value) {
        Intent intent = new Intent("com.garbenor.waiqing.vediolive.settings");
        intent.putExtra("video_way", value);
        sendBroadcast(intent);
    }

    /**
     * Shows the stored video_bitrate, defaulting to "6", and opens a picker that builds a new
     * adapter over the same menu list on every click.
     */
    public void initBitRate(){
        final TextView textView = findViewById(R.id.bitRate);
        final List<Menu> menus = listBitRate();
        String bitRate = XCameraSettings.readStringSetting("video_bitrate","6");

        textView.setText(formatRate(bitRate));

        findViewById(R.id.layoutBitRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getDialogContext());
                MenuItemAdapter adp = new MenuItemAdapter(getDialogContext());
                adp.addAll(menus);
                dialog.setAdapter(adp, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checks the index against the list size before reading an entry; a click
                        // outside the list changes nothing.
                        if(menus.size() > which){
                            String bitRate = menus.get(which).getStringId();
                            // Stores whatever getStringId returns for the chosen entry and shows
                            // it formatted, with no broadcast.
                            XCameraSettings.setStringSetting("video_bitrate",bitRate);
                            textView.setText(formatRate(bitRate));
                        }
                    }
                });
                dialog.create().show();

            }
        });
    }

    /**
     * Appends the R.string.x_double text to the number string, so "6" is shown as "6" followed by
     * that text.
     */
    public String formatRate(String bitRate){
        return bitRate + getString(R.string.x_double);
    }

    /**
     * Produces ten entries with ids 1 to 10. Arguments are evaluated left to right, so ++bitRate
     * runs before bitRate+"": the first entry gets id 1 and label formatRate("1"), and the loop
     * stops after id 10.
     */
    public List<Menu> listBitRate(){
        List<Menu> res = new ArrayList<>();
        int bitRate = 0;
        while (bitRate < 10){
            res.add(new Menu(++bitRate,formatRate(bitRate+"")));
        }
        return res;
    }

}
