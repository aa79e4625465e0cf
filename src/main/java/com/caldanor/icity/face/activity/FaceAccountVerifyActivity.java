/*
 * Collects a name and ID card number, then runs face liveness detection and server-side real-name
 * verification, returning the outcome to the caller as the activity result. The next button calls
 * verifyDataAndTip, which opens a permission screen; its watcher asks the presenter for a business
 * token, and onGetBizToken starts MegLiveManager pre-detection. onPreFinish then starts detection,
 * and onDetectFinish sends the result to presenter.verify. onVerify either finishes through goBack
 * or, for a duplicate ID error, offers to unbind the card through showConfirm and onUntieIdCard. A
 * custom keypad is slid in for the ID field instead of the system keyboard, and the input fields
 * gate the next button through shared validity flags.
 */
package com.caldanor.icity.face.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.AuthUserInfoBean;
import com.caldanor.icity.base.bean.LoginBean;
import com.caldanor.icity.base.bean.UnLoginUserInfoBean;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.util.VerifyUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.base.view.toast.ToastUtils;
import com.caldanor.icity.face.R;
import com.caldanor.icity.face.contract.FaceAccountVerifyContract;
import com.caldanor.icity.face.presenter.FaceAccountVerifyPresenter;
import com.caldanor.icity.ib.safekeyboard.IDCardLayoutManager;
import com.caldanor.icity.face.view.IdCardBoardAdapter;
import com.caldanor.icity.face.view.RecyclerDecoration;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.PermissionResult;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

/**
 * Acts as the presenter's view and as the detection SDK's pre-detect and detect callback, so both
 * sides call back into this one instance.
 */
@Route(path = "/direct/FaceAccountVerifyActivity")
public class FaceAccountVerifyActivity extends BaseActivity implements View.OnFocusChangeListener, FaceAccountVerifyContract.View, DetectCallback, PreCallback {


    private static final String TAG = "FaceVerifyActivity";

    /**
     * Gate for the global layout listener in getSoftBoardHeight; it stays false until the delayed
     * runnable in initView asks for the system keyboard, so no height is measured before the
     * keyboard can be up.
     */
    private boolean ifShowSoftBoard = false;
    /**
     * Keyboard height in pixels, computed in getSoftBoardHeight and saved under
     * TAG_SOFT_INPUT_HEIGHT; it is still 0 when passed to IDCardLayoutManager in initView.
     */
    private int mSoftBoardHeight;

    private IDCardLayoutManager mIdCardLayoutManager;
    private RecyclerView mRvIdCardBoard;
    /**
     * Filled only from a stored AuthUserInfoBean whose faceRealNameCheck is true; when non-empty,
     * verifyDataAndTip uses these instead of the masked text shown in the fields.
     */
    private String mName;
    private String mIdCard;
    private EditText mEtIdCard;
    private EditText mEtName;
    private Button mBtnNext;
    private ImageView mIvDelete;
    //只有在数据合法的情况下才显示可点击按钮
    private boolean isIdCardValid = false;
    /**
     * Set by EditChangedListener for the name field, or forced true in initData for prefilled
     * data; setBtnNextStyle needs this and isIdCardValid both true.
     */
    private boolean isNameValid = false;
    /**
     * The face section stays hidden behind the notice section until the start button is tapped
     * with the agreement checked.
     */
    private View mLlFace;
    private View mLlNotice;


    /**
     * 使用SharePreference来存储输入法高度
     */
    private SpHelper spHelper;
    /**
     * Preference key for the measured keyboard height.
     */
    private static final String TAG_SOFT_INPUT_HEIGHT = "soft_input_height";

    private FaceAccountVerifyPresenter presenter;

    private UserInfoBean userInfoBean;

    /**
     * Request code checked in onActivityResult; hides the progress dialog and reads the close and
     * success extras from the returned intent.
     */
    public static final int GET_VERIFY_INFO = 4000;

    private MegLiveManager megLiveManager;
    /**
     * Created afresh on every showConfirm call; onUntieIdCard and the cancel button both dismiss
     * whichever instance was built last.
     */
    private PopupWindow  deleteConfrimPopupWindow;

