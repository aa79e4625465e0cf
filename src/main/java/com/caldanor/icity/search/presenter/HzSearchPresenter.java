/*
 * Drives a search screen over RxJava. Each request method asks SearchDataSource or the history
 * database for data, switches delivery to the Android main thread, turns the reply into view
 * callbacks and registers the subscription in one shared CompositeDisposable. Network replies are
 * JSON text whose "code" field "0000" marks success. Any other code, a stream error or an
 * exception thrown while parsing ends with an empty result handed to the view. unSubscribe cancels
 * everything pending and must come after the last request, because it drops the shared container.
 */
package com.caldanor.icity.search.presenter;

import android.text.TextUtils;

import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.ib.ICityDbOperate;
import com.caldanor.icity.search.contract.SearchContract;
import com.caldanor.icity.search.data.SearchDataSource;
import com.caldanor.icity.search.model.SearchResultBeanJMS;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HzSearchPresenter implements SearchContract.Presenter {
    private SearchContract.SearchView mSearchActivity;
    private SearchDataSource mSearchDataSource;
    /**
     * Shared by all request methods and null once unSubscribe has run, so requests made after that
     * point have nowhere to register.
     */
    CompositeDisposable mCompositeDisposable;
    private static final String TAG = "SearchPresenter";

    public HzSearchPresenter(SearchContract.SearchView searchAct) {
        mCompositeDisposable = new CompositeDisposable();
        this.mSearchActivity = searchAct;
        mSearchDataSource = new SearchDataSource();
    }

    @Override
    public void subscribe() {
    }

    /**
     * Cancels in-flight requests so no callback reaches the view afterwards. Because the field is
     * nulled, a second call finds null and does nothing.
     */
    @Override
    public void unSubscribe() {
        if (null != mCompositeDisposable) {
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
    }

    @Override
    public void goSearch(String searchStr, int pageType) {
        Disposable disposable = mSearchDataSource.getSearchFromNet(searchStr)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    // An exception thrown in this consumer, such as one from malformed JSON, is
                    // routed by RxJava to the error consumer below, so the view still gets null.
                    JSONObject jsonObject = new JSONObject(json);
                    String code=jsonObject.optString("code");
                    switch (code) {
                        case "0000":
                            // Only the "data" field is parsed, as a list of SearchResult, and it
                            // is wrapped in a new SearchResultBeanJMS whose result field is the
                            // only one set.
                            ArrayList<SearchResultBeanJMS.SearchResult> data = FastJsonUtils.getArray(jsonObject.optString("data"),SearchResultBeanJMS.SearchResult.class);
                            SearchResultBeanJMS search=new SearchResultBeanJMS();
                            search.result=data;
                            mSearchActivity.showSearchResult(search);
                            break;
                        default:
                            mSearchActivity.showSearchResult(null);
                            break;
                    }
                }, throwable -> {
                    mSearchActivity.showSearchResult(null);
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void goSearch(String data, String cityCode, int pageSize, int pageIndex) {

    }

    @Override
    public void goSearchNews(String data, int pageSize, int pageIndex) {

    }

    @Override
    public void getAssociateWords(String query) {
        Disposable disposable = mSearchDataSource.getAssociateWords(query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    JSONObject jsonObject = new JSONObject(json);
                    String code=jsonObject.optString("code");
                    switch (code) {
                        case "0000":
                            // A missing or empty "data" array both yield null, so the view cannot
                            // tell "no suggestions" from a failed request. Each element is turned
                            // into text with toString, e.g. ["bus","bank"] gives the list bus,
                            // bank.
                            JSONArray dataArray = jsonObject.optJSONArray("data");
                            if (dataArray != null) {
                                if (dataArray.length() > 0) {
                                    ArrayList<String> associativeWordsList = new ArrayList<String>();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        associativeWordsList.add(dataArray.get(i).toString());
                                    }
                                    mSearchActivity.showPopItemData(associativeWordsList);
                                } else {
                                    mSearchActivity.showPopItemData(null);
                                }
                            } else {
                                mSearchActivity.showPopItemData(null);
                            }
                            break;
                        default:
                            mSearchActivity.showPopItemData(null);
                            break;
                    }
                }, throwable -> {
                    mSearchActivity.showPopItemData(null);
                });
        mCompositeDisposable.add(disposable);
    }
    @Override
    @Deprecated
    public void getIsreadNewsFromDb() {}

    @Override
    public void getSearchHistoryDataFromDb(String query) {
        // Reads stored history matching the query from the shared database helper. A read failure
        // is shown as null history.
        Disposable disposable = ICityDbOperate.getInstance().searchHistoryQuery(query)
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
                    String code=jsonObject.optString("code");
                    JSONArray jsonArray=jsonObject.optJSONArray("data");
                    // Any code other than "0000", or a missing array, calls no view method at all
                    // and leaves the view as it was.
                    if (TextUtils.equals("0000", code) && jsonArray!= null) {
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // The first name is reported separately and also kept as the list's
                            // first entry: data [{suggestName:a},{suggestName:b}] gives a and [a,
                            // b]. An element that is not an object makes optJSONObject return
                            // null, which throws and reaches the error consumer.
                            String firstSuggestName = jsonArray.optJSONObject(0).optString("suggestName");
                            ArrayList<String> suggestNames = new ArrayList<>();
                            for (int i=0;i<jsonArray.length();i++){
                                suggestNames.add(jsonArray.optJSONObject(i).optString("suggestName"));
                            }
                            mSearchActivity.showSuggestByNameAndCity(firstSuggestName, suggestNames);
                        } else {
                            mSearchActivity.showSuggestByNameAndCity("", null);
                        }
                    }
                }, throwable -> {
                    // On errors the view gets an empty first name and a null list.
                    mSearchActivity.showSuggestByNameAndCity("", null);
                });
        mCompositeDisposable.add(disposable);
    }
}
