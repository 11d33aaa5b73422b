/*
 * A search entry screen that lists saved search history, takes a typed term, records it at the top
 * of that history and opens the result screen. Both the search button and a history tap send the
 * term, together with the forumId from the launching intent. History is loaded from UserPreference
 * and saved back after each change. A footer row clears the history.
 */
package com.raltatra.doctor.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.util.StringUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.ToastDialog;

import java.util.ArrayList;
import java.util.List;

public class BBSListSearch extends BaseActivity {

	private TextView activity_back_btn, activity_title_content,
			desease_search_btn;
	private EditText desease_search;
	private ListView history_listview;

	/**
	 * Replaced in onCreate by the stored history; the ArrayAdapter is built over this same list
	 * object.
	 */
	private List<String> mHList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_list_search);

		initTitle();
		activity_title_content.setText("搜索");
		mHList = UserPreference.getHuanyouSearch(context);
		View footerView = LayoutInflater.from(context).inflate(
				R.layout.bbs_list_search_footer, null);
		TextView delete = (TextView) footerView
				.findViewById(R.id.delete_search_history);
		delete.setOnClickListener(clickEvent);
		history_listview.addFooterView(footerView);
		history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list has no header; positions past the items belong to the footer
				if (position < mHList.size()) {
					Intent search_intent = new Intent(context,
							BBSListSearchResult.class);
					search_intent.putExtra("search_name",
							mHList.get(position));
					// forumId is forwarded unchanged from the intent that started this screen.
					search_intent.putExtra("forumId",
							getIntent().getStringExtra("forumId"));
					startActivity(search_intent);
				}
			}
		});
		initHistoryData();
	}

	private void initTitle() {
		activity_back_btn = (TextView) findViewById(R.id.comm_top_bar_left_btn);
		activity_title_content = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		history_listview = (ListView) findViewById(R.id.history_listview);
		desease_search_btn = (TextView) findViewById(R.id.desease_search_btn);
		desease_search = (EditText) findViewById(R.id.desease_search);
		activity_back_btn.setOnClickListener(clickEvent);
		desease_search_btn.setOnClickListener(clickEvent);

	}

	private void initHistoryData() {
		// With empty history no adapter is set and the list keeps its layout visibility.
		if (mHList.size() > 0) {
			history_listview.setAdapter(new ArrayAdapter<String>(context,
					R.layout.activity_list_item1, mHList));
			history_listview.setVisibility(View.VISIBLE);
		}
	}

	private void addHistoryData() {
		// The new term goes in first; the loop starts at 1 so that entry is kept while older equal
		// entries are removed, for example [b, a] searching a gives [a, b, a] and then [a, b].
		mHList.add(0, desease_search.getText().toString());
		for (int i = 1; i < mHList.size(); i++) {
			if (mHList.get(i).equals(desease_search.getText().toString())) {
				mHList.remove(i);
			}
		}
		// A fresh adapter is set on each call, which also redisplays a list hidden by clearing.
		initHistoryData();
		UserPreference.saveHuanyouSearch(context, mHList);
	}

	View.OnClickListener clickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comm_top_bar_left_btn:
				finish();
				break;
			case R.id.desease_search_btn:
				// Empty input shows a toast, and break skips both the history update and the
				// navigation.
				if (StringUtil.isEmpty(desease_search.getText().toString())) {
					ToastDialog.showToast(context,
							getString(R.string.text_is_empty));
					break;
				}
				addHistoryData();
				Intent search_intent = new Intent(context,
						BBSListSearchResult.class);
				search_intent.putExtra("search_name", desease_search.getText()
						.toString());
				search_intent.putExtra("forumId",
						getIntent().getStringExtra("forumId"));
				startActivity(search_intent);
				break;
			case R.id.delete_search_history:
				// Clears both the in-memory list and the stored copy, then hides the list instead
				// of resetting its adapter.
				mHList.clear();
				UserPreference.saveHuanyouSearch(context, mHList);
				history_listview.setVisibility(View.GONE);
				break;
			}
		}
	};

}
