/*
 * Shows the logged-in doctor a paged list of recommended questions, fetched ten at a time from a
 * remote API on a worker thread. loadNetData sends one Message per request: `what` holds the row
 * count, or -1 on failure, and `arg1` holds the list action (1 is the initial load, 2 is
 * pull-to-refresh, 3 is the next page). The main-thread handler then replaces or extends the
 * shared mQList that the adapter shows, and sets curLvDataState and the footer text. onRefresh
 * restarts from page 1. onScrollStateChanged asks for the next page when the footer row is the
 * last visible row, the state allows more, and no request is running. Each reply also broadcasts a
 * count with type 1 so another receiver can update its number.
 */
package com.raltatra.doctor.onlinechat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.adapter.DoctorQuestionListAdapter;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.HuanyouQuestionListModel;
import com.raltatra.doctor.a.model.bean.QuestionDetail;
import com.raltatra.doctor.onlinechat.QuestionDetailActivity;
import com.raltatra.doctor.util.LogUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.PullToRefreshListView;
import com.raltatra.doctor.widget.ToastDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener, AbsListView.OnScrollListener {
    /**
     * The host activity, captured in onAttach. It is the Context for inflating the footer,
     * building request parameters, sending broadcasts and showing toasts.
     */
    private Activity activity;
    private DoctorQuestionListAdapter adapter;
    private PullToRefreshListView pullToRefreshListView;
    private View footer_view;
    private TextView footer_textview;
    private ProgressBar footer_progressbar;
    /**
     * The last page requested. It is incremented before a next-page load and decremented again by
     * the handler if that load fails, so a retry asks for the same page.
     */
    private int pageIndex = 1;
    /**
     * Set true when a request thread starts and false when its message is handled.
     * onScrollStateChanged starts no page load while it is true.
     */
    private boolean loading = false;
    /**
     * The backing data passed to the adapter. Only the handler, running on the main thread,
     * changes its qList.
     */
    private HuanyouQuestionListModel mQList = new HuanyouQuestionListModel();
    // 4: all loaded, 5: more available, 6: empty
    private int curLvDataState;
    private View contentView;
    /**
     * The Count from the last successful reply. onRefresh resets it to 0 so that a "-2" reply
     * after a refresh still broadcasts a zero count.
     */
    private int total = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_latest_problem, null);
        setupView(contentView);
        return contentView;
    }

    private void setupView(View contentView) {
        // Starts the initial load (action 1) before the footer and adapter exist. Its result
        // arrives through the handler on the main thread, which cannot run until this method has
        // returned, so the footer views are set by then.
        loadNetData(1, this.handler, 1);
        footer_view = LayoutInflater.from(activity).inflate(R.layout.listview_footer, null);
        footer_textview = (TextView) footer_view.findViewById(R.id.listview_foot_more);
        footer_progressbar = (ProgressBar) footer_view.findViewById(R.id.listview_foot_progress);
        adapter = new DoctorQuestionListAdapter(activity, mQList);
        pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.pullToRefreshListView);
        // The footer is a real list row. onItemClick and onScrollStateChanged recognise it by
        // reference, not by position.
        pullToRefreshListView.addFooterView(footer_view);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.setOnScrollListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
    }

    /**
     * Sends exactly one Message to handler for every call, because the finally block always posts
     * it, even after an exception. The pageIndex parameter shadows the field, so the value passed
     * in is what gets sent. The page size is fixed at 10, and the handler's `size < 10` test
     * depends on that.
     */
    public void loadNetData(final int pageIndex, final Handler handler, final int listview_action) {
        new Thread() {
            @Override
            public void run() {
                loading = true;
                Message message = new Message();
                try {
                    JSONObject params = new JSONObject();
                    params.put("DoctorId", UserPreference.getUserInfo(0, activity));
                    params.put("PageIndex", String.valueOf(pageIndex));
                    params.put("PageSize", String.valueOf(10));

                    String strResult = HttpUtils.doPost(
                            "https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
                            new DataForApi(activity, "QueryReQuestionList", params).getNameValuePairWithoutSign());
                    JSONObject response = new JSONObject(strResult);
                    List<QuestionDetail> mQuestionDetailList = new ArrayList<QuestionDetail>();
                    // Only Code "0" carries data. "-2" and any other code both yield an empty list
                    // with `what` set to 0, so the handler treats them as success with no rows.
                    // Only an exception produces the -1 error path.
                    String resultCode = response.getString("Code");
                    if (resultCode.equals("0")) {
                        JSONObject data = response.getJSONObject("Data");
                        JSONArray mArray = data.getJSONArray("List");
                        // Count is the server's total, not the length of this page. For example,
                        // 23 matching questions broadcast 23 while this page holds 10 rows.
                        int number = Integer.valueOf(data.getString("Count"));
                        Intent intent = new Intent(
                                "com.raltatra.doctor.UPDATETOPNUMRECEIVER");
                        intent.putExtra("number", number);
                        intent.putExtra("type", 1);
                        activity.sendBroadcast(intent);
                        total = number;
                        if (mArray != null && mArray.length() != 0) {
                            for (int i = 0; i < mArray.length(); i++) {
                                mQList.RecordCount = mArray.length();
                                JSONObject mJo = mArray.getJSONObject(i);
                                QuestionDetail mQuestionDetail = new QuestionDetail();
                                mQuestionDetail.setAddTime(mJo.getString("AddTime"));
                                mQuestionDetail.setContent(mJo.getString("Content"));
                                mQuestionDetail.setUserName(mJo.getString("UserName"));
                                mQuestionDetail.setQuestionId(mJo.getString("QuestionId"));
                                mQuestionDetail.setReplyNum(mJo.getString("ReplyNum"));
                                mQuestionDetail.setNickName(mJo.getString("NickName"));
                                mQuestionDetailList.add(mQuestionDetail);
                            }
                        }
                        // `what` is the number of rows parsed, 0 to 10 here, so the handler takes
                        // its success branch.
                        message.what = mQuestionDetailList.size();
                        message.obj = mQuestionDetailList;
                    } else if (resultCode.equals("-2")) {
                        // Broadcasts zero only when no earlier "0" reply since the last refresh
                        // set total. A later page that returns "-2" therefore leaves a nonzero
                        // count in place.
                        if (total == 0) {
                            Intent intent = new Intent(
                                    "com.raltatra.doctor.UPDATETOPNUMRECEIVER");
                            intent.putExtra("number", 0);
                            intent.putExtra("type", 1);
                            activity.sendBroadcast(intent);
                        }
                        message.what = mQuestionDetailList.size();
                        message.obj = mQuestionDetailList;
                    } else {
                        Intent intent = new Intent(
                                "com.raltatra.doctor.UPDATETOPNUMRECEIVER");
                        intent.putExtra("number", 0);
                        intent.putExtra("type", 1);
                        activity.sendBroadcast(intent);
                        message.what = mQuestionDetailList.size();
                        message.obj = mQuestionDetailList;
                        LogUtil.e("RecommendFragment==>", response.getString("Msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // -1 marks failure. `obj` holds the exception, and the handler never casts it
                    // to a list in that branch.
                    message.what = -1;
                    message.obj = e;
                } finally {
                    // `arg1` is set in finally so that both the success and the failure messages
                    // carry the list action.
                    message.arg1 = listview_action;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * The Handler is created with no arguments on the thread that builds the fragment, so its
     * messages run there. All changes to the list and views therefore happen on that thread, never
     * on the request threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            if (msg.what >= 0) {
                List<QuestionDetail> qList = (List<QuestionDetail>) msg.obj;
                switch (msg.arg1) {
                    case 1:
                        // Case 1 notifies the adapter at once. Cases 2 and 3 rely on the notify in
                        // the size check below.
                        mQList.qList.clear();
                        mQList.qList.addAll(qList);
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:// 下拉刷新
                        mQList.qList.clear();
                        mQList.qList.addAll(qList);
                        break;
                    case 3:
                        mQList.qList.addAll(qList);
                        break;
                }
                // A page shorter than 10 means no more pages, so state 4 stops scroll loading. For
                // 23 rows, the pages are 10, 10 and 3, and the third sets state 4. A full page of
                // 10 sets state 5 even if it was the last one, so one more request follows and
                // returns fewer rows.
                if (qList.size() < 10) {
                    curLvDataState = 4;
                    adapter.notifyDataSetChanged();
                    footer_textview.setText(R.string.load_full);
                } else if (qList.size() == 10) {
                    curLvDataState = 5;
                    adapter.notifyDataSetChanged();
                    footer_textview.setText(R.string.load_more);
                }
            } else if (msg.what == -1) {
                ToastDialog.showToast(activity, activity.getResources().getString(R.string.network_error));
                // The failure leaves state 5, so scrolling to the footer again retries the same
                // page.
                curLvDataState = 5;
                footer_textview.setText(R.string.load_error);
                if (msg.arg1 == 3) {// 下一页加载失败，页数退回，重试时仍加载该页
                    pageIndex--;
                }
            }
            // Runs after both branches. An empty list always ends in state 6 with the empty text,
            // and state 6 blocks scroll loading.
            if (mQList.qList.size() == 0) {// 没有数据
                curLvDataState = 6;
                footer_textview.setText(R.string.load_empty);
            }
            footer_progressbar.setVisibility(View.GONE);
            // Only pull-to-refresh closes the refresh header and scrolls back to the first row.
            if (msg.arg1 == 2) {// 下拉刷新
                pullToRefreshListView.onRefreshComplete("最近更新：" + new Date().toLocaleString());
                pullToRefreshListView.setSelection(0);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is a leading row ahead of the data, so data item i sits at position i + 1. That is
        // why `position - 1` indexes qList below.
        if (position == 0 || view == footer_view)
            return;
        Intent intent = new Intent(activity, QuestionDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("isMyQuetion", "false");
        bundle.putSerializable("questionInfo", mQList.qList.get(position - 1));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 means later scroll loads continue from page 2.
        pageIndex = 1;
        total = 0;
        loadNetData(pageIndex, this.handler, 2);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll events are forwarded because this fragment is registered as the list's scroll
        // listener, and the pull-to-refresh list still needs them.
        pullToRefreshListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        pullToRefreshListView.onScrollStateChanged(view, scrollState);
        if (mQList.qList.size() == 0)
            return;
        boolean scrollEnd = false;
        try {
            // The footer's position equals the last visible position only while the footer is on
            // screen. Any exception is treated as "not at the end" so that no load starts.
            if (view.getPositionForView(footer_view) == view.getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e) {
            scrollEnd = false;
        }
        if (scrollEnd && curLvDataState == 5 && loading == false) {
            // 7: loading the next page
            pullToRefreshListView.setTag(7);
            footer_textview.setText(R.string.load_ing);
            footer_progressbar.setVisibility(View.VISIBLE);
            // The field is advanced before the request. The handler undoes this if the request
            // fails.
            pageIndex++;
            loadNetData(pageIndex, handler, 3);
        }
    }
}
