// Stand-in for the Baidu suggestion search: answers from the places in stub.baidu.Places, on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

import stub.baidu.Places;

public class SuggestionSearch {
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	/** The places whose name holds the keyword, in the option's city if it names one. */
	public boolean requestSuggestion(SuggestionSearchOption option) {
		List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (PoiInfo poi : Places.LIST) {
			boolean inCity = option.city == null || option.city.length() == 0 || poi.city.startsWith(option.city);
			if (inCity && poi.name.contains(option.keyword)) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = poi.name;
				info.city = poi.city;
				suggestions.add(info);
			}
		}
		final SuggestionResult result = new SuggestionResult(suggestions);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetSuggestionResult(result);
			}
		});
		return true;
	}
}
