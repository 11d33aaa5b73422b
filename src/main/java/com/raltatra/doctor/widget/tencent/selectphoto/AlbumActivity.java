/*
 * Shows a grid of device images and lets the user select up to SelectPhotoUtils.num of them into
 * the shared list Bimp.tempSelectBitmap. At creation it loads image buckets through AlbumHelper
 * into contentList and shows either every bucket's images or the single folder chosen in ImageFile
 * (request 1221). The preview and done buttons change their text and clickability with the
 * selection count. Done, or an OK result from the gallery preview (request 1222), finishes every
 * activity in BaseActivity.activityList and returns RESULT_OK with the selection left in Bimp. The
 * back key also closes them but clears the selection. A broadcast on "data.broadcast.action"
 * redraws the grid; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.raltatra.doctor.widget.tencent.selectphoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.widget.ToastDialog;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {

	private GridView gridView;

	private AlbumHelper helper;
	/**
	 * Static and filled in initLayout; refreshDataList indexes into it with select_folder_index.
	 */
	public static List<ImageBucket> contentList;

	private TextView empty_tv;

	private AlbumGridViewAdapter gridImageAdapter;

	private Button preview, done_button;

	private ArrayList<ImageItem> dataList;

	/**
	 * -1 means "all images"; any other value is an index into contentList returned by ImageFile.
	 */
	private int select_folder_index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_camera_album);
		initLayout();
		// Must run after initLayout, because it uses the buttons and the adapter that initLayout
		// creates.
		refreshViewData();
		refreshDataList();
		IntentFilter filter = new IntentFilter("data.broadcast.action");
		registerReceiver(broadcastReceiver, filter);

	}

	@Override
	protected void onRestart() {
		refreshViewData();
		super.onRestart();
	}

	/**
	 * Only redraws the grid, so changes made to Bimp.tempSelectBitmap by another screen show up
	 * here.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	View.OnClickListener clickEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_back_btn:
				finish();
				break;
			case R.id.done_button:
				// Closes ImageFile and any other tracked screens, skipping null entries, before
				// returning OK to the caller.
				for (int i = 0; i < activityList.size(); i++) {
					if (activityList.get(i) != null) {
						activityList.get(i).finish();
					}
				}
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.select_layout:
			case R.id.go_to_imagefile:
				// The request code 1221 is matched in onActivityResult to read the chosen folder
				// index.
				startActivityForResult(new Intent(context, ImageFile.class), 1221);
				break;
			case R.id.preview:
				// Opens the preview only when something is selected; refreshViewData also makes
				// this button unclickable when the list is empty.
				if (Bimp.tempSelectBitmap.size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("position", "1");
					intent.setClass(AlbumActivity.this, GalleryActivity.class);
					startActivityForResult(intent, 1222);
				}
				break;
			}
		}
	};

	private void initLayout() {

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItem>();
		findViewById(R.id.activity_back_btn).setOnClickListener(clickEvent);
		findViewById(R.id.select_layout).setOnClickListener(clickEvent);
		findViewById(R.id.go_to_imagefile).setOnClickListener(clickEvent);
		preview = (Button) findViewById(R.id.preview);
		preview.setOnClickListener(clickEvent);
		gridView = (GridView) findViewById(R.id.myGrid);

		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				Bimp.tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);

		empty_tv = (TextView) findViewById(R.id.myText);
		gridView.setEmptyView(empty_tv);
		done_button = (Button) findViewById(R.id.done_button);
		done_button.setText(SelectPhotoUtils.getPreViewContent());
		done_button.setOnClickListener(clickEvent);

		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(ToggleButton toggleButton,
							int position, boolean isChecked, Button chooseBt) {
						// This check runs before isChecked, so when the list is full every tap
						// resets the toggle. Example with num 3 and three images selected: tapping
						// one of the selected images removes it (count 2); tapping a fourth image
						// finds nothing to remove and shows the limit toast.
						if (Bimp.tempSelectBitmap.size() >= SelectPhotoUtils.num) {
							toggleButton.setChecked(false);
							chooseBt.setVisibility(View.GONE);
							if (!removeOneData(dataList.get(position))) {
								ToastDialog.showToast(context,
										getString(R.string.only_choose_num));
							}
							return;
						}
						// Below the limit, the toggle state decides whether the tapped image is
						// added or removed.
						if (isChecked) {
							chooseBt.setVisibility(View.VISIBLE);
							Bimp.tempSelectBitmap.add(dataList.get(position));
							done_button.setText(SelectPhotoUtils
									.getPreViewContent());
						} else {
							Bimp.tempSelectBitmap.remove(dataList.get(position));
							chooseBt.setVisibility(View.GONE);
							done_button.setText(SelectPhotoUtils
									.getPreViewContent());
						}
						refreshViewData();
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1221:
				// ImageFile always puts this extra in its OK result, so getExtras() is non-null on
				// this path.
				select_folder_index = data.getExtras().getInt(
						"select_folder_index");
				refreshDataList();
				break;
			case 1222:
				for (int i = 0; i < activityList.size(); i++) {
					if (activityList.get(i) != null) {
						activityList.get(i).finish();
					}
				}
				setResult(RESULT_OK);
				finish();
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新gridview的数据
	 */
	private void refreshDataList() {
		dataList.clear();
		// With no folder chosen, the buckets are concatenated in contentList order.
		if (select_folder_index == -1) {
			for (int i = 0; i < contentList.size(); i++) {
				dataList.addAll(contentList.get(i).imageList);
			}
			((TextView) findViewById(R.id.go_to_imagefile)).setText("所有图片");
		} else {
			dataList.addAll(contentList.get(select_folder_index).imageList);
			((TextView) findViewById(R.id.go_to_imagefile))
					.setText(contentList.get(select_folder_index).bucketName);
		}
		gridImageAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns true only when the image was selected and has now been removed; it updates both
	 * button labels.
	 */
	private boolean removeOneData(ImageItem imageItem) {
		if (Bimp.tempSelectBitmap.contains(imageItem)) {
			Bimp.tempSelectBitmap.remove(imageItem);
			done_button.setText(SelectPhotoUtils.getPreViewContent());
			preview.setText("预览(" + Bimp.tempSelectBitmap.size() + ")");
			return true;
		}
		return false;
	}

	public void refreshViewData() {
		// Both buttons look pressed and become clickable only while at least one image is
		// selected.
		if (Bimp.tempSelectBitmap.size() > 0) {
			done_button.setText(SelectPhotoUtils.getPreViewContent());
			preview.setPressed(true);
			done_button.setPressed(true);
			preview.setClickable(true);
			done_button.setClickable(true);
			done_button.setTextColor(Color.WHITE);
			preview.setTextColor(Color.WHITE);
			preview.setText("预览(" + Bimp.tempSelectBitmap.size() + ")");
		} else {
			done_button.setText(SelectPhotoUtils.getPreViewContent());
			preview.setPressed(false);
			preview.setClickable(false);
			done_button.setPressed(false);
			done_button.setClickable(false);
			done_button.setTextColor(Color.parseColor("#99BA91"));
			preview.setTextColor(Color.parseColor("#828280"));
			preview.setText("预览");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the whole picker flow and clears the shared selection, so the caller gets no
		// images.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for (int i = 0; i < activityList.size(); i++) {
				if (activityList.get(i) != null) {
					activityList.get(i).finish();
				}
			}
			Bimp.tempSelectBitmap.clear();
			finish();
			return true;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

}
