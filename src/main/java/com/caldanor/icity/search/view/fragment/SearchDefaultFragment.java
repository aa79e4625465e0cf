package com.caldanor.icity.search.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.ib.ICityDbOperate;
import com.caldanor.icity.search.R;
import com.caldanor.icity.search.presenter.SearchPresenter;
import com.caldanor.icity.search.view.IcitySearchActivity;
import com.caldanor.icity.search.view.adapter.HzSearchHistoryAdapter;
import com.caldanor.icity.search.view.adapter.SearchRecommendAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * First page of the general search: the search history of the source type and the recommended
 * words. Both are asked from the presenter when the view is made; a tap searches that word.
 */
public class SearchDefaultFragment extends BaseFragment {
    private static final String TAG = "SearchDefaultFragment";
    private String mFromType;
    private SearchPresenter mSearchPresenter;
    private IcitySearchActivity mActivity;
    private View mHistoryLayout;
    private View mRecommendLayout;
    private HzSearchHistoryAdapter mHistoryAdapter;
    private SearchRecommendAdapter mRecommendAdapter;

    public static SearchDefaultFragment getInstance(String fromType, SearchPresenter searchPresenter, IcitySearchActivity activity) {
        SearchDefaultFragment fragment = new SearchDefaultFragment();
        fragment.mFromType = fromType;
        fragment.mSearchPresenter = searchPresenter;
        fragment.mActivity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment_default, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHistoryLayout = view.findViewById(R.id.search_history);
        mRecommendLayout = view.findViewById(R.id.search_recommend);
        RecyclerView historyRv = view.findViewById(R.id.search_history_rv);
        historyRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mHistoryAdapter = new HzSearchHistoryAdapter();
        mHistoryAdapter.setOnClickListener(new HzSearchHistoryAdapter.OnClickListener() {
            @Override
            public void onClick(String text) {
                mActivity.toSearch(text);
            }

            @Override
            public void onEmptyHistory() {
                ICityDbOperate.getInstance().deleteData(mFromType);
                showSearchHistory(null);
            }
        });
        historyRv.setAdapter(mHistoryAdapter);
        RecyclerView recommendRv = view.findViewById(R.id.search_recommend_rv);
        recommendRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecommendAdapter = new SearchRecommendAdapter();
        mRecommendAdapter.setOnClickListener(word -> mActivity.toSearch(word));
        recommendRv.setAdapter(mRecommendAdapter);
        mSearchPresenter.getSearchHistoryDataFromDb(mFromType);
        mSearchPresenter.getSuggestByNameAndCity();
    }

    public void showSearchHistory(List<String> history) {
        if (mHistoryAdapter == null) {
            return;
        }
        boolean empty = history == null || history.isEmpty();
        mHistoryLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        mHistoryAdapter.setData(empty ? new ArrayList<>() : history);
    }

    public void showSuggestByNameAndCity(ArrayList<String> words) {
        if (mRecommendAdapter == null) {
            return;
        }
        boolean empty = words == null || words.isEmpty();
        mRecommendLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        mRecommendAdapter.setData(words);
    }

    @Override
    public String getTitle() {
        return getString(R.string.search_from_home_title);
    }

    @Override
    public String getViewName() {
        return TAG;
    }
}
