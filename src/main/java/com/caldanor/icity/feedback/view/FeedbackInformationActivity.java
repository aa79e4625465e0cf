/*
 * Collects a feedback title, a description and up to four images, then submits them through the
 * presenter as new feedback, or as an addition to an existing application when an applyId extra is
 * present. onCreate creates the presenter and the shared photo list first, so initView can bind
 * the image grid's adapter to that list; initData then reads intent extras that may lock the title
 * and choose an example-photo mode. Images from the camera, the picker or a screenshot extra pass
 * through showImage, which compresses each one into mPhotoList. In example mode 1 a submit goes
 * through a confirmation dialog and a password check before onVerifyPassword submits; a successful
 * "logout" submit then calls the presenter's logout.
 */
package com.caldanor.icity.feedback.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.FileUtils;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.util.image.BitmapUtil;
import com.caldanor.icity.base.view.CommonDialog;
import com.caldanor.icity.feedback.R;
import com.caldanor.icity.feedback.contract.FeedbackInfoContract;
import com.caldanor.icity.feedback.presenter.FeedbackInfoPresenter;
import com.caldanor.icity.feedback.view.adapter.FeedbackImageAdapter;
import com.caldanor.icity.ib.HintTitleDialog;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.PermissionResult;
import com.caldanor.icity.ib.util.PictureUtils;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

/**
 * @ 功能描述：上传新的反馈
 */
@Route(path = "/feedback/FeedbackInformationActivity")
public class FeedbackInformationActivity extends BaseActivity implements FeedbackInfoContract.View, FeedbackImageAdapter.OnClickListener, View.OnClickListener {

    Button mBtnSubmit;
    private EditText mEtTitle;
    private TextView mTvTitleNum;
    private EditText mEtInformation;
    private TextView mTvInformationNum;
    //反馈类型
    private String mFeedbackSource;
    //跟进补充
    private String mApplyId;
    /**
     * Feedback id from the "id" extra; when it is non-empty, showDialog opens the detail screen
     * with it instead of the id returned by the submit.
     */
    private String mFeedbackId;

    /**
     * 信息补充和图片列表的布局
     **/
    private TextView mFeedbackImageNumTxt;//图片数量
    /**
     * Bottom popup offering camera, gallery or cancel; it is built on first use and reused after
     * that.
     */
    private BasePopupWindow mPhotoWindow;//弹出的选择图片框

    /**
     * 拍照参数
     **/
    private static final int PHOTO_REQUEST_CODE = 103;
    /**
     * Adapter for the image grid; it holds the same list instance as mPhotoList, so changes to
     * that list appear after notifyDataSetChanged.
     */
    private FeedbackImageAdapter mFeedbackImageAdapter;
    /**
     * Staging list of raw image paths handed to showImage; only the paths that showImage
     * compresses into mPhotoList are kept for upload.
     */
    private ArrayList<String> mImageList = new ArrayList<>();
    /**
     * Paths of the compressed images that will be uploaded; its size enforces the four-image cap
     * and drives the "n/4" counter.
     */
    private ArrayList<String> mPhotoList; //图片列表

    private FeedbackInfoPresenter mQFeedbackPresenter;
    private static final int CAMERA_PERMISSION_CODE = 100;
    private static final int CAMERA_REQUEST_CODE = 101;
    private static final int PHOTO_PERMISSION_CODE = 102;
    /**
     * Name of the camera output file, set in gotoCamera and read back when the camera result
     * arrives; being static, all instances share it.
     */
    private static String mPhotoFileName;
    /**
     * Intent extra key for an image path that is preloaded into the image list when the screen
     * opens.
     */
    public static final String SCREENSHOT_PATH = "screenshotPath";

    // 示例图
    private TextView tvPhotoDemo;
    private TextView tvZxyy;

    /**
     * Example-photo mode read from the "example" extra: 0 hides the demo link, 1 shows the card
     * demo and turns the submit into an account-cancellation request, 2 shows the withdrawal demo.
     */
    private int exampleShow = 0;

