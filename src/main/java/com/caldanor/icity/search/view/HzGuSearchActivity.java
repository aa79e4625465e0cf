/*
 * Runs the home search screen: it loads the search history and recommended words through
 * HzSearchPresenter, starts a search from typed text, a history entry, a recommended word or a
 * popup suggestion, and shows the results in a list or an empty-state message. Every search path
 * goes through clickToSearch or the popup click handler. Both write the key to the local history
 * under the "home" tag and call goSearch with HOME_REQ. The presenter calls back through the
 * SearchContract.SearchView methods, which switch the visibility of the start, empty and result
 * views. mKey and mRecommendWord are the state shared between the input handlers and those
 * callbacks.
 */
package com.caldanor.icity.search.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.ib.CustomPopWindow;
import com.caldanor.icity.ib.ICityDbOperate;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.search.R;
import com.caldanor.icity.search.contract.SearchContract;
import com.caldanor.icity.search.model.SearchNewsBean;
import com.caldanor.icity.search.model.SearchResultBeanJMS;
import com.caldanor.icity.search.presenter.HzSearchPresenter;
import com.caldanor.icity.search.view.adapter.HzSearchHistoryAdapter;
import com.caldanor.icity.search.view.adapter.HzSearchPopitemAdapter;
import com.caldanor.icity.search.view.adapter.HzSearchResultAdapter;
import com.caldanor.icity.search.view.adapter.SearchRecommendAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 首页搜索界面
 */
public class HzGuSearchActivity extends BaseActivity implements SearchContract.SearchView, View.OnClickListener {
    private TextView mTvSearchBtn;
    private EditText mEtSearchEdit;
    private LinearLayout mLlSearchLayout;
    private LinearLayout mRecommendLayout;

    private RecyclerView mRvSearchHistory;
    private HzSearchHistoryAdapter mSearchHistoryAdapter;
    private RecyclerView mRvSquareSearch;
    private RecyclerView mRvRecommend;
    private SearchRecommendAdapter mSearchRecommendAdapter;
    private TextView mTvEmpty;
    private LinearLayout mLlSearchHistory;
    private CustomPopWindow mPopUpWindow;
    HzSearchPopitemAdapter adapter;
    private View mLlStart;
    private View mEmpty;

    /**
     * Set from the suggestion callback. It is used as the hint and as the key when the user
     * searches with an empty box.
     */
    private String mRecommendWord;
    private HzSearchPresenter mSearchPresenter;

    /**
     * The key of the most recent search. The empty-result message is built from it, so it must be
     * set before goSearch is called.
     */
    private String mKey;

