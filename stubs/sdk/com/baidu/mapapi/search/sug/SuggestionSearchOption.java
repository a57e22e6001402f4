// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search): not the real SDK; see com/baidu/mapapi/search/sug/SuggestionSearch.java.
package com.baidu.mapapi.search.sug;

/** The typed text, and the city to look in. */
public class SuggestionSearchOption {
    String keyword = "";
    String city = "";

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }
}
