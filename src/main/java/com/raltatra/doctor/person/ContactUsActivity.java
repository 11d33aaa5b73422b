/*
 * Shows the Contact Us page on the shared top bar: the title 联系我们, the right button hidden and the
 * left button wired to close the page.
 */
package com.raltatra.doctor.person;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;

/**
 * 设置--联系我们
 */
public class ContactUsActivity extends BaseActivity implements View.OnClickListener {
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn, comm_top_bar_mid_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		// The layout reuses the common top bar, so the right button it doesn't need has to be
		// hidden here.
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("联系我们");
	}

	@Override
	public void onClick(View v) {
		// Only the left bar button registers this listener, so no other id reaches this switch.
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		}
	}
}
