/*
 * Lists forums in one of two modes chosen by the "Class" extra: the forum categories for the
 * current user, or the forums another user follows, passed in as a HuanYouDetail.
 * QueryForumListTask fills mForumList, which is the same list BBSForumAdapter displays. When the
 * adapter reports flag 1012 for a row, that forum and its index are stored in fields, and
 * ChangeStateTask either adds or deletes membership depending on IsMyForum. On success it flips
 * the flag locally and marks the application for refresh. Leaving the screen by the title button
 * or the back key always returns RESULT_OK.
 */
package com.raltatra.doctor.bbs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.bean.DataDetailDo;
import com.raltatra.doctor.bbs.adapter.BBSForumAdapter;
import com.raltatra.doctor.bbs.bean.ForumDetail;
import com.raltatra.doctor.bbs.bean.ForumModel;
import com.raltatra.doctor.bbs.bean.HuanYouDetail;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.JsonUtil;
import com.raltatra.doctor.util.StringUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.CustomListView;
import com.raltatra.doctor.widget.ToastDialog;
import com.raltatra.doctor.widget.listener.AdapterReturnListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSMainAddForum extends BaseActivity {

    private CustomListView tag_listview;
    private TextView activity_title_content, text_none_forum;

    private BBSForumAdapter mAdapter;
    /**
     * Reassigned in onCreate before the adapter is created; after that it is only changed in
     * place, so the adapter keeps seeing the same list.
     */
    private List<ForumDetail> mForumList = new ArrayList<ForumDetail>();
    private HuanYouDetail huanYouDetail;
    private boolean comeFromUserInfo = false;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_listivew);
        init();
        // Any other "Class" value leaves the title unset, and the query then runs for the current
        // user.
        if (getIntent().getExtras().getString("Class").equals("BBSMainActivity")) {
            ForumModel mModel = new ForumModel();
            // The adapter shows the contents of a new ForumModel's mList, and server results are
            // appended to that list.
            mForumList = mModel.mList;
            activity_title_content.setText("版块分类");
            comeFromUserInfo = false;
        } else if (getIntent().getExtras().getString("Class").equals("HuanYouInfoActivity")) {
            huanYouDetail = (HuanYouDetail) getIntent().getSerializableExtra("HuanYouDetail");
            activity_title_content.setText("Ta关注的板块");
            comeFromUserInfo = true;
        }
        // The task starts before the adapter exists. This works because onPostExecute runs on the
        // main thread only after onCreate has returned and set mAdapter.
        new QueryForumListTask().execute();
        mAdapter = new BBSForumAdapter(context, mForumList, adapterListener, getIntent().getExtras().getString("canEdit"));
        tag_listview.setAdapter(mAdapter);
    }

    private void init() {
        this.findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(clickEvent);
        activity_title_content = (TextView) findViewById(R.id.comm_top_bar_mid_text);
        tag_listview = (CustomListView) findViewById(R.id.activity_listivew);
        text_none_forum = (TextView) findViewById(R.id.text_none_forum);
        // Shown only when the server reports no data for the query.
        text_none_forum.setText("Ta还没有关注的板块！");
    }

    View.OnClickListener clickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comm_top_bar_left_btn:
                    returnData();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnData();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnData() {
        // RESULT_OK is returned whether or not any forum was changed.
        setResult(RESULT_OK);
        finish();
    }

    AdapterReturnListener adapterListener = new AdapterReturnListener() {

        @Override
        public void execute(int flag, int postion) {
            switch (flag) {
                // The adapter reports the row position, which indexes mForumList directly; the
                // forum and index are saved for ChangeStateTask before it starts.
                case 1012:
                    mCurForumDetail = mForumList.get(postion);
                    mcurForumIndex = postion;
                    if (DeviceInfo.isNetworkConnected(context)) {
                        // 修改版块状态 1:加入,0 不加入
                        new ChangeStateTask().execute();
                    } else {
                        ToastDialog.showToast(context, "网络连接失败,请检查网络");
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Written by the adapter listener and read by ChangeStateTask in both doInBackground and
     * onPostExecute, so they hold the forum from the most recent tap.
     */
    private ForumDetail mCurForumDetail;
    private int mcurForumIndex;

    /**
     * 查询 版块分类 列表
     */
    private class QueryForumListTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在查询...");
        }

        @Override
        protected String doInBackground(String... arg0) {
            JSONObject jsonParams = new JSONObject();
            try {
                // In own mode the request uses the stored user id with UserType "1" and IsMe "0".
                // In other-user mode it uses that user's id and type with IsMe "1".
                jsonParams.put("UserId", comeFromUserInfo ? huanYouDetail.getUserId() : UserPreference.getUserInfo(0, context));// 用户Id
                jsonParams.put("UserType", comeFromUserInfo ? huanYouDetail.getUserType() : "1");
                jsonParams.put("IsMe", comeFromUserInfo ? "1" : "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This request is signed, unlike the keyword search in BBSListSearchResult.
            String strResult = com.raltatra.doctor.a.asntask.HttpUtils.doPost(
                    "https://api.example/WebServiceMobileClientApi.asmx/Excute",
                    new DataForApi(context, "QueryMyForumList", jsonParams).getNameValueWithSign());

            return strResult.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog();
            // "doPostError" is checked before parsing, so a failed post never reaches JsonUtil.
            if (result.equals("doPostError")) {
                ToastDialog.showToast(context, getString(R.string.network_error));
                return;
            }
            DataDetailDo mResult = JsonUtil.Json2T(result,
                    DataDetailDo.class);
            if (mResult.getCode().equals("0")) {
                // Data.List is parsed into ForumDetail rows and appended after the rows already in
                // the list.
                mForumList.addAll(JsonUtil.Json2List(mResult.getData().getList().toString(),
                        ForumDetail.class));
                mAdapter.notifyDataSetChanged();
            } else if (StringUtil.isNoData(mResult.getCode())) {
                // A no-data code swaps the list for the empty-state text.
                tag_listview.setVisibility(View.GONE);
                text_none_forum.setVisibility(View.VISIBLE);
            } else {
                ToastDialog.showToast(context, mResult.getMsg());
            }
        }

    }

    /**
     * 修改 版块状态
     */
    private class ChangeStateTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在更新...");
        }

        @Override
        protected String doInBackground(String... arg0) {
            JSONObject jsonParams = new JSONObject();
            try {
                // Membership changes always act for the current user with UserType "1", even in
                // other-user mode.
                jsonParams.put("UserId", UserPreference.getUserInfo(0, context) + "");// 用户Id
                jsonParams.put("ForumId", mCurForumDetail.getForumId() + "");// 版块Id
                jsonParams.put("UserType", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DataForApi queryData = null;
            // IsMyForum "1" sends DeleteForum; any other value sends AddForum. For example, a
            // forum with "0" is joined.
            if (mCurForumDetail.getIsMyForum().equals("1")) {
                queryData = new DataForApi(context, "DeleteForum", jsonParams);
            } else {
                queryData = new DataForApi(context, "AddForum", jsonParams);
            }
            String strResult = com.raltatra.doctor.a.asntask.HttpUtils.doPost(
                    "https://api.example/WebServiceMobileClientApi.asmx/Excute",
                    queryData.getNameValueWithSign());
            return strResult.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog();
            if (result.equals("doPostError")) {
                ToastDialog.showToast(context, getString(R.string.network_error));
                return;
            }
            DataDetailDo mResult = JsonUtil.Json2T(result,
                    DataDetailDo.class);
            if (mResult.getCode().equals("0")) {
                // 修改 相应 版块状态
                if (mCurForumDetail.getIsMyForum().equals("0")) {
                    mCurForumDetail.setIsMyForum("1");
                    mForumList.get(mcurForumIndex).setIsMyForum("1");
                    Toast.makeText(context, "成功加入版块", Toast.LENGTH_LONG).show();
                    mAdapter.notifyDataSetChanged();
                } else {
                    mCurForumDetail.setIsMyForum("0");
                    mForumList.get(mcurForumIndex).setIsMyForum("0");
                    Toast.makeText(context, "成功退出版块", Toast.LENGTH_LONG).show();
                    mAdapter.notifyDataSetChanged();
                }
                // Sets an application-wide flag so other screens know the user's forums changed.
                MyApplication.getInstance().setNeedRefresh(true);
            } else if (!StringUtil.isNoData(mResult.getCode())) {
                ToastDialog.showToast(context, mResult.getMsg());
            }
        }

    }

}
