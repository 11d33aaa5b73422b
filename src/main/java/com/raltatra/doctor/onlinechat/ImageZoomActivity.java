/*
 * Shows one image full-screen from the "img_url" extra and closes when the image is tapped.
 */
package com.raltatra.doctor.onlinechat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.util.ImageUtils;

/**
 * 查看大图：img_url 为本地路径或网络地址，点击图片关闭
 */
public class ImageZoomActivity extends BaseActivity implements View.OnClickListener {
	private ImageView image_zoom_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_zoom);
		image_zoom_img = (ImageView) findViewById(R.id.image_zoom_img);
		image_zoom_img.setOnClickListener(this);
		String imgUrl = getIntent().getStringExtra("img_url");
		if (imgUrl != null && imgUrl.startsWith("/")) {
			imgUrl = "file://" + imgUrl;
		}
		ImageUtils.setImageFast(imgUrl, image_zoom_img, R.drawable.item_icon_default);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
