/*
 * Shows one video device's name, location and number. It offers live view, replay, pushing the
 * device to chosen members, and saving it to favourites under an edited name. initView binds the
 * views, reads the VideoLayerInfo from the intent, and hides the favourite button if the device
 * number is already stored. Pushing goes through SelectMemberActivity and comes back in
 * onActivityResult, which sends the selected account ids through BussinessApiImpl. Favouriting
 * opens a reusable name dialog whose confirm step calls handleCollectionVideo.
 */
package cn.velvirio.sc_uni_app.view.video.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.api.BussinessApiImpl;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.contact.SelectMemberActivity;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.widget.CusTimerSwitchPopupWindow;
import cn.velvirio.sc_uni_app.widget.EditTextDialog;
import cn.velvirio.sc_uni_app.widget.TImgDTextCusView;
import cn.jaldevel.sc_sip.utils.ToastUtil;
import cn.jaldevel.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

import velvirio.sc_network.OnRemoteDataListsListener;
import velvirio.sc_video.VideoDataManager;
import velvirio.sc_video.dao.CollectVideoBeanDao;
import velvirio.sc_video.manager.CollectVideoManager;
import velvirio.sc_video.model.CollectVideoBean;
import velvirio.sc_video.model.VideoLayerInfo;

public class VideoInfoActivity extends BaseActivity {
    private static final String TAG = VideoInfoActivity.class.getCanonicalName();
    public static final String EXTRA_DATA = "EXTRA_DATA." + VideoInfoActivity.class.getCanonicalName();
    /**
     * Request code that onActivityResult matches for the member picker started by the push button.
     */
    private static final int REQUEST_CODE_SELECT = 1;

    TextView mTvBack;
    TextView mTvPosition;
    TextView mTvNum;
    LinearLayout mLlVideoinfo;
    TImgDTextCusView mTidtName;
    TImgDTextCusView mTidtPlay;
    TImgDTextCusView mTidtReplay;
    TImgDTextCusView mTidtPush;

    private VideoLayerInfo mVideoLayerInfo;
    private BussinessApiImpl mBusinessApi;
    /**
     * Built on the first favourite tap and reused afterwards; its text is reset to the device name
     * before each show.
     */
    private EditTextDialog dialog;

