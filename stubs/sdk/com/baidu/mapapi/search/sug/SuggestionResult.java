// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search): not the real SDK; see com/baidu/mapapi/search/sug/SuggestionSearch.java.
package com.baidu.mapapi.search.sug;

import java.util.List;

/** The places whose names complete the typed text. */
public class SuggestionResult {
    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    public static class SuggestionInfo {
        /** The place's name. */
        public String key;
    }
}
