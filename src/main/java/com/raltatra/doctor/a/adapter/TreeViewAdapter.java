/*
 * Two-level expandable list adapter. Each TreeNode is a group: its parent text is the header, and
 * its childs strings are the rows. UpdateTreeNode replaces the whole list and redraws. GetTreeNode
 * returns the live list, so edits made through it appear only after notifyDataSetChanged. Rows use
 * built-in one-line layouts and are reused through convertView.
 */
package com.raltatra.doctor.a.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TreeViewAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private List<TreeNode> treeNodes = new ArrayList<TreeNode>();

	public static class TreeNode {
		public String parent;
		public List<String> childs = new ArrayList<String>();
	}

	public TreeViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public List<TreeNode> GetTreeNode() {
		return treeNodes;
	}

	public void UpdateTreeNode(List<TreeNode> nodes) {
		// The list is stored by reference, not copied. Passing null makes getGroupCount throw.
		treeNodes = nodes;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are only positions, which is why hasStableIds reports false: after an update the
		// same id can name a different node.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(treeNodes.get(groupPosition).parent);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			// Padding changes only when the row is first inflated, because recycled rows already
			// carry it and a second pass would multiply it again. The left padding times 4 indents
			// children under their group: 8px becomes 32px.
			convertView.setPadding(convertView.getPaddingLeft() * 4, convertView.getPaddingTop(),
					convertView.getPaddingRight(), convertView.getPaddingBottom());
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(treeNodes.get(groupPosition).childs.get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child click listeners fire.
		return true;
	}

}
