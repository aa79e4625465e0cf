package com.caldanor.icity.search.model;

import java.util.List;

/**
 * The combined search answer: result holds the groups parsed from "data".
 */
public class SearchResultBeanJMS {
    public List<SearchResult> result;

    public List<SearchResult> getResult() {
        return result;
    }

    public static class SearchResult {
        private String code;
        private int count;
        private List<HzSearchValue> list;
        private String title;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<HzSearchValue> getList() {
            return list;
        }

        public void setList(List<HzSearchValue> list) {
            this.list = list;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
