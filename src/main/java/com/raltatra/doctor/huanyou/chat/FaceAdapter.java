/*
 * Supplies the cells of one emoji grid page. It copies the app's face map values into a list once,
 * then each cell picks its image by page offset, and the last cell shows the system delete icon.
 * Positions past the end of the list get blank cells.
 */
package com.raltatra.doctor.huanyou.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltatra.doctor.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the emoji grid: MyApplication.NUM faces of page currentPage, in the face map's
 * order, and at position NUM the delete key.
 */
public class FaceAdapter extends BaseAdapter {

	private Activity mContext;
	private List<Integer> faceList;
	private int currentPage;

	public FaceAdapter(Activity context, int currentPage) {
		this.mContext = context;
		this.currentPage = currentPage;
		this.faceList = new ArrayList<Integer>(MyApplication.getInstance().getFaceMap().values());
	}

	@Override
	public int getCount() {
		// One extra cell beyond NUM holds the delete key.
		return MyApplication.NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// Cells are 32 dp square; for example, 64 px at density 2.0.
			int size = (int) (32 * mContext.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		// The index is the page offset plus the position; if NUM were 20, page 2 at position 5
		// would give 45.
		int index = currentPage * MyApplication.NUM + position;
		if (position == MyApplication.NUM) {
			imageView.setImageResource(android.R.drawable.ic_input_delete);
		} else if (index < faceList.size()) {
			imageView.setImageResource(faceList.get(index));
		} else {
			// The drawable is cleared so a recycled cell does not keep a face from another
			// position.
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
