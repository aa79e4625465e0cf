/*
 * Defines the MVP contract for search. Three view variants render results, history, suggestions
 * and read-news ids. Two presenter interfaces start searches and database reads. A data-source
 * interface returns each server response as an Observable<String>, and SearchDataSource implements
 * it. The view and presenter types refer to each other through BaseView<Presenter> and
 * BasePresenter<View>.
 */
package com.caldanor.icity.search.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.search.model.SearchNewsBean;
import com.caldanor.icity.search.model.SearchResultBeanJMS;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface SearchContract {

    /**
     * View variant whose combined search result arrives as a typed SearchResultBeanJMS rather than
     * raw JSON.
     */
    interface SearchView extends BaseView<Presenter> {

        /**
         * 展示搜索内容
         */
        void showSearchResult(SearchResultBeanJMS result);

        /**
         * 展示搜索历史记录
         * @param searchHistoryList # 历史记录
         */
        void showSearchHistory(List<String> searchHistoryList);

        /**
         * 展示搜索新闻结果
         * @param isLoadMore # 是否是加载更多
         * @param searchNewsBean # 新闻搜索结果
         */
        void showSearchNewsResult(boolean isLoadMore, SearchNewsBean searchNewsBean);

        /**
         * 展示已阅读的新闻列表
         * @param integers # 已阅读新闻的id
         */
        void showIsreadNewsList(ArrayList<Integer> integers);

        void showSuggestByNameAndCity(String city, ArrayList<String> suggestNames);

        void showPopItemData(ArrayList<String> result);
    }

    /**
     * Variant that takes the combined result as a JSONArray and has no pop-item callback.
     */
    interface SearchMoreView extends BaseView<Presenter> {

        void showSearchResult(JSONArray result);

        /**
         * 展示搜索历史记录
         *
         * @param searchHistoryList # 历史记录
         */
        void showSearchHistory(List<String> searchHistoryList);

        void showSearchNewsResult(boolean isLoadMore, SearchNewsBean searchNewsBean);

        void showIsreadNewsList(ArrayList<Integer> integers);

        void showSuggestByNameAndCity(String city, ArrayList<String> suggestNames);
    }

    /**
     * Both Presenter and SearchMorePresenter extend BasePresenter of this variant, not of
     * SearchView or SearchMoreView.
     */
    interface View extends BaseView<Presenter> {

        void showIsreadNewsList(ArrayList<Integer> integers);

        void showSearchHistory(List<String> searchHistoryList);

        /**
         * Results arrive as a JSONObject together with a total count and the keyword.
         */
        void showSearchResult(boolean isLoadMore, JSONObject result, int total, String keyWord);

        void showSearchNewsResult(boolean isLoadMore, SearchNewsBean searchNewsBean);

        void showSuggestByNameAndCity(String city, ArrayList<String> suggestNames);

    }

    interface Presenter extends BasePresenter<View> {
        void goSearch(String keyWord,int p);

        void goSearch(String keyWord, String type, int page, int pageSize);

        void goSearchNews(String keyWord, int p, int pageSize);

        void getSearchHistoryDataFromDb(String type);

        void getIsreadNewsFromDb();

        void getSuggestByNameAndCity();

        void getAssociateWords(String keyWord);
    }

    /**
     * Narrower presenter: its goSearch takes a type and page but no page size, and it has no
     * getAssociateWords.
     */
    interface SearchMorePresenter extends BasePresenter<View> {
        void goSearch(String keyWord, String type, int p);

        void getSearchHistoryDataFromDb(String type);

        void getIsreadNewsFromDb();

        void goSearchNews(String keyWord, int p, int pageSize);

        void getSuggestByNameAndCity();
    }

    /**
     * Each method returns the raw response body as a String Observable, and none of them parse it.
     */
    interface ISearchDataSource {

        Observable<String> getAssociateWords(String keyWord);

        Observable<String> getSearchFromNet(String keyWord);
        /**
         * Declares JSONException because the implementation builds its request body as a
         * JSONObject.
         */
        Observable<String> getSearchFromNet(String keyWord, String type, int p) throws JSONException;

        Observable<String> getSearchNews(String key, int p, int pageSize);

        Observable<String> getSuggestByNameAndCity();
    }
}
