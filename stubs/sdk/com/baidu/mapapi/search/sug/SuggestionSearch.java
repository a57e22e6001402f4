// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search): not the real SDK. Suggestions are the
// places Android's Geocoder finds for "<city> <keyword>"; with no Geocoder on the device there are none.
package com.baidu.mapapi.search.sug;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /** Forgets the listener: a search still running then reports to no one. */
    public void destroy() {
        listener = null;
    }

    /** Looks off the main thread; the listener hears on the main thread. */
    public boolean requestSuggestion(final SuggestionSearchOption option) {
        new Thread(() -> {
            List<SuggestionResult.SuggestionInfo> list = new ArrayList<>();
            try {
                android.content.Context context = android.app.ActivityThread.currentApplication();
                if (Geocoder.isPresent()) {
                    for (Address a : new Geocoder(context).getFromLocationName(option.city + " " + option.keyword, 10)) {
                        SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                        info.key = a.getFeatureName();
                        list.add(info);
                    }
                }
            } catch (Exception e) {
                // no suggestions
            }
            main.post(() -> {
                if (listener != null) {
                    listener.onGetSuggestionResult(new SuggestionResult(list));
                }
            });
        }).start();
        return true;
    }
}