    /**
     * Values actually sent for the token, verification and unbinding calls, fixed by
     * verifyDataAndTip each time next is tapped.
     */
    private String name;
    private String idCard;
    /**
     * Flipped by the agreement icon; the start button only reveals the face section while this is
     * true.
     */
    private boolean   mAgree;
    private ImageView mAgreeMent;
    /**
     * Set by onVerify on success or from the returned intent in onActivityResult; goBack reads it
     * to choose RESULT_OK or RESULT_CANCELED.
     */
    private           boolean isVerifySuccess      = false;
    /**
     * Read from the launch intent; when verification succeeds it is echoed back as the same extra,
     * so the caller can tell this flow was started with a callback.
     */
    private           boolean isH5NeedCallback     = false;

    /**
     * 权限检查
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * Shared click handler for the toolbar back, next, ID clear and feedback views; the toolbar
     * back and right title both go through goBack, so they set the same result as the back key.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_common_back) {//返回按钮
                goBack();
            } else if (id == R.id.comment_header_righttitle) {
                goBack();
            } else if (id == R.id.bt_next) {
                verifyDataAndTip();
            } else if (id == R.id.iv_normal_idcard_delete) {
                // Clearing also resets isIdCardValid and restyles the button right away, and hides
                // the clear icon; an empty field is left alone.
                if (!mEtIdCard.getText().toString().isEmpty()) {
                    mEtIdCard.setText("");
                    isIdCardValid = false;
                    setBtnNextStyle();
                    mIvDelete.setVisibility(View.GONE);
                }
            } else if (id == R.id.goto_feedback) {
                ARouter.getInstance().build("/unfeedback/FeedbackAIAssistantActivity").navigation(FaceAccountVerifyActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_layout_activity_face_account_verify);

        // Order matters: initView must run before initData, because initData attaches watchers to
        // and fills the EditTexts that initView looks up.
        initIntent(getIntent());
        initView();
        initTitle();
        initData();
    }

    private void initIntent(Intent intent) {
        if (intent != null) {
            // Defaults to false when the extra is absent.
            isH5NeedCallback = intent.getBooleanExtra("h5_with_callback", false);
        }
    }

    private void initData() {
        spHelper = SpHelper.getInstance();
        userInfoBean = spHelper.getUserInfoBean();
        presenter = new FaceAccountVerifyPresenter(this);

        // Watchers are attached before any prefill, so the setText calls below also run through
        // EditChangedListener before the flags are forced true.
        mEtIdCard.addTextChangedListener(new EditChangedListener(mEtIdCard));
        mEtName.addTextChangedListener(new EditChangedListener(mEtName));

        // For a user whose stored data already passed face real-name checking, the fields show
        // masked values and are locked, and the next button is enabled at once; any other user
        // type, or a false faceRealNameCheck, leaves the fields empty and editable.
        if (userInfoBean instanceof AuthUserInfoBean) {
            AuthUserInfoBean authUserInfoBean = (AuthUserInfoBean) userInfoBean;
            if (!authUserInfoBean.faceRealNameCheck) {
                return;
            } else {
                mName = authUserInfoBean.realName;
                mIdCard = authUserInfoBean.idNum;
            }
            mEtName.setText(StringUtil.getStarIdName(mName));
            mEtName.setEnabled(false);
            mEtIdCard.setText(StringUtil.getStarIdCard(mIdCard));
            mEtIdCard.setEnabled(false);
            isIdCardValid = true;
            isNameValid = true;
            setBtnNextStyle();
        }

    }


    @Override
    public String getTitleName() {
        return getString(R.string.face_input_info);
    }

    /**
     * Sets up the fields, the custom ID keypad, the agreement toggle and links; the keypad's
     * RecyclerView starts GONE and only onFocusChange or showOrHideIdCardBoard reveal it.
     */
    public void initView() {
        mEtIdCard = findViewById(R.id.et_card_no);
        mEtName = findViewById(R.id.et_card_name);
        mBtnNext = findViewById(R.id.bt_next);
        mIvDelete = findViewById(R.id.iv_normal_idcard_delete);


        mIvDelete.setOnClickListener(noDoubleClickListener);
        mBtnNext.setOnClickListener(noDoubleClickListener);


        //初始化按钮样式
        setBtnNextStyle();

        // 初始化EditText,必须设置focusable，否则即使你挨个讲EditText点击事件消费掉，
        // 还是无济于事，因为会弹出系统键盘。set false/true 都可以。
        mEtName.setFocusable(true);
        // Delayed by 500 ms so the window can be laid out before asking for the keyboard; this
        // also arms the height listener by setting ifShowSoftBoard.
        mEtName.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 设置默认输入法
                ifShowSoftBoard = true;
                showKeyboard(mEtName);
            }
        }, 500);

        mEtIdCard.setOnFocusChangeListener(this);
        mEtName.setOnFocusChangeListener(this);

        //进入页面时始终隐藏系统键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 禁止EditText弹出系统键盘，限定用户输入自定义的键盘
        Class<EditText> cls = EditText.class;
        // Reflectively calls EditText.setShowSoftInputOnFocus(false) on the ID field only, so
        // focusing it does not raise the system keyboard and the custom keypad can take over; the
        // name field keeps the system keyboard. A failure is logged and setup continues.
        Method setShowSoftInputOnFocus;
        try {
            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(mEtIdCard, false);
        } catch (Exception e) {
            LogProxy.e(TAG, "error EditText get method exception..");
            e.printStackTrace();
        }

        mRvIdCardBoard = findViewById(R.id.rv_idcard_num_board);
        mRvIdCardBoard.setVisibility(View.GONE);
        // 设置固定布局大小
        mRvIdCardBoard.setHasFixedSize(true);
        // Created before getSoftBoardHeight has measured anything, so it receives the field's
        // initial value of 0.
        mIdCardLayoutManager = new IDCardLayoutManager(this, mSoftBoardHeight);
        // 获取软键盘高度
        getSoftBoardHeight();
        mRvIdCardBoard.setLayoutManager(mIdCardLayoutManager);
        IdCardBoardAdapter idCardBoardAdapter = new IdCardBoardAdapter(this);
        // Keypad keys edit the ID field at the cursor. For the delete key with text "12345" and
        // the cursor at 3, delete(2, 3) leaves "1245"; nothing happens when the text is empty or
        // the cursor is at 0. The done key slides the keypad away; any other key's value is
        // inserted at the cursor.
        idCardBoardAdapter.setOnClickLisener(value -> {
            if (TextUtils.equals("删除", value)) {
                if (mEtIdCard.getText().length() > 0 && getEditTextCursorIndex(mEtIdCard) > 0) {
                    mEtIdCard.getText().delete(getEditTextCursorIndex(mEtIdCard) - 1, getEditTextCursorIndex(mEtIdCard));
                }
            } else if (TextUtils.equals("完成", value)) {
                showOrHideIdCardBoard(false); // 隐藏键盘
            } else {
                mEtIdCard.getText().insert(getEditTextCursorIndex(mEtIdCard), value);
            }
        });
        mRvIdCardBoard.setAdapter(idCardBoardAdapter);
        mRvIdCardBoard.addItemDecoration(new RecyclerDecoration());

        TextView tvHotLine = findViewById(R.id.tv_hot_line);
        String format = String.format(getString(R.string.face_hot_line), getString(R.string.services_tel));
        tvHotLine.setText(format);
        // The hotline line is hidden whenever StringUtil.isValidate returns true for the
        // configured service number string.
        if ( StringUtil.isValidate(ResourcesUtil.getString(BaseApplication.getInstance(),R.string.services_tel))) {
            tvHotLine.setVisibility(View.GONE);
        }

        TextView mFeedBack = findViewById(R.id.goto_feedback);
        mFeedBack.setOnClickListener(noDoubleClickListener);


        mLlFace      = findViewById(R.id.ll_face);
        mLlNotice    = findViewById(R.id.ll_face_notice);

        findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAgree) {
                    mLlNotice.setVisibility(View.GONE);
                    mLlFace.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.show("请先勾选用户协议和隐私政策");
                }
            }
        });
        mAgreeMent = findViewById(R.id.agree_iv);
        // The view tag records the last state: no tag (first tap) or false sets agreement on, true
        // sets it off, and each tap stores the new state back into the tag.
        mAgreeMent.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Object tag = v.getTag();
                if (tag == null) {
                    mAgree = true;
                    mAgreeMent.setImageResource(R.drawable.iv_agree);
                    v.setTag(true);
                    return;
                }
                if ((Boolean) tag) {
                    mAgree = false;
                    mAgreeMent.setImageResource(R.drawable.iv_unagree);
                    v.setTag(false);
                } else {
                    mAgree = true;
                    mAgreeMent.setImageResource(R.drawable.iv_agree);
                    v.setTag(true);
                }
            }
        });

        // Both agreement links underline their text and open a web page through ClickHelperUtil
        // with the given title.
        TextView tv1 = findViewById(R.id.tv_compact01);
        tv1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv1.setOnClickListener(new NoDoubleClickListener(){
            @Override
            public void onNoDoubleClick(View v) {
                IcityBean icityBean = new IcityBean();
                icityBean.setType("web");
                icityBean.setGotoUrl("https://www.city-app.example:8443/icity/apps/areas/demo/user-and-privacy-agreement/index.html");
                icityBean.setName("示例应用用户政策");
                ClickHelperUtil.getInstance().doJump(icityBean,false);
            }
        });

        TextView tv2 = findViewById(R.id.tv_compact02);
        tv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                IcityBean icityBean = new IcityBean();
                icityBean.setType("web");
                icityBean.setGotoUrl("https://www.city-app.example:8443/icity/apps/areas/demo/user-and-privacy-agreement/index.html#/privacy");
                icityBean.setName("示例应用隐私政策");
                ClickHelperUtil.getInstance().doJump(icityBean,false);
            }
        });

    }


    /**
     * Uses the selection start as the insertion point, so with a selected range the keypad edits
     * at its left end.
     */
    private int getEditTextCursorIndex(EditText mEditText) {
        return mEditText.getSelectionStart();
    }

    /**
     * 隐藏底部导航栏
     */
    protected void hideBottomUIMenu() {

        // Hides the navigation bar with sticky immersive mode, so a swipe only shows it briefly;
        // called before the keypad slides in.
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }


    /**
     * 动画展现或者隐藏键盘
     * 使用属性动画
     *
     * @param isCustomBoard true:显示自定义键盘
     */
    private void showOrHideIdCardBoard(boolean isCustomBoard) {
        // Showing first hides both system keyboards, then slides the keypad up from an offset of
        // dp_436px to 0 over 400 ms. Hiding runs the reverse slide and only on animation end sets
        // it GONE and clears the ID field's focus, so the keypad stays visible until the slide
        // finishes.
        if (isCustomBoard) {
            hideBottomUIMenu();
            hideAllSoftBoard();
            mRvIdCardBoard.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mRvIdCardBoard, "translationY", getResources().getDimensionPixelOffset(R.dimen.dp_436px), 0);
            objectAnimator.setDuration(400);
            objectAnimator.start();
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mRvIdCardBoard, "translationY", 0, getResources().getDimensionPixelOffset(R.dimen.dp_436px));
            objectAnimator.setDuration(400);
            objectAnimator.start();
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mRvIdCardBoard.setVisibility(View.GONE);
                    mEtIdCard.clearFocus();

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Hides any system keyboard attached to either field's window; both fields share a window, so
     * either token would do.
     */
    private void hideAllSoftBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEtIdCard.getWindowToken(), 0);
    }

    /**
     * 获取软键盘的高度，刷新CustomKeyBoardView的高度
     */
    private void getSoftBoardHeight() {
        //首先获取根布局，即decorView
        final View decorView = findViewById(R.id.root_view);
        //给decorView设置ViewTreeObserver监听,他会在Dialog的view结束绘制的时候回调
        ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        final Rect r = new Rect();
        // Measures the keyboard once: the height is the screen height minus the bottom of the
        // visible frame, e.g. 2340 − 1500 = 840 px, which is stored and saved to preferences. The
        // listener then removes itself, so later layouts are ignored.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!ifShowSoftBoard) {
                    return;
                }
                //获得键盘高度
                decorView.getWindowVisibleDisplayFrame(r);
                int displayHeight = DeviceUtil.getDeviceScreenHeight(FaceAccountVerifyActivity.this);
                int height = displayHeight - r.bottom;
                mSoftBoardHeight = height;
                spHelper.writeToPreferences(TAG_SOFT_INPUT_HEIGHT, mSoftBoardHeight);
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 显示输入法键盘
     */
    private void showKeyboard(View et) {
        // Uses the application context's input method service; with SOFT_INPUT_STATE_ALWAYS_HIDDEN
        // on the window this explicit request is what brings the keyboard up for the name field.
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(et, 0);
    }

    /**
     * 输入框获得焦点时切换自定义身份证键盘
     *
     * @param v
     * @param hasFocus
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus matters: the ID field slides the keypad in, and the name field slides
        // it out, running the hide animation even if the keypad was never shown.
        if (hasFocus) {
            if (v.getId() == R.id.et_card_no) {
                showOrHideIdCardBoard(true);
            } else {
                showOrHideIdCardBoard(false);
            }
        }
    }


    public void initTitle() {
        // The toolbar back area uses the shared click handler, so it exits through goBack.
        CommonToolbar toolbar = findViewById(R.id.toolbar_account_verify);
        toolbar.mTitleTv.setText(ResourcesUtil.getString(this, R.string.face_input_info));
        toolbar.mBackRl.setOnClickListener(noDoubleClickListener);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 0: an empty result array, or any denied entry, shows the same
        // toast, and only when every permission is granted does it request a business token with
        // the last verified name and ID.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length == 0) {
                UIToolKit.getInstance().showToastShort(FaceAccountVerifyActivity.this, "您没有授权相机和文件权限，请在设置中打开授权");
            } else {
                boolean granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                if (granted) {
                    presenter.getBizToken(true, name, idCard);
                } else {
                    UIToolKit.getInstance().showToastShort(FaceAccountVerifyActivity.this, "您没有授权相机和文件权限，请在设置中打开授权");
                }
            }

        }
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data        人脸识别结束后result值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects a non-null data intent for this request code; the result is finished through
        // goBack only when the returned close flag is true.
        if (requestCode == GET_VERIFY_INFO) {
            hideProgressDialog();
            boolean is_close = data.getBooleanExtra("close", false);
            if (is_close) {
                isVerifySuccess = data.getBooleanExtra("verifysuccecss", false);
                goBack();
            }
        }
    }

    /**
     * 验证输入的姓名和身份证号
     */
    private void verifyDataAndTip() {
        // The progress dialog opens before validation and is closed again on the failure branch;
        // on success it stays up while the permission screen and token request run.
        showProgressDialog();
        // Typed input is trimmed and the ID is lowercased, so a trailing X is sent as x; prefilled
        // users send the stored unmasked values instead.
        if (TextUtils.isEmpty(mName)) {
            name = mEtName.getText().toString().trim();
            idCard = mEtIdCard.getText().toString().trim().toLowerCase();
        } else {
            name = mName;
            idCard = mIdCard;
        }
        boolean nameCheck = VerifyUtil.verifyName(name);
        boolean idCardCheck = VerifyUtil.verifyIdCard(idCard);
        if (nameCheck && idCardCheck) {
            // The watcher requests the token only for state code 3 with a true result, the same
            // value passed as type to the permission screen below.
            PermissionResult.getInstance().registerPermissionStateWatcher(new PermissionResult.PermissionStateWatcher() {
                @Override
                public void onPermissionStateChanged(int stateCode, boolean result) {
                    // 权限开启后获取token
                    if (result && stateCode == 3) {
                        presenter.getBizToken(true, name, idCard);
                    }
                }
            });
            ARouter.getInstance().build("/base/BasePermissionRemindActivity")
                    .withString("title", "人脸实名认证")
                    .withInt("type", 3)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
        } else {
            // Builds the tip from whichever checks failed, joining the two messages with 、 when
            // both fail; the tip string is passed as both format arguments.
            String tip = "";
            tip += (nameCheck ? "" : getString(R.string.face_verify_name));
            tip += (idCardCheck ? "" : ((tip.isEmpty() ? "" : "、") + getString(R.string.face_verify_idcard)));
            ToastUtils.show(getString(R.string.face_verify_more, tip, tip));
            hideProgressDialog();
        }
    }


    /**
     * Assumes showConfirm has already created the popup; it is dismissed on both success and
     * failure.
     */
    @Override
    public void onUntieIdCard(boolean success, String msg) {
        hideProgressDialog();
        deleteConfrimPopupWindow.dismiss();
        if (success) {
            ToastUtils.show("解绑成功，您可以继续认证本账号");
        } else {
            ToastUtils.show(msg);
        }
    }


    /**
     * 是否输入身份证号和姓名决定按钮的样式（可点击或不可点击）
     */
    private void setBtnNextStyle() {
        // Besides the background, clickability is toggled so the shared handler never sees taps
        // while either flag is false.
        if (isIdCardValid && isNameValid) {
            mBtnNext.setClickable(true);
            mBtnNext.setBackgroundResource(R.drawable.background_selector_setting_btn);
        } else {
            mBtnNext.setClickable(false);
            mBtnNext.setBackgroundResource(R.drawable.face_background_selector_setting_btn_forbid);
        }
    }

    /**
     * Recomputes the validity flags after every edit: the ID field is valid at 15 or 18 characters
     * and shows the clear icon when non-empty; the name field is valid with at least one
     * character. Each case then restyles the next button.
     */
    private class EditChangedListener implements TextWatcher {

        private CharSequence temp;//监听前的文本
        private EditText     et;

        public EditChangedListener(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the CharSequence passed in here; afterTextChanged reads its length.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (et.getId() == R.id.et_card_no) {
                isIdCardValid = temp.length() == 15 || temp.length() == 18;
                if (temp.length() > 0) {
                    mIvDelete.setVisibility(View.VISIBLE);
                } else {
                    mIvDelete.setVisibility(View.GONE);
                }
                setBtnNextStyle();
            } else if (et.getId() == R.id.et_card_name) {
                isNameValid = temp.length() >= 1;
                setBtnNextStyle();
            }
        }
    }

    @Override
    public void onGetPhoneByIdCard(boolean isSuccess, String phoneNum, String phone, String idCard) {

    }

    /**
     * 点击返回按钮
     */
    @Override
    public void onBackPressed() {
        // The back key first dismisses a visible keypad; only a second press leaves the screen.
        if (mRvIdCardBoard.getVisibility() == View.VISIBLE) {
            showOrHideIdCardBoard(false);//优先隐藏键盘
        } else {
            goBack();
        }
    }

    /**
     * Finishes through the base class's onBackPressed rather than the override, so the keypad
     * check is skipped. Only a verified success returns RESULT_OK, with the callback flag added
     * when it was requested at launch.
     */
    private void goBack() {
        Intent intent = new Intent();
        if (isVerifySuccess) {
            if (isH5NeedCallback) {
                intent.putExtra("h5_with_callback", true);
            }
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, new Intent());
        }
        super.onBackPressed();
    }

    @Override
    public void onGetBizToken(boolean isSuccess, String message) {
        // On success the message is the token passed to preDetect; on failure it is shown as the
        // error text and sent as an analytics event, with a generic message used when it is empty.
        final String token = message;

        if (isSuccess) {
            showProgressDialog();
            megLiveManager = MegLiveManager.getInstance();
            megLiveManager.preDetect(FaceAccountVerifyActivity.this, token,
                    "",
                    "https://api.megvii.com", FaceAccountVerifyActivity.this);
        } else {
            hideProgressDialog();
            if (!TextUtils.isEmpty(token)) {
                MobclickAgent.onEvent(BaseApplication.getInstance(), "onGetBizToken", token);
                ToastUtils.show(token);
            } else {
                ToastUtils.show(getString(R.string.error_tip_common));
            }
        }


    }

    @Override
    public void onVerify(boolean isSuccess, String verifyId, String phone, String errorMsg, LoginBean.GovUser authkey) {
        // On success a logged-in user's stored auth data is refreshed; if that throws, the stored
        // user is replaced by a logged-out one, and the screen still reports success. A failure
        // whose message names both the ID number and duplication opens the unbind confirmation for
        // the ID in use.
        hideProgressDialog();
        if (isSuccess) {
            if (LoginUtil.getInstance().isLogin()) {
                try {
                    refreshUserInfo(verifyId, phone, errorMsg, authkey);
                } catch (Exception e) {
                    UnLoginUserInfoBean unLoginUserInfoBean = UserInfoBean.logout(userInfoBean);
                    SpHelper.getInstance().refreshUserInfo(unLoginUserInfoBean);
                }
            }
            isVerifySuccess = true;
            goBack();
        } else {
            if (!TextUtils.isEmpty(errorMsg)) {
                if (errorMsg.contains("证件号码") && errorMsg.contains("不能重复")) {
                    showConfirm(idCard);
                } else {
                    ToastUtils.show(errorMsg);
                }
            } else {
                ToastUtils.show(getString(R.string.error_tip_common));
            }
        }
    }


    @Override
    public void onDetectFinish(String verifyId, int errorCode, String errorMsg, String base64) {
        // Only error code 1000 continues. The SDK's string is encoded again with Base64.DEFAULT
        // and sent with the user's phone number, verifyId, name and ID for server-side
        // verification.
        if (errorCode == 1000) {//成功
            showProgressDialog();
            String resultBase64 = Base64.encodeToString(base64.getBytes(), Base64.DEFAULT);
            //人脸核身第五步&第六步：【业务服务器】使用base64信息和biz_token进行服务端核身
            presenter.verify(userInfoBean.getPhoneNum(), verifyId, resultBase64, name, idCard);
        } else {
            hideProgressDialog();
            ToastUtils.show(getString(R.string.face_upload_fail_content));
            LogProxy.e(TAG, errorMsg);
            MobclickAgent.onEvent(BaseApplication.getInstance(), "onDetectFinish", errorMsg);
        }
    }


    @Override
    public void onPreStart() {
        showProgressDialog();
    }

    /**
     * Shows a full-screen popup with a roughly 30% black backdrop, explaining that the ID is
     * already bound. OK calls the presenter to unbind the card and leaves the popup open until
     * onUntieIdCard; cancel just dismisses it.
     */
    private void showConfirm(String idCard) {
        View contentView = LayoutInflater.from(FaceAccountVerifyActivity.this).inflate(R.layout.face_idcard_dup_layout, null, false);
        TextView  tv_info  = contentView.findViewById(R.id.tv_info);
        String tvContent = getString(R.string.face_dup_idcard_info, idCard);
        tv_info.setText(tvContent);
        View btnOk = contentView.findViewById(R.id.ok);
        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showProgressDialog();
                presenter.untieIdCard(idCard);
            }
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> deleteConfrimPopupWindow.dismiss());
        deleteConfrimPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(0x4D000000);
        deleteConfrimPopupWindow.setBackgroundDrawable(dw);
        deleteConfrimPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        deleteConfrimPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // The popup is not focusable but is touchable and closes on outside touches, so a tap on
        // the backdrop dismisses it.
        deleteConfrimPopupWindow.setFocusable(false);
        deleteConfrimPopupWindow.setTouchable(true);
        deleteConfrimPopupWindow.setOutsideTouchable(true);
        deleteConfrimPopupWindow.showAtLocation((View) findViewById(R.id.root_view), Gravity.CENTER,0, 0);
    }


    @Override
    public void onPreFinish(String verifyId, int errorCode, String errorMsg) {
        // Only error code 1000 starts detection, and its result arrives in onDetectFinish; other
        // codes show a generic error and are logged and reported. The progress dialog from
        // onPreStart is closed here only for those other codes.
        if (errorCode == 1000) {//成功
            megLiveManager.startDetect(FaceAccountVerifyActivity.this);
        } else {
            hideProgressDialog();
            ToastUtils.show(getString(R.string.error_tip_common));
            LogProxy.e(TAG, errorMsg);
            MobclickAgent.onEvent(BaseApplication.getInstance(), "onPreFinish", errorMsg);
        }

    }

    private void refreshUserInfo(String verifyId, String phone, String errorMsg, LoginBean.GovUser authkey) {
        // Both branches mark the stored user as verified with the returned phone, verifyId and
        // message; the authkey is passed only when the server returned one.
        if (authkey == null) {
            LoginUtil.getInstance().updateAuth(userInfoBean, phone, verifyId, errorMsg, true, true);
        } else {
            LoginUtil.getInstance().updateAuth(userInfoBean, phone, verifyId, errorMsg, true, true, authkey);
        }
    }
}
