/*
 * Shows a paged list of telephone-consultation orders with state 3 for the logged-in doctor,
 * stored in mQuerypayModel and shown through QuerypayListAdapter. onCreateView wires the views and
 * starts the first query. QueryPhoneTask fetches a page in the background, then on the UI thread
 * updates the total count and unread badge and either replaces or appends rows depending on
 * Query_Tag. The adapter's callback asks for the next page. Tapping an unread row marks it read
 * locally, lowers both unread counters, reports it through ReadTask, then opens
 * TelOrderDetailActivity.
 */
package com.raltatra.doctor.suo.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.adapter.QuerypayListAdapter;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.QueryWaitPayModel;
import com.raltatra.doctor.a.model.bean.WaitDetail;
import com.raltatra.doctor.suo.TelOrderDetailActivity;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.CustomProgressDlg;
import com.raltatra.doctor.widget.ToastDialog;
import com.raltatra.doctor.widget.listener.AdapterReturnListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已删除页面
 *
 */
public class AlreadyDeleteFragment extends Fragment {
    /**
     * 加载更多
     */
    private static int LOAD_MORE = 1002;
    /**
     * One-based page number sent as PageIndex. The load-more callback raises it, and a -2 answer
     * on a later page lowers it again.
     */
    private int currentPage = 1; //当前页
    /**
     * Sent as PageSize, and also used to decide the end of the list: a page with fewer rows than
     * this marks the adapter as ended.
     */
    private int EACH_PAGE_SIZE = 10; //每页显示的数量

    private ListView waitlistview;
    /**
     * noticeview and allnum are looked up in the host activity's layout, not in this fragment's
     * view, so the activity shows the badge and the count that this fragment updates.
     */
    private TextView noticeview;
    private TextView allnum; //列表数量
    private CustomProgressDlg dialog;
    /**
     * The row list is shared by the adapter and the click handler, and list view positions are
     * used directly as indices into mwaitpayList.
     */
    private QueryWaitPayModel mQuerypayModel = new QueryWaitPayModel();
    private QuerypayListAdapter qpaylistadapter;
    private MyApplication myApplication;
    private RelativeLayout network_error;
    private LinearLayout no_data_txt;
    /**
     * Passes the clicked order id to ReadTask, so it must be set before that task is started.
     */
    private String orderid;
    private Context context;
    /**
     * Decides whether a successful page replaces the list (1001) or is appended to it. It starts
     * at 1001 and is switched to LOAD_MORE by the adapter callback, which never sets it back.
     */
    private int Query_Tag = 1001;

    public AlreadyDeleteFragment() {
    }