    protected TextView tvCollection;
    private CollectVideoManager collectVideoManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_info;
    }


    private void initBindView() {
        mTvBack = findViewById(R.id.tv_back);
        mTvPosition = findViewById(R.id.tv_position);
        mTvNum = findViewById(R.id.tv_num);
        mLlVideoinfo = findViewById(R.id.ll_videoinfo);
        mTidtName = findViewById(R.id.tidt_name);
        mTidtPlay = findViewById(R.id.tidt_play);
        mTidtReplay = findViewById(R.id.tidt_replay);
        mTidtPush = findViewById(R.id.tidt_push);
        tvCollection = findViewById(R.id.video_collection);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //视频直播
        mTidtPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VideoPlayActivity.lastFinishTime is a static timestamp shared with that class,
                // and a tap less than 1500 ms after it is refused. For example, a tap 1000 ms
                // after the last stamp only shows the toast, while a tap at 2000 ms stamps the new
                // time and proceeds.
                if (System.currentTimeMillis() - VideoPlayActivity.lastFinishTime > 1500) {
                    VideoPlayActivity.lastFinishTime = System.currentTimeMillis();
                    checkUseSimNetMonitoring(mVideoLayerInfo, null);
                } else {
                    ToastUtil.showToast(VideoInfoActivity.this, "查看监控过于频繁！");
                }
            }
        });

        //回放
        mTidtReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CusTimerSwitchPopupWindow switchPopupWindow = new CusTimerSwitchPopupWindow(VideoInfoActivity.this);
                switchPopupWindow.showAsDropDown(mLlVideoinfo);
            }
        });

        //推送
        mTidtPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Asks the picker to return account ids, which onActivityResult reads from
                // EXTRA_ARGS_SELECT_ACC_IDS.
                bundle.putBoolean(SelectMemberActivity.EXTRA_GET_ACC_ID, true);
                bundle.putString(SelectMemberActivity.EXTRA_TITLE_NAME, "选择要推送的人员");
                startActivityForResult(SelectMemberActivity.class, bundle, REQUEST_CODE_SELECT);
            }
        });

        tvCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectVideo();
            }
        });
    }

    @Override
    public void initView() {
        initBindView();
        mTidtName.init(5, 0, 22);
        mTidtPlay.init(14);
        mTidtReplay.init(14);
        mTidtPush.init(3, 2, 14);
        if (getIntent() != null) {
            mVideoLayerInfo = getIntent().getParcelableExtra(EXTRA_DATA);
            mTidtName.setTextTitle(mVideoLayerInfo.getName());
            // Missing parts become empty strings, so concatenation never produces the text "null".
            // If all three are empty, the no-location placeholder is shown instead.
            String province = StringUtils.isEmpty(mVideoLayerInfo.getProvince()) ? "" : mVideoLayerInfo.getProvince();
            String city = StringUtils.isEmpty(mVideoLayerInfo.getCity()) ? "" : mVideoLayerInfo.getCity();
            String district = StringUtils.isEmpty(mVideoLayerInfo.getDistrict()) ? "" : mVideoLayerInfo.getDistrict();
            String position = province + city + district;
            position = StringUtils.isEmpty(position) ? "暂无位置信息" : position;
            mTvPosition.setText(position);
            mTvNum.setText(mVideoLayerInfo.getDev_id());
        }
        this.collectVideoManager = velvirio.sc_video.VideoDataManager.getInstance().getCollectVideoManager();
        // A device already saved under this device number gets no favourite button.
        if (collectVideoManager.contain(mVideoLayerInfo.getDev_id())) {
            tvCollection.setVisibility(View.GONE);
        }

        mBusinessApi = new BussinessApiImpl(this, DataModel.getBusinessUrl(SipManager.getInstance()));
    }

    private void collectVideo() {
        // Favouriting needs both a device and a logged-in user bean; otherwise only an error toast
        // is shown.
        if (mVideoLayerInfo == null || DataModel.getInstance().getUserBean() == null) {
            ToastUtil.showToast(VideoInfoActivity.this, R.string.meeting_info_toast_collection_err);
            return;
        }

        if (dialog == null) {
            dialog = new EditTextDialog.Builder(this.context)
                    .setTitle(R.string.video_collection_change_name)
                    .setHint(R.string.video_collection_change_name_hint)
                    .setOnConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String editText = VideoInfoActivity.this.dialog.getText();
                            // An empty name shows a toast and returns without saving.
                            if (TextUtils.isEmpty(editText)) {
                                ToastUtil.showToast(VideoInfoActivity.this.context, R.string.video_collection_change_name_toast);
                                return;
                            }

                            handleCollectionVideo(editText);
                        }
                    })
                    .builder();
        }
        dialog.setText(mVideoLayerInfo.getName());
        dialog.show();
    }


    private void handleCollectionVideo(String newName) {
        if (mVideoLayerInfo == null) {
            return;
        }

        // The bean is built from the device and then renamed to the text typed in the dialog.
        CollectVideoBean bean = new CollectVideoBean(mVideoLayerInfo);
        bean.setName(newName);

        // A row is inserted only when none with this devName exists. The button is hidden in
        // either case, so a repeat attempt leaves the stored row unchanged.
        if (!isCollected(bean.getDevName())) {
            collectVideoManager.insertOrReplace(bean);
        }

        tvCollection.setVisibility(View.GONE);
    }


    public boolean isCollected(String devName) {
        // An empty name counts as not collected, so a bean with an empty devName is always
        // inserted.
        if (TextUtils.isEmpty(devName)) {
            return false;
        }

        // greenDAO's unique() returns null when no row matches the devName.
        CollectVideoBean unique = collectVideoManager.queryBuilder().where(CollectVideoBeanDao.Properties.DevName.eq(devName)).build().unique();
        return unique != null;
    }

    /**
     * 推送处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick that carries result data is handled; cancelled picks go straight
        // to super.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT:
                    long[] longArrayExtra = data.getLongArrayExtra(SelectMemberActivity.EXTRA_ARGS_SELECT_ACC_IDS);
                    // A null id array returns here, before both the push and the call to
                    // super.onActivityResult.
                    if (longArrayExtra == null) return;
                    // The ids are sent as one comma-separated string: Arrays.toString of {12, 34}
                    // gives "[12, 34]", and stripping the brackets and spaces yields "12,34".
                    mBusinessApi.pushVideo("1", mVideoLayerInfo.getDev_id(), mVideoLayerInfo.getDev_short_num(), Arrays.toString(longArrayExtra).replace("[", "").replace("]", "").replace(" ", "").trim(), new OnRemoteDataListsListener() {
                        @Override
                        public void onSuccess(List list) {
                            ToastUtil.showToast(VideoInfoActivity.this.context, "推送成功");
                        }

                        @Override
                        public void onNullData() {

                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            // Failures show the error text from the API, while an empty result
                            // shows nothing.
                            ToastUtil.showToast(VideoInfoActivity.this.context, error);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
