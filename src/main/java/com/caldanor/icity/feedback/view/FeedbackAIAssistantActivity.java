/*
 * Runs a chat-style assistant screen in which questions typed, spoken, tapped on a tag or sent
 * from list rows are appended to mList, and FeedbackAIAssistantPresenter answers through the View
 * callbacks. A request first adds a ResponseLoadingBean placeholder tagged with a showPosition.
 * showData and showError later find that placeholder, replace or remove it, and refresh the
 * neighbouring rows. Voice input is press-and-hold on a button, with slide-up to cancel;
 * recognised fragments collect in mIatResults and are sent when speech ends. List rows talk back
 * through local broadcasts, which are only received between onStart and onStop. For city code
 * 370100 a horizontal tag strip shows the labels of the latest answer.
 */
package com.caldanor.icity.feedback.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.AuthUserInfoBean;
import com.caldanor.icity.base.el.ELPublicApiHelper;
import com.caldanor.icity.base.jsbridge.IBridgeWebViewContainer;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.feedback.R;
import com.caldanor.icity.feedback.aiassistant.FeedbackAssistantAdapter;
import com.caldanor.icity.feedback.aiassistant.ListAssistantTypeFactory;
import com.caldanor.icity.feedback.aiassistant.TagAdapter;
import com.caldanor.icity.feedback.aiassistant.Visitable;
import com.caldanor.icity.feedback.aiassistant.bean.AIAssistantResponseBean;
import com.caldanor.icity.feedback.aiassistant.bean.AIAssistantWelcomeBean;
import com.caldanor.icity.feedback.aiassistant.bean.JiNanAIAssistantAnswerBean;
import com.caldanor.icity.feedback.aiassistant.bean.JiNanAIAssistantApplicationBean;
import com.caldanor.icity.feedback.aiassistant.bean.JiNanAIAssistantResponseBean;
import com.caldanor.icity.feedback.aiassistant.bean.JiNanAIEmptyResponseBean;
import com.caldanor.icity.feedback.aiassistant.bean.ResponseLoadingBean;
import com.caldanor.icity.feedback.aiassistant.bean.UserAskQuestionBean;
import com.caldanor.icity.feedback.aiassistant.bean.UserEvaluateServiceBean;
import com.caldanor.icity.feedback.contract.FeedbackAIAssistantContract;
import com.caldanor.icity.feedback.presenter.FeedbackAIAssistantPresenter;
import com.caldanor.icity.ib.HintTitleDialog;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.el.BottomTab;
import com.caldanor.icity.ib.el.IcityElModuleApi;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.web.NewBridgeWebview;
import com.caldanor.icity.web.view.IcityInterceptRecyclerView;

import icityapp.icity.caldanor.com.lib_iflysdk.IflytekSpeechRecognizer;
import icityapp.icity.caldanor.com.lib_iflysdk.JsonParser;
import icityapp.icity.caldanor.com.lib_iflysdk.VolumeLevelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/unfeedback/FeedbackAIAssistantActivity")
public class FeedbackAIAssistantActivity extends BaseActivity implements FeedbackAIAssistantContract.View, View.OnTouchListener, TagAdapter.TagClickListener, IBridgeWebViewContainer {

    /**
     * Holds the conversation rows and also supplies the target web view that the bridge callbacks
     * at the end of the class forward results to.
     */
    private IcityInterceptRecyclerView mRecyclerView;

    /**
     * Created lazily on the first recording attempt and then reused for every later press; stopped
     * in onStop and destroyed in onDestroy.
     */
    private IflytekSpeechRecognizer mRecognizer;

    private FeedbackAssistantAdapter mAdapter;

    /**
     * Built in initView and passed to mAdapter at construction. Every add, set or remove here is
     * followed by a notify call on mAdapter so the visible rows match the list.
     */
    private List<Visitable> mList;

    /**
     * The switch buttons keep exactly one of these two input rows visible at a time.
     */
    private LinearLayout mLlTextMode, mLlSoundMode;

    private EditText mInputEditText;

    /**
     * Keyed by the "sn" field of each recognition result, so fragments keep their arrival order
     * and a repeated sn overwrites the earlier text. Cleared at the start of speech and joined at
     * the end.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();

    private VolumeLevelView mVolumeLView;

    /**
     * Raw screen Y of the finger-down on the sound button; ACTION_MOVE measures the upward slide
     * from here.
     */
    private float yStart = 0f;

    private FeedbackAIAssistantPresenter mPresenter;

    private TextView mTvSound;

    private View mSoundTipView;

    private ImageView mIvTip;

    private TextView mTvTip;

    private ActionReceiver mReceiver;

    /**
     * Holds the decision of the latest ACTION_MOVE. When true, onEndOfSpeech drops the recognised
     * text instead of sending it.
     */
    private boolean mCancelRecognize;

    private static final String TAG = "FeedbackAIAssistant";

    /**
     * Used both as the request code when opening FeedbackInformationActivity and as the result
     * code onActivityResult checks before finishing.
     */
    public static final int LOG_OUT_SUCCESS = 1001;

    /**
     * Entries are joined with ";" and handed to tuCaoQuestion when the 吐槽完毕 phrase arrives.
     */
    private String mTuCaoStr = "";      //用户吐槽的小专题下面的问答合集

