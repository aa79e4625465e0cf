/*
 * Runs the general search screen by hosting two fragments in the fl_temp container: a default
 * fragment created with the source type and the presenter, and a result fragment. The source type
 * comes from the "type" intent extra and tags every history entry. clickToSearch picks the typed
 * text or the recommended word, starts a "full" search on page 1 through SearchPresenter, and
 * always switches to the result fragment. Presenter callbacks arrive through SearchContract.View
 * and are passed to whichever fragment owns that data. A bounded Stack records which fragment was
 * shown before the current one.
 */
package com.caldanor.icity.search.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.BaseFragmentActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.EditTextwithClear;
import com.caldanor.icity.ib.ICityDbOperate;
import com.caldanor.icity.search.R;
import com.caldanor.icity.search.contract.SearchContract;
import com.caldanor.icity.search.model.SearchNewsBean;
import com.caldanor.icity.search.presenter.SearchPresenter;
import com.caldanor.icity.search.view.fragment.SearchDefaultFragment;
import com.caldanor.icity.search.view.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

/**
 * 通用搜索界面
 */
@Route(path = "/isearch/IcitySearchActivity")
public class IcitySearchActivity extends BaseFragmentActivity implements SearchContract.View {
    private static final String TAG = "IcitySearchActivity";
    private TextView mTvSearchBtn;
    private EditTextwithClear mEtSearchEdit;
    private String mRecommendWord;
    private SearchPresenter mSearchPresenter;
    //搜索关键字
    private String mKey;
    //搜索来源
    private String mFromType;

    /**
     * Returns the key stored by the last clickToSearch call, or null before any search has run.
     */
    public String getmKey() {
        return mKey;
    }


