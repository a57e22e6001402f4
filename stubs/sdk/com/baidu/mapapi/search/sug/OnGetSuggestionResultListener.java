// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search): not the real SDK; see com/baidu/mapapi/search/sug/SuggestionSearch.java.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
