// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search): not the real SDK; see com/baidu/mapapi/search/sug/SuggestionSearch.java.
package com.baidu.mapapi.search.geocode;

/** The app declares a field of this type and never uses it. */
public class GeoCoder {
}
