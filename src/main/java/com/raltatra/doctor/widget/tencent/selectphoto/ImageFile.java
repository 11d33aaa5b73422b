/*
 * Folder picker opened by AlbumActivity for request 1221. It adds itself to
 * BaseActivity.activityList so AlbumActivity can close it, and shows the folders through
 * FolderAdapter. When the adapter reports a position, that position is returned as
 * "select_folder_index" with RESULT_OK. The back button finishes without setting a result, so
 * AlbumActivity keeps its current folder.
 */
package com.raltatra.doctor.widget.tencent.selectphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;

public class ImageFile extends Activity {

	private GridView gridView;

	private FolderAdapter folderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.select_camera_image_file);
		// Registered here so that AlbumActivity's done, preview and back paths can finish this
		// screen; it is never removed in this class.
		BaseActivity.activityList.add(this);
		initLayout();
		folderAdapter = new FolderAdapter(this, mSelectListener);
		gridView.setAdapter(folderAdapter);
	}

	
	private void initLayout(){
		findViewById(R.id.activity_back_btn).setOnClickListener(clickEvent);
		gridView = (GridView) findViewById(R.id.fileGridView);
		((TextView)findViewById(R.id.headerTitle)).setText(R.string.photo);
	}
	SelectPhotoListener mSelectListener = new SelectPhotoListener() {

		@Override
		public void execute(int position, Intent intent, ImageView chooseBack) {
			Intent return_intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("select_folder_index", position);
			return_intent.putExtras(bundle);
			ImageFile.this.setResult(RESULT_OK, return_intent);
			ImageFile.this.finish();
		}

	};

	View.OnClickListener clickEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_back_btn:
				finish();
				break;
			}
		}
	};
}
