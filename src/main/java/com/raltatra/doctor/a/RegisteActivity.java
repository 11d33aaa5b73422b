/*
 * Registers a doctor account through two server calls, each run as an AsyncTask against the same
 * endpoint. The code button checks the phone number and runs GetcodeTask, which asks for a
 * verification code; on a "success" Msg it shows a brief notification and greys the button.
 * Submitting from either the top-bar button or the main button runs checkInput, which copies every
 * field into the shared String fields, and only then RegisterTask, which reads those fields on the
 * background thread. A successful registration stores the returned doctor id and flags in
 * UserPreference, then moves to basic info editing, closing this page and the login page.
 */
package com.raltatra.doctor.a;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatra.doctor.AppManager;
import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.person.BasicInfoEditActivity;
import com.raltatra.doctor.util.UserPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteActivity extends  BaseActivity implements View.OnClickListener {

    private EditText name_edittext;
    private EditText comfirm_editext;
    private EditText verifi_edittext;
    private Button comm_top_bar_left_btn;
    private TextView comm_top_bar_mid_text;
    private TextView comm_top_bar_right_btn;
    private Button comfirm_btn;
    private EditText setpassword_editext;
    private EditText phone_edittext;
    private Button getvercode_btn;
    private Animation shake;
    /**
     * Trimmed copies of the inputs. onClick or checkInput writes them on the UI thread and the
     * tasks' doInBackground reads them later, so they hold what was entered at the last check.
     */
    private String phone;
    private String name;
    private String vercode;
    private String set_password;
    private String comfirm_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shake animation is loaded once and reused to flag whichever field failed a check.
        shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        setContentView(R.layout.activity_registe);
        setupView();

    }

    /**
     * 初始化视图
     */
    public void setupView(){
        comm_top_bar_left_btn = (Button)findViewById(R.id.comm_top_bar_left_btn);
        comm_top_bar_right_btn = (TextView)findViewById(R.id.comm_top_bar_right_btn);
        comm_top_bar_mid_text = (TextView)findViewById(R.id.comm_top_bar_mid_text);
        comfirm_btn =(Button)findViewById(R.id.login_btn);
        name_edittext = (EditText) findViewById(R.id.bank_username_edit);
        phone_edittext = (EditText)findViewById(R.id.bankname_editext);
        verifi_edittext = (EditText)findViewById(R.id.verifi_eiditext);
        setpassword_editext = (EditText)findViewById(R.id.setpassword_editext);
        comfirm_editext = (EditText)findViewById(R.id.banknumber_editext);
        getvercode_btn = (Button)findViewById(R.id.vercode_button);

        comm_top_bar_left_btn.setOnClickListener(this);
        comm_top_bar_right_btn.setOnClickListener(this);
        comfirm_btn.setOnClickListener(this);
        getvercode_btn.setOnClickListener(this);
        if (comm_top_bar_right_btn != null) {
            comm_top_bar_right_btn.setText("提交");
        }

        if (comm_top_bar_mid_text != null) {
            comm_top_bar_mid_text.setText("注册");
        }

    }

    /**
     * 监听事件
     */

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.comm_top_bar_left_btn:
                finish();
                break;

            // The top-bar button (labelled "提交") and the main button do the same thing: nothing is
            // sent unless checkInput passes.
            case R.id.comm_top_bar_right_btn:
                if(checkInput()){
                    new RegisterTask().execute();
                }
                break;

            case R.id.login_btn:
                if(checkInput()){
                    new RegisterTask().execute();
                }
                break;

            case R.id.vercode_button:
                // Only the phone is checked here. Empty or whitespace-only input fails first, then
                // the ConfigUtils.isMobileNO format test. Each failure shows a toast, shakes the
                // field and sends no request.
                phone =  phone_edittext.getText().toString().trim();
                if (phone.equals("")) {
                    showToastMsg("手机号不能为空");
                    phone_edittext.startAnimation(shake);
                } else if (!ConfigUtils.isMobileNO(phone)) {
                    showToastMsg("手机号格式不正确");
                    phone_edittext.startAnimation(shake);
                } else {
                    new GetcodeTask().execute();
                }
                break;
        }
    }

    /**
     * 验证信息
     */
    public boolean checkInput(){
        // Fields are checked in screen order and only the first failure is reported. For example,
        // with the name filled and the phone blank, the phone toast shows and later fields are not
        // checked. Because values are trimmed, a password of "  ab" matches "ab". A mismatch gets
        // a toast but no shake. valid becomes true only when every field is non-empty and both
        // passwords match.
        boolean valid = false;

        name = name_edittext.getText().toString().trim();
        phone =  phone_edittext.getText().toString().trim();
        vercode = verifi_edittext.getText().toString().trim();
        set_password = setpassword_editext.getText().toString().trim();
        comfirm_password = comfirm_editext.getText().toString().trim();

        if ("".equals(name)) {
            showToastMsg("姓名不能为空");
            name_edittext.startAnimation(shake);
        }else if("".equals(phone)){
            showToastMsg("手机号不能为空");
            phone_edittext.startAnimation(shake);
        }else if("".equals(vercode)){
            showToastMsg("验证码不能为空");
            verifi_edittext.startAnimation(shake);
        }else if("".equals(set_password)){
            showToastMsg("设置密码不能为空");
            setpassword_editext.startAnimation(shake);
        }else if("".equals(comfirm_password)){
            showToastMsg("确认密码不能为空");
            comfirm_editext.startAnimation(shake);
        }else if(!set_password.equals(comfirm_password)){
            showToastMsg("确认密码与设置密码不一致");
        }else {
            valid = true;
        }
        return valid;
    }

    /**
     * 收到结果码1004时把它传回并关闭本页
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must equal 1004. Any other pair leaves this page open and sets no result.
        if (requestCode == 1004 && resultCode == 1004) {
            setResult(1004);
            finish();
        }
    }

    /**
     * 验证码通知
     */
    public void notifyObtainCode(){

            //弹出一条通知,稍后自动取消
            Notification notification = new Notification(R.drawable.ic_launcher,
                    "验证码已发送到你的手机,请查收", System.currentTimeMillis());
            Intent intent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, 10, intent, 0);
            notification.setLatestEventInfo(this, "", "", pendingIntent);
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.notify(100, notification);
            // The Handler is created on the UI thread and removes notification id 100 about 300 ms
            // later. manager is final so the Runnable can capture it.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    manager.cancel(100);
                }
            }, 300);

        }

    /**
     * 异步请求获取验证码
     */
    private class GetcodeTask extends AsyncTask<String, Integer ,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在获取验证码...");
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // The request body is a JSON object holding only the phone. DataForApi wraps it
                // under the operation name GetMobileValideCode, and it is posted with the unsigned
                // name-value pairs, unlike the registration call.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Mobile", ""+phone);
                DataForApi data = new DataForApi(context,"GetMobileValideCode",jsonObject);
                String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute", data.getNameValuePairWithoutSign());
                return strResult.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Reached only after a JSONException or ParseException; the null is passed on to
            // onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog();
            try {
                // The reply must be JSON with a Msg string, and only the exact text "success"
                // counts as sent. On success the button turns grey and loses focusability; any
                // other Msg is shown as a toast.
                JSONObject jsonObject = new JSONObject(result);
                String resultMsg = jsonObject.getString("Msg");
                if (resultMsg.equals("success")){
                    notifyObtainCode();
                    getvercode_btn.setBackgroundColor(getResources().getColor(R.color.gray));
                    getvercode_btn.setFocusable(false);
                }else {
                    showToastMsg(resultMsg.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 异步请求 注册
     */
    private class RegisterTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在提交信息...");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Each value is URL-encoded before it goes into the JSON. The password sent is the
                // confirm field, which checkInput has already found equal to the set field.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("TrueName", ConfigUtils.getStringURLEncoder(name));// true name
                jsonObject.put("Mobile", ConfigUtils.getStringURLEncoder(phone));// 手机号
                jsonObject.put("ValideCode", ConfigUtils.getStringURLEncoder(vercode));// verification code
                jsonObject.put("Password", ConfigUtils.getStringURLEncoder(comfirm_password));// confirm password


                DataForApi data = new DataForApi(context, "DoctorRegister", jsonObject);

                // Registration is posted with the signed name-value pairs from DataForApi, while
                // the code request uses the unsigned form.
                String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute", data.getNameValueWithSign());

                return strResult.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(result);
                String resultMsg = jsonObject.getString("Msg");
                if(resultMsg.equals("success")) {
                    // On success three UserPreference slots are written: 67 gets "true", 0 gets
                    // the DoctorId from the reply's Data object, and 44 gets "0". If Data or
                    // DoctorId is missing, JSONException is thrown here and printed by the catch
                    // below, and no later step runs.
                    UserPreference.saveUserInfo(67, getApplicationContext(), "true");
                    UserPreference.saveUserInfo(0, getApplicationContext(),
                            jsonObject.getJSONObject("Data").getString("DoctorId"));
                    UserPreference.saveUserInfo(44, context, "0");
                    //跳转到基本信息编辑界面
                    Intent intent = new Intent(RegisteActivity.this,BasicInfoEditActivity.class);
                    startActivity(intent);
                    // This page finishes itself and asks AppManager to finish LoginActivity, so
                    // neither stays open behind the editing screen.
                    RegisteActivity.this.finish();
                    AppManager.getAppManager().finishActivity(LoginActivity.class);

                }else {
                    // A failure shows the server's Msg as a long toast and leaves the form as
                    // entered for another try.
                    Toast.makeText(RegisteActivity.this, resultMsg.toString(), Toast.LENGTH_LONG).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
