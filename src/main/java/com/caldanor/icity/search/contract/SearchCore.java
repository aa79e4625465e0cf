/*
 * Search endpoint addresses. SearchDataSource uses SEARCH_NEIMENGGU and GETASSOCIATEWORDS from
 * here, while its suggestion and news requests use the same-valued constants in ServerUrl.
 */
package com.caldanor.icity.search.contract;

public interface SearchCore {

    String SEARCH = "https://www.city-portal.example:8443/integrated/search/searchAppAndNews.v.3.0";

    String SEARCH_NEIMENGGU = "https://www.city-portal.example:8443/integrated/search/searchCommon";

    String GETASSOCIATEWORDS = "https://www.city-portal.example:8443/integrated/search/getAssociateWords";

    String GET_SUGGEST_BY_NAME_AND_CITY = "https://www.city-portal.example:8443/integrated/search/getSuggest";

    String SEARCH_MORE_NEWS = "https://www.city-portal.example:8443/news/news/elasticSearchNews";
}
