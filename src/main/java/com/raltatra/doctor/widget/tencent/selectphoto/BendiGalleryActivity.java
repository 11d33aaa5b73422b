/*
 * Reuses GalleryActivity's pager and title but hides delete and done, so this preview cannot
 * change the list or return RESULT_OK.
 */
package com.raltatra.doctor.widget.tencent.selectphoto;

import android.os.Bundle;
import android.view.View;

import com.raltatra.doctor.R;

/**
 * View-only preview of local photos that the caller put into Bimp.tempSelectBitmap, opened at the
 * 1-based String extra "position". The list is cleared on leaving, since the caller keeps its
 * own copy.
 */
public class BendiGalleryActivity extends GalleryActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.gallery_del).setVisibility(View.GONE);
		findViewById(R.id.gallery_done).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// The list is cleared before super so the next screen that uses it starts empty.
		Bimp.tempSelectBitmap.clear();
		super.onDestroy();
	}
}
