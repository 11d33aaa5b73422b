/*
 * Shows departments grouped under their parent departments, fetched from the server, and returns
 * the chosen department to the caller. onCreate reads the DOC_REGIST extra into from, and loadData
 * then shows a progress dialog and starts MyAsynaTask. The listener turns the result into tree
 * nodes for TreeViewAdapter and attaches a child-click handler. That handler returns the choice
 * only in the registration flow.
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
import com.raltatra.doctor.a.model.bean.DeptBean;
import com.raltatra.doctor.a.model.bean.GetDeptAllListResult;
import com.raltatra.doctor.widget.listener.GetDeptAllListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的--选择科室
 */
public class ChooseDepActivity extends BaseActivity {
	private TreeViewAdapter adapter;
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private TextView comm_top_bar_right_btn;
	/**
	 * Read from the "DOC_REGIST" int extra; 0 when absent, so only a caller passing 1 gets a
	 * result back.
	 */
	private int from;
	public static final int DOC_REGIST = 1;
	
	private ExpandableListView expandableList;
	private GetDeptAllListListener listener = new GetDeptAllListListener() {
		public void getDeptAllList(GetDeptAllListResult result) {
			dismissProgressDialog();
			
			// A null list only dismisses the dialog; an empty one also leaves the list without an
			// adapter.
			if (result != null && result.dep_list != null) {
				int size = result.dep_list.size();
				try {
					if (size > 0) {
						List<TreeViewAdapter.TreeNode> treeNode = adapter.GetTreeNode();
						for (int i = 0; i < result.dep_list.size(); i++) {
							TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
							// Group i is dep_list[i].ParentDept, and its children are the DeptName
							// values of that entry's inner dep_list. The click positions below
							// therefore index back into the same two lists.
							node.parent = result.dep_list.get(i).ParentDept;
							for (int j =0;j< result.dep_list.get(i).dep_list.size(); j++) {
								node.childs.add(result.dep_list.get(i).dep_list.get(j).DeptName);
							}
							treeNode.add(node);
						}
						adapter.UpdateTreeNode(treeNode);
						expandableList.setAdapter(adapter);
						expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {
							DeptBean deptBean = result.dep_list.get(groupPosition).dep_list.get(childPosition);
							//当type=0时，选择地区；当type=1时，选择科室
							if(from == DOC_REGIST) {
								// The extras are put on the intent from getIntent(), the same call
								// that supplies the intent passed to setResult below. DeptId and
								// DeptName are returned alongside choose_dept 1.
								Intent i = getIntent();
								i.putExtra("choose_dept", 1);//标记type=1，从选择科室返回
								i.putExtra("DeptId", deptBean.ID);
								i.putExtra("DeptName", deptBean.DeptName);
								ChooseDepActivity.this.setResult(RESULT_OK,getIntent());
								finish();
							}
							return false;
						}
						});
					}
				} catch (Exception e) {
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reuses the city-choice layout, which supplies the same ExpandableListView id; only the
		// title text differs.
		setContentView(R.layout.activity_choose_city);
		
		Intent i = getIntent();
		from = i.getIntExtra("DOC_REGIST", 0);
		
		adapter = new TreeViewAdapter(this);
		setupView();
		expandableList = (ExpandableListView) findViewById(R.id.ExpandableListView);
		
		loadData();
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
		comm_top_bar_right_btn.setVisibility(View.GONE);
		
		comm_top_bar_mid_text = (TextView) this
				.findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("科室选择");
	}

	View.OnClickListener clickEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	private void loadData() {
		showProgressDialog("正在加载...");
		// 请求类型 1：获取科室列表
		new MyAsynaTask(this, listener, 1,new ArrayList()).execute();
	}
}
