/*
 * Search state of a list entry: whether and how (by name or by number) it matched the current
 * dial-pad input, and which part of the name matched, for highlighting.
 */
package cn.velvirio.sc_uni_app.vo;

public class SearchBean {
    public enum SearchByType {
        SearchByNull, SearchByName, SearchByTel
    }

    private SearchByType searchByType = SearchByType.SearchByNull;
    private StringBuffer matchKeywords = new StringBuffer();
    private int matchStartIndex = -1;
    private int matchLength;

    public SearchByType getSearchByType() { return searchByType; }
    public void setSearchByType(SearchByType searchByType) { this.searchByType = searchByType; }
    public StringBuffer getMatchKeywords() { return matchKeywords; }

    public void setMatchKeywords(String matchKeywords) {
        this.matchKeywords.setLength(0);
        if (matchKeywords != null) this.matchKeywords.append(matchKeywords);
    }

    public void clearMatchKeywords() { matchKeywords.setLength(0); }
    public int getMatchStartIndex() { return matchStartIndex; }
    public void setMatchStartIndex(int matchStartIndex) { this.matchStartIndex = matchStartIndex; }
    public int getMatchLength() { return matchLength; }
    public void setMatchLength(int matchLength) { this.matchLength = matchLength; }
}