    private boolean mTuCaoMode = false; //用户是否主动吐槽

    private RecyclerView mTags;

    private TagAdapter mTagAdapter; //小专题旁边标签的adapter

    /**
     * The order matters: initView creates mList and mAdapter before initData adds the welcome row
     * and starts the first request, so swapping the calls would touch a null list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_ai_assistant);
        initView();
        initIntent();
        initData();

        CountlyUtil.getInstance().markPointWithoutMap("quanguo_inspurrobot_pv");
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        // The back area simply finishes the activity; nothing is saved.
        FrameLayout flBack = findViewById(R.id.fl_ai_back);
        flBack.setOnClickListener(view -> finish());

        TextView callTextView = findViewById(R.id.tv_ai_assistant_call);
        callTextView.setOnClickListener(view -> {
            try {
                // ACTION_DIAL only opens the dialer with the number filled in. The catch covers
                // devices where no activity handles the intent, so the tap then does nothing.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResources().getString(R.string.services_tel)));
                startActivity(phoneIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        TextView feedbackRecord = findViewById(R.id.tv_ai_assistant_feedback_record);
        feedbackRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickHelperUtil.getInstance().doJumpNative("/feedback/FeedbackRecordListActivity");
            }
        });
        mRecyclerView = findViewById(R.id.rv_feedback_ai_assistant_list);
        // Zero durations for add, change, move and remove make rows update at once, which matters
        // because placeholders are replaced in place and neighbouring rows are refreshed often.
        mRecyclerView.setAnimation(null);
        mRecyclerView.getItemAnimator().setAddDuration(0);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.getItemAnimator().setMoveDuration(0);
        mRecyclerView.getItemAnimator().setRemoveDuration(0);

        mTags = findViewById(R.id.rv_tags);
        LinearLayoutManager tagLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mTags.setLayoutManager(tagLayoutManager);
        mTagAdapter = new TagAdapter();
        mTags.setAdapter(mTagAdapter);
        // Tag strip visibility is decided once, at creation. If the city code is empty neither
        // branch runs and the layout's own visibility stays.
        String cityCode = BaseApplication.getUserInfo().getCityCode();
        if (!TextUtils.isEmpty(cityCode)) {
            if (cityCode.equals("370100")) {    //只有济南展示标签
                mTags.setVisibility(View.VISIBLE);
                mTags.setBackgroundResource(R.color.color_F4F4F4); //背景色
            } else {
                mTags.setVisibility(View.GONE);
                mTags.setBackgroundResource(R.color.color_00000000);
            }

        }
        // The activity handles tag clicks itself in onTagClick.
        mTagAdapter.setmTagClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        mList = new ArrayList<>();
        mAdapter = new FeedbackAssistantAdapter(new ListAssistantTypeFactory(this), mList);

        mRecyclerView.setAdapter(mAdapter);
        // The recycler view and the sound button share this activity as touch listener; onTouch
        // tells them apart with instanceof RecyclerView.
        mRecyclerView.setOnTouchListener(this);
        mLlTextMode = findViewById(R.id.ll_ai_assistant_input_text);
        mLlSoundMode = findViewById(R.id.ll_ai_assistant_sound);
        mVolumeLView = findViewById(R.id.vlv_ai_assistant_sound);

        ImageView switchToSound = findViewById(R.id.iv_ai_assistant_mode_switch_to_sound);
        switchToSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlTextMode.setVisibility(View.GONE);
                mLlSoundMode.setVisibility(View.VISIBLE);
            }
        });

        ImageView switchToText = findViewById(R.id.iv_ai_assistant_mode_switch_to_text);
        switchToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlTextMode.setVisibility(View.VISIBLE);
                mLlSoundMode.setVisibility(View.GONE);
            }
        });

        mSoundTipView = findViewById(R.id.fl_ai_assistant_sound_tip);
        mIvTip = findViewById(R.id.iv_ai_assistant_sound_tip_icon);
        mTvTip = findViewById(R.id.tv_ai_assistant_sound_tip_text);
        mTvSound = findViewById(R.id.tv_ai_assistant_mode_sound_click);
        mTvSound.setOnTouchListener(this);
        mInputEditText = findViewById(R.id.et_ai_assistant_enter);
        ImageView imageView = findViewById(R.id.iv_ai_assistant_send);


        // Returns true for every editor action, so only IME_ACTION_SEND does anything and other
        // actions are consumed without effect.
        mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEND) {
                    String s = mInputEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(s)) {

                    } else {
                        // The limit is inclusive on the trimmed text: 256 characters are sent and
                        // the field is cleared, while 257 shows the warning dialog and leaves the
                        // text in place for editing.
                        if (s.length() <= 256) {
                            dealWithProblem(s);
                            mInputEditText.setText("");
                        } else {
                            showInputDialog(ResourcesUtil.getString(FeedbackAIAssistantActivity.this, R.string.fb_almost_256));
                        }
                    }
                    // The keyboard is hidden after every send attempt, including an empty one.
                    hideSoftInput();
                }
                return true;
            }
        });

        // The send button repeats the editor's send rules exactly, so any change to the length
        // limit or empty handling must be made in both places.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mInputEditText.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {   //不给发空句子到服务器

                } else {
                    if (s.length() <= 256) {
                        dealWithProblem(s);
                        mInputEditText.setText("");
                    } else {
                        showInputDialog(ResourcesUtil.getString(FeedbackAIAssistantActivity.this, R.string.fb_almost_256));
                    }
                }

                hideSoftInput();
            }

        });
    }

    /**
     * Clears focus first so the field does not keep a cursor. The window token is taken from the
     * recycler view, which shares the window with the input field.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (mInputEditText != null) {
                mInputEditText.clearFocus();
            }
            imm.hideSoftInputFromWindow(mRecyclerView.getWindowToken(), 0);
        }
    }

    /**
     * Shows a one-button notice that only dismisses itself; the input text is not touched.
     */
    private void showInputDialog(String content) {
        new HintTitleDialog.HintTitleDialogBuilder(this)
                .content(content)
                .showOneButton(true)
                .button1(R.string.sure, new HintTitleDialog.OnBtnClickListener() {
                    @Override
                    public void onClick(HintTitleDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .dialogWidth(getResources().getDimensionPixelOffset(R.dimen.fb_530px))
                .contentPaddingTop(R.dimen.dp_20px)
                .btnPadding(R.dimen.dp_30px)
                .isBlack(true)
                .build()
                .show(getSupportFragmentManager(), "HintDialog");
    }


    /**
     * Finds the placeholder tagged with showPosition and replaces it in place when its index is at
     * least 1. Otherwise it removes a trailing placeholder and appends the answer. Example: with
     * [welcome, question, loading "2"], showData(answer, "2") gets position 2, sets the answer
     * there, and because 2 is the last index appends an empty bean, giving [welcome, question,
     * answer, empty]. Index 0 holds the welcome row from initData and is never replaced.
     */
    @Override
    public void showData(Visitable visitable, String showPosition) {
        if (null != visitable) {
            int position = dismissItemLoading(showPosition);
            if (position >= 1 && position < mList.size()) {
                mList.set(position, visitable);

                String cityCode = BaseApplication.getUserInfo().getCityCode();
                if (!TextUtils.isEmpty(cityCode)) {
                    if (cityCode.equals("370100")) {    //只有济南展示标签
                        if (mList.size() >= 3) {
                            // This mirrors updateDataAndScroll, refreshing the row above when the
                            // replaced row is last and the list has at least three rows.
                            if (position == mList.size() - 1) { //是最后一条更新，刷下上一条
                                mAdapter.notifyItemChanged(mList.size() - 2);
                            }
                        }
                    }
                }

                mAdapter.notifyItemChanged(position);
                // Scrolls to the replaced row rather than to the end, because rows may have been
                // appended after the placeholder.
                mRecyclerView.scrollToPosition(position);

                if (position == mList.size() - 1) {//替换的是最后一条，再加个空布局
                    JiNanAIEmptyResponseBean itemLoadingBean = new JiNanAIEmptyResponseBean();
                    mList.add(itemLoadingBean);
                    updateDataAndScroll();
                }
            } else {
                dismissItemLoading();
                mList.add(visitable);
                updateDataAndScroll();
            }

            // When the response is marked as the last one, an evaluation row with isEvaluate 0 is
            // appended. The ai_assistant_evaluate broadcast later updates it only while it is
            // still the last row.
            if (visitable instanceof AIAssistantResponseBean) {
                AIAssistantResponseBean aiAssistantResponseBean = (AIAssistantResponseBean) visitable;
                if (aiAssistantResponseBean.isLast()) {
                    UserEvaluateServiceBean userEvaluateServiceBean = new UserEvaluateServiceBean();
                    userEvaluateServiceBean.setIsEvaluate(0);
                    mList.add(userEvaluateServiceBean);
                    updateDataAndScroll();
                }
                //每次来新问题，就刷新一下小专题
                List<JiNanAIAssistantResponseBean.Label> labels = aiAssistantResponseBean.getLabels();
                mTagAdapter.setmTags(labels);
            } else if (visitable instanceof JiNanAIAssistantAnswerBean) {
                List<JiNanAIAssistantResponseBean.Label> labels = ((JiNanAIAssistantAnswerBean) visitable).getLabels();
                mTagAdapter.setmTags(labels);
            } else if (visitable instanceof JiNanAIAssistantResponseBean) {
                List<JiNanAIAssistantResponseBean.Label> labels = ((JiNanAIAssistantResponseBean) visitable).getLabels();
                mTagAdapter.setmTags(labels);
            } else if (visitable instanceof JiNanAIAssistantApplicationBean) {
                List<JiNanAIAssistantResponseBean.Label> labels = ((JiNanAIAssistantApplicationBean) visitable).getLabels();
                mTagAdapter.setmTags(labels);
            }
        }
    }


    /**
     * Three paths by showPosition. An empty tag or "first" (the opening request) removes a
     * trailing placeholder. A tag that is not found also drops a trailing placeholder. A found
     * placeholder is removed at its own index and the row above it is refreshed. The toast is
     * shown on every path.
     */
    @Override
    public void showError(String errorMsg, String showPosition) {
        if (!TextUtils.isEmpty(showPosition)) {
            if (showPosition.equals("first")) {
                dismissItemLoading();
                IcityToast.getInstance().showToastShort(this, errorMsg);
            } else {
                int position = dismissItemLoading(showPosition);
                if (position == -1) { //下面没有
                    //最后一个是否是加载中的占位布局，如果是的话，删除
                    if (null != mList && mList.size() > 0) {
                        int mListIndex = mList.size() - 1;
                        if (mList.get(mListIndex) instanceof ResponseLoadingBean) {
                            mAdapter.notifyItemRemoved(mListIndex);
                            mList.remove(mListIndex);
                        }
                    }

                } else {     //在下面
                    // Removal is guarded so that only a ResponseLoadingBean at a valid index is
                    // ever deleted; any other item at that index stays.
                    if (null != mList && mList.size() > 0 && position < mList.size() && mList.get(position) instanceof ResponseLoadingBean) {
                        if (position - 1 >= 0) {
                            mAdapter.notifyItemChanged(position - 1); //移除布局旁边的投票也要更新上一段布局的投票
                        }
                        mAdapter.notifyItemRemoved(position);
                        mList.remove(position);
                    }
                }
                IcityToast.getInstance().showToastShort(this, errorMsg);
            }
        } else {
            dismissItemLoading();
            IcityToast.getInstance().showToastShort(this, errorMsg);
        }
    }


    /**
     * Tagging the placeholder with showPosition lets showData and showError find it even after
     * other rows have been appended below it. Without a tag it can only be removed by the
     * no-argument dismissItemLoading while it is still the last row.
     */
    @Override
    public void showItemLoading(String showPosition) {
        ResponseLoadingBean itemLoadingBean = new ResponseLoadingBean();
        if (!TextUtils.isEmpty(showPosition)) {
            itemLoadingBean.setShowPosition(showPosition);
        }
        mList.add(itemLoadingBean);
        updateDataAndScroll();
    }

    /**
     * Only looks up, and removes nothing: it scans from the top and returns the index of the first
     * placeholder whose tag equals showPosition, or -1 when the list is empty or nothing matches.
     */
    public int dismissItemLoading(String showPosition) {
        if (null != mList && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                Visitable visitable = mList.get(i);
                if (visitable instanceof ResponseLoadingBean && TextUtils.equals(showPosition, ((ResponseLoadingBean) visitable).getShowPosition())) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Removes a placeholder only when it is the very last row. A placeholder with rows after it is
     * left for the tagged lookup to handle.
     */
    @Override
    public void dismissItemLoading() {
        if (null != mList && mList.size() > 0) {
            int mListIndex = mList.size() - 1;
            if (mList.get(mListIndex) instanceof ResponseLoadingBean) {
                mAdapter.notifyItemRemoved(mListIndex);
                mList.remove(mListIndex);
            }
        }
    }

    /**
     * Used on the city 370100 start path. The trailing placeholder is always dropped, but only a
     * JiNanAIAssistantResponseBean is appended and fills the tag strip; any other item is ignored.
     */
    @Override
    public void showFirstData(Visitable visitable) {
        dismissItemLoading();
        if (null != visitable && visitable instanceof JiNanAIAssistantResponseBean) {
            JiNanAIAssistantResponseBean response = (JiNanAIAssistantResponseBean) visitable;
            mList.add(response);
            mAdapter.notifyItemChanged(mList.size() - 1);

            //每次来新问题，就刷新一下小专题
            List<JiNanAIAssistantResponseBean.Label> labels = ((JiNanAIAssistantResponseBean) visitable).getLabels();
            mTagAdapter.setmTags(labels);
        }
    }

    /**
     * Hides the progress dialog that dispatch2NativeMsg showed before this request, even when
     * parsing fails. The bean is filled from data first, and then fields from the id JSON override
     * it when StringUtil.isValidate returns false. A JSONException is only logged, and no jump
     * happens.
     */
    @Override
    public void onGetApplicationInfo(String id, JSONObject data) {
        hideLoading();
        try {
            IcityBean bean = new IcityBean();
            bean.setType("app");
            bean.setComefrom("FeedbackAi");
            bean.setGotoUrl(data.optString("url"));
            bean.setLevel(2);
            bean.setIsShare(data.optString("isShare"));
            bean.setCode("H_cloudchain");
            bean.setId(data.optInt("id"));
            bean.setImgUrl(data.optString("imgUrl"));
            bean.setName(data.optString("title"));
            bean.setDescription(data.optString("description"));
            bean.setContent(data.optString("content"));
            bean.setFromPage("FeedbackAi");
            bean.setSecurity(data.optString("security"));
            bean.isSupportShortcut = data.optString("isSupportShortcut");
            bean.isShowTopTitle = data.optString("isShowTopTitle");

            if (!StringUtil.isValidate(id)) {
                // The id argument is parsed as a JSON object here, not used as a plain identifier.
                JSONObject tnfo = new JSONObject(id);
                if (!StringUtil.isValidate(tnfo.optString("imgUrl"))) {
                    bean.setImgUrl(tnfo.optString("imgUrl"));
                }
                if (!StringUtil.isValidate(tnfo.optString("id"))) {
                    bean.setId(Integer.parseInt(tnfo.optString("id")));
                }
                if (!StringUtil.isValidate(tnfo.optString("name"))) {
                    bean.setName(tnfo.optString("name"));
                }
                bean.setLevelJson(tnfo.optString("levelJson"));
                bean.setHintJson(tnfo.optString("hintJson"));
            }
            // Jumps with check flag false; onTagClick's application case passes true instead.
            ClickHelperUtil.getInstance().doJumpWithCheck(bean, "", false);
        } catch (JSONException e) {
            LogProxy.w("FeedbackAIAssistant", "onGetApplicationInfo:" + e.getMessage());
        }
    }

    @Override
    public void initIntent() {

    }


    /**
     * Maps the current hour to a greeting word. Hours 3–8 give 早上, 9–12 give 上午, 13–18 give 下午,
     * and every other hour (19–23 and 0–2) falls to the default 晚上; for example 2 a.m. gets 晚上.
     */
    private String getTime() {
        String time = "";
        Calendar calendar = Calendar.getInstance();
        switch (calendar.get(Calendar.HOUR_OF_DAY)) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                time = "早上";
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                time = "上午";
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                time = "下午";
                break;
            default:
                time = "晚上";
                break;
        }
        return time;
    }

    /**
     * The receiver is created here because onCreate runs before onStart, which registers it.
     */
    private void initData() {
        mReceiver = new ActionReceiver();
        //添加欢迎的布局
        AIAssistantWelcomeBean aiAssistantWelcomeBean = new AIAssistantWelcomeBean();
        // Logged-in users are greeted by nickname, others by their city name, with getTime
        // supplying the part of the day.
        if (LoginUtil.getInstance().isLogin()) {
            aiAssistantWelcomeBean.setWelcomeString("Hi，" + BaseApplication.getUserInfo().getNickName() + "，" + getTime() + "好~\n我是你的智能助理小橙");
        } else {
            aiAssistantWelcomeBean.setWelcomeString("Hi，亲爱的" + BaseApplication.getUserInfo().getCityName() + "市民，" + getTime() + "好~\n我是你的智能助理小橙");
        }
        // The welcome row always sits at index 0, which is why showData only replaces placeholders
        // at index 1 or higher.
        mList.add(aiAssistantWelcomeBean);
        updateDataAndScroll();

        // The presenter is created after the welcome row is added, so any response lands below it.
        // Cities other than 370100, or an empty city code, ask getResponse with the 开始语 phrase
        // instead of getFirstData.
        mPresenter = new FeedbackAIAssistantPresenter(this);
        //直接去请求一次开始语
        String cityCode = BaseApplication.getUserInfo().getCityCode();
        if (TextUtils.isEmpty(cityCode)) {
            mPresenter.getResponse("开始语", "0");
        } else {
            if (cityCode.equals("370100")) {
                mPresenter.getFirstData();
            } else {
                mPresenter.getResponse("开始语", "0");
            }
        }
    }

    /**
     * Refreshes the last row and scrolls to it; for city 370100 with at least three rows it also
     * refreshes the row above. Example: with four rows it notifies indexes 2 and 3 and scrolls to
     * 3.
     */
    private void updateDataAndScroll() {
        String cityCode = BaseApplication.getUserInfo().getCityCode();
        if (!TextUtils.isEmpty(cityCode)) {
            if (cityCode.equals("370100")) {    //只有济南展示标签
                if (mList.size() >= 3) {
                    mAdapter.notifyItemChanged(mList.size() - 2);
                }
            }
        }
        mAdapter.notifyItemChanged(mList.size() - 1);
        mRecyclerView.scrollToPosition(mList.size() - 1);
    }

    /**
     * Every question is shown as a row before it is sent, so the user's text appears even if the
     * request fails.
     */
    private void addQuestionToList(String s) {
        UserAskQuestionBean userAskQuestionBean = new UserAskQuestionBean();
        userAskQuestionBean.setQuestion(s);
        mList.add(userAskQuestionBean);
        updateDataAndScroll();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The same six actions are registered here and removed in onStop, so broadcasts sent while
        // another screen covers this one are never handled.
        IntentFilter intentFilter = new IntentFilter("ai_assistant_action");
        intentFilter.addAction("ai_assistant_feedback_action");
        intentFilter.addAction("ai_assistant_jump_action");
        intentFilter.addAction("ai_assistant_jump_to_login_action");
        intentFilter.addAction("ai_assistant_last_action");
        intentFilter.addAction("ai_assistant_evaluate");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

        // Starts the screen-duration event that onStop ends, so each visible period is timed
        // separately.
        CountlyUtil.getInstance().startEvent("caldanor_robot_duration");
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (mRecognizer != null) {
            // Any recognition still running is stopped when the screen leaves view.
            mRecognizer.stopRecognize();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

        CountlyUtil.getInstance().endEvent("caldanor_robot_duration", new ArrayMap<>());
    }

    /**
     * A small state machine over mTuCaoMode. Example: 我想吐槽, then "A", "B", then 吐槽完毕. The first is
     * sent and enters the mode with mTuCaoStr cleared; "A" and "B" are only shown and stored as
     * "A;B"; 吐槽完毕 is sent, leaves the mode and calls tuCaoQuestion("A;B"). Saying 我想吐槽 again
     * inside the mode is recorded as content.
     */
    private void dealWithProblem(String s) {
        addQuestionToList(s);
        if (!mTuCaoMode && TextUtils.equals("我想吐槽", s)) { //非吐槽模式下，用户点击了我想吐槽，进入吐槽模式
            mTuCaoMode = true;
            mPresenter.getResponse(s, "0");
            mTuCaoStr = ""; //把吐槽字符串清空
        } else if (mTuCaoMode && TextUtils.equals("吐槽完毕", s)) {    //吐槽模式下，用户点击了吐槽完毕按钮，提交吐槽内容
            mTuCaoMode = false;
            mPresenter.getResponse(s, "0");
            mPresenter.tuCaoQuestion(mTuCaoStr); //这里更新小专题
        } else if (!mTuCaoMode) {    //非吐槽模式下的普通提问
            mPresenter.getResponse(s, "0");
        } else if (mTuCaoMode) { //吐槽模式下，用户没有点击吐槽完毕，记录吐槽内容
            if (TextUtils.isEmpty(mTuCaoStr)) {  //说明还是第一次
                mTuCaoStr = mTuCaoStr + s;
            } else {
                mTuCaoStr = mTuCaoStr + ";" + s;
            }
        }
    }

    /**
     * Request code 1111 must match the check in onRequestPermissionsResult. A true result lets
     * onTouch start recording at once; otherwise recording starts from the permission callback.
     */
    private boolean requestAudioPermissions() {
        return PermissionUtils.getPermission(this, 1111, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1111) {
            // Any denied permission shows a toast and returns before recognition starts; when
            // every result is granted, recognition begins.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        IcityToast.getInstance().showToast(this, "权限不足");
                        return;
                    }
                }
            }
            speechRecognizeListener();
        }
        // Results are forwarded to the targeted web view on API 23 and above for every request
        // code, including 1111.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            onWebViewRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each call starts a new recognition session with a fresh listener on the shared recognizer.
     */
    private void speechRecognizeListener() {
        if (mRecognizer == null) {
            mRecognizer = new IflytekSpeechRecognizer(this);
        }
        mRecognizer.speechRecognize(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                // Volume levels below 5 are ignored, so the meter keeps its previous level during
                // quiet moments.
                if (i >= 5) {
                    mVolumeLView.updateFraction(i);
                }
            }

            @Override
            public void onBeginOfSpeech() {
                mIatResults.clear();
            }

            @Override
            public void onEndOfSpeech() {
                // When the user slid up to cancel, the collected fragments are dropped. Otherwise
                // they are joined in insertion order and go through dealWithProblem like typed
                // text, and an empty result shows the no-speech tip instead.
                if (!mCancelRecognize) {
                    StringBuffer buffer = new StringBuffer();
                    for (String key : mIatResults.keySet()) {
                        buffer.append(mIatResults.get(key));
                    }
                    if (!TextUtils.isEmpty(buffer.toString())) {
                        dealWithProblem(buffer.toString());
                    } else {
                        showNoSayingDialog();
                    }
                }
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean b) {
                printResult(recognizerResult);
            }

            @Override
            public void onError(SpeechError speechError) {
                Log.d(TAG, "onError: " + speechError.getErrorCode() + "::" + speechError.getErrorDescription());
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        });
    }

    /**
     * Shows the no-speech tip without the volume meter and hides it again after 1000 ms.
     */
    private void showNoSayingDialog() {
        mVolumeLView.setVisibility(View.GONE);
        mIvTip.setImageResource(R.drawable.fb_sound_little_time);
        mTvTip.setText(ResourcesUtil.getString(this, R.string.fb_no_saying));
        mSoundTipView.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSoundTipView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * The display text comes from JsonParser, while the map key is the "sn" field read separately.
     * If the JSON cannot be parsed the key is null, so such fragments share one entry.
     */
    private void printResult(RecognizerResult recognizerResult) {
        String text = JsonParser.parseIatResult(recognizerResult.getResultString());
        String sn;
        try {
            JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
            sn = null;
        }
        mIatResults.put(sn, text);
    }

    /**
     * On the recycler view, a finger-down hides the keyboard and every event returns false so row
     * clicks still work. On the sound button every handled event returns true so the button keeps
     * receiving the MOVE and UP events of the press.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (view instanceof RecyclerView) {
                    hideSoftInput();
                    return false;       //如果为true，条目的点击事件没有被回调，所以false
                } else {
                    // When permission is not yet granted the press UI is not shown, but the DOWN
                    // is still consumed.
                    if (requestAudioPermissions()) {
                        mCancelRecognize = false;
                        speechRecognizeListener();
                        mVolumeLView.setVisibility(View.VISIBLE);
                        mTvSound.setBackgroundResource(R.drawable.fb_bg_sound_pressed);
                        mTvSound.setText(ResourcesUtil.getString(this, R.string.fb_loosen_fingers_send));
                        mIvTip.setImageResource(R.drawable.fb_ai_assistant_sounding);
                        mTvTip.setText(ResourcesUtil.getString(this, R.string.fb_sliding_up_cancel_send));
                        mSoundTipView.setVisibility(View.VISIBLE);
                        yStart = motionEvent.getRawY();
                    }
                    return true;
                }
            case MotionEvent.ACTION_MOVE:
                if (view instanceof RecyclerView) {
                    return false;
                } else {
                    float yCurr = motionEvent.getRawY();
                    // Raw Y grows downward, so this is a slide of more than 80 px upward. Example:
                    // down at 1500 and a move to 1410 gives 90, so the cancel state is shown;
                    // moving back to 1450 gives 50 and restores the send state.
                    if (yStart - yCurr > 80) {
                        mVolumeLView.setVisibility(View.GONE);
                        mIvTip.setImageResource(R.drawable.fb_sound_cancel);
                        mTvTip.setText(ResourcesUtil.getString(this, R.string.fb_loosen_fingers_cancel_send));
                        mTvSound.setText(ResourcesUtil.getString(this, R.string.fb_loosen_fingers_cancel_send));
                        mCancelRecognize = true;
                    } else {
                        mIvTip.setImageResource(R.drawable.fb_ai_assistant_sounding);
                        mVolumeLView.setVisibility(View.VISIBLE);
                        mTvTip.setText(ResourcesUtil.getString(this, R.string.fb_sliding_up_cancel_send));
                        mTvSound.setText(ResourcesUtil.getString(this, R.string.fb_loosen_fingers_send));
                        mCancelRecognize = false;
                    }
                    return true;
                }
            // UP only restores the button and hides the tip. It does not stop the recognizer, so
            // sending waits for onEndOfSpeech, which reads mCancelRecognize as the last move left
            // it.
            case MotionEvent.ACTION_UP:
                if (view instanceof RecyclerView) {
                    return false;
                } else {
                    mTvSound.setBackgroundResource(R.drawable.fb_bg_fill_question);
                    mTvSound.setText(ResourcesUtil.getString(this, R.string.fb_click_to_speech));
                    mSoundTipView.setVisibility(View.GONE);
                    return true;
                }
            case MotionEvent.ACTION_OUTSIDE:
                return true;
        }
        return false;
    }

    /**
     * The page lifecycle callbacks of the bridge container are accepted but not acted on here.
     */
    @Override
    public void setChangedUrl(String url) {

    }

    @Override
    public void doOnPageStarted() {

    }

    @Override
    public void doOnPageFinished() {

    }

    @Override
    public void doOnReceivedSslError() {

    }

    @Override
    public void doOnReceivedError(int errorCode) {

    }

    @Override
    public String getTitleName() {
        return "AI小助手反馈页面";
    }

    /**
     * A null label is ignored. "none" goes through dealWithProblem, so it follows the 吐槽 mode
     * rules like typed input. Unknown types do nothing.
     */
    @Override
    public void onTagClick(JiNanAIAssistantResponseBean.Label label) {
        if (label == null) {
            return;
        }
        switch (label.getType()) {
            case "none": //发送给服务器提问
                dealWithProblem(label.getLabel());
                break;
            // Opens the label's URL as a level-2 web page with the top title shown, using the
            // checked jump.
            case "application":
                IcityBean bean = new IcityBean();
                bean.setName(label.getLabel());
                bean.setGotoUrl(label.getGotoUrl());
                bean.setCode("web");
                bean.setLevel(2);
                bean.isShowTopTitle = "1";
                ClickHelperUtil.getInstance().doJumpWithCheck(bean, "", true);
                break;
            // Selects the news tab on the main module when its API is present, then routes to the
            // main activity; the navigation happens even if the API is missing.
            case "informationList":
                IcityElModuleApi.MainMessageApi mainMessageApi = ELPublicApiHelper.getModuleApi(IcityElModuleApi.MainMessageApi.class);
                if (mainMessageApi != null) {
                    mainMessageApi.changeBottomTab(BottomTab.HJ_NEWS_TAB.getmPosition());
                }
                ARouter.getInstance().build("/app/MainActivity").navigation();

                break;
            case "withdrawal":  //判断用户是否登录，登录了跳钱包页面，没有登录跳登录页面
                if (!LoginUtil.getInstance().isLogin()) {
                    ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
                } else {
                    ClickHelperUtil.getInstance().doJumpNative("/wallet/NewWalletActivity");
                }
                break;

            case "login":   //判断用户是否登录，登录了不操作，没有登录跳登录页面
                if (!LoginUtil.getInstance().isLogin()) {
                    ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
                }
                break;

            case "auth":    //判断用户是否登录，登录了跳实名认证页面，没有登录跳登录页面
                if (!LoginUtil.getInstance().isLogin()) {
                    ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
                } else {
                    Intent intent = new Intent();
                    // Authenticated users have their stored name, ID number and phone passed to
                    // the verify home page; others go to face verification with nameVerifyStatus
                    // false.
                    if (BaseApplication.getUserInfo().isAuthenticate()) {
                        AuthUserInfoBean userInfo = (AuthUserInfoBean) BaseApplication.getUserInfo();
                        ARouter.getInstance().build("/auth/AccountVerifyHomeActivity")
                                .withString("myCustName", userInfo.realName)
                                .withString("myCustIdCard", userInfo.idNum)
                                .withString("myCustCheckPhone", userInfo.realPhoneNum)
                                .withBoolean("nameVerifyStatus", true)
                                .navigation();
                    } else {
                        //认证页面
                        ARouter.getInstance().build("/direct/FaceAccountVerifyActivity")
                                .withBoolean("nameVerifyStatus", false).navigation();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles broadcasts sent by list rows; LocalBroadcastManager delivers them on the main
     * thread, so mList can be changed here directly.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ai_assistant_action".equals(action)) {  //点击标签
                String type = intent.getStringExtra("type");
                String question = intent.getStringExtra("question");
                // Only type "1" questions are sent, and only while a presenter exists; after
                // onDestroy sets it to null they are ignored.
                if (!TextUtils.isEmpty(type) && "1".equals(type)) {
                    if (!TextUtils.isEmpty(question) && null != mPresenter) {
                        dealWithProblem(question);
                    }
                }
            } else if ("ai_assistant_feedback_action".equals(action)) {  //点击反馈
                String feedBackTitle = intent.getStringExtra("title");
                int exampleNum = intent.getIntExtra("example", 0);

                Intent informationIntent = new Intent(FeedbackAIAssistantActivity.this, FeedbackInformationActivity.class);
                informationIntent.putExtra("title", feedBackTitle);
                informationIntent.putExtra("example", exampleNum);
                // The account-cancel title skips the information form and starts the withdraw flow
                // at once.
                if (TextUtils.equals(feedBackTitle, "我想注销账号")) { //点击跳转注销页面
                    LoginUtil.getInstance().withdraw(FeedbackAIAssistantActivity.this);
                } else {
                    // Example 1 is opened for a result with LOG_OUT_SUCCESS so that
                    // onActivityResult can close this screen afterwards.
                    if (exampleNum == 1) {
                        startActivityForResult(informationIntent, LOG_OUT_SUCCESS);
                    } else {
                        startActivity(informationIntent);
                    }
                }
            } else if ("ai_assistant_last_action".equals(action)) {
            } else if ("ai_assistant_jump_to_login_action".equals(action)) {
                ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
            } else if ("ai_assistant_evaluate".equals(action)) {    //服务需用户评价
                // Values 1 and 2 send the matching reply with the second argument "1"; any other
                // value only updates the evaluation row.
                int evaluate = intent.getIntExtra("ai_assistant_evaluate", 0);
                //判断最后一个数据是什么数据类型，有可能用户已经评价过一次，最后一条不是评价布局
                Visitable visitable = mList.get(mList.size() - 1);
                // The row is updated only while the evaluation row is still last; otherwise the
                // reply is still sent.
                if (visitable instanceof UserEvaluateServiceBean) {
                    UserEvaluateServiceBean userEvaluateServiceBean = (UserEvaluateServiceBean) visitable;
                    userEvaluateServiceBean.setIsEvaluate(evaluate);
                    mList.set(mList.size() - 1, userEvaluateServiceBean);
                    mAdapter.notifyItemChanged(mList.size() - 1);
                }

                if (null != mPresenter) {
                    //1是已解决
                    if (evaluate == 1) {
                        mPresenter.getResponse("已解决", "1");
                    } else if (evaluate == 2) { //2是未解决
                        mPresenter.getResponse("未解决", "1");
                    }
                }
            } else if ("ai_assistant_jump_action".equals(action)) { //应用跳转
                JiNanAIAssistantApplicationBean.AnswerBean answerBean = intent.getParcelableExtra("application");
                if (null != answerBean) {
                    String gotoUrl = answerBean.getGotoUrl();
                    // Uses the unchecked doJump, unlike the tag and native-message paths; the name
                    // and URL are read when the delayed task runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IcityBean bean = new IcityBean();
                            bean.setName(answerBean.getAppName());
                            bean.setGotoUrl(gotoUrl);
                            bean.setCode("web");
                            bean.setLevel(2);
                            bean.isShowTopTitle = "1";
                            ClickHelperUtil.getInstance().doJump(bean, "", false);
                        }
                    }, 800);    //延时800ms跳转
                }
            }
        }
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        hideProgressDialog();
    }

    @Override
    public View getRootView() {
        return findViewById(R.id.root_view);
    }

    /**
     * Only "openWebView" is handled: it shows the progress dialog, which onGetApplicationInfo
     * hides, and asks the presenter to resolve the URL. Every action returns null.
     */
    @Override
    public Object dispatch2NativeMsg(String action, JSONObject data) {
        switch (action) {
            //自定义
            case "openWebView":
                showLoading();
                JSONObject info = data.optJSONObject("data");
                mPresenter.getApplicationByGotoUrl(info.optString("url"), info);
                break;
        }
        return null;
    }

    /**
     * Activity results are passed to whichever web view the intercepting recycler view currently
     * targets; if there is none, they are dropped.
     */
    @Override
    public void onWebViewActivityResult(int requestCode, int resultCode, Intent data) {
        NewBridgeWebview webView = null;
        if (mRecyclerView != null) {
            webView = mRecyclerView.getTargetWebView();
        }
        if (webView != null) {
            webView.onWebViewActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onWebViewRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        NewBridgeWebview webView = null;
        if (mRecyclerView != null) {
            webView = mRecyclerView.getTargetWebView();
        }
        if (webView != null) {
            webView.onWebViewRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The presenter is unsubscribed and then set to null; the null checks in ActionReceiver depend
     * on this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRecognizer != null) {
            mRecognizer.destroyRecognize();
        }

        if (null != mPresenter) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen finishes in three cases: result code LOG_OUT_SUCCESS from any request,
        // request 1100 with RESULT_OK, or a returned intent whose "finish" extra is true.
        if (resultCode == LOG_OUT_SUCCESS) {     //退出成功
            finish();
        } else if (requestCode == 1100 && resultCode == RESULT_OK) {
            finish();
        } else if (data != null && data.getBooleanExtra("finish", false)) {
            finish();
        }
    }
}
