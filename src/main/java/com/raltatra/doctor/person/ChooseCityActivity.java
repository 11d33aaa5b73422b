/*
 * Shows a two-level province/city list fetched from the server and returns the picked city to the
 * caller. onCreate reads the DOC_REGIST extra into from, shows a progress dialog and starts
 * MyAsynaTask, whose result arrives in the listener. The listener builds one tree node per
 * province, hands the nodes to TreeViewAdapter and attaches a child-click handler. In the
 * registration flow that handler puts the choice into the result intent; otherwise it writes it
 * into the static ConfigNet fields, then finishes with RESULT_OK.
 */
package com.raltatra.doctor.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.adapter.TreeViewAdapter;
import com.raltatra.doctor.a.asntask.MyAsynaTask;
import com.raltatra.doctor.a.model.bean.CityBean;
import com.raltatra.doctor.a.model.bean.GetCityInfoListResult;
import com.raltatra.doctor.a.model.bean.ProvinceBean;
import com.raltatra.doctor.util.ConfigNet;
import com.raltatra.doctor.widget.listener.GetCityInfoListListener;

import java.util.List;

/**
* 我的--选择地区
*/
public class ChooseCityActivity extends BaseActivity {
	private TreeViewAdapter adapter;
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private TextView comm_top_bar_right_btn;
	/**
	 * Launch mode, read from the "DOC_REGIST" int extra: 0 when the extra is absent, DOC_REGIST
	 * (1) for the registration flow.
	 */
	private int from;
	private ExpandableListView expandableList;
	public static final int DOC_REGIST = 1;
	private GetCityInfoListListener listener = new GetCityInfoListListener() {
		@Override
		public void GetCityInfoList(GetCityInfoListResult result) {
			dismissProgressDialog();
					
			// A null or empty province list only dismisses the dialog, and the list is left
			// without an adapter.
			if (result != null && result.provinceList != null) {
				int size = result.provinceList.size();
				if (size > 0) {
					// Any exception while building the tree or attaching the adapter is caught and
					// ignored, so the screen then shows no list.
					try {
						List<TreeViewAdapter.TreeNode> treeNode = adapter.GetTreeNode();
						for (int i = 0; i < result.provinceList.size(); i++) {
							// Group i carries the name of provinceList[i], and its children are
							// that province's city names in order. A click's group and child
							// positions therefore index straight back into provinceList and
							// cityList below, so the order here must match the result lists.
							TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
							node.parent = result.provinceList.get(i).Name;
							for (int j = 0; j < result.provinceList.get(i).cityList.size(); j++) {
								node.childs.add(result.provinceList.get(i).cityList.get(j).CityName);
							}
							treeNode.add(node);

						}
						adapter.UpdateTreeNode(treeNode);
						expandableList.setAdapter(adapter);
						expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition, long id) {
							ProvinceBean p = result.provinceList.get(groupPosition);
							CityBean c = result.provinceList.get(groupPosition).cityList.get(childPosition);

							if (from == DOC_REGIST) {
								Intent i = getIntent();
								// choose_dept 0 marks this result as a region choice, as opposed
								// to the 1 set by the department picker.
								i.putExtra("ProvinceId",p.Id);
								i.putExtra("CityId", c.CityID);
								i.putExtra("ProvinceName", p.Name);
								i.putExtra("CityName", c.CityName);
								i.putExtra("choose_dept", 0);
								ChooseCityActivity.this.setResult(RESULT_OK, i);
								finish();
							} else {
								// Outside registration the choice is kept in ConfigNet's static
								// fields instead, and the result intent gets no new extras here.
								ConfigNet.ProvinceId = p.Id;
								ConfigNet.Name = p.Name;
								ConfigNet.CityId = c.CityID;
								ConfigNet.CityName = c.CityName;
								ChooseCityActivity.this.setResult(RESULT_OK, getIntent());
								finish();
							}

							return false;

						}

						});

					} catch (Exception e) {
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		Intent i = getIntent();
		from = i.getIntExtra("DOC_REGIST", 0);
		adapter = new TreeViewAdapter(this);
		setupView();
		expandableList = (ExpandableListView) findViewById(R.id.ExpandableListView);
		showProgressDialog("正在加载...");
		// 请求类型 2：获取城市列表
		new MyAsynaTask(this, listener,
				2, null).execute();
	}

	public void setupView() {
		comm_top_bar_left_btn = (Button) this
				.findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		comm_top_bar_right_btn = (TextView) this
				.findViewById(R.id.comm_top_bar_right_btn);
		// This screen has no save action, so the right-hand top-bar button is hidden.
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView) this
				.findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("地区选择");
	}
	
	View.OnClickListener clickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
}
