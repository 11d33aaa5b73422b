/*
 * Shows Bimp.tempSelectBitmap in a ViewPager and keeps the position field matched to the page on
 * screen. The field is set from the intent, updated by onPageSelected, and read again from the
 * pager after a delete. The adapter and the click listener are instance fields created when the
 * object is constructed, so they already exist when onCreate uses them.
 */
package com.raltatra.doctor.widget.tencent.selectphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.util.ImageUtils;

/**
 * Preview of the photos in Bimp.tempSelectBitmap, opened at the 1-based String extra "position".
 * Delete drops the current photo from the selection and sends "data.broadcast.action" so that
 * the album grid refreshes; Done returns RESULT_OK.
 */
public class GalleryActivity extends Activity {

	private ViewPager pager;
	private TextView titleText;
	private Button doneButton;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectphoto_gallery);
		// The extra must be present and numeric; for example "3" gives index 2.
		position = Integer.parseInt(getIntent().getStringExtra("position")) - 1;
		titleText = (TextView) findViewById(R.id.gallery_title);
		doneButton = (Button) findViewById(R.id.gallery_done);
		findViewById(R.id.gallery_back).setOnClickListener(clickEvent);
		findViewById(R.id.gallery_del).setOnClickListener(clickEvent);
		doneButton.setOnClickListener(clickEvent);
		pager = (ViewPager) findViewById(R.id.gallery_pager);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				position = arg0;
				refreshTitle();
			}
		});
		pager.setAdapter(adapter);
		pager.setCurrentItem(position);
		// This call also covers position 0, where setCurrentItem changes no page and
		// onPageSelected does not run.
		refreshTitle();
	}

	private void refreshTitle() {
		// For example, index 2 of five photos shows "3/5".
		titleText.setText((position + 1) + "/" + Bimp.tempSelectBitmap.size());
		doneButton.setText(SelectPhotoUtils.getPreViewContent());
	}

	View.OnClickListener clickEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gallery_back:
				finish();
				break;
			case R.id.gallery_del:
				// remove(int) removes by index. The broadcast lets the album grid redraw its check
				// marks.
				Bimp.tempSelectBitmap.remove(position);
				sendBroadcast(new Intent("data.broadcast.action"));
				if (Bimp.tempSelectBitmap.size() == 0) {
					finish();
				} else {
					adapter.notifyDataSetChanged();
					// Read again because the pager clamps its current item when the last page
					// goes: deleting index 2 of 3 leaves two photos and current item 1, so the
					// title reads "2/2".
					position = pager.getCurrentItem();
					refreshTitle();
				}
				break;
			case R.id.gallery_done:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	};

	private PagerAdapter adapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GalleryActivity.this);
			ImageUtils.setImageFast("file://" + Bimp.tempSelectBitmap.get(position).imagePath,
					imageView, R.drawable.banner);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// After a deletion every page is made again from the new list.
			return POSITION_NONE;
		}
	};
}
