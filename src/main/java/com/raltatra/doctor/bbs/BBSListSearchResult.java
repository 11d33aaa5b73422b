/*
 * Shows the forum posts that match a keyword passed in the intent, optionally limited to one
 * forumId, as a paged list with pull-to-refresh and load-more. Every load goes through
 * requestData, which records the request kind in QUERY_TAG and the page number in pageIndex, then
 * starts a QuerySearchTask. The task reads those shared fields to build its request and, on the
 * main thread, to decide whether to clear the old posts before appending the new page. Tapping a
 * post opens its detail screen, and a RESULT_OK return reloads the list from page 1.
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
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.bbs.adapter.BBSListAdapter;
import com.raltatra.doctor.bbs.bean.BBSListModel;
import com.raltatra.doctor.bbs.bean.BBSQuestionDetail;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.StringUtil;
import com.raltatra.doctor.widget.CustomListView;
import com.raltatra.doctor.widget.ToastDialog;
import com.raltatra.doctor.widget.handlers.ListViewHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSListSearchResult extends BaseActivity {

    private TextView activity_back_btn;
    private TextView activity_title_content;
    private CustomListView search_result_listview;//社区帖子列表
    private LinearLayout no_data_txt;//无帖子列表
    private RelativeLayout network_error;//网络错误
    private LinearLayout loadingview;
    private String search_name;
    private String forumId;
    /**
     * Shared with mListAdapter, so the adapter shows whatever is added to or cleared from List;
     * item clicks index the same List.
     */
    private BBSListModel mModel = new BBSListModel();
    private BBSListAdapter mListAdapter;

    private ListViewHandler mListViewHandler;
    /**
     * Kind of the latest request (1001, 1002 or 1003), read in onPostExecute to decide whether
     * existing posts are cleared.
     */
    private int QUERY_TAG = 1001;
    /**
     * One-based page number sent as PageIndex; load-more raises it before the request is sent, so
     * it always names the page being fetched.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listivew);
        search_name = this.getIntent().getStringExtra("search_name");
        forumId = this.getIntent().getStringExtra("forumId");
        initTitle();
        activity_title_content.setText("搜索结果-"+search_name);

        // The handler is built on the looper of the thread running onCreate, and is given the
        // list, error, empty and loading views that the message codes below switch between.
        mListViewHandler = new ListViewHandler(Looper.myLooper(), search_result_listview, network_error,
                no_data_txt, loadingview);

        mListAdapter = new BBSListAdapter(context, mModel);
        search_result_listview.setAdapter(mListAdapter);
        search_result_listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            public void onRefresh() {
                // Pull-to-refresh resets to page 1 but skips the 1106 message that the initial
                // load sends.
                requestData(1003);
            }
        });

        // 加载更多
        search_result_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // Load-more moves pageIndex on by one, for example from 2 to 3, before the query
                // runs.
                requestData(1002);
            }
        });
        search_result_listview.setOnItemClickListener(itemClick);
        requestData(1001);
    }

    private void initTitle() {
        activity_back_btn = (TextView) findViewById(R.id.comm_top_bar_left_btn);
        activity_title_content = (TextView) findViewById(R.id.comm_top_bar_mid_text);
        search_result_listview = (CustomListView) findViewById(R.id.activity_listivew);
        no_data_txt = (LinearLayout) findViewById(R.id.no_data);
        loadingview = (LinearLayout) findViewById(R.id.loadingview);
        network_error = (RelativeLayout) findViewById(R.id.network_error);
        activity_back_btn.setOnClickListener(clickEvent);
    }

    View.OnClickListener clickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comm_top_bar_left_btn:
                    finish();
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent(context, BBSDetailActivity.class);
            Bundle bundle = new Bundle();
            // The clicked position is reduced by one before indexing mModel.List, so position 1
            // opens the first post.
            BBSQuestionDetail mQuestionDetail = mModel.List.get(position - 1);
            bundle.putSerializable("mQuestionDetail", mQuestionDetail);
            bundle.putString("isFromTuiSong", "false");
            intent.putExtras(bundle);
            // Request code 1109 is matched in onActivityResult, so returning RESULT_OK from the
            // detail screen reloads the search.
            startActivityForResult(intent, 1109);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the list as it is; 1104 and 1109 both trigger a full reload
        // from page 1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1104:
                    requestData(1001);
                    break;
                case 1109:
                    requestData(1001);
                    break;
                default:
                    break;
            }
        }
    }

    private void requestData(int queryTag) {

        // When offline, both refresh and load-more indicators are stopped so the list is not left
        // waiting. The method returns before pageIndex changes, so a later load-more asks for the
        // same next page.
        if (!DeviceInfo.isNetworkConnected(context)) {
            mListViewHandler.sendEmptyMessage(1101);
            ToastDialog.showToast(context, getString(R.string.network_error));
            search_result_listview.onLoadMoreComplete();
            search_result_listview.onRefreshComplete();
            return;
        }

        // Stored before the task starts because the task reads QUERY_TAG and pageIndex only later,
        // when it runs and when it finishes.
        QUERY_TAG = queryTag;
        if (queryTag == 1001) {
            pageIndex = 1;
            mListViewHandler.sendEmptyMessage(1106);
        } else if (queryTag == 1002) {
            pageIndex++;
        } else if (queryTag == 1003) {
            pageIndex = 1;
        }

        new QuerySearchTask().execute();
    }

    private class QuerySearchTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonParams = new JSONObject();
            try {
                // All values are sent as strings, and the page size is fixed at 10 rows.
                jsonParams.put("Keyword",search_name);
                jsonParams.put("ForumId",forumId+"");
                jsonParams.put("PageIndex", pageIndex + "");
                jsonParams.put("PageSize", "10");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request is sent without a signature, unlike the forum list requests in
            // BBSMainAddForum.
            String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
                    new DataForApi(context, "QueryBBSListByKeyword", jsonParams).getNameValuePairWithoutSign());

            return strResult.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog();
            // Runs on the main thread; both indicators are stopped whatever the outcome.
            search_result_listview.onRefreshComplete();
            search_result_listview.onLoadMoreComplete();

            // ConfigUtils decides from the request kind whether this response replaces the old
            // posts; TopList is cleared too although only List is filled here.
            if (ConfigUtils.isClearData(QUERY_TAG)) {
                mModel.TopList.clear();
                mModel.List.clear();
                mListAdapter.notifyDataSetChanged();
            }

            try {
                JSONObject jsonResult = new JSONObject(result);
                String resultCode = jsonResult.getString("Code");
                if (resultCode.equals("0")) {
                    JSONObject mJo = jsonResult.getJSONObject("Data");
                    // Compares the page just fetched with the server's Count to turn load-more off
                    // once the last page has arrived.
                    if (ConfigUtils.isLoadEnd(pageIndex, mJo.getString("Count"))) {
                        search_result_listview.setIsLoadEnd(true);
                    } else {
                        search_result_listview.setIsLoadEnd(false);
                    }
                    JSONArray mlist = mJo.getJSONArray("List");
                    List<BBSQuestionDetail> bbslist = new ArrayList<BBSQuestionDetail>();
                    // Every field is read with getString, so a row without one of these keys
                    // throws JSONException. Since addAll runs only after the loop, no post from
                    // that page is added in that case.
                    for (int i = 0; i < mlist.length(); i++) {
                        BBSQuestionDetail mQuestonDetail = new BBSQuestionDetail();
                        mQuestonDetail.setAddTime(mlist.getJSONObject(i).getString("AddTime"));
                        mQuestonDetail.setUpdateTime(mlist.getJSONObject(i).getString("UpdateTime"));
                        mQuestonDetail.setContent(mlist.getJSONObject(i).getString("Content"));
                        mQuestonDetail.setQuestionId(mlist.getJSONObject(i).getString("QuestionId"));
                        mQuestonDetail.setReadNum(mlist.getJSONObject(i).getString("ReadNum"));
                        mQuestonDetail.setReplyNum(mlist.getJSONObject(i).getString("ReplyNum"));
                        mQuestonDetail.setNickName(mlist.getJSONObject(i).getString("NickName"));
                        mQuestonDetail.setImgUrl(mlist.getJSONObject(i).getString("ImgUrl"));
                        mQuestonDetail.setUserId(mlist.getJSONObject(i).getString("UserId"));
                        mQuestonDetail.setIsHot(mlist.getJSONObject(i).getString("IsHot"));
                        mQuestonDetail.setIsTop(mlist.getJSONObject(i).getString("IsTop"));
                        mQuestonDetail.setIsRecommend(mlist.getJSONObject(i).getString("IsRecommend"));
                        mQuestonDetail.setHasImg(mlist.getJSONObject(i).getString("HasImg"));
                        mQuestonDetail.setLocationName(mlist.getJSONObject(i).getString("LocationName"));
                        mQuestonDetail.setLocationCity(mlist.getJSONObject(i).getString("LocationCity"));
                        mQuestonDetail.setCollectCount(mlist.getJSONObject(i).getString("CollectCount"));
                        mQuestonDetail.setPraiseCount(mlist.getJSONObject(i).getString("PraiseCount"));
                        bbslist.add(mQuestonDetail);
                    }
                    // New rows are appended after the existing ones; on a page-1 request the clear
                    // above leaves only this page.
                    mModel.List.addAll(bbslist);

                    // The empty check covers the whole list, not this page, so an empty later page
                    // keeps the posts already shown.
                    if (mModel.List.size() == 0) {
                        mListViewHandler.sendEmptyMessage(1105);
                    } else {
                        mListViewHandler.sendEmptyMessage(1103);
                        mListAdapter.notifyDataSetChanged();
                    }

                } else if (StringUtil.isNoData(resultCode)) {
                    mListViewHandler.sendEmptyMessage(1105);
                } else {
                    ToastDialog.showToast(context, jsonResult.getString("Msg"));
                    mListViewHandler.sendEmptyMessage(1101);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparseable or incomplete JSON sends the same message as the offline path.
                mListViewHandler.sendEmptyMessage(1101);
            }

        }

    }
}
