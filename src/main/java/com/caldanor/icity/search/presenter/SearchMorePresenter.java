/*
 * Backs a "search more" screen with the same request pattern as the other presenters. Each request
 * fetches JSON from SearchDataSource or history from the database, observes on the main thread and
 * reports to a SearchMoreView. It keeps its subscription in a shared CompositeDisposable until
 * unSubscribe clears and drops it. A "code" of "0000" marks success; other codes, stream errors
 * and exceptions in a success consumer end with null results.
 */
package com.caldanor.icity.search.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.ICityDbOperate;
import com.caldanor.icity.search.contract.SearchContract;
import com.caldanor.icity.search.data.SearchDataSource;
import com.caldanor.icity.search.model.SearchNewsBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchMorePresenter implements SearchContract.SearchMorePresenter {
    private SearchContract.SearchMoreView mSearchActivity;
    private SearchDataSource mSearchDataSource;
    CompositeDisposable mCompositeDisposable;
    private static final String TAG = "SearchPresenter";

    public SearchMorePresenter(SearchContract.SearchMoreView searchAct) {
        mCompositeDisposable = new CompositeDisposable();
        this.mSearchActivity = searchAct;
        mSearchDataSource = new SearchDataSource();
    }

    @Override
    public void subscribe() {

    }

    /**
     * Must be the last call, because it nulls the container that every request method adds its
     * subscription to.
     */
    @Override
    public void unSubscribe() {
        if (null != mCompositeDisposable) {
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
    }

    @Override
    public void goSearch(String data, String cityCode, int typeId) {
        // The try covers only building and subscribing the stream. Failures in the reply go to the
        // error consumer, while a failure caught here is logged without telling the view.
        try {
            Disposable disposable = mSearchDataSource.getSearchFromNet(data, cityCode, typeId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(json -> {
                        JSONObject jsonObject = new JSONObject(json);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "0000":
                                // The raw array is passed on unparsed. If "data" is absent or not
                                // an array, the view receives null even though the code was
                                // "0000".
                                JSONArray dataArray = jsonObject.optJSONArray("data");
                                mSearchActivity.showSearchResult(dataArray);
                                break;
                            default:
                                mSearchActivity.showSearchResult(null);
                                break;
                        }
                    }, throwable -> {
                mSearchActivity.showSearchResult(null);
            });
            mCompositeDisposable.add(disposable);
        }catch (Exception e){
            Log.d(TAG, "goSearch: " + e.getMessage());
        }
    }


    @Override
    public void goSearchNews(String data, int pageSize, int pageIndex) {
        Disposable disposable = mSearchDataSource.getSearchNews(data, pageSize, pageIndex)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    LogProxy.d(TAG, "goSearchNews: ");
                    // Parses the whole reply into SearchNewsBean; a parse exception goes to the
                    // error consumer.
                    SearchNewsBean searchNewsBean = FastJsonUtils.getObject(json, SearchNewsBean.class);
                    // The first argument is true on every path here, including failures, so only
                    // the null bean distinguishes a failed search.
                    if (TextUtils.equals("0000", searchNewsBean.getCode())) {
                        mSearchActivity.showSearchNewsResult(true, searchNewsBean);
                    } else {
                        mSearchActivity.showSearchNewsResult(true, null);
                    }
                }, throwable -> {
                    mSearchActivity.showSearchNewsResult(true, null);
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void getIsreadNewsFromDb() {
    }

    @Override
    public void getSearchHistoryDataFromDb(String type) {
        // Looks up stored history for the given type. A read failure is shown as null.
        Disposable disposable = ICityDbOperate.getInstance().searchHistoryQuery(type)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
                    mSearchActivity.showSearchHistory(list);
                }, (throwable) -> {
                    mSearchActivity.showSearchHistory(null);
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void getSuggestByNameAndCity() {
        Disposable disposable = mSearchDataSource.getSuggestByNameAndCity()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.optString("code");
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // Codes other than "0000", or a missing array, produce no view call.
                    if (TextUtils.equals("0000", code) && jsonArray != null) {
                        if (jsonArray != null && jsonArray.length() > 0) {
                            String firstSuggestName = jsonArray.optJSONObject(0).optString("suggestName");
                            ArrayList<String> suggestNames = new ArrayList<>();
                            // Index 0 is skipped so the first name is not repeated in the list.
                            // Data [{suggestName:a},{suggestName:b},{suggestName:c}] gives a and
                            // [b, c]; a single element gives a and an empty list, not null.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (i !=0) {
                                    suggestNames.add(jsonArray.optJSONObject(i).optString("suggestName"));
                                }
                            }
                            mSearchActivity.showSuggestByNameAndCity(firstSuggestName, suggestNames);
                        } else {
                            mSearchActivity.showSuggestByNameAndCity("", null);
                        }
                    }
                }, throwable -> {
                    // Errors, including a non-object element in "data", show an empty name and a
                    // null list.
                    mSearchActivity.showSuggestByNameAndCity("", null);
                });
        mCompositeDisposable.add(disposable);
    }
}
