/*
 * Shows a dialog whose title text is the message given at construction, with a progress bar from
 * its layout.
 */
package com.raltatra.doctor.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltatra.doctor.R;

public class CustomProgressDlg extends Dialog {

    Activity context;
    private TextView title;
    private ImageButton close_dlg;
    private String content;
    private View.OnClickListener vOnClickListener;
    private ProgressBar progress;

    /**
     * The message is only stored here; it reaches the title view in onCreate, which runs when the
     * dialog is first created for showing.
     */
    public CustomProgressDlg(Activity context, int theme, String content) {
        super(context, theme);
        this.context = context;
        this.content = content;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_progress_dlg);
        // Touches outside the dialog window leave it open.
        setCanceledOnTouchOutside(false);
        title = (TextView) this.findViewById(R.id.title);
        title.setText(content);
        progress = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
