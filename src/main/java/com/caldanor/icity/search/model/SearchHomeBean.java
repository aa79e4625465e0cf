package com.caldanor.icity.search.model;

/**
 * One group of the combined search answer {title, code, count, list}; the same shape as
 * SearchResultBeanJMS.SearchResult.
 */
public class SearchHomeBean {

    public static class SearchResult extends SearchResultBeanJMS.SearchResult {
    }
}
