/*
 * Collects a feedback text and a contact entry and submits them to the remote API. setupView wires
 * the top bar, the clear button and the submit button. It also caps the feedback field at
 * MAX_TEXT_LENGTH characters and keeps a remaining-characters counter in step through a
 * TextWatcher. onClick checks that both fields are non-empty before starting SuggestTask. The task
 * posts both URL-encoded texts with the stored doctor ID, shows the server's message, and clears
 * the fields only on success.
 */
package com.raltatra.doctor.person;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.util.StringUtils;
import com.raltatra.doctor.util.UserPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的--反馈信息
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private Button comm_top_bar_left_btn;
    private TextView comm_top_bar_mid_text;
    private TextView comm_top_bar_right_btn;
    private Button feedback_submit_button;

    private EditText feedback_edit;
    private EditText feedback_contact_edit;
    private View feedback_clearwords;
    
    /**
     * Shows how many more characters the feedback field accepts.
     */
    private TextView feedback_numberwords;

    /**
     * Both the input cap enforced by the length filter and the value the counter starts from after
     * clearing.
     */
    private static final int MAX_TEXT_LENGTH = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setupView();
    }

    public void setupView() {
        comm_top_bar_left_btn = (Button) this.findViewById(R.id.comm_top_bar_left_btn);
        comm_top_bar_left_btn.setOnClickListener(this);
        comm_top_bar_right_btn = (TextView) this.findViewById(R.id.comm_top_bar_right_btn);
        comm_top_bar_right_btn.setVisibility(View.GONE);
        comm_top_bar_right_btn.setOnClickListener(this);
        comm_top_bar_mid_text = (TextView) this.findViewById(R.id.comm_top_bar_mid_text);
        comm_top_bar_mid_text.setText("意见反馈");

        feedback_edit = (EditText) findViewById(R.id.feedback_edit);
        feedback_contact_edit = (EditText) findViewById(R.id.feedback_contact_edit);
        feedback_clearwords = findViewById(R.id.feedback_clearwords);
        feedback_clearwords.setOnClickListener(this);
        feedback_submit_button = (Button) findViewById(R.id.feedback_submit_button);
        feedback_submit_button.setOnClickListener(this);
        feedback_numberwords = (TextView) findViewById(R.id.feedback_numberwords);

        feedback_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With 15 characters typed, the counter shows 200 - 15 = 185. The length filter
                // below stops input at 200, so the value never drops below 0.
                feedback_numberwords.setText(String.valueOf(MAX_TEXT_LENGTH - s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
        //设置最多可输入的字符数
        InputFilter[] filters = { new InputFilter.LengthFilter(MAX_TEXT_LENGTH) };
        // LengthFilter also cuts pasted text down to whatever fits within the 200 characters.
        feedback_edit.setFilters(filters);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_top_bar_left_btn:
                finish();
                break;
            case R.id.feedback_clearwords:
                clearEditWords();
                break;
            case R.id.feedback_submit_button:
                // Both fields are checked after trimming, so whitespace-only input is rejected.
                // Feedback is checked first, so only one message shows at a time.
                if (feedback_edit.getText().toString().trim().equals("")) {
                    showToastMsg("建议内容不能为空");
                } else if (feedback_contact_edit.getText().toString().trim().equals("")) {
                    showToastMsg("联系方式不能为空");
                } else {
                    new SuggestTask().execute();
                }
        }
    }

    /**
     * Returns the raw response string, or null when building the request or posting it throws.
     */
    private class SuggestTask extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在提交信息...");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject jsonObject = new JSONObject();
                // 键 0：医生 ID
                jsonObject.put("DoctorId", UserPreference.getUserInfo(0, FeedBackActivity.this));
                // Both texts are trimmed and URL-encoded through ConfigUtils before going into the
                // request JSON.
                jsonObject.put("Content", ConfigUtils.getStringURLEncoder(feedback_edit.getText().toString().trim()));
                jsonObject.put("ContactType", ConfigUtils.getStringURLEncoder(feedback_contact_edit.getText().toString().trim()));
                return HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute", new DataForApi(context,"AddDoctorFeedback", jsonObject).getNameValueWithSign());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog();
            // A null result means the request failed; the dialog is closed and nothing else is
            // shown.
            if (result != null) {
                try {
                	JSONObject jsonResult = new JSONObject(result);
                    // getString throws if Code or Msg is missing; the catch below then skips the
                    // toast and leaves the fields unchanged.
                    String code = jsonResult.getString("Code");
                    String msg = jsonResult.getString("Msg");
                    
                    // The server's Msg is shown whatever the Code, so any failure text comes from
                    // the server.
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    // Fields are cleared only when Code is "0" and Msg equals "success" ignoring
                    // case; otherwise the input stays for another try. Clearing also fires the
                    // TextWatcher, which resets the counter to 200.
                    if(code.equals("0") && msg.equalsIgnoreCase("success")) {
                    	feedback_edit.setText("");
                    	feedback_contact_edit.setText("");
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing when the field is already empty by StringUtils.isEmpty. Otherwise it clears the
     * field and sets the counter back to the full 200.
     */
    private void clearEditWords() {
        String searchString = feedback_edit.getText().toString();
        if (!StringUtils.isEmpty(searchString)) {
            feedback_edit.setText("");
            feedback_numberwords.setText(String.valueOf(MAX_TEXT_LENGTH));
        }

    }
}
