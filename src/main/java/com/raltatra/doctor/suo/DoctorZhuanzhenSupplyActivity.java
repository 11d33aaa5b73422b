/*
 * Lets a doctor view and edit referral settings: three free-text requirements, and a seven-day
 * schedule where each day has an on/off flag, a morning/afternoon choice, a slot count and a note.
 * onCreate builds the views, wires one shared click listener, and starts a background load. The
 * load's reply fills the shared arrays apm, num, desc and disabled, and the Handler later pushes
 * them into the widgets. The two save paths read the widgets back, join each array with "|" and
 * post the result from worker threads. Each worker's last step sends one Message whose what code
 * the main-thread Handler turns into a toast or a UI refresh, after dismissing the progress dialog
 * that the request opened.
 */
package com.raltatra.doctor.suo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.CustomProgressDlg;
import com.raltatra.doctor.widget.ToastDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorZhuanzhenSupplyActivity extends Activity {

    /**
     * Kept as a field so worker threads can pass it to DataForApi and the Handler can use it for
     * toasts.
     */
    private Context mContext = this;

    private MyApplication myApplication;

    private Button mLeftBtn;
    private TextView mTitle;
    private TextView comm_top_bar_right_btn;

    //上半部分对象定义
    private EditText mAreaEdit;
    private EditText mUserEdit;
    private EditText mDisEdit;
    private TextView mSaveYaoqiuBtn;  //保存要求按钮
    //下半部分对象定义
    private CheckBox mCheckBox_monday;
    private CheckBox mCheckBox_tuesday;
    private CheckBox mCheckBox_wednesday;
    private CheckBox mCheckBox_thursday;
    private CheckBox mCheckBox_friday;
    private CheckBox mCheckBox_saturday;
    private CheckBox mCheckBox_sunday;
    private RadioButton mRb1_am;
    private RadioButton mRb1_pm;
    private RadioButton mRb2_am;
    private RadioButton mRb2_pm;
    private RadioButton mRb3_am;
    private RadioButton mRb3_pm;
    private RadioButton mRb4_am;
    private RadioButton mRb4_pm;
    private RadioButton mRb5_am;
    private RadioButton mRb5_pm;
    private RadioButton mRb6_am;
    private RadioButton mRb6_pm;
    private RadioButton mRb7_am;
    private RadioButton mRb7_pm;
    //每天的号源数与说明
    private EditText p1_haoyuan;
    private EditText p1_shuoming;
    private EditText p2_haoyuan;
    private EditText p2_shuoming;
    private EditText p3_haoyuan;
    private EditText p3_shuoming;
    private EditText p4_haoyuan;
    private EditText p4_shuoming;
    private EditText p5_haoyuan;
    private EditText p5_shuoming;
    private EditText p6_haoyuan;
    private EditText p6_shuoming;
    private EditText p7_haoyuan;
    private EditText p7_shuoming;
    private TextView mSaveTimeBtn;

    /**
     * These three hold the loaded requirement texts until updateMainUI shows them; saveClaimInfo
     * overwrites them with trimmed, URL-encoded input.
     */
    private String mAreaStr="";
    private String mUserStr="";
    private String mDisStr="";
    private String mCount="";
    /**
     * Filled in initMainUI from UserPreference slot 0 and sent as DoctorId with every request, so
     * it must be set before loadDataInfo runs.
     */
    private String mDoctorId="";

    /**
     * Index 0 is Monday (check_1, radio_*_1) through index 6 Sunday (check_7); "0" means morning
     * and "1" afternoon, matching getAPMStatus and updateAPMUI.
     */
    private  String[] apm ={"0","0","0","0","0","0","0"};
    /**
     * Default slot count per day, the same "10" that checkIsEmpty writes into blank fields.
     */
    private  String[] num ={"10","10","10","10","10","10","10"};
    private  String[] desc ={"","","","","","","",};
    /**
     * "0" means the day is offered (checkbox checked) and "1" means it is off; the load fills this
     * array and getWeekdayStatus rewrites it.
     */
    private String[] disabled ={"0","0","0","0","0","0","0",};
    /**
     * Joins the seven per-day values in lineString, so each schedule field is sent as one string
     * such as "0|0|1|0|0|0|1".
     */
    private String separate = "|";

    private CustomProgressDlg mCustomDialog;
    /**
     * Message codes sent by the three worker threads and switched on in mHandler; NET_ERROR is
     * used when doPost returns exactly "0".
     */
    private static final int SUBMIT_DATA_SUCCESS = 0;  //提交数据成功
    private static final int SUBMIT_DATA_FAILURE = -1;
    private static final int LOAD_DATA_SUCCESS = 1;
    private static final int LOAD_DATA_FAILURE = -2;
    private static final int DATA_JIEXI_FAILURE = -3;
    private static final int NET_ERROR = -100;          //网络异常

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = MyApplication.getInstance();
        initMainUI();
        initMainUIListener();
        // initMainUI must run first, because the listener setup needs the found views and the load
        // needs mDoctorId.
        loadDataInfo();
    }

    private void initMainUI(){
        setContentView(R.layout.doctor_zhuanzhen_supply);
        mDoctorId = UserPreference.getUserInfo(0, this);  //获取userid
        mLeftBtn = (Button) findViewById(R.id.comm_top_bar_left_btn);
        mTitle = (TextView) findViewById(R.id.comm_top_bar_mid_text);
        comm_top_bar_right_btn = (TextView)findViewById(R.id.comm_top_bar_right_btn);
        // The right top-bar button is not used on this screen, so it is hidden.
        comm_top_bar_right_btn.setVisibility(View.GONE);
        if (mTitle != null) mTitle.setText("转诊放号");

        mAreaEdit = (EditText)findViewById(R.id.area_edit);
        mUserEdit = (EditText)findViewById(R.id.user_edit);
        mDisEdit = (EditText)findViewById(R.id.dis_edit);
        mSaveYaoqiuBtn = (TextView)findViewById(R.id.save_btn);  //保存要求按钮

        //下半部分的UI定义
        mCheckBox_monday = (CheckBox)findViewById(R.id.check_1);
        mCheckBox_tuesday = (CheckBox)findViewById(R.id.check_2);
        mCheckBox_wednesday = (CheckBox)findViewById(R.id.check_3);
        mCheckBox_thursday = (CheckBox)findViewById(R.id.check_4);
        mCheckBox_friday = (CheckBox)findViewById(R.id.check_5);
        mCheckBox_saturday = (CheckBox)findViewById(R.id.check_6);
        mCheckBox_sunday = (CheckBox)findViewById(R.id.check_7);

        //上下午
        mRb1_am = (RadioButton)findViewById(R.id.radio_am_1);
        mRb1_pm = (RadioButton)findViewById(R.id.radio_pm_1);
        mRb2_am = (RadioButton)findViewById(R.id.radio_am_2);
        mRb2_pm = (RadioButton)findViewById(R.id.radio_pm_2);
        mRb3_am = (RadioButton)findViewById(R.id.radio_am_3);
        mRb3_pm = (RadioButton)findViewById(R.id.radio_pm_3);
        mRb4_am = (RadioButton)findViewById(R.id.radio_am_4);
        mRb4_pm = (RadioButton)findViewById(R.id.radio_pm_4);
        mRb5_am = (RadioButton)findViewById(R.id.radio_am_5);
        mRb5_pm = (RadioButton)findViewById(R.id.radio_pm_5);
        mRb6_am = (RadioButton)findViewById(R.id.radio_am_6);
        mRb6_pm = (RadioButton)findViewById(R.id.radio_pm_6);
        mRb7_am = (RadioButton)findViewById(R.id.radio_am_7);
        mRb7_pm = (RadioButton)findViewById(R.id.radio_pm_7);
        //号源数与说明
        p1_haoyuan = (EditText)findViewById(R.id.num_1);
        p1_shuoming = (EditText)findViewById(R.id.remark_1);
        p2_haoyuan = (EditText)findViewById(R.id.num_2);
        p2_shuoming = (EditText)findViewById(R.id.remark_2);
        p3_haoyuan = (EditText)findViewById(R.id.num_3);
        p3_shuoming = (EditText)findViewById(R.id.remark_3);
        p4_haoyuan = (EditText)findViewById(R.id.num_4);
        p4_shuoming = (EditText)findViewById(R.id.remark_4);
        p5_haoyuan = (EditText)findViewById(R.id.num_5);
        p5_shuoming = (EditText)findViewById(R.id.remark_5);
        p6_haoyuan = (EditText)findViewById(R.id.num_6);
        p6_shuoming = (EditText)findViewById(R.id.remark_6);
        p7_haoyuan = (EditText)findViewById(R.id.num_7);
        p7_shuoming = (EditText)findViewById(R.id.remark_7);

        mSaveTimeBtn = (TextView)findViewById(R.id.save_time_btn);
        mSaveTimeBtn.setFocusable(true);

    }

    //检查号源是否为空
    private void checkIsEmpty(){
        if (p1_haoyuan.getEditableText().toString().equals("")) p1_haoyuan.setText("10");
        if (p2_haoyuan.getEditableText().toString().equals("")) p2_haoyuan.setText("10");
        if (p3_haoyuan.getEditableText().toString().equals("")) p3_haoyuan.setText("10");
        if (p4_haoyuan.getEditableText().toString().equals("")) p4_haoyuan.setText("10");
        if (p5_haoyuan.getEditableText().toString().equals("")) p5_haoyuan.setText("10");
        if (p6_haoyuan.getEditableText().toString().equals("")) p6_haoyuan.setText("10");
        if (p7_haoyuan.getEditableText().toString().equals("")) p7_haoyuan.setText("10");
    }

    private void initMainUIListener(){
        // One listener serves all three buttons and dispatches by view id; ids without a case are
        // ignored.
        myOnClick = new View.OnClickListener(){
            @Override
            public void onClick(View v){
                switch (v.getId()){
                    case R.id.comm_top_bar_left_btn://顶部左边返回按钮
                        finish();
                        break;
                    case R.id.save_btn:    //保存要求
                        saveClaimInfo();
                        break;
                    case R.id.save_time_btn:                     //保存放号时间
                            // The blanks must be filled before saveServiceTime reads the fields,
                            // or an empty count would make it refuse the save.
                            checkIsEmpty();
                            saveServiceTime();
                        break;
                    default:break;
                }
            }
        };
        // Each button is wired only if the layout contains it.
        if (mLeftBtn != null) mLeftBtn.setOnClickListener(myOnClick);
        if (mSaveYaoqiuBtn != null) mSaveYaoqiuBtn.setOnClickListener(myOnClick);
        if (mSaveTimeBtn != null)   mSaveTimeBtn.setOnClickListener(myOnClick);
    }



    private void loadDataInfo(){    //UI加载数据
        // The dialog is opened on the main thread here and closed by mHandler when the worker's
        // message arrives.
        showProgressDialog("正在加载...");
        new Thread(){
            @Override
            public void run(){
                Message msg = new Message();
                try{
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("DoctorId",mDoctorId);
                    // DataForApi wraps the operation name and JSON payload into the signed
                    // name-value pairs that doPost sends.
                    DataForApi apiData = new DataForApi(mContext, "QueryDoctorZzReqAndTime",jsonObject2);
                    String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute", apiData.getNameValueWithSign());
                    // A reply of exactly "0" from doPost is treated as a network failure, and no
                    // JSON is parsed.
                    if("0".equals(strResult)){
                        msg.what= NET_ERROR;
                    }else {
                        JSONObject mJson = new JSONObject(strResult);
                        String resultCode = mJson.getString("Code");
                        String resultMsg = mJson.getString("Msg");
                        // A Code of "0" means success; Msg is carried in msg.obj for either
                        // branch.
                        if ("0".equals(resultCode)) {
                            msg.what = LOAD_DATA_SUCCESS;
                            msg.obj = resultMsg;
                            JSONObject js = mJson.getJSONObject("Data");
                            // The worker writes these shared fields and arrays before sending the
                            // message, and mHandler reads them only after that message arrives.
                            mAreaStr = js.getString("AddressReq");
                            mUserStr = js.getString("PatientReq");
                            mDisStr = js.getString("SicknessReq");
                            mCount = js.getString("Count");
                            JSONArray ja = js.getJSONArray("TimeList");
                            // Entry i fills index i of every array. If TimeList has fewer than
                            // seven entries, the remaining days keep their current values; for
                            // example, with five entries Saturday and Sunday stay at "0", "10", ""
                            // and "0".
                            for (int i=0;i<ja.length();i++){
                                JSONObject mJs = ja.getJSONObject(i);
                                apm[i] = mJs.getString("APM");
                                num[i] = mJs.getString("Num");
                                desc[i] = mJs.getString("Desc");
                                disabled[i] = mJs.getString("Disabled");

                            }
                        } else {
                            msg.what = LOAD_DATA_FAILURE;
                            msg.obj = resultMsg;
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    msg.what = DATA_JIEXI_FAILURE;
                    msg.obj = "网络异常，加载数据失败";
                }
                // Each load path ends here, so the dialog opened above is always handed to the
                // Handler to close.
                mHandler.sendMessage(msg);
            }
        }.start();
    }


    //保存要求
    private void saveClaimInfo(){
        // Values are trimmed first, so input made only of spaces counts as empty.
        mAreaStr = mAreaEdit.getText().toString().trim();
        mUserStr = mUserEdit.getText().toString().trim();
        mDisStr = mDisEdit.getText().toString().trim();
        // Fields are checked in order, and only the first empty one is reported; nothing is sent
        // until all three are filled.
        if("".equals(mAreaStr)){
            ToastDialog.showToast(mContext, "请输入地区要求");
        }else if ("".equals(mUserStr)){
            ToastDialog.showToast(mContext, "请输入患者要求");
        }else if("".equals(mDisStr)){
            ToastDialog.showToast(mContext, "请输入疾病要求");
        }else {

            try {
                // Each text is URL-encoded as UTF-8 before it goes into the JSON, so "a b" is sent
                // as "a+b". The fields keep the encoded form after the save.
                mAreaStr = URLEncoder.encode(mAreaStr,"utf-8");
                mUserStr = URLEncoder.encode(mUserStr,"utf-8");
                mDisStr  = URLEncoder.encode(mDisStr,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            showProgressDialog("正在保存...");
            new Thread(){
                @Override
                public void run(){
                    Message msg = new Message();
                    try{
                        JSONObject jsonObject2 = new JSONObject();
                        // Sends the doctor id with the three encoded requirement texts; the
                        // schedule arrays are not part of this request.
                        jsonObject2.put("DoctorId",mDoctorId);
                        jsonObject2.put("AddressReq", mAreaStr);
                        jsonObject2.put("PatientReq",mUserStr);
                        jsonObject2.put("SicknessReq",mDisStr);

                        DataForApi apiData = new DataForApi(mContext, "QueryDoctorZzReqAndTime",jsonObject2);
                        String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute", apiData.getNameValueWithSign());
                        if("0".equals(strResult)){
                            msg.what = NET_ERROR;
                        }else {
                            JSONObject mJs = new JSONObject(strResult);
                            String resultCode = mJs.getString("Code");
                            String resultMsg = mJs.getString("Msg");
                            // On either outcome the Handler shows a fixed success or failure
                            // toast, and the server's Msg in obj is not displayed.
                            if ("0".equals(resultCode)) {
                                msg.what = SUBMIT_DATA_SUCCESS;
                                msg.obj = resultMsg;
                            } else{
                                msg.what = SUBMIT_DATA_FAILURE;
                                msg.obj = resultMsg;
                            }
                        }
                    }catch (JSONException e){
                        msg.what = DATA_JIEXI_FAILURE;
                        msg.obj = "网络异常,保存失败";

                    }
                mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    private void saveServiceTime(){
        // getHaoyuanNum returns "-1" as a refusal marker when any day is blank or "0"; otherwise
        // it returns the joined counts, for example "10|10|5|10|10|10|8".
        final String num=getHaoyuanNum();
        if("-1".equals(num)){
            ToastDialog.showToast(mContext,"号源数不能为空或为零！");
        }else {
            // These getters also overwrite the shared arrays with the current widget state. They
            // are copied into final locals so the worker thread can capture them; the local apm
            // hides the field of the same name inside this branch.
            final String weekDay = getWeekdayStatus();
            final String apm = getAPMStatus();
            final String description = getDescString();
            showProgressDialog("正在保存...");
            new Thread(){
                @Override
                public void run(){
                    Message msg = new Message();
                    try{
                        JSONObject jsonObject2 = new JSONObject();
                        // Sends the doctor id and four joined strings of seven values each, with
                        // positions 0 through 6 for Monday through Sunday.
                        jsonObject2.put("DoctorId", mDoctorId);
                        jsonObject2.put("WeekDay", weekDay);
                        jsonObject2.put("APM", apm);
                        jsonObject2.put("Num",num);
                        jsonObject2.put("Description",description);
                        DataForApi apiData = new DataForApi(mContext, "QueryDoctorZzReqAndTime",jsonObject2);
                        String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute", apiData.getNameValueWithSign());
                        if("0".equals(strResult)){
                            msg.what= NET_ERROR;
                        }else {
                            JSONObject mJs = new JSONObject(strResult);
                            String resultCode = mJs.getString("Code");
                            String resultMsg = mJs.getString("Msg");
                            if ("0".equals(resultCode)) {
                                msg.what = SUBMIT_DATA_SUCCESS;
                                msg.obj = resultMsg;
                            } else {
                                msg.what = SUBMIT_DATA_FAILURE;
                                msg.obj = resultMsg;
                            }
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                        msg.what = DATA_JIEXI_FAILURE;
                        msg.obj = "保存预约时间失败";
                    }
                mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Checked means "0" (offered) and unchecked means "1". For example, Monday and Friday
     * unchecked gives "1|0|0|0|1|0|0".
     */
    private String getWeekdayStatus(){
        if(mCheckBox_monday.isChecked()){
            disabled[0] = "0";
        }else {
            disabled[0] = "1";
        }
        if(mCheckBox_tuesday.isChecked()){
            disabled[1]="0";
        }else{
            disabled[1]="1";
        }
        if(mCheckBox_wednesday.isChecked()){
            disabled[2]="0";
        }else {
            disabled[2]="1";
        }
        if(mCheckBox_thursday.isChecked()){
            disabled[3]="0";
        }else {
            disabled[3]="1";
        }
        if(mCheckBox_friday.isChecked()){
            disabled[4]="0";
        }else {
            disabled[4]="1";
        }
        if(mCheckBox_saturday.isChecked()){
            disabled[5]="0";
        }else {
            disabled[5]="1";
        }
        if(mCheckBox_sunday.isChecked()){
            disabled[6]="0";
        }else {
            disabled[6]="1";
        }
        return lineString(disabled);
    }

    private String getAPMStatus(){
        // Only the morning button is tested: a day whose morning button is not checked is sent as
        // "1" (afternoon), whether or not its afternoon button is checked.
        if(mRb1_am.isChecked()){
            apm[0] = "0";
        }else {
            apm[0] = "1";
        }
        if(mRb2_am.isChecked()){
            apm[1] = "0";
        }else {
            apm[1]="1";
        }
        if (mRb3_am.isChecked()){
            apm[2] = "0";
        }else {
            apm[2] = "1";
        }
        if (mRb4_am.isChecked()){
            apm[3] = "0";
        }else {
            apm[3] = "1";
        }
        if(mRb5_am.isChecked()){
            apm[4] = "0";
        }else{
            apm[4] ="1";
        }
        if(mRb6_am.isChecked()) {
            apm[5] = "0";
        }else{
            apm[5] = "1";
        }
        if(mRb7_am.isChecked()){
            apm[6] = "0";
        }else {
            apm[6]="1";
        }
        return lineString(apm);
    }

    /**
     * The shared num array is overwritten before validation, so after a refusal it holds the raw
     * trimmed input.
     */
    private String getHaoyuanNum(){
            num[0] = p1_haoyuan.getText().toString().trim();
            num[1] = p2_haoyuan.getText().toString().trim();
            num[2] = p3_haoyuan.getText().toString().trim();
            num[3] = p4_haoyuan.getText().toString().trim();
            num[4] = p5_haoyuan.getText().toString().trim();
            num[5] = p6_haoyuan.getText().toString().trim();
            num[6] = p7_haoyuan.getText().toString().trim();
            // The check compares text rather than parsed numbers, so only an exact "" or "0" is
            // refused; it stops at the first bad day.
            for (int i =0;i<7;i++){
                if("".equals(num[i])||"0".equals(num[i])){
                    return "-1";
                }
            }
        return lineString(num);
    }
    /**
     * Reads the seven notes trimmed. Empty notes stay empty and still take a position in the
     * joined string, for example "|||||note|".
     */
    private String getDescString(){
            desc[0] = p1_shuoming.getText().toString().trim();
            desc[1] = p2_shuoming.getText().toString().trim();
            desc[2] = p3_shuoming.getText().toString().trim();
            desc[3] = p4_shuoming.getText().toString().trim();
            desc[4] = p5_shuoming.getText().toString().trim();
            desc[5] = p6_shuoming.getText().toString().trim();
            desc[6] = p7_shuoming.getText().toString().trim();


          // Each note is URL-encoded, so a "|" typed in a note is sent as "%7C" instead of adding
          // a separator.
          for (int i=0 ;i<7;i++){
              try {
                  desc[i] = URLEncoder.encode(desc[i],"utf-8");
              } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
              }
          }
        return lineString(desc);

    }

        /**
         * Joins the first seven elements with separate, so a caller must pass an array of at least
         * seven entries; for example, seven "10" values give "10|10|10|10|10|10|10".
         */
        private String lineString(String[] items){
            return items[0]+separate+items[1]+separate+items[2]+separate+items[3]+separate+items[4]
                    +separate+items[5]+separate+items[6];
    }


    private void showProgressDialog(String msg){   //提示框
        // Each call builds a new dialog and replaces the reference, and hideProgressDialog
        // dismisses only the dialog held at that moment.
        mCustomDialog = new CustomProgressDlg(this,R.style.MyDialog,msg);
        if (mCustomDialog != null) mCustomDialog.show();
    }

    private void hideProgressDialog(){
        // Dismisses only a dialog that is showing, then drops the reference so a repeated call
        // does nothing.
        if (mCustomDialog !=null && mCustomDialog.isShowing()){
            mCustomDialog.dismiss();
            mCustomDialog =null;
        }
    }

    /**
     * Runs on the main thread from the Handler after a successful load, copying the shared fields
     * and arrays into the widgets.
     */
    private void updateMainUI(){
        mAreaEdit.setText(mAreaStr);
        mUserEdit.setText(mUserStr);
        mDisEdit.setText(mDisStr);
        updateWeekdayUI();
        updateAPMUI();
        updateHaoDescUI();
    }

    private void updateWeekdayUI(){
        // This is the reverse of getWeekdayStatus ("0" means checked), so loading and then saving
        // without edits sends the same flags back.
        if("0".equals(disabled[0])){
            mCheckBox_monday.setChecked(true);
        }else {
            mCheckBox_monday.setChecked(false);
        }
        if("0".equals(disabled[1])){
            mCheckBox_tuesday.setChecked(true);
        }else {
            mCheckBox_tuesday.setChecked(false);
        }
        if("0".equals(disabled[2])){
            mCheckBox_wednesday.setChecked(true);
        }else {
            mCheckBox_wednesday.setChecked(false);
        }
        if("0".equals(disabled[3])){
            mCheckBox_thursday.setChecked(true);
        }else {
            mCheckBox_thursday.setChecked(false);
        }
        if("0".equals(disabled[4])){
            mCheckBox_friday.setChecked(true);
        }else {
            mCheckBox_friday.setChecked(false);
        }
        if("0".equals(disabled[5])){
            mCheckBox_saturday.setChecked(true);
        }else {
            mCheckBox_saturday.setChecked(false);
        }
        if("0".equals(disabled[6])){
            mCheckBox_sunday.setChecked(true);
        }else {
            mCheckBox_sunday.setChecked(false);
        }
    }

    private void updateAPMUI(){
        // Both buttons of a day are set explicitly, so the widgets match the value even if they
        // are not in a shared group. Any value other than "0" selects afternoon.
        if("0".equals(apm[0])){
            mRb1_am.setChecked(true);
            mRb1_pm.setChecked(false);
        }else {
            mRb1_am.setChecked(false);
            mRb1_pm.setChecked(true);
        }
        if("0".equals(apm[1])){
            mRb2_am.setChecked(true);
            mRb2_pm.setChecked(false);
        }else {
            mRb2_am.setChecked(false);
            mRb2_pm.setChecked(true);
        }
        if("0".equals(apm[2])){
            mRb3_am.setChecked(true);
            mRb3_pm.setChecked(false);
        }else {
            mRb3_am.setChecked(false);
            mRb3_pm.setChecked(true);
        }
        if("0".equals(apm[3])){
            mRb4_am.setChecked(true);
            mRb4_pm.setChecked(false);
        }else {
            mRb4_am.setChecked(false);
            mRb4_pm.setChecked(true);
        }
        if("0".equals(apm[4])){
            mRb5_am.setChecked(true);
            mRb5_pm.setChecked(false);
        }else {
            mRb5_am.setChecked(false);
            mRb5_pm.setChecked(true);
        }
        if("0".equals(apm[5])){
            mRb6_am.setChecked(true);
            mRb6_pm.setChecked(false);
        }else {
            mRb6_am.setChecked(false);
            mRb6_pm.setChecked(true);
        }
        if("0".equals(apm[6])){
            mRb7_am.setChecked(true);
            mRb7_pm.setChecked(false);
        }else {
            mRb7_am.setChecked(false);
            mRb7_pm.setChecked(true);
        }
    }
    private void updateHaoDescUI(){
        // Counts and notes are shown exactly as the load left them in the arrays.
        p1_haoyuan.setText(num[0]);
        p2_haoyuan.setText(num[1]);
        p3_haoyuan.setText(num[2]);
        p4_haoyuan.setText(num[3]);
        p5_haoyuan.setText(num[4]);
        p6_haoyuan.setText(num[5]);
        p7_haoyuan.setText(num[6]);

        p1_shuoming.setText(desc[0]);
        p2_shuoming.setText(desc[1]);
        p3_shuoming.setText(desc[2]);
        p4_shuoming.setText(desc[3]);
        p5_shuoming.setText(desc[4]);
        p6_shuoming.setText(desc[5]);
        p7_shuoming.setText(desc[6]);
    }

    /**
     * Created in a field initializer while the Activity is constructed on the main thread, so
     * handleMessage runs there and can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed first for every code, including unknown ones.
            hideProgressDialog();
            switch (msg.what) {
                case SUBMIT_DATA_SUCCESS:
                    ToastDialog.showToast(mContext, "保存数据成功");
                    break;
                case SUBMIT_DATA_FAILURE:
                    ToastDialog.showToast(mContext, "保存数据失败");
                    break;
                case LOAD_DATA_FAILURE:
                    // For this code and DATA_JIEXI_FAILURE, the worker always sets obj, so
                    // toString() has a value to show.
                    ToastDialog.showToast(mContext, msg.obj.toString());
                    break;
                case LOAD_DATA_SUCCESS:
                    // The screen is filled from the loaded data only on this code; after a load
                    // failure the widgets keep their layout defaults.
                    updateMainUI();
                    break;
                case NET_ERROR:                //网络异常
                    ToastDialog.showToast(mContext, "网络错误，请稍候重试");
                    break;
                case DATA_JIEXI_FAILURE:
                    ToastDialog.showToast(mContext, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Assigned in initMainUIListener and shared by all three buttons.
     */
    private View.OnClickListener myOnClick;
}
