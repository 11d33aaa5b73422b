/*
 * Shows a paged list of forum posts written either by the signed-in user or by another user passed
 * in the launching Intent, and opens a post's detail screen on tap. requestData sets the shared
 * pageIndex and QUERY_TAG fields and starts QueryMyHuanyouTask, which posts a QueryPostList
 * request off the main thread. Its onPostExecute appends the parsed BBSQuestionDetail rows to
 * mModel, which BBSListAdapter renders, and sends numeric messages to ListViewHandler to switch
 * between the list and the error, empty and loading views. A tag of 1001 restarts from page 1,
 * 1002 fetches the next page, and a successful return from the detail screen reloads from page 1.
 */
package com.raltatra.doctor.bbs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.bean.DataDetailDo;
import com.raltatra.doctor.bbs.adapter.BBSListAdapter;
import com.raltatra.doctor.bbs.bean.BBSListModel;
import com.raltatra.doctor.bbs.bean.BBSQuestionDetail;
import com.raltatra.doctor.bbs.bean.HuanYouDetail;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.JsonUtil;
import com.raltatra.doctor.util.NameUtil;
import com.raltatra.doctor.util.StringUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.CustomListView;
import com.raltatra.doctor.widget.ToastDialog;
import com.raltatra.doctor.widget.handlers.ListViewHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSMainMyQuestion extends BaseActivity implements
        View.OnClickListener {

    private BBSListModel mModel = new BBSListModel();

    private BBSListAdapter question_listadapter;
    private CustomListView huanyou_listview;
    private RelativeLayout network_error;
    private LinearLayout no_data_txt;
    private LinearLayout loadingview;
    private HuanYouDetail mHuanYouDetail = new HuanYouDetail();
    /**
     * Read from the launching Intent's extras; when false, requests use mHuanYouDetail's user id
     * instead of the stored user's.
     */
    private boolean isSelf = true;
    private MyApplication myApplication;
    /**
     * Page number sent as PageIndex, starting at 1; requestData changes it before each task
     * starts, and doInBackground reads it on the worker thread.
     */
    private int pageIndex = 1;
    /**
     * Tag of the latest requestData call, kept so onPostExecute can decide whether to clear the
     * list before appending.
     */
    private int QUERY_TAG = 1001;
    private ListViewHandler mListViewHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listivew);
        isSelf = this.getIntent().getExtras().getBoolean("isSelf");
        init();
        // mHuanYouDetail must be loaded before requestData(1001) below, because the background
        // task reads its user id when isSelf is false.
        if (!isSelf) {
            mHuanYouDetail = (HuanYouDetail) getIntent().getExtras()
                    .getSerializable("mHuanYouDetail");
            ((TextView) findViewById(R.id.comm_top_bar_mid_text))
                    .setText(NameUtil.getShowName(mHuanYouDetail) + "的帖子");
        } else {
            ((TextView) findViewById(R.id.comm_top_bar_mid_text))
                    .setText("我的帖子");
        }
        myApplication = MyApplication.getInstance();
        huanyou_listview
                .setOnLoadListener(new CustomListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        requestData(1002);
                    }
                });
        // Created before the first requestData call, which sends messages to this handler on both
        // the offline and online paths.
        mListViewHandler = new ListViewHandler(Looper.myLooper(),
                huanyou_listview, network_error, no_data_txt, loadingview);
        // The adapter wraps mModel itself, so rows the task adds to mModel.List appear once
        // notifyDataSetChanged is called.
        question_listadapter = new BBSListAdapter(context, mModel);
        huanyou_listview.setAdapter(question_listadapter);
        requestData(1001);

    }

    private void init() {
        findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(this);
        huanyou_listview = ((CustomListView) findViewById(R.id.activity_listivew));
        huanyou_listview.setOnItemClickListener(itemEvent);
        network_error = ((RelativeLayout) findViewById(R.id.network_error));
        no_data_txt = (LinearLayout) findViewById(R.id.no_data);
        loadingview = (LinearLayout) findViewById(R.id.loadingview);
        network_error.setOnClickListener(this);
        no_data_txt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_top_bar_left_btn:
                finish();
                break;
            case R.id.network_error:
            case R.id.no_data:
                requestData(1001);
                break;
            default:
                break;
        }
    }

    AdapterView.OnItemClickListener itemEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (DeviceInfo.getNetworkState(context) == 0) {
                ToastDialog.showToast(context, getResources().getString(R.string.network_error));
            } else {
                // List positions run one ahead of model indices: tapping position 1 opens
                // mModel.List.get(0).
                BBSQuestionDetail mQuestionDetail = mModel.List.get(position - 1);

                // An unread row ("0") is marked "1" locally and the application's unread count
                // drops by one; Math.max floors it at zero, so a count of 0 stays 0 instead of
                // becoming -1.
                if (mModel.List.get(position - 1).getIsRead().equals("0")) {
                    mModel.List.get(position - 1).setIsRead("1");
                    question_listadapter.notifyDataSetChanged();
                    myApplication.setUnReadImNum(Math.max(0, myApplication
                            .getUnReadImNum() - 1));
                }
                Intent mIntent = new Intent(context, BBSDetailActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("mQuestionDetail", mQuestionDetail);
                mBundle.putString("isFromTuiSong", "false");
                mIntent.putExtras(mBundle);
                // Request code 1109 is matched in onActivityResult to reload the list after the
                // detail screen closes.
                startActivityForResult(mIntent, 1109);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers the reload; a cancelled detail screen leaves the current rows
        // and page untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1109:
                    requestData(1001);
                    break;
                default:
                    break;
            }
        }
    }

    private void requestData(int queryTag) {
        // Offline, no task starts and pageIndex is unchanged; both the load-more and refresh
        // indicators are stopped so the list does not stay in a loading state.
        if (!DeviceInfo.isNetworkConnected(context)) {
            mListViewHandler.sendEmptyMessage(1101);
            ToastDialog.showToast(context, getString(R.string.network_error));
            huanyou_listview.onLoadMoreComplete();
            huanyou_listview.onRefreshComplete();
        } else {
            QUERY_TAG = queryTag;
            if (queryTag == 1001) {
                pageIndex = 1;
                mListViewHandler.sendEmptyMessage(1106);
            } else if (queryTag == 1002) {
                // Incremented before the task runs so doInBackground sends the new value: after
                // page 1, a load-more requests page 2.
                pageIndex++;
            } else if (queryTag == 1003) {
                pageIndex = 1;
            }
            new QueryMyHuanyouTask().execute();
        }
    }

    private class QueryMyHuanyouTask extends
            AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Every field is sent as a string, including PageIndex and the fixed PageSize of 10.
            JSONObject jsonObject = new JSONObject();
            try {
                if (isSelf) {
                    jsonObject.put("UserId",
                            UserPreference.getUserInfo(0, context));
                } else {
                    jsonObject.put("UserId", mHuanYouDetail.getUserId());
                }
                jsonObject.put("UserType", "1");
                jsonObject.put("PageIndex", pageIndex + "");
                jsonObject.put("PageSize", "10");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DataForApi api = new DataForApi(context, "QueryPostList",
                    jsonObject);
            String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
                    api.getNameValuePairWithoutSign());
            return strResult.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // Indicators are stopped before any branch, so they end even when the result is an
            // error.
            dismissProgressDialog();
            huanyou_listview.onRefreshComplete();
            huanyou_listview.onLoadMoreComplete();
            // Clearing happens only after the response arrives, so old rows stay visible while
            // loading; a failed reload still leaves the list empty.
            if (ConfigUtils.isClearData(QUERY_TAG)) {
                mModel.List.clear();
                question_listadapter.notifyDataSetChanged();
            }
            // onPostExecute treats the literal "doPostError" as a failed post and stops before
            // parsing.
            if (result.equals("doPostError")) {
                mListViewHandler.sendEmptyMessage(1101);
                return;
            }

            DataDetailDo mResult = JsonUtil.Json2T(result, DataDetailDo.class);
            if (mResult.getCode().equals("0")) {
                // ConfigUtils.isLoadEnd compares the current page with the server's total count to
                // decide whether further load-more calls stay enabled.
                if (ConfigUtils.isLoadEnd(pageIndex, mResult.getData()
                        .getCount())) {
                    huanyou_listview.setIsLoadEnd(true);
                } else {
                    huanyou_listview.setIsLoadEnd(false);
                }
                mModel.List.addAll(JsonUtil.Json2List(mResult.getData()
                        .getList().toString(), BBSQuestionDetail.class));

                // Checks the whole accumulated list, so an empty later page after earlier rows
                // still shows the rows.
                if (mModel.List.size() == 0) {
                    mListViewHandler.sendEmptyMessage(1105);
                } else {
                    mListViewHandler.sendEmptyMessage(1103);
                    question_listadapter.notifyDataSetChanged();
                }
            } else {
                // For a non-"0" code, StringUtil.isNoData picks the empty view; any other code
                // shows the server message and sends 1101.
                if (StringUtil.isNoData(mResult.getCode())) {
                    mListViewHandler.sendEmptyMessage(1105);
                } else {
                    ToastDialog.showToast(context, mResult.getMsg());
                    mListViewHandler.sendEmptyMessage(1101);
                }
            }
        }
    }
}