    /**
     * The stored context is overwritten with the host activity in onCreateView.
     */
    public AlreadyDeleteFragment(Context context) {
        super();
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();


        View view = inflater.inflate(R.layout.activity_test_layout, null);

        myApplication = MyApplication.getInstance();

        // The list, the empty-state panel and the network-error panel share one layout, and
        // mHandler switches between them.
        waitlistview = (ListView) view.findViewById(R.id.text);
        no_data_txt = (LinearLayout) view.findViewById(R.id.no_data);
        network_error = (RelativeLayout) view.findViewById(R.id.network_error);

        /**
         * 通知的数量 和 列表的数量
         */
        noticeview = (TextView) getActivity().findViewById(R.id.feedbacknotice);
        allnum = (TextView) getActivity().findViewById(R.id.had_feedback_num);

        // Dismissed when a page query finishes.
        dialog = new CustomProgressDlg(getActivity(), R.style.MyDialog, "正在查询订单...");
        /**
         * 创建一个listadapter
         */
        qpaylistadapter = new QuerypayListAdapter(getActivity(), mQuerypayModel, adapterReturnListener);

        /**
         * 数据请求
         */
        requestData(1001);

        /**
         * 设置适配器
         */
        waitlistview.setAdapter(qpaylistadapter);

        waitlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent mintent = new Intent(getActivity(), TelOrderDetailActivity.class);
                WaitDetail mwaitDetail = mQuerypayModel.mwaitpayList.get(position
                );

                // Only rows with IsRead 0 run the read handling. Rows already read go straight to
                // the detail screen.
                if (mQuerypayModel.mwaitpayList.get(position).getIsRead() == 0) {
                    mQuerypayModel.mwaitpayList.get(position).setIsRead(1);

                    // The badge text is parsed as an int and lowered by one, so "3" becomes "2".
                    // It is hidden once it reaches 0 or less.
                    noticeview.setText(String.valueOf(Integer.parseInt(noticeview.getText().toString()) - 1));
                    // Keeps the application-wide unread counter in step with the on-screen badge.
                    myApplication.setOrderTelUnreadNum(myApplication.getOrderTelUnreadNum() - 1);
                    orderid = String.valueOf(mwaitDetail.getOrderId());

                    if (Integer.parseInt(noticeview.getText().toString()) <= 0) {
                        noticeview.setVisibility(View.GONE);
                    }

                    // ReadTask reads the orderid field set just above.
                    new ReadTask().execute();
                    qpaylistadapter.notifyDataSetChanged();
                }

                Bundle bundle = new Bundle();
                // The detail screen gets the flag "istelorder" with the value "is", and the
                // Serializable row under "mwaitDetail".
                bundle.putString("istelorder", "is");
                bundle.putSerializable("mwaitDetail", mwaitDetail);
                mintent.putExtras(bundle);
                startActivity(mintent);
            }
        });
        return view;
    }


    /**
     * With tag 1001, runs the first-page query, or shows the network-error panel when offline.
     * With tag 1003, it only shows a toast when offline and never queries. Other tags do nothing.
     */
    private void requestData(final int query_tag) {
        switch (query_tag) {
            //first query所有数据
            case 1001:
                if (ConfigUtils.isNetworkConnected(context)) {
                    new QueryPhoneTask().execute();
                } else {
                    mHandler.sendEmptyMessage(NETWORK_ERROR);
                }
                break;
            case 1003:
                if (!ConfigUtils.isNetworkConnected(context)) {
                    ToastDialog.showToast(context, getString(R.string.network_error));
                }
                break;
        }
    }


    private static final int NETWORK_ERROR = 1101;
    private static final int IS_NO_DATA = 1102;
    /**
     * Switches which of the three panels is visible. Message 1 lowers the application's unread
     * counter by one.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NETWORK_ERROR:
                    waitlistview.setVisibility(View.GONE);
                    network_error.setVisibility(View.VISIBLE);
                    no_data_txt.setVisibility(View.GONE);
                    break;
                case IS_NO_DATA:
                    waitlistview.setVisibility(View.GONE);
                    network_error.setVisibility(View.GONE);
                    no_data_txt.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    myApplication.setOrderTelUnreadNum(myApplication.getOrderTelUnreadNum() - 1);
                    break;
            }
        }

        ;
    };


    private class QueryPhoneTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String resultString = null;

            try {
                JSONObject requestJson = new JSONObject();
                // The request carries the DoctorId from stored user info slot 0, OrderState "3",
                // and the page index and size as strings.
                requestJson.put("DoctorId", UserPreference.getUserInfo(0, getActivity()));
                requestJson.put("OrderState", "3");
                requestJson.put("PageIndex", currentPage + "");
                requestJson.put("PageSize", EACH_PAGE_SIZE + "");

                // Posts a signed QueryDoctorOrderTelList request and hands the response text to
                // onPostExecute. A JSONException leaves the result null.
                String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
                        new DataForApi(context, "QueryDoctorOrderTelList", requestJson)
                                .getNameValueWithSign());
                System.out.println("电话咨询订单信息——" + strResult.toString());
                resultString = strResult.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resultString;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();

            try {
                JSONObject resultJson = new JSONObject(result);
                // resultMsg holds the Code field: "0" is success, "-2" means no data, and anything
                // else shows Msg as a long toast.
                String resultMsg = resultJson.getString("Code");
                String Msg = resultJson.getString("Msg");

                if (resultMsg.equals("0")) {
                    JSONObject data = resultJson.getJSONObject("Data");
                    // The count and the unread badge come from Data. An UnreadNum of "0" hides the
                    // badge.
                    allnum.setText(data.getString("Count"));
                    if (data.getString("UnreadNum").equals("0")) {
                        noticeview.setVisibility(View.GONE);
                    } else {
                        noticeview.setVisibility(View.VISIBLE);
                        noticeview.setText(data.getString("UnreadNum"));
                    }

                    JSONArray mArray = null;
                    // getJSONArray throws on a missing List, so that case goes to the catch. An
                    // empty List leaves the current rows unchanged.
                    mArray = data.getJSONArray("List");
                    //没有更多数据
                    if (mArray == null || mArray.length() == 0) {
                    } else {
                        List<WaitDetail> mDetailList = new ArrayList<WaitDetail>();
                        for (int i = 0; i < mArray.length(); i++) {
                            // RecordCount is set to the size of this page, not to the overall
                            // Count.
                            mQuerypayModel.RecordCount = mArray.length();
                            JSONObject mJo = mArray.getJSONObject(i);
                            WaitDetail mwaitDetail = new WaitDetail();
                            mwaitDetail.setOrderId(mJo.getString("OrderId"));
                            mwaitDetail.setAge(mJo.getInt("Age"));
                            mwaitDetail.setNickName(mJo.getString("NickName"));
                            mwaitDetail.setAddTime(mJo.getString("AddTime"));
                            mwaitDetail.setSex(mJo.getString("Sex"));
                            mwaitDetail.setDiseaseDesc(mJo.getString("DiseaseDesc"));
                            mwaitDetail.setIsRead(mJo.getInt("IsRead"));
                            mwaitDetail.setDuration(mJo.getInt("Duration"));
                            mwaitDetail.setOrderState(mJo.getInt("OrderState"));
                            mwaitDetail.setServerFee(mJo.getString("ServerFee"));
                            mwaitDetail.setTalkTime(mJo.getString("TalkTime"));

                            mDetailList.add(mwaitDetail);

                        }

                        if (Query_Tag == 1001) {
                            // Only the first query clears the old rows. Load-more pages are added
                            // after them.
                            mQuerypayModel.mwaitpayList.clear();
                        }

                        mQuerypayModel.mwaitpayList.addAll(mDetailList);
                        // With a page size of 10, a page of 7 rows sets isEnd to true. A page of
                        // exactly 10 leaves it false, so one more load can be asked for.
                        boolean isEnd = EACH_PAGE_SIZE > mArray.length() ? true
                                : false;
                        qpaylistadapter.isEnd = isEnd;
                        qpaylistadapter.notifyDataSetChanged();

                    }


                } else if (resultMsg.equals("-2")) {

                    // A -2 on the first page means there are no orders, so the empty panel is
                    // shown. On a later page, the page number is stepped back so the next load
                    // asks for the same page again.
                    if (currentPage <= 1) {
                        mHandler.sendEmptyMessage(IS_NO_DATA);
                        return;
                    } else {
                        currentPage--;
                    }
                    qpaylistadapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(context, resultJson.getString("Msg"), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Ignores flag and position. Every call switches to append mode, moves to the next page and
     * starts a query.
     */
    AdapterReturnListener adapterReturnListener = new AdapterReturnListener() {

        @Override
        public void execute(int flag, int postion) {
            Query_Tag = LOAD_MORE;
            currentPage++;
            new QueryPhoneTask().execute();
        }
    };


    private class ReadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject requestJson = new JSONObject();
                // Sends UpdateReadState for the clicked order with Type "1".
                requestJson.put("Id", orderid);
                requestJson.put("Type", "1");
                String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
                        new DataForApi(context, "UpdateReadState", requestJson)
                                .getNameValueWithSign());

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
            try {
                JSONObject jo = new JSONObject(result);
                // The reply's Msg is compared with "success", but the result is not used
                // afterwards.
                boolean state = jo.getString("Msg").equals("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
