/*
 * Endpoint addresses for the news module, each built by joining one shared server base with a
 * path. The first ten are POST targets used by the data sources; NEWS_DETAIL ends with "?" and
 * NEWS_SHARE with "id=", so callers append a query string or a news id directly to them. Every
 * entry repeats the same base, so a server change must touch each line.
 */
package com.caldanor.icity.news.config;

public interface NewsConfig {
    String NEWS_LIST = "https://www.news-portal.example:8443/" + "news/news/list";
    String GET_NEWS_TYPE = "https://www.news-portal.example:8443/" + "news/news/getNewsType";
    String FIND_NEWS_DETAILS = "https://www.news-portal.example:8443/" + "news/news/findNewsDetails";
    String FAVORITE = "https://www.news-portal.example:8443/" + "news/news/favorite";
    String CANCEL_FAVORITE = "https://www.news-portal.example:8443/" + "news/news/cancelFavorite";
    String COMMENTS_FOR_NES = "https://www.news-portal.example:8443/" + "news/news/commentsForNew";
    String SHOW_ALL_REPLAY_COMMENTS = "https://www.news-portal.example:8443/" + "news/news/showAllReplayComments";
    String ADD_COMMENT = "https://www.news-portal.example:8443/" + "news/news/addComment";
    String PRAISE = "https://www.news-portal.example:8443/" + "news/news/praise";
    String DELETE_COMMENTS = "https://www.news-portal.example:8443/" + "news/news/delComments";
    String NEWS_DETAIL = "https://www.news-portal.example:8443/" + "icity/apps/news/news.html?";
    String NEWS_SHARE = "https://www.news-portal.example:8443/" + "icity/apps/news/newsShare.html?id=";
}