    private TextView tvUploadPhotoTip;
    /**
     * Loading dialog, created lazily by showProgressDialog and dismissed by hideProgressDialog.
     */
    private DialogFragment loadingDialog;
    public static final int LOG_OUT_SUCCESS = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("photoFileName") != null) {
            mPhotoFileName = savedInstanceState.getString("photoFileName");
        }
        setContentView(R.layout.fb_information);
        // The presenter must be set up before initView, because initPresenter creates mPhotoList
        // and initView hands that list to the adapter.
        initPresenter();
        initView();
        initData();
        // Records the page-view analytics event for the edit screen.
        CountlyUtil.getInstance().markPointWithoutMap("quanguo_inspurfeedback_edit_pv");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFileName", mPhotoFileName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter's pending work when the screen is destroyed.
        if (mQFeedbackPresenter != null) {
            mQFeedbackPresenter.unSubscribe();
            mQFeedbackPresenter = null;
        }
    }

    /**
     * Reads the launch extras; it runs after initView because it writes into views that initView
     * looks up.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackId = intent.getStringExtra("id");
            // An empty or missing "source" falls back to "online"; example mode 1 below overwrites
            // it with "logout".
            mFeedbackSource = TextUtils.isEmpty(intent.getStringExtra("source")) ? "online"
                    : intent.getStringExtra("source");
            mApplyId = intent.getStringExtra("applyId");
            // With an applyId the title is always shown (empty if absent) and made non-editable;
            // the example mode is read only when the title is exactly the account-cancellation
            // text.
            if (!TextUtils.isEmpty(mApplyId)) {
                String title = intent.getStringExtra("title");
                if (TextUtils.equals(title, "我想注销账号")) {
                    exampleShow = intent.getIntExtra("example", 0);
                }
                mEtTitle.setText(title == null ? "" : title);
                mEtTitle.setFocusableInTouchMode(false);
                mEtTitle.setFocusable(false);
                mEtTitle.clearFocus();
            } else {
                // Without an applyId the title is locked only when one was passed, so a plain
                // launch leaves it editable.
                String title = intent.getStringExtra("title");
                if (!TextUtils.isEmpty(title)) {
                    mEtTitle.setText(title);
                    mEtTitle.setFocusableInTouchMode(false);
                    mEtTitle.setFocusable(false);
                    mEtTitle.clearFocus();
                }
                if (TextUtils.equals(title, "我想注销账号")) {
                    exampleShow = intent.getIntExtra("example", 0);
                }
            }
            //上传示例图片
            if (exampleShow == 0) {
                tvPhotoDemo.setVisibility(View.INVISIBLE);
                tvUploadPhotoTip.setText(ResourcesUtil.getString(this, R.string.fb_upload_photos_tip));
            } else {
                tvPhotoDemo.setVisibility(View.VISIBLE);
                if (exampleShow == 1) {
                    tvUploadPhotoTip.setText(ResourcesUtil.getString(this, R.string.fb_upload_photos_id_card_tip));
                    tvZxyy.setText("注销原因");
                    mEtInformation.setHint("请说明一下您想注销账号的原因");
                    // The "logout" source later makes a successful submit trigger the presenter's
                    // logout in showFeedbackMsg.
                    mFeedbackSource = "logout";
                } else if (exampleShow == 2) {
                    tvUploadPhotoTip.setText(ResourcesUtil.getString(this, R.string.fb_upload_photos_taken_tip));
                }
            }
            // A screenshot path passed by the caller is compressed and added like any other picked
            // image.
            String imagePath = intent.getStringExtra(SCREENSHOT_PATH);
            if (!TextUtils.isEmpty(imagePath)) {
                mImageList.add(imagePath);
                showImage(mImageList);
            }
        }
    }

    private void initPresenter() {
        mPhotoList = new ArrayList<>();
        mQFeedbackPresenter = new FeedbackInfoPresenter(this);
        mQFeedbackPresenter.setContext(this);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_description)).setText(getString(R.string.fb_upload_description, getString(R.string.shell_app_name)));
        findViewById(R.id.fl_ai_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_common_title)).setText(getString(R.string.fb_fill_feedback));
        findViewById(R.id.tv_ai_assistant_feedback_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickHelperUtil.getInstance().doJumpNative("/feedback/FeedbackRecordListActivity");
            }
        });
        tvZxyy = findViewById(R.id.tv_zxyy);

        RecyclerView mFeedbackImageListRecyclerView = findViewById(R.id.rv_feedback_image_list);
        // Four columns, so up to four images fit in one row of the grid.
        mFeedbackImageListRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // The adapter shares mPhotoList, so later additions and removals only need
        // notifyDataSetChanged.
        mFeedbackImageAdapter = new FeedbackImageAdapter(this, mPhotoList, true);
        mFeedbackImageAdapter.setOnClickListener(this);
        mFeedbackImageListRecyclerView.setAdapter(mFeedbackImageAdapter);
        mFeedbackImageNumTxt = findViewById(R.id.txt_feedback_image_num);
        // Counter starts at "0/4" and is refreshed wherever mPhotoList changes.
        mFeedbackImageNumTxt.setText(String.valueOf(mPhotoList.size()) + "/4");

        mEtTitle = findViewById(R.id.et_information_upload_title);
        mTvTitleNum = findViewById(R.id.tv_information_upload_text_title_num);
        mEtInformation = findViewById(R.id.et_information_upload_text);
        mTvInformationNum = findViewById(R.id.tv_information_upload_text_num);

        mEtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts trimmed characters, so "  abc " shows 3; the counter turns red at 50 or
                // more but typing is not stopped here.
                int currentLen = s.toString().trim().length();
                mTvTitleNum.setText(String.valueOf(currentLen));
                if (currentLen >= 50) {
                    mTvTitleNum.setTextColor(getResources().getColor(R.color.fb_color_FF4E49));
                } else {
                    mTvTitleNum.setTextColor(getResources().getColor(R.color.color_666666));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtInformation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same trimmed counting for the description; the counter turns red at 200 or more
                // characters.
                int currentLen = s.toString().trim().length();
                mTvInformationNum.setText(String.valueOf(currentLen));
                if (currentLen >= 200) {
                    mTvInformationNum.setTextColor(getResources().getColor(R.color.fb_color_FF4E49));
                } else {
                    mTvInformationNum.setTextColor(getResources().getColor(R.color.color_666666));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tvPhotoDemo = findViewById(R.id.tv_feedback_info_upload_demo);
        tvPhotoDemo.setOnClickListener(v -> showExamplePhoto());
        tvUploadPhotoTip = findViewById(R.id.tv_feed_back_info_photos_tip);

        mBtnSubmit = findViewById(R.id.btn_feedback_info_submit);
        // NoDoubleClickListener filters repeated quick taps, keeping one tap from sending the same
        // feedback twice.
        mBtnSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                addFeedback();
            }
        });
    }

    /**
     * Fills the dialog's title and image from the example mode; for any mode other than 1 or 2
     * neither is set, and the link is hidden in mode 0 anyway.
     */
    private void showExamplePhoto() {
        ExamplePhotoDialog.ExamplePhotoDialogBuilder builder = new ExamplePhotoDialog.ExamplePhotoDialogBuilder(this);
        if (exampleShow == 1) {
            builder.title(ResourcesUtil.getString(this, R.string.fb_upload_card_tip));
            builder.photoDrawable(R.drawable.fb_card_demo);
        } else if (exampleShow == 2) {
            builder.title(ResourcesUtil.getString(this, R.string.fb_upload_withdrawal_tip));
            builder.photoDrawable(R.drawable.fb_withdrawal_example_demo);
        }
        builder.buttonClose(dialog -> dialog.dismiss());
        ExamplePhotoDialog mExamplePhotoDialog = builder.builder();
        mExamplePhotoDialog.show(getSupportFragmentManager(), "examplePhotoDialog");
    }

    @Override
    public String getTitleName() {
        return getString(R.string.fb_infomation_commit_title);
    }

    /**
     * 弹出底部选择图库或拍照的窗口
     */
    private void showPhotoWindow() {
        int color = 0xb0000000;
        ColorDrawable dw = new ColorDrawable(color);
        // First call inflates the layout, wires the buttons to this activity's onClick and shows
        // the popup; later calls restore touch and focus, show it again and call update.
        if (mPhotoWindow == null) {
            View ll = LayoutInflater.from(this).inflate(R.layout.fb_popup_photo, null);
            Button btnTakePhoto = ll.findViewById(R.id.btn_take_photo);
            btnTakePhoto.setOnClickListener(this);
            Button btnPickPhoto = ll.findViewById(R.id.btn_pick_photo);
            btnPickPhoto.setOnClickListener(this);
            Button btnViewPhoto = ll.findViewById(R.id.btn_view_photo);
            // Only taking and picking photos are offered here, so the view-photo button is hidden.
            btnViewPhoto.setVisibility(View.GONE);
            Button btnCancel = ll.findViewById(R.id.but_cancel);
            btnCancel.setOnClickListener(this);

            mPhotoWindow = new BasePopupWindow(ll, DeviceUtil.getDeviceScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT);
            mPhotoWindow.setBackgroundDrawable(dw);
            mPhotoWindow.setDark(mPhotoWindow.getContentView(), SpHelper.getInstance().isDarkMode());
            mPhotoWindow.showAtLocation((View) findViewById(R.id.ll_feedback_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            mPhotoWindow.setTouchable(true);
            mPhotoWindow.setFocusable(true);
            mPhotoWindow.setBackgroundDrawable(dw);
            mPhotoWindow.setDark(mPhotoWindow.getContentView(), SpHelper.getInstance().isDarkMode());
            mPhotoWindow.showAtLocation((View) findViewById(R.id.ll_feedback_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mPhotoWindow.update();
        }
    }

    @Override
    public void onAddClick() {
        // Opens the picker popup only while fewer than four images are held; with four it shows a
        // toast instead.
        if (mPhotoList.size() < 4) {
            showPhotoWindow();
        } else {
            UIToolKit.getInstance().showToast(this, "图片不能超过4张", 2000L);
        }
    }

    @Override
    public void showProgressDialog() {
        // Checks both the fragment tag and isAdded so the same dialog is not added twice;
        // commitNowAllowingStateLoss adds it at once and avoids an exception if the state was
        // already saved.
        if (loadingDialog == null) {
            loadingDialog = CommonDialog.getInstance(this, 2);
        }
        if (getSupportFragmentManager().findFragmentByTag("loading") == null) {
            if (!loadingDialog.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(loadingDialog, "loading").commitNowAllowingStateLoss();
            }
        }
    }

    @Override
    public void hideProgressDialog() {
        // Dismisses with state loss allowed and also clears the isShowDialog flag.
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            isShowDialog = false;
        }
    }

    @Override
    public void onVerifyPassword(boolean isSuccess, String msg) {
        // Reached after the password dialog; on success it submits with no further title or photo
        // checks, since addFeedback checked them before showing the confirmation.
        hideProgressDialog();
        if (isSuccess) {
            String title = mEtTitle.getText().toString().trim();
            String description = mEtInformation.getText().toString().trim();
            String[] images = null;
            // With no photos the presenter receives null rather than an empty array.
            if (mPhotoList.size() > 0) {
                images = mPhotoList.toArray(new String[mPhotoList.size()]);
            }
            if (TextUtils.isEmpty(mApplyId)) {
                mQFeedbackPresenter.addFeedback(mFeedbackSource, title, description, images);
            } else {
                mQFeedbackPresenter.appendFeedback(mApplyId, description, images);
            }
        } else {
            UIToolKit.getInstance().showToast(this, msg);
        }
    }

    @Override
    public void onDeleteClick(String position) {
        // remove(Object) removes the first stored entry equal to the given string, so the argument
        // is matched against the stored image paths.
        mPhotoList.remove(position);
        mFeedbackImageAdapter.notifyDataSetChanged();
        mFeedbackImageNumTxt.setText(String.valueOf(mPhotoList.size()) + "/4");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each button registers a permission watcher, then opens the permission-reminder screen
        // with a type; the watcher acts only when its own type (2 camera, 1 gallery) reports
        // granted.
        if (id == R.id.btn_take_photo) {
            mPhotoWindow.dismiss();
            // The watcher is registered before navigating so it is in place when the reminder
            // screen reports its result.
            PermissionResult.getInstance().registerPermissionStateWatcher(new PermissionResult.PermissionStateWatcher() {
                @Override
                public void onPermissionStateChanged(int i, boolean b) {
                    if (b && i == 2) {
                        gotoCamera();
                    }
                }
            });
            ARouter.getInstance().build("/base/BasePermissionRemindActivity")
                    .withString("title", "拍照")
                    .withInt("type", 2)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation();
        } else if (id == R.id.btn_pick_photo) {
            mPhotoWindow.dismiss();
            PermissionResult.getInstance().registerPermissionStateWatcher(new PermissionResult.PermissionStateWatcher() {
                @Override
                public void onPermissionStateChanged(int i, boolean b) {
                    if (b && i == 1) {
                        gotoPhoto();
                    }
                }
            });
            ARouter.getInstance().build("/base/BasePermissionRemindActivity")
                    .withString("title", "图库")
                    .withInt("type", 1)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation();
        } else if (id == R.id.but_cancel) {
            // Cancel just closes the popup without starting any flow.
            mPhotoWindow.dismiss();
        }
    }

    /**
     * Takes a picture into a temp file named from the current time in milliseconds, so each
     * capture gets a new name; with no SD card it shows an error toast instead.
     */
    private void gotoCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (BitmapUtil.hasSdcard()) {
            mPhotoFileName = System.currentTimeMillis() + ".jpg";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 通过FileProvider创建一个content类型的Uri
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                        "com.caldanor.icity.dazhousc.fileProvider", new File(FileUtils.getTempPath() + mPhotoFileName)));
            } else {
                Uri uri = Uri.fromFile(new File(FileUtils.getTempPath() + mPhotoFileName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            // Grants the camera app read access to the output Uri.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } else {
            IcityToast.getInstance().showToastShort(this, getString(R.string.fb_error_camera1));
        }
    }

    private void gotoPhoto() {
        // Caps the picker at the free slots, e.g. with one photo held up to three more can be
        // picked.
        PhotoPicker.builder()
                .setPhotoCount(4 - mPhotoList.size())
                .setShowCamera(false)
                .setShowGif(true)
                .setPreviewEnabled(false)
                .start(this, PHOTO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored, so the image list stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    // The camera returns nothing in data, so the path is rebuilt from the temp
                    // directory and the saved file name.
                    mImageList.clear();
                    mImageList.add(FileUtils.getTempPath() + mPhotoFileName);
                    showImage(mImageList);
                    break;
                case PHOTO_REQUEST_CODE:
                    if (data != null) {
                        mImageList.clear();
                        // The picker's selection list replaces the staging list before it is
                        // compressed and added.
                        mImageList = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        showImage(mImageList);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示照片
     *
     * @param imageList 照片list
     */
    private void showImage(ArrayList<String> imageList) {
        // Appends rather than replaces, so earlier images stay; a null or empty list changes
        // nothing and skips the refresh.
        if (imageList != null && imageList.size() > 0) {
            for (int i = 0; i < imageList.size(); i++) {
                // Each image is compressed over its own path and the returned file's path is what
                // gets uploaded.
                File file = PictureUtils.compressImage(imageList.get(i), imageList.get(i), 100);
                mPhotoList.add(file.getPath());
            }
            mFeedbackImageAdapter.notifyDataSetChanged();
            mFeedbackImageNumTxt.setText(String.valueOf(mPhotoList.size()) + "/4");
        }
    }

    /**
     * 添加反馈
     */
    private void addFeedback() {
        // Checks run in order: a title under five characters after trimming (for example "abcd")
        // opens a hint dialog; example modes need at least one image; mode 1 goes to the
        // cancellation confirmation; anything else submits at once.
        String title = mEtTitle.getText().toString().trim();
        String description = mEtInformation.getText().toString().trim();
        if (TextUtils.isEmpty(title) || title.length() < 5) {
            showInputDialog(getResources().getString(R.string.fb_theme_not_empty));
        } else if (exampleShow != 0 && mPhotoList.size() == 0) {
            UIToolKit.getInstance().showToastShort(this, ResourcesUtil.getString(this, R.string.fb_upload_by_demo));
        } else if (exampleShow == 1) {
            showZXdialog();
        } else {
            // The loading dialog shown here is dismissed in showFeedbackMsg when the presenter
            // reports back.
            showProgressDialog();
            String[] images = null;
            if (mPhotoList.size() > 0) {
                images = mPhotoList.toArray(new String[mPhotoList.size()]);
            }
            // Without an applyId a new feedback with source and title is created; with one only
            // the description and images are added to that application.
            if (TextUtils.isEmpty(mApplyId)) {
                mQFeedbackPresenter.addFeedback(mFeedbackSource, title, description, images);
            } else {
                mQFeedbackPresenter.appendFeedback(mApplyId, description, images);
            }
            // Submit-click analytics event, sent only when a request was actually started.
            CountlyUtil.getInstance().markPointWithoutMap("quanguo_inspurfeedback_submit_click");
        }
    }

    @Override
    public void showFeedbackMsg(boolean isSuccess, String msg) {
        if (isSuccess) {
            // A successful "logout" submit shows a toast and starts the presenter's logout under
            // the loading dialog.
            if (mFeedbackSource.equals("logout")) {
                UIToolKit.getInstance().showToast(this, "已提交注销申请");
                showProgressDialog();
                mQFeedbackPresenter.logout();
            } else {
                // On success msg is passed as the feedback id for the detail screen.
                showDialog(true, msg);
            }
        } else {
            // A failed submit shows a generic error toast.
            UIToolKit.getInstance().showToastShort(this, ResourcesUtil.getString(this, R.string.error_tip_common));
        }
        hideProgressDialog();
    }

    /**
     * 展示反馈的状态弹出框
     *
     * @param isSuccess true表示成功，false表示失败
     */
    private void showDialog(boolean isSuccess, String feedId) {
        // Title, content and button text are chosen from isSuccess; the button opens the feedback
        // detail screen.
        HintTitleDialog dialog = new HintTitleDialog.HintTitleDialogBuilder(this)
                .title(isSuccess ? R.string.fb_submit_success : R.string.fb_submit_failure)
                .content(isSuccess ? R.string.fb_submit_success_tip : R.string.fb_submit_failure_tip)
                .textContentColor(R.color.color_666666)
                .showOneButton(true)
                .button1(isSuccess ? R.string.fb_insight_feedback_process : R.string.sure, new HintTitleDialog.OnBtnClickListener() {
                    @Override
                    public void onClick(HintTitleDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(FeedbackInformationActivity.this, FeedbackDetailActivity.class);
                        // The id passed in at launch takes priority; otherwise the id returned by
                        // the submit is used.
                        if (TextUtils.isEmpty(mFeedbackId)) {
                            intent.putExtra("id", feedId);
                        } else {
                            intent.putExtra("id", mFeedbackId);
                        }
                        startActivity(intent);
                        // Closes this form so going back from the detail screen does not return to
                        // the sent feedback.
                        finish();
                    }
                })
                .dialogWidth(getResources().getDimensionPixelOffset(R.dimen.dp_530px))
                .btnPadding(R.dimen.dp_30px)
                .contentPaddingTop(R.dimen.dp_20px)
                .titleBold()
                .isBlack(true)
                .build();
        dialog.show(getSupportFragmentManager(), "HintTitleDialog");
    }

    private void showZXdialog() {
        // First step of account cancellation: "取消" just closes the dialog, "继续" opens the password
        // dialog.
        HintTitleDialog dialog = new HintTitleDialog.HintTitleDialogBuilder(this)
                .title("确定要申请注销吗")
                .content("申请注销后，账号将不可登录。\n本账号下所有信息将被永久删除。")
                .button1("取消", new HintTitleDialog.OnBtnClickListener() {
                    @Override
                    public void onClick(HintTitleDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .button2("继续", new HintTitleDialog.OnBtnClickListener() {
                    @Override
                    public void onClick(HintTitleDialog dialog) {
                        // The password dialog is opened before this dialog is dismissed.
                        showConfirmPwDialog();
                        dialog.dismiss();
                    }
                })
                .dialogWidth(getResources().getDimensionPixelOffset(R.dimen.dp_530px))
                .btnPadding(R.dimen.dp_30px)
                .contentPaddingTop(R.dimen.dp_20px)
                .titleBold()
                .textColor(R.color.color_666666, R.color.color_FE952C)
                .isBlack(true)
                .build();
        dialog.show(getSupportFragmentManager(), "zxzh");
    }

    /**
     * 展示确认密码的弹出框
     */
    private void showConfirmPwDialog() {
        // Password dialog for account cancellation; a successful check continues in
        // onVerifyPassword.
        View content = LayoutInflater.from(this).inflate(R.layout.fb_dialog_confirm_password, null);
        AlertDialog dialog = new AlertDialog.Builder(FeedbackInformationActivity.this).create();
        Window window;
        dialog.setCancelable(true);
        // The AlertDialog's window is available only after show, so the custom content view is set
        // afterwards.
        dialog.show();
        window = dialog.getWindow();
        window.setContentView(content);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM by default, which keeps the soft keyboard from
        // opening for the password field; clearing it lets the user type.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        EditText etPw = content.findViewById(R.id.et_hint_dialog_content);
        TextView forgetPassword = content.findViewById(R.id.tv_forget_password);

        TextView button1 = content.findViewById(R.id.hint_dialog_btn1);
        TextView button2 = content.findViewById(R.id.hint_dialog_btn2);
        ImageView btnClose = content.findViewById(R.id.img_close_dialog);
        ImageView imgShowPw = content.findViewById(R.id.img_show_pw);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the find-password screen; the dialog stays open behind it.
                ARouter.getInstance().build("/user/FindPasswordActivity").navigation();
            }
        });
        imgShowPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between a masked and a visible password input type and swaps the eye
                // icon to match.
                if (etPw.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    etPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgShowPw.setImageResource(R.drawable.hide_password);
                } else {
                    etPw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imgShowPw.setImageResource(R.drawable.show_password);
                }
            }
        });
        btnClose.setOnClickListener(v -> {
            dialog.dismiss();
        });
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows the "请输入密码" toast; otherwise the trimmed password is sent,
                // the loading dialog is shown until onVerifyPassword hides it, and this dialog is
                // closed.
                if (!TextUtils.isEmpty(etPw.getText().toString())) {
                    showProgressDialog();
                    mQFeedbackPresenter.verifyPassword(etPw.getText().toString().trim());
                    dialog.dismiss();
                } else {
                    UIToolKit.getInstance().showToast(FeedbackInformationActivity.this, "请输入密码");
                }
            }
        });
    }


    /**
     * 标题或者内容为空的弹出dialog
     */
    private void showInputDialog(String content) {
        // One-button hint dialog used by addFeedback when the title fails its check.
        HintTitleDialog dialog = new HintTitleDialog.HintTitleDialogBuilder(this)
                .content(content)
                .showOneButton(true)
                .button1(R.string.sure, new HintTitleDialog.OnBtnClickListener() {
                    @Override
                    public void onClick(HintTitleDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .dialogWidth(getResources().getDimensionPixelOffset(R.dimen.dp_530px)).contentPaddingTop(R.dimen.dp_20px).btnPadding(R.dimen.dp_30px).isBlack(false)
                .build();
        dialog.show(getSupportFragmentManager(), "HintDialog");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When PermissionUtils reports that a camera or storage permission request was granted,
        // the matching camera or picker flow starts.
        switch (requestCode) {
            case CAMERA_PERMISSION_CODE:
                if (PermissionUtils.checkPermissionResultPass(this, grantResults, "相机")) {
                    gotoCamera();
                }
                break;
            case PHOTO_PERMISSION_CODE:
                if (PermissionUtils.checkPermissionResultPass(this, grantResults, "文件")) {
                    gotoPhoto();
                }
                break;
            default:
                break;
        }
    }
}
