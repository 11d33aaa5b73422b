/*
 * Shows a doctor's membership-card services and lets the doctor choose which cards to offer and
 * which one to recommend. Every server call runs on a background thread that posts a JSON POST and
 * reports back through mHandler with a message code; all view changes happen in that handler. The
 * visible list `cardListData` is filled from `doctorCardList`, which the load thread writes before
 * it sends its message. Edit mode swaps the list for three month, quarter and year pickers, and
 * the save call sends the picked ids to the server. Edit state lives both in `isEdit` and in the
 * static `DoctorCardListAdapter.isEdit`, and the two must always be changed together.
 */
package com.raltatra.doctor.suo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.adapter.DoctorCardListAdapter;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.bean.DoctorCardAllBean;
import com.raltatra.doctor.a.model.bean.DoctorCardBean;
import com.raltatra.doctor.suo.PrivateDoctorActivity;
import com.raltatra.doctor.util.GsonUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.CustomProgressDlg;
import com.raltatra.doctor.widget.LinearLayoutForListView;
import com.raltatra.doctor.widget.ToastDialog;
import com.raltatra.doctor.widget.listener.DoctorSetRecommendListener;
import com.raltatra.doctor.widget.listener.FragmentSelectedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocPersMySerViceFragment extends Fragment implements
		View.OnClickListener, FragmentSelectedListener {

	/**
	 * Set in onAttach and passed as the Context to the adapters, the dialogs and every DataForApi
	 * request.
	 */
	private Activity mainActivity;
	private View mainView;

	/**
	 * Shows the cards already set, outside edit mode; hidden while `cardAllLayout` is visible.
	 */
	private LinearLayoutForListView my_service_list; // 我的服务列表
	private TextView cardCountTv;
	private LinearLayout timeNoSetLay; // 未配置时，显示
	private TextView setTimeTv;

	private LinearLayout cardAllLayout; // 列出全部卡
	private LinearLayoutForListView monthCardLay; // 月卡列表
	private LinearLayoutForListView seasonCardLay; // 季卡卡列表
	private LinearLayoutForListView yearCardLay; // 年卡列表
	private TextView cardEditTv; // 修改卡按钮
	private TextView cardSaveTv; // 保存卡按钮

	/**
	 * Backing list for cardListAdapter; its contents are replaced in place with clear/addAll so
	 * the adapter keeps the same reference.
	 */
	private List<DoctorCardBean> cardListData;
	private DoctorCardListAdapter cardListAdapter;

	/**
	 * Backing lists for the three pickers in edit mode; saveCardSet reads the `IsHave` flags from
	 * these same objects.
	 */
	private List<DoctorCardBean> monthListData;
	private List<DoctorCardBean> seasonListData;
	private List<DoctorCardBean> yearListData;
	private DoctorCardListAdapter monthCardListAdapter;
	private DoctorCardListAdapter seasonCardListAdapter;
	private DoctorCardListAdapter yearCardListAdapter;
	/**
	 * Written by the load thread and copied into cardListData on the UI thread once
	 * LOAD_MY_SERVICE_DATA_SUCCESS arrives.
	 */
	private List<DoctorCardBean> doctorCardList;

	private MyApplication myApplication;
	private CustomProgressDlg mCustomDialog;
	private String mDoctorId;

	/**
	 * Not read or written anywhere in this class.
	 */
	private boolean timeNotSet = false;
	private boolean isEdit = false; // 卡列表是否处于编辑状态
	/**
	 * Holds the "set N cards" text while the count view shows the edit heading, so cancelling or
	 * saving can put it back.
	 */
	private String lastCountStr; // 临时保存未编辑状态
	/**
	 * Message codes that the worker threads post to mHandler; each value is distinct so the switch
	 * can tell them apart.
	 */
	private final static int LOAD_MY_SERVICE_DATA_SUCCESS = 1004;
	private final static int LOAD_MY_SERVICE_DATA_FAIL = 1005;
	private final static int SERVICE_TIME_NOT_SET = 1006;
	private final static int SERVICE_CARD_NOT_SET = 1007;
	private final static int SET_RECOMMEND_CARD_SUCCESS = 1002;
	private final static int SET_RECOMMEND_CARD_FAIL = 1003;

	private final static int NET_ERROR = 1001;

	/**
	 * Receives every worker-thread result and does all UI updates; it first hides any progress
	 * dialog, so each reply closes the dialog opened for its request.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			hideProgressDialog();

			switch (msg.what) {

			case NET_ERROR:
				ToastDialog.showToast(mainActivity, "网络错误，请稍后重试");
				break;

			case SET_RECOMMEND_CARD_SUCCESS:
				try {
					// Exactly one card ends up with IsDefault "1": with pos 2 of four cards the
					// flags become 0,0,1,0.
					int pos = (Integer) msg.obj;
					for (int i = 0; i < cardListData.size(); i++) {
						if (pos == i) {
							cardListData.get(i).setIsDefault("1");
						} else {
							cardListData.get(i).setIsDefault("0");
						}
					}
					cardListAdapter.notifyDataSetChanged();
					// The custom list view has to rebuild its child views after
					// notifyDataSetChanged, or the screen keeps the old rows.
					my_service_list.fillLinearLayout();
				} catch (Exception e) {
				}
				break;

			case SET_RECOMMEND_CARD_FAIL:
				try {
					ToastDialog.showToast(mainActivity, msg.obj.toString());
				} catch (Exception e) {
				}
				break;

			case LOAD_MY_SERVICE_DATA_SUCCESS:
				try {
					// msg.obj always carries the Count field parsed from the response; the loader
					// sends 0 on failure.
					int count = (Integer) msg.obj;
					cardCountTv.setText("已设置了" + count + "种会员卡");
					cardListData.clear();
					cardListData.addAll(doctorCardList);
				} catch (Exception e) {
				}
				cardListAdapter.notifyDataSetChanged();
				my_service_list.fillLinearLayout();
				break;
			case LOAD_MY_SERVICE_DATA_FAIL:

				ToastDialog.showToast(mainActivity, "获取数据失败");
				break;
			case SERVICE_TIME_NOT_SET:
				timeNoSetLay.setVisibility(View.VISIBLE);
				break;
			// The server says no cards are set yet, so edit mode opens automatically; unlike the
			// manual edit click, the edit button is hidden, so the doctor can only leave by
			// saving.
			case SERVICE_CARD_NOT_SET:
				// 获取全部卡列表
				isEdit = true;
				DoctorCardListAdapter.isEdit = true;
				cardEditTv.setVisibility(View.GONE);
				cardSaveTv.setVisibility(View.VISIBLE);
				lastCountStr = cardCountTv.getText().toString().trim();
				cardCountTv.setText("设定会员卡：");
				my_service_list.setVisibility(View.GONE);
				cardAllLayout.setVisibility(View.VISIBLE);

				loadAllCardList();
				break;

			case GET_ALL_CARD_DATA_SUCCESS:
				// 显示卡设置列表
				try {
					showAllCardList((DoctorCardAllBean) msg.obj);
				} catch (Exception e) {
				}
				break;
			// Leaves edit mode the same way as the cancel branch in onClick, then reloads so the
			// list shows what the server now holds.
			case SET_CARD_SUCCESS:
				// 设置卡成功
				isEdit = false;
				DoctorCardListAdapter.isEdit = false;
				cardEditTv.setText("修改");
				cardEditTv.setVisibility(View.VISIBLE);
				cardSaveTv.setVisibility(View.INVISIBLE);
				my_service_list.setVisibility(View.VISIBLE);
				cardAllLayout.setVisibility(View.GONE);
				cardCountTv.setText(lastCountStr);

				ToastDialog.showToast(mainActivity, "设定成功");
				loadMyServiceData();
				break;

			case SET_CARD_FAIL:
				ToastDialog.showToast(mainActivity, "设定卡失败");
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData, because initData attaches adapters to the views that
		// initView looks up.
		mainView = inflater.inflate(R.layout.doc_pers_my_service_frg, null);

		myApplication = MyApplication.getInstance();

		initView();
		initData();
		return mainView;
	}

	private void initView() {
		my_service_list = (LinearLayoutForListView) mainView
				.findViewById(R.id.my_service_list);
		my_service_list.setOrientation(LinearLayout.VERTICAL);
		cardCountTv = (TextView) mainView.findViewById(R.id.card_count);
		timeNoSetLay = (LinearLayout) mainView
				.findViewById(R.id.time_not_set_lay);
		setTimeTv = (TextView) mainView.findViewById(R.id.set_the_time);
		cardEditTv = (TextView) mainView.findViewById(R.id.card_list_edit);
		cardSaveTv = (TextView) mainView.findViewById(R.id.card_save);
		cardAllLayout = (LinearLayout) mainView.findViewById(R.id.card_all_edit);
		monthCardLay = (LinearLayoutForListView) mainView
				.findViewById(R.id.month_card_list);
		seasonCardLay = (LinearLayoutForListView) mainView
				.findViewById(R.id.season_card_list);
		yearCardLay = (LinearLayoutForListView) mainView
				.findViewById(R.id.year_card_list);
		monthCardLay.setOrientation(LinearLayout.VERTICAL);
		seasonCardLay.setOrientation(LinearLayout.VERTICAL);
		yearCardLay.setOrientation(LinearLayout.VERTICAL);

		// 给点击事件注册监听器
		setTimeTv.setOnClickListener(this);
		cardEditTv.setOnClickListener(this);
		cardSaveTv.setOnClickListener(this);

	}

	private void initData() {
		// Index 0 of the stored user info is sent as DoctorId in every request of this class.
		mDoctorId = UserPreference.getUserInfo(0, getActivity());

		cardListData = new ArrayList<DoctorCardBean>();
		// Only the main list gets the recommend listener; the three edit-mode lists pass null.
		cardListAdapter = new DoctorCardListAdapter(mainActivity, cardListData,
				setRecommendListener);
		my_service_list.setAdapter(cardListAdapter);
		// The flag is static and shared by every DoctorCardListAdapter, so it is reset here to
		// start outside edit mode.
		DoctorCardListAdapter.isEdit = false;

		monthListData = new ArrayList<DoctorCardBean>();
		seasonListData = new ArrayList<DoctorCardBean>();
		yearListData = new ArrayList<DoctorCardBean>();

		monthCardListAdapter = new DoctorCardListAdapter(mainActivity,
				monthListData, null);
		seasonCardListAdapter = new DoctorCardListAdapter(mainActivity,
				seasonListData, null);
		yearCardListAdapter = new DoctorCardListAdapter(mainActivity,
				yearListData, null);
		monthCardLay.setAdapter(monthCardListAdapter);
		seasonCardLay.setAdapter(seasonCardListAdapter);
		yearCardLay.setAdapter(yearCardListAdapter);

		loadMyServiceData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_the_time:
			// 跳配置时间安排
			((PrivateDoctorActivity) mainActivity).setCurrentPage(1);
			break;
		case R.id.card_save:
			// 保存卡设置
			saveCardSet();
			break;
		// Toggles edit mode: entering saves the count text, shows the pickers and fetches every
		// available card; leaving restores the text and the list without saving.
		case R.id.card_list_edit:
			if (cardListAdapter != null) {
				if (!isEdit) {
					isEdit = true;
					DoctorCardListAdapter.isEdit = true;
					cardEditTv.setText("取消");
					cardSaveTv.setVisibility(View.VISIBLE);
					lastCountStr = cardCountTv.getText().toString().trim();
					cardCountTv.setText("设定会员卡：");

					my_service_list.setVisibility(View.GONE);
					cardAllLayout.setVisibility(View.VISIBLE);
					// 获取卡列表
					showProgressDialog("加载中...");
					loadAllCardList();
				} else {
					isEdit = false;
					DoctorCardListAdapter.isEdit = false;
					cardEditTv.setText("修改");
					cardSaveTv.setVisibility(View.INVISIBLE);
					my_service_list.setVisibility(View.VISIBLE);
					cardAllLayout.setVisibility(View.GONE);
					cardCountTv.setText(lastCountStr);
				}
			}
			// Runs in both branches, so that rows rebuild under the new static edit flag.
			my_service_list.fillLinearLayout();
			break;
		default:
			break;
		}

	}

	/**
	 * Called by the main list's adapter with the row index; it sends SetDefaultCard and, on
	 * success, the handler moves the default flag to that row.
	 */
	private DoctorSetRecommendListener setRecommendListener = new DoctorSetRecommendListener() {

		@Override
		public void setRecommend(final int pos) {
			if (cardListData == null || cardListData.get(pos) == null)
				return;
			// A card that is already the default causes no request.
			if ("1".equals(cardListData.get(pos).getIsDefault()))
				return;
			showProgressDialog("正在请求...");
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					try {
						JSONObject jsonObject2 = new JSONObject();
						jsonObject2.put("DoctorId", mDoctorId);

						jsonObject2.put("CardId", cardListData.get(pos)
								.getCardId());

						String strResult = HttpUtils
								.doPost(
										"https://api.doctorservice.example/WebServiceMobileClientApi.asmx/Excute",
										new DataForApi(mainActivity,
												"SetDefaultCard", jsonObject2)
												.getNameValueWithSign());

						// HttpUtils.doPost returning the string "0" is taken as a network failure;
						// any other result is parsed as JSON with Code and Msg.
						if ("0".equals(strResult)) {// 网络错误
							msg.what = NET_ERROR;
						} else {
							JSONObject mJs = new JSONObject(strResult);

							String resultCode = mJs.getString("Code");
							String resultMsg = mJs.getString("Msg");
							if ("0".equals(resultCode)) {
								msg.what = SET_RECOMMEND_CARD_SUCCESS;
								msg.obj = pos;
							} else {
								msg.what = SET_RECOMMEND_CARD_FAIL;
								msg.obj = resultMsg;
							}
						}

					} catch (JSONException e) {
						msg.what = SET_RECOMMEND_CARD_FAIL;
						msg.obj = "产生异常";
					}
					mHandler.sendMessage(msg);
				}
			}).start();
		}
	};

	/**
	 * 获取时间安排，如果获取的时候已经设置了时间就跳到卡列表，反之
	 * 
	 */

	@Override
	public void fragmentSelected() {
		// Only acts on a change: the not-set panel is shown, and the list cleared, just when it
		// was hidden; the data reloads just when the panel was visible and the time is now set.
		if (!DocPersServiceTimeFragment.isTimeSeted) {
			if (timeNoSetLay.getVisibility() == View.GONE) {
				timeNoSetLay.setVisibility(View.VISIBLE);
				cardListData.clear();
				cardListAdapter.notifyDataSetChanged();
				my_service_list.fillLinearLayout();
			}
		} else {
			if (timeNoSetLay.getVisibility() == View.VISIBLE) {
				timeNoSetLay.setVisibility(View.GONE);
				// The connection is checked before reloading, so no request is made offline and a
				// toast is shown instead.
				if (ConfigUtils.isNetworkConnected(mainActivity)) {
					loadMyServiceData();
				} else {
					ToastDialog.showToast(mainActivity,
							getString(R.string.network_error));
				}
			}
		}
	}

	/**
	 * Each call makes a new dialog and replaces the reference, so only the latest one can be
	 * dismissed by hideProgressDialog.
	 */
	private void showProgressDialog(String msg) {
		mCustomDialog = new CustomProgressDlg(mainActivity, R.style.MyDialog,
				msg);
		if (mCustomDialog != null) {
			mCustomDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (mCustomDialog != null && mCustomDialog.isShowing()) {
			mCustomDialog.dismiss();
			// Clearing the reference makes a second hide call do nothing.
			mCustomDialog = null;
		}
	}

	/**
	 * 加载安排，检查是否设置了时间
	 * 返回代码：-9（时间未设定），-2（卡未设定），成功时Data，Count已设置的卡总数
	 * List，已设置的卡列表
	 * 
	 */
	private void loadMyServiceData() {
		showProgressDialog("正在加载...");

		// The request is signed by DataForApi and posted to the web service; the response is
		// turned into one message code and sent to mHandler.
		new Thread() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				int count = 0;
				// The old list is emptied before the request, so a failed load leaves nothing
				// behind to copy.
				if (doctorCardList != null) {
					doctorCardList.clear();
				}
				try {
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("DoctorId", mDoctorId);
					String strResult = HttpUtils.doPost(
							"https://api.doctorservice.example/WebServiceMobileClientApi.asmx/Excute",
							new DataForApi(mainActivity, "QueryDoctorCardList",
									jsonObject2).getNameValueWithSign());

					if ("0".equals(strResult)) {// 网络错误
						msg.what = NET_ERROR;
					} else {
						JSONObject mJs = new JSONObject(strResult);

						String resultCode = mJs.getString("Code");
						String resultMsg = mJs.getString("Msg");

						if ("0".equals(resultCode)
								&& "Success".equals(resultMsg)) {
							JSONObject jsDt = mJs.getJSONObject("Data");
							count = Integer.parseInt(jsDt.getString("Count"));
							doctorCardList = GsonUtil.jsonArrayToList(
									jsDt.getString("List"), DoctorCardBean.class);
							// A success code with an empty or unparsable list is still reported as
							// a failure.
							if (doctorCardList != null
									&& doctorCardList.size() > 0) {
								msg.what = LOAD_MY_SERVICE_DATA_SUCCESS;
							} else {
								msg.what = LOAD_MY_SERVICE_DATA_FAIL;
							}
						} else if ("-9".equals(resultCode)) {
							msg.what = SERVICE_TIME_NOT_SET;
						} else if ("-2".equals(resultCode)) {
							msg.what = SERVICE_CARD_NOT_SET;
						} else {
							msg.what = LOAD_MY_SERVICE_DATA_FAIL;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = LOAD_MY_SERVICE_DATA_FAIL;

				}
				// Set after the try block so every message, including failures, carries a count (0
				// unless Count parsed).
				msg.obj = count;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 当设置未完成时，获取全部卡列表
	 * 
	 */
	private final static int GET_ALL_CARD_DATA_SUCCESS = 1008;

	/**
	 * Fetches every card the doctor may choose in edit mode; the caller is responsible for showing
	 * any progress dialog, and the handler hides it when the result arrives.
	 */
	private void loadAllCardList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				try {
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("DoctorId", mDoctorId);
					String strResult = HttpUtils.doPost(
							"https://api.doctorservice.example/WebServiceMobileClientApi.asmx/Excute",
							new DataForApi(mainActivity, "QueryCardList",
									jsonObject2).getNameValueWithSign());

					if ("0".equals(strResult)) {// 网络错误
						msg.what = NET_ERROR;
					} else {
						JSONObject mJs = new JSONObject(strResult);

						String resultCode = mJs.getString("Code");
						String resultMsg = mJs.getString("Msg");

						if ("0".equals(resultCode)
								&& "Success".equals(resultMsg)) {
							JSONObject jsDt = mJs.getJSONObject("Data");
							DoctorCardAllBean model = jsData2Model(jsDt);
							msg.what = GET_ALL_CARD_DATA_SUCCESS;
							msg.obj = model;
						} else {
							// Failures reuse the service-load failure code, so the user sees the
							// same "failed to get data" toast.
							msg.what = LOAD_MY_SERVICE_DATA_FAIL;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = LOAD_MY_SERVICE_DATA_FAIL;

				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 保存卡设置
	 */
	private final static int SET_CARD_SUCCESS = 1009;
	private final static int SET_CARD_FAIL = 1010;

	/**
	 * Joins the CardId of every picker row whose IsHave is "1" (month rows first, then quarter,
	 * then year) into a comma-separated string and counts them.
	 */
	private void saveCardSet() {
		StringBuffer sb = new StringBuffer();
		int count = 0;
		if (monthListData != null) {
			for (int i = 0; i < monthListData.size(); i++) {
				if ("1".equals(monthListData.get(i).getIsHave())) {
					// count doubles as the first-item check, so commas go only between ids: month
					// ids 3 and 5 with year id 9 give "3,5,9" and a count of 3.
					if (count == 0) {
						sb.append(monthListData.get(i).getCardId());
					} else {
						sb.append(",").append(monthListData.get(i).getCardId());
					}
					count++;
				}
			}
		}

		if (seasonListData != null) {
			for (int i = 0; i < seasonListData.size(); i++) {
				if ("1".equals(seasonListData.get(i).getIsHave())) {
					if (count == 0) {
						sb.append(seasonListData.get(i).getCardId());
					} else {
						sb.append(",").append(seasonListData.get(i).getCardId());
					}
					count++;
				}
			}

		}
		if (yearListData != null) {

			for (int i = 0; i < yearListData.size(); i++) {
				if ("1".equals(yearListData.get(i).getIsHave())) {
					if (count == 0) {
						sb.append(yearListData.get(i).getCardId());
					} else {
						sb.append(",").append(yearListData.get(i).getCardId());
					}
					count++;
				}
			}

		}

		// Final copies for the worker thread; with nothing picked it sends an empty id string and
		// a count of "0".
		final int idCount = count;
		final String idStr = sb.toString();
		showProgressDialog("正在保存...");
		new Thread(new Runnable() {
			@Override
			public void run() {

				Message msg = mHandler.obtainMessage();
				try {
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("DoctorId", mDoctorId);
					jsonObject2.put("CardIds", idStr); // 卡id列表，用","分开
					jsonObject2.put("CardNum", String.valueOf(idCount)); // 卡总数

					String strResult = HttpUtils.doPost(
							"https://api.doctorservice.example/WebServiceMobileClientApi.asmx/Excute",
							new DataForApi(mainActivity, "SetDoctorCard",
									jsonObject2).getNameValueWithSign());

					if ("0".equals(strResult)) {// 网络错误
						msg.what = NET_ERROR;
					} else {
						JSONObject mJs = new JSONObject(strResult);

						String resultCode = mJs.getString("Code");
						mJs.getString("Msg");

						if ("0".equals(resultCode)
								&& "Success".equals("Success")) {
							msg.what = SET_CARD_SUCCESS;
						} else {
							msg.what = SET_CARD_FAIL;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = SET_CARD_FAIL;
				}
				mHandler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Json数据转模型
	 */
	private DoctorCardAllBean jsData2Model(JSONObject json) {
		// Fills the fields in order and stops at the first missing key or bad list, returning a
		// partly filled model rather than null.
		DoctorCardAllBean model = new DoctorCardAllBean();
		try {
			model.setMonthCount(json.getString("MonthCount"));
			model.setQuarterCount(json.getString("QuarterCount"));
			model.setYearCount(json.getString("YearCount"));
			model.setMonthList(GsonUtil.jsonArrayToList(
					json.getString("MonthList"), DoctorCardBean.class));

			model.setQuarterList(GsonUtil.jsonArrayToList(
					json.getString("QuarterList"), DoctorCardBean.class));

			model.setYearList(GsonUtil.jsonArrayToList(
					json.getString("YearList"), DoctorCardBean.class));
		} catch (Exception e) {

		}

		return model;
	}

	/**
	 * Each period is handled on its own: its list is replaced and its heading shown only when its
	 * count parses above 0 and its list is non-empty.
	 */
	private void showAllCardList(DoctorCardAllBean model) {
		boolean monSus = false, seaSus = false, yeaSus = false;
		if (model != null) {
			// A null or non-numeric count throws here; the catch hides only that period and leaves
			// the others unaffected.
			try {
				if (Integer.parseInt(model.getMonthCount()) > 0
						&& model.getMonthList() != null
						&& model.getMonthList().size() > 0) {
					monthListData.clear();
					monthListData.addAll(model.getMonthList());
					monthCardListAdapter.notifyDataSetChanged();
					monthCardLay.fillLinearLayout();
					monSus = true;
				}
			} catch (Exception e) {

			}
			try {
				if (Integer.parseInt(model.getQuarterCount()) > 0
						&& model.getQuarterList() != null
						&& model.getQuarterList().size() > 0) {
					seasonListData.clear();
					seasonListData.addAll(model.getQuarterList());
					seasonCardListAdapter.notifyDataSetChanged();
					seasonCardLay.fillLinearLayout();
					seaSus = true;
				}
			} catch (Exception e) {

			}

			try {
				if (Integer.parseInt(model.getYearCount()) > 0
						&& model.getYearList() != null
						&& model.getYearList().size() > 0) {
					yearListData.clear();
					yearListData.addAll(model.getYearList());
					yearCardListAdapter.notifyDataSetChanged();
					yearCardLay.fillLinearLayout();
					yeaSus = true;
				}
			} catch (Exception e) {

			}

			// A period that failed its check keeps whatever rows it held before, but its heading
			// view is hidden.
			if (!monSus) {
				mainView.findViewById(R.id.month_card_tv).setVisibility(
						View.GONE);
			} else {
				mainView.findViewById(R.id.month_card_tv).setVisibility(
						View.VISIBLE);
			}
			if (!seaSus) {
				mainView.findViewById(R.id.season_card_tv).setVisibility(
						View.GONE);
			} else {
				mainView.findViewById(R.id.season_card_tv).setVisibility(
						View.VISIBLE);
			}
			if (!yeaSus) {
				mainView.findViewById(R.id.year_card_tv).setVisibility(
						View.GONE);
			} else {
				mainView.findViewById(R.id.year_card_tv).setVisibility(
						View.VISIBLE);
			}

		}
	}

}
