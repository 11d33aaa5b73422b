/*
 * Hosts the app's four main screens in a TabHost and switches between them from a RadioGroup of
 * four buttons. onCreate binds the buttons, adds each screen's Activity as tab content under a
 * string tag, shows the diagnosis tab first, and then starts an update check. Each checked change
 * first resets every button through clear and then highlights the chosen one through
 * setDrowableTop, so only one button looks selected. Analytics sessions follow the activity's
 * pause and resume.
 */
package com.raltatra.doctor.a;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.raltatra.doctor.AppManager;
import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.bbs.BBSMainActivity;
import com.raltatra.doctor.onlinechat.OnlineAnswerQuestionActivity;
import com.raltatra.doctor.person.PersonCenterActivity;
import com.raltatra.doctor.suo.MyDiagnoseActivity;
import com.raltatra.doctor.util.UserPreference;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MainTabActivity extends TabActivity {

    public static final String TAG = MainTabActivity.class.getSimpleName();

    private RadioGroup mTabButtonGroup;
    private TabHost mTabHost;

    RadioButton  home_tab_one,home_tab_two,
            home_tab_three,home_tab_four;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_maintab);
        // findViewById has to run before initView, because initView styles home_tab_one straight
        // away and installs a listener that uses all four buttons.
        findViewById();
        initView();
        checkVersion();
        // 启动时开启刷新
        MyApplication.getInstance().setNeedRefresh(true);
    }

    private void findViewById() {
        mTabButtonGroup = (RadioGroup) findViewById(R.id.home_radio_button_group);
        home_tab_one = (RadioButton)findViewById(R.id.home_tab_one);
        home_tab_two = (RadioButton)findViewById(R.id.home_tab_two);
        home_tab_three = (RadioButton)findViewById(R.id.home_tab_three);
        home_tab_four = (RadioButton)findViewById(R.id.home_tab_four);
    }
    /**
     * Tags for the four tabs. The same strings serve as indicator labels and as keys for
     * setCurrentTabByTag.
     */
    public static final String MY_DIAGNOSE = "MY_DIAGNOSE";
    public static final String ONLINE_ANSWER_QUESTION = "ONLINE_ANSWER_QUESTION";
    public static final String PERSON_INFORMATION = "PERSON_INFORMATION";
    public static final String HEATH_COMMUNITY = "HEATH_COMMUNITY";

    /**
     * 初始化视图
     */
    private void initView() {
        // Each tab's content is a whole Activity launched by an Intent. Tabs are added in the
        // order diagnosis, online answers, person centre, community.
        mTabHost = getTabHost();
        Intent i_mydiagnose = new Intent(this, MyDiagnoseActivity.class);
        Intent u_online_answer_question = new Intent(this, OnlineAnswerQuestionActivity.class);
        Intent i_person_information = new Intent(this, PersonCenterActivity.class);
        Intent health_community = new Intent(this, BBSMainActivity.class);

        // 为TabHost添加标签
        mTabHost.addTab(mTabHost.newTabSpec(MY_DIAGNOSE).setIndicator(MY_DIAGNOSE)
                .setContent(i_mydiagnose));
        mTabHost.addTab(mTabHost.newTabSpec(ONLINE_ANSWER_QUESTION)
                .setIndicator(ONLINE_ANSWER_QUESTION).setContent(u_online_answer_question));
        mTabHost.addTab(mTabHost.newTabSpec(PERSON_INFORMATION)
                .setIndicator(PERSON_INFORMATION).setContent(i_person_information));
        mTabHost.addTab(mTabHost.newTabSpec(HEATH_COMMUNITY)
                .setIndicator(HEATH_COMMUNITY).setContent(health_community));

        // 设置刚启动时默认显示页面

        mTabHost.setCurrentTabByTag(MY_DIAGNOSE);
        // The radio listener is installed only below, so the starting tab's button gets its
        // pressed icon and white text by hand here.
        setDrowableTop(home_tab_one,R.drawable.tab_one_img_p,true);



        UserPreference.isNeedAddToken(this);
        mTabButtonGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // clear resets all four buttons to their unselected look first, so only
                        // the case below leaves one highlighted. Icon names do not follow button
                        // names: home_tab_two uses tab_three_img_p and home_tab_three uses
                        // tab_five_img_p. An id matching no case leaves every button cleared and
                        // the current tab unchanged.
                        clear();
                        switch (checkedId) {
                            case R.id.home_tab_one:
                                mTabHost.setCurrentTabByTag(MY_DIAGNOSE);
                                setDrowableTop(home_tab_one,R.drawable.tab_one_img_p,true);
                                break;
                            case R.id.home_tab_two:
                                mTabHost.setCurrentTabByTag(ONLINE_ANSWER_QUESTION);
                                setDrowableTop(home_tab_two,R.drawable.tab_three_img_p,true);
                                break;
                            case R.id.home_tab_four:
                                mTabHost.setCurrentTabByTag(HEATH_COMMUNITY);
                                setDrowableTop(home_tab_four,R.drawable.tab_for_img_p,true);
                                break;

                            case R.id.home_tab_three:
                                mTabHost.setCurrentTabByTag(PERSON_INFORMATION);
                                setDrowableTop(home_tab_three,R.drawable.tab_five_img_p,true);
                                break;


                        }

                    }
                });

    }
    /**
     * Puts every tab button into its unselected look: its _n icon and grey text.
     */
    public   void clear(){
        setDrowableTop(home_tab_one, R.drawable.tab_one_img_n,false);
        setDrowableTop(home_tab_two, R.drawable.tab_three_img_n, false);
        setDrowableTop(home_tab_three, R.drawable.tab_five_img_n, false);
        setDrowableTop(home_tab_four,R.drawable.tab_for_img_n, false);
    }
    /**
     * b picks the text colour, white when true and #A9AAAC grey when false. Bounds are set from
     * the drawable's minimum width and height because setCompoundDrawables draws nothing without
     * bounds. The call replaces all four compound drawables, leaving only the top one.
     */
    public void setDrowableTop(RadioButton radioButton,int resid,boolean b){


        if(b) {
            radioButton.setTextColor(Color.parseColor("#FFFFFF"));
        }else{
            radioButton.setTextColor(Color.parseColor("#A9AAAC"));
        }
        Drawable topDrawable=getResources().getDrawable(resid);
        topDrawable.setBounds(0,0,topDrawable.getMinimumWidth(),topDrawable.getMinimumHeight());
        radioButton.setCompoundDrawables(null,topDrawable,null,null);

    }

        @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to MobclickAgent in pairs so the analytics session can be
        // timed.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void checkVersion() {
        //  UMENG 自动更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent
                                .showUpdateDialog(MainTabActivity.this.getApplicationContext(), updateInfo);
                        break;
                }
            }
        });
    }
}
