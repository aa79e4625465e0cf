/*
 * Serves the main search screen: requests go to SearchDataSource, SearchMoreDbOperate or the
 * shared history database, and results are pushed to a SearchContract.View. Unlike the other
 * presenters, no subscription is stored, so subscribe and unSubscribe do nothing and replies are
 * delivered whenever they arrive. Network replies are JSON with a "code" field. A success consumer
 * that throws, for example on malformed JSON, hands over to the matching error consumer.
 */
package com.caldanor.icity.search.presenter;

import android.text.TextUtils;

import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.ICityDbOperate;
import com.caldanor.icity.search.contract.SearchContract;
import com.caldanor.icity.search.data.SearchDataSource;
import com.caldanor.icity.search.db.SearchMoreDbOperate;
import com.caldanor.icity.search.model.SearchNewsBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPresenter implements SearchContract.Presenter {
    private static final String TAG = "SearchPresenter";
    private SearchContract.View mSearchActivity;
    private SearchDataSource mSearchDataSource;

    public SearchPresenter(SearchContract.View searchAct) {
        this.mSearchActivity = searchAct;
        mSearchDataSource = new SearchDataSource();
    }

    /**
     * Reports success with the whole reply object for codes "0000", "0007" and "6000", leaving the
     * view to read each case from the object itself. Every other code, a stream error or a failure
     * while setting up the request reports false with null. pageSize and the query text are passed
     * back unchanged on every path.
     */
    @Override
    public void goSearch(String data, String cityCode, int typeId, int pageSize) {
        try {
            mSearchDataSource.getSearchFromNet(data, cityCode, typeId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(json -> {
                        JSONObject jsonObject = new JSONObject(json);
                        LogProxy.i("zxf", jsonObject.toString());
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "0000":
                                mSearchActivity.showSearchResult(true, jsonObject, pageSize, data);
                                break;
                            case "0007":
                                mSearchActivity.showSearchResult(true, jsonObject, pageSize, data);
                                break;
                            case "6000":
                                mSearchActivity.showSearchResult(true, jsonObject, pageSize, data);
                                break;
                            default:
                                mSearchActivity.showSearchResult(false, null, pageSize, data);
                                break;
                        }
                    }, throwable -> {
                        mSearchActivity.showSearchResult(false, null, pageSize, data);
                    });
        } catch (Exception e) {
            LogProxy.i("zxf", "sd0af");
            mSearchActivity.showSearchResult(false, null, pageSize, data);
        }
    }

    @Override
    public void subscribe() {
    }

    /**
     * Nothing to cancel, because no Disposable is kept.
     */
    @Override
    public void unSubscribe() {
    }

    @Override
    public void goSearch(String data, int pageType) {

    }

    @Override
    public void goSearchNews(String data, int pageSize, int pageIndex) {
        mSearchDataSource.getSearchNews(data, pageSize, pageIndex)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    LogProxy.d(TAG, "goSearchNews: ");
                    // Parses the reply into SearchNewsBean. Unlike SearchMorePresenter, any code
                    // other than "0000" reports false with null.
                    SearchNewsBean searchNewsBean = FastJsonUtils.getObject(json, SearchNewsBean.class);
                    if (TextUtils.equals("0000", searchNewsBean.getCode())) {
                        mSearchActivity.showSearchNewsResult(true, searchNewsBean);
                    } else {
                        mSearchActivity.showSearchNewsResult(false, null);
                    }
                }, throwable -> {
                    mSearchActivity.showSearchNewsResult(false, null);
                });
    }

    @Override
    public void getAssociateWords(String query) {
    }

    @Override
    public void getIsreadNewsFromDb() {
        SearchMoreDbOperate db = SearchMoreDbOperate.getInstance();
        // There is no observeOn here, so the list reaches the view on whichever thread the query
        // emits on. Errors are ignored and the view is not called.
        db.queryIsreadNews().subscribe(list -> {
            mSearchActivity.showIsreadNewsList(list);
        }, (throwable) -> {
        });
    }

    @Override
    public void getSearchHistoryDataFromDb(String query) {
        // History is moved to the main thread, and a read failure shows null.
        ICityDbOperate.getInstance().searchHistoryQuery(query)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
                    mSearchActivity.showSearchHistory(list);
                }, (throwable) -> {
                    mSearchActivity.showSearchHistory(null);
                });
    }

    @Override
    public void getSuggestByNameAndCity() {
        mSearchDataSource.getSuggestByNameAndCity()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String json) throws Exception {
                        JSONObject jsonObject = new JSONObject(json);
                        String code = jsonObject.optString("code");
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // Other codes or a missing array make no view call.
                        if (TextUtils.equals("0000", code) && jsonArray != null) {
                            if (jsonArray != null && jsonArray.length() > 0) {
                                String firstSuggestName = jsonArray.optJSONObject(0).optString("suggestName");
                                ArrayList<String> suggestNames = new ArrayList<>();
                                // Index 0 is skipped, so the list holds only the names after the
                                // first: [{suggestName:a},{suggestName:b}] gives a and [b]. An
                                // element that is not an object throws and reaches the error
                                // consumer, which shows an empty name and a null list.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (i != 0) {
                                        suggestNames.add(jsonArray.optJSONObject(i).optString("suggestName"));
                                    }
                                }
                                mSearchActivity.showSuggestByNameAndCity(firstSuggestName, suggestNames);
                            } else {
                                mSearchActivity.showSuggestByNameAndCity("", null);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mSearchActivity.showSuggestByNameAndCity("", null);
                    }
                });
    }
}