    //搜索默认类
    private SearchDefaultFragment mDefaultFragment;
    private SearchFragment mSearchResultFragment;
    private static final String SEARCH_DEFAULT = "search_default";
    private static final String SEARCH_RESULT = "search_result";
    //切换
    private Fragment preFragment;
    /**
     * Holds at most three entries, as enforced in putFragmentIntoStack.
     */
    private Stack<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout_icity_search);
        // The intent is read before initView because initView creates the default fragment with
        // mFromType.
        initIntent();
        fragments = new Stack<>();
        mSearchPresenter = new SearchPresenter(this);
        CountlyUtil.getInstance().buriedPoint("quanguo_inspurquery_input");
        initView();
        setListener();
        // the elder mode's voice search hands its spoken words on as "key"
        String key = getIntent().getStringExtra("key");
        if (!TextUtils.isEmpty(key)) toSearch(key);
    }


    /**
     * 初始化view
     */
    private void initView() {
        mTvSearchBtn = findViewById(R.id.comment_search_right);
        mEtSearchEdit = findViewById(R.id.main_search);
        mEtSearchEdit.setType("searchEditText");
        showInputMethod(mEtSearchEdit);
        findViewById(R.id.iv_ai).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                ARouter.getInstance().build("/unfeedback/FeedbackAIAssistantActivity").navigation();
            }
        });
        // The default fragment is the first one shown, leaving one entry in the stack.
        jumpTo(SEARCH_DEFAULT);
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mFromType = intent.getStringExtra("type");
        }
    }

    @Override
    public void showSearchResult(boolean success, JSONObject result, int page, String type) {
        // This relies on mSearchResultFragment already existing. It is created only when
        // jumpTo(SEARCH_RESULT) runs at the end of the first clickToSearch.
        mSearchResultFragment.setData(success, result, page, type);
    }

    @Override
    public void showSearchHistory(List<String> dbSearch) {
        if (mDefaultFragment != null) {
            mDefaultFragment.showSearchHistory(dbSearch);
        }
    }

    @Override
    public void showSuggestByNameAndCity(String searchWords, ArrayList<String> result) {
        // The recommended word becomes the hint and the fallback key. The list itself goes to the
        // default fragment if that fragment exists.
        mRecommendWord = searchWords;
        if (!TextUtils.isEmpty(mRecommendWord)) {
            mEtSearchEdit.setHint(mRecommendWord);
        }
        if (mDefaultFragment != null) {
            mDefaultFragment.showSuggestByNameAndCity(result);
        }
    }

    @Override
    public void showIsreadNewsList(ArrayList<Integer> isReadList) {
    }

    /**
     * 填入关键词并搜索
     */
    public void toSearch(String word) {
        mEtSearchEdit.setText(word);
        mEtSearchEdit.setSelection(word.length());
        clickToSearch();
    }

    /**
     * 填入关键词并搜索
     */
    public void forDefault(String code) {
        mEtSearchEdit.setText(code);
        mEtSearchEdit.setSelection(code.length());
        clickToSearch();
    }


    /**
     * 根据搜索关键词开始搜索，输入为空时使用推荐词，随后切换到搜索结果界面。
     */

    private void clickToSearch() {
        mKey = mEtSearchEdit.getText().toString().trim();
        // When StringUtil.isValidate reports false, the typed key is recorded under mFromType and
        // searched. Otherwise the recommended word is used, or a toast is shown if there is none.
        if (!StringUtil.isValidate(mKey)) {
            ICityDbOperate.getInstance().insertData(System.currentTimeMillis(), mFromType, mKey);
            // A 49-character key is searched, while a key of 50 characters or more only shows a
            // toast. Either way the key has already been stored in history.
            if (mKey.length() >= 50) {//长度不能大于等于50
                UIToolKit.getInstance().showToastShort(this, getString(R.string.search_too_long));
            } else {
                // The skeleton appears only after the result fragment exists, so the first search
                // shows none.
                if (mSearchResultFragment != null && mSearchResultFragment.mSkeletonScreen != null) {
                    mSearchResultFragment.mSkeletonScreen.show();
                }
                mSearchPresenter.goSearch(mKey, "full", 1, 0);
                hideInputMethod();
            }
        } else {
            if (!TextUtils.isEmpty(mRecommendWord)) {
                mKey = mRecommendWord;
                ICityDbOperate.getInstance().insertData(System.currentTimeMillis(), mFromType, mRecommendWord);
                mEtSearchEdit.setText(mRecommendWord);
                mEtSearchEdit.setSelection(mRecommendWord.length());
                if (mSearchResultFragment != null && mSearchResultFragment.mSkeletonScreen != null) {
                    mSearchResultFragment.mSkeletonScreen.show();
                }
                mSearchPresenter.goSearch(mRecommendWord, "full", 1, 0);
                hideInputMethod();
            } else {
                UIToolKit.getInstance().showToastShort(this, getString(R.string.search_null));
            }
        }
        // This runs on every path, including the too-long and empty-key toasts, so the screen
        // always switches to the result fragment.
        jumpTo(SEARCH_RESULT);
    }

    @Override
    public void showSearchNewsResult(boolean success, SearchNewsBean searchNewsBean) {
    }


    /**
     * View 监听设置
     */
    private void setListener() {
        //返回
        mTvSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //搜索
        mEtSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    clickToSearch();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 跳转页面
     */
    public void jumpTo(String action) {
        Fragment fragment = getFragmentFromCode(action);
        putFragmentIntoStack(fragment);
    }


    /**
     * Each fragment is created lazily and then reused. Any action other than SEARCH_RESULT returns
     * the default fragment.
     */
    private Fragment getFragmentFromCode(String action) {
        Fragment fragment;
        switch (action) {
            case SEARCH_RESULT:
                if (mSearchResultFragment == null) {
                    mSearchResultFragment = SearchFragment.getInstance(mSearchPresenter, this);
                }
                // The arguments are rebuilt on every switch, so the reused result fragment
                // receives the current mKey and mFromType.
                Bundle bundle = new Bundle();
                bundle.putString("key", mKey);
                bundle.putString("mFromType", mFromType);
                bundle.putString("mType", "full");
                mSearchResultFragment.setArguments(bundle);
                fragment = mSearchResultFragment;
                break;
            case SEARCH_DEFAULT:
            default:
                if (mDefaultFragment == null) {
                    mDefaultFragment = SearchDefaultFragment.getInstance(mFromType, mSearchPresenter, this);
                }
                fragment = mDefaultFragment;
                break;
        }
        return fragment;
    }

    /**
     * Sizes 0 to 2 push onto the stack, and size 3 pops before pushing, so the count never goes
     * above 3. For example, the default fragment, then a search, then another search fill the
     * stack to 3. A third search pops the top entry, which becomes preFragment, and pushes the
     * result fragment again.
     */
    private void putFragmentIntoStack(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (fragments.size() == 0) {
            preFragment = null;
            fragments.push(fragment);
        } else if (fragments.size() == 1 || fragments.size() == 2) {
            preFragment = fragments.peek();
            fragments.push(fragment);

        } else if (fragments.size() == 3) {
            preFragment = fragments.pop();
            fragments.push(fragment);
        }
        showFragment(fragment);
    }

    /**
     * Both branches replace the container with the given fragment, so preFragment does not change
     * the transaction. Committing with state loss allowed means a switch made after the activity's
     * state is saved is not restored later.
     */
    private void showFragment(Fragment fragment) {
        if (preFragment == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_temp, fragment)
                    .show(fragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_temp, fragment)
                    .show(fragment).commitAllowingStateLoss();
        }
    }
}