    /**
     * Passed as the request code on every goSearch call from this screen.
     */
    private static final int HOME_REQ = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity_search_jms);
        // The presenter is created before initView because initView may search at once when the
        // intent carries a key.
        mSearchPresenter = new HzSearchPresenter(this);
        CountlyUtil.getInstance().markPointWithoutMap("quanguo_inspurquery_input");
        CountlyUtil.getInstance().markTimeStamp("search_click", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        initView();
        showInputMethod(mEtSearchEdit);
        setListener();
        getSearchHistoryData();
    }

    @Override
    public String getTitleName() {
        return getString(R.string.search_from_home_title);
    }


    /**
     * Shows the progress dialog and then asks for the history stored under "home", which is the
     * same tag used by every insertData call here, and for the recommended words. Only
     * showSuggestByNameAndCity hides the dialog.
     */
    private void getSearchHistoryData() {
        showProgressDialog();
        mSearchPresenter.getSearchHistoryDataFromDb("home");
        mSearchPresenter.getSuggestByNameAndCity();
    }

    TextWatcher watcher;

    /**
     * 初始化view
     */
    private void initView() {
        mLlSearchLayout = findViewById(R.id.main_search_layout);
        mTvSearchBtn = findViewById(R.id.comment_search_right);
        mEtSearchEdit = findViewById(R.id.main_search);
        // Every callback is empty. The watcher is kept in a field so that clickToSearch can detach
        // it and attach it again around a text change made in code.
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mEtSearchEdit.addTextChangedListener(watcher);

        mLlSearchHistory = findViewById(R.id.search_history);
        mRvSearchHistory = findViewById(R.id.search_history_rv);
        mRvSearchHistory.setHasFixedSize(true);
        mRvSearchHistory.setLayoutManager(new LinearLayoutManager(this));
        mSearchHistoryAdapter = new HzSearchHistoryAdapter();
        mRvSearchHistory.setAdapter(mSearchHistoryAdapter);
        mRvSquareSearch = findViewById(R.id.search_result_neimenggu);
        mRvRecommend = findViewById(R.id.search_recommend_rv);
        mRecommendLayout = findViewById(R.id.search_recommend);
        // Recommended words are laid out in a grid of three columns.
        mRvRecommend.setLayoutManager(new GridLayoutManager(this, 3));
        mRvRecommend.setHasFixedSize(true);

        mSearchRecommendAdapter = new SearchRecommendAdapter();
        mRvRecommend.setAdapter(mSearchRecommendAdapter);
        // Tapping a recommended word puts it in the box and searches through toSearch.
        mSearchRecommendAdapter.setOnClickListener(this::toSearch);
        mRvSquareSearch.setHasFixedSize(true);
        mEtSearchEdit.requestFocus();
        mLlStart = findViewById(R.id.layout_search_start_nmg);
        mEmpty = findViewById(R.id.v_search_empty);
        mTvEmpty = findViewById(R.id.tv_empty);
        // A non-empty "key" extra fills the box and searches at once. This runs before the
        // suggestions arrive, so mRecommendWord is still null at this point.
        Intent intent = getIntent();
        if (intent != null) {
            String key = intent.getStringExtra("key");
            if (!TextUtils.isEmpty(key)) {
                mEtSearchEdit.setText(key);
                clickToSearch();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The popup is built only on the first call, with its width fixed to the search layout's width
     * at that moment. Later calls reuse the same popup and adapter. Either way, a tap on a row
     * records that word in history, hides the keyboard, logs it, runs the search and dismisses the
     * popup.
     */
    private void initPopUpWindow(final ArrayList<String> words) {
        if (mPopUpWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.search_pop_item, null);
            mPopUpWindow = new CustomPopWindow.PopupWindowBuilder(HzGuSearchActivity.this)
                    .setView(contentView)//显示的布局，还可以通过设置一个View
                    .setOutsideTouchable(true)
                    .enableBackgroundDark(false)//弹出popWindow时，背景是否变暗
                    .setTouchable(true)
                    .setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED)
                    .size(mLlSearchLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)//显示大小
                    .create()
                    .showAsDropDown(mEtSearchEdit);

            RecyclerView mRvPopitem = contentView.findViewById(R.id.recycler_search_pop);
            mRvPopitem.setLayoutManager(new LinearLayoutManager(this));
            adapter = new HzSearchPopitemAdapter();
            mRvPopitem.setAdapter(adapter);
            adapter.setData(words);
            adapter.setOnPopItemClickListener(new HzSearchPopitemAdapter.popItemClickListener() {
                @Override
                public void onPopItemClickListener(int position) {//重写popItem的点击事件
                    // The listener reads from the words list passed to this call, so the position
                    // maps to that list.
                    mKey = words.get(position);
                    ICityDbOperate.getInstance().insertData(System.currentTimeMillis(), "home", mKey);
                    hideInputMethod();
                    CountlyUtil.getInstance().keyWordPoint("quanguo_inspursearch", mKey);
                    mSearchPresenter.goSearch(words.get(position), HOME_REQ);
                    mPopUpWindow.dissmiss();
                }
            });
        } else {
            // When the popup is reused, the old listener's closure still holds the previous words
            // list. A new listener is therefore set together with the new data.
            adapter.setData(words);
            mPopUpWindow.showAsDropDown(mEtSearchEdit);
            adapter.setOnPopItemClickListener(new HzSearchPopitemAdapter.popItemClickListener() {
                @Override
                public void onPopItemClickListener(int position) {//重写popItem的点击事件
                    mKey = words.get(position);
                    ICityDbOperate.getInstance().insertData(System.currentTimeMillis(), "home", mKey);
                    hideInputMethod();
                    mSearchPresenter.goSearch(words.get(position), HOME_REQ);
                    CountlyUtil.getInstance().keyWordPoint("quanguo_inspursearch", mKey);
                    mPopUpWindow.dissmiss();
                }
            });
        }
    }


    /**
     * View 监听设置
     */
    private void setListener() {

        //返回
        mTvSearchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HzGuSearchActivity.this.finish();
            }
        });

        //搜索
        mEtSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Returning false leaves every
                // other action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    clickToSearch();
                    return true;
                } else {
                    return false;
                }

            }
        });


        //搜索历史点击
        mSearchHistoryAdapter.setOnClickListener(new HzSearchHistoryAdapter.OnClickListener() {
            @Override
            public void onClick(String content) {
                // A tapped history entry fills the box with the cursor placed at the end, then
                // goes through the same search path as typed text.
                mEtSearchEdit.setText(content);
                mEtSearchEdit.setSelection(content.length());
                clickToSearch();
            }

            @Override
            public void onEmptyHistory() {
                if (mLlSearchHistory != null) {
                    mLlSearchHistory.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * 根据搜索关键词开始搜索，输入为空时使用推荐词。
     */

    private void clickToSearch() {
        mKey = mEtSearchEdit.getText().toString().trim();
        // When StringUtil.isValidate reports false for the trimmed text, the typed key is
        // searched. Otherwise the recommended word is used, and if there is none a toast is shown.
        if (!StringUtil.isValidate(mKey)) {
            // The key is written to history before the length check, so a key that is rejected for
            // its length is still stored.
            ICityDbOperate.getInstance().insertData(System.currentTimeMillis(), "home", mKey);
            // A 49-character key is searched, while a key of 50 characters shows the too-long
            // toast and no search runs.
            if (mKey.length() >= 50) {//长度不能大于等于50
                IcityToast.getInstance().showToastShort(this, getString(R.string.search_too_long));
            } else {
                CountlyUtil.getInstance().keyWordPoint("quanguo_inspursearch", mKey);
                showProgressDialog();
                mSearchPresenter.goSearch(mKey, HOME_REQ);
                hideInputMethod();
            }
        } else {
            if (!TextUtils.isEmpty(mRecommendWord)) {
                mKey = mRecommendWord;
                ICityDbOperate.getInstance().insertData(System.currentTimeMillis(), "home", mRecommendWord);
                showProgressDialog();
                // The watcher is detached while the recommended word is written into the box, then
                // attached again after goSearch is called.
                mEtSearchEdit.removeTextChangedListener(watcher);
                mEtSearchEdit.setText(mRecommendWord);
                mEtSearchEdit.setSelection(mRecommendWord.length());
                mSearchPresenter.goSearch(mRecommendWord, HOME_REQ);
                mEtSearchEdit.addTextChangedListener(watcher);
                hideInputMethod();
            } else {
                IcityToast.getInstance().showToastShort(this, getString(R.string.search_null));
            }
        }
    }

    @Override
    public void showSearchHistory(List<String> dbSearch) {

        // The history section is hidden for a null list or an empty one. Only a null list leaves
        // the adapter's data unchanged.
        if (dbSearch != null) {
            mSearchHistoryAdapter.setData(dbSearch);
            if (dbSearch.size() <= 0) {
                mLlSearchHistory.setVisibility(View.GONE);
            } else {
                mLlSearchHistory.setVisibility(View.VISIBLE);
            }
        } else {
            mLlSearchHistory.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSuggestByNameAndCity(String searchWords, ArrayList<String> result) {
        // This closes the progress dialog opened in getSearchHistoryData.
        hideProgressDialog();
        mRecommendWord = searchWords;
        // An empty suggestion leaves the hint unchanged, but mRecommendWord is still overwritten,
        // so the empty-box search falls back to the toast.
        if (!TextUtils.isEmpty(mRecommendWord)) {
            mEtSearchEdit.setHint(mRecommendWord);
        }

        if (result != null) {
            mSearchRecommendAdapter.setData(result);
            if (result.size() <= 0) {
                mRecommendLayout.setVisibility(View.GONE);
            } else {
                mRecommendLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mRecommendLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showIsreadNewsList(ArrayList<Integer> isReadList) {

    }

    @Override
    public void showPopItemData(ArrayList<String> strings) {
        // A null list is ignored and the popup is neither created nor shown.
        if (strings != null) {
            initPopUpWindow(strings);
        }
    }

    @Override
    public void showSearchResult(SearchResultBeanJMS result) {
        CountlyUtil.getInstance().markPointWithoutMap("quanguo_inspurquery_output");
        hideProgressDialog();
        // The start view is hidden on every result, including an empty one.
        mLlStart.setVisibility(View.GONE);
        if (result != null && result.result != null && !result.result.isEmpty()) {
            mEmpty.setVisibility(View.GONE);
            mRvSquareSearch.setVisibility(View.VISIBLE);
            if (result != null) {
                // The layout manager and the adapter are created on the first non-empty result and
                // reused afterwards. Later results only replace the adapter's data.
                if (mRvSquareSearch.getLayoutManager() == null) {
                    mRvSquareSearch.setLayoutManager(new LinearLayoutManager(this));
                }
                if (mRvSquareSearch.getAdapter() == null) {
                    mRvSquareSearch.setAdapter(new HzSearchResultAdapter());
                }
                RecyclerView.Adapter adapter = mRvSquareSearch.getAdapter();
                if (adapter instanceof HzSearchResultAdapter) {
                    ((HzSearchResultAdapter) adapter).setData(result.getResult());
                }
            } else {
                IcityToast.getInstance().showToastShort(this, getString(R.string.common_error_server));
            }
        } else {
            mEmpty.setVisibility(View.VISIBLE);
            mRvSquareSearch.setVisibility(View.GONE);
            // The message is built from mKey. For a popup search this is the tapped word, not the
            // text in the box.
            String str = String.format(getResources().getString(R.string.search_empty), mKey);
            mTvEmpty.setText(str);
            CountlyUtil.getInstance().markPointWithoutMap("quanguo_inspurquery_output_null");
        }
    }

    @Override
    public void showSearchNewsResult(boolean success, SearchNewsBean searchNewsBean) {

    }

    /**
     * 填入关键词并搜索
     */
    public void toSearch(String word) {
        // The cursor is moved to the end of the new text before the shared search path runs.
        mEtSearchEdit.setText(word);
        mEtSearchEdit.setSelection(word.length());
        clickToSearch();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
