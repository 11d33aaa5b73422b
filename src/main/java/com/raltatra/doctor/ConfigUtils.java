/*
 * Shared helpers for the screens: wrappers over device, string and chat utilities, input checks,
 * time formatting, status labels, paging and bottom-sheet dialogs. dealResult ties the paging
 * pieces together. It parses a DataDetailDo reply, clears the list for refresh tags, works out the
 * end of the list through getMaxPageIndex, and signals the list handler. All dialog builders go
 * through createBottomDialog, which wires one click listener to several views.
 */
package com.raltatra.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;

import com.raltatra.doctor.a.model.bean.DataDetailDo;
import com.raltatra.doctor.huanyou.chat.XMPPHelper;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.JsonUtil;
import com.raltatra.doctor.util.StringUtil;
import com.raltatra.doctor.widget.CustomListView;
import com.raltatra.doctor.widget.ToastDialog;
import com.raltatra.doctor.widget.handlers.ListViewHandler;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 公共工具方法
 */
@SuppressLint("SimpleDateFormat")
public class ConfigUtils {
	/**
	 * Items per page, used only to turn a total count into a page count.
	 */
	private static final int PAGE_SIZE = 10;// 每页条数

	public static boolean isNetworkConnected(Context context) {
		return DeviceInfo.isNetworkConnected(context);
	}

	/**
	 * @return 0：无网络
	 */
	public static int getNetworkState(Context context) {
		return DeviceInfo.getNetworkState(context);
	}

	public static float typedValueApplyDimension(Context context, float dip) {
		return DeviceInfo.typedValueApplyDimension(context, dip);
	}

	public static boolean isEmpty(String str) {
		return StringUtil.isEmpty(str);
	}

	/**
	 * Falls back to the raw text only when the UTF-8 charset is reported as unsupported.
	 */
	public static String getStringURLEncoder(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	public static boolean isMobileNO(String mobile) {
		// Accepts exactly 11 digits whose first digit is 1 and second is 3 to 9: "13000000000"
		// passes and "12000000000" fails. A null argument throws.
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String email) {
		return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean hasInstallWechat(Context context) {
		try {
			// Looks up the named package with no extra details (flag 0). NameNotFoundException
			// means it is not installed.
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 图片转为Base64文本，用于上传的FileBytes
	 */
	public static String BitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 90. NO_WRAP keeps the Base64 text on one line, so it can go into a form
		// field without embedded line breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 时间戳(秒)转为 yyyy-MM-dd HH:mm，非时间戳原样返回
	 */
	public static String getDateFromtime(String time) {
		return formatTime(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 时间戳(秒)转为 yyyy-MM-dd，非时间戳原样返回
	 */
	public static String getDateFromtimeNodayTime(String time) {
		return formatTime(time, "yyyy-MM-dd");
	}

	private static String formatTime(String time, String pattern) {
		try {
			// Seconds are multiplied by 1000 into milliseconds ("60" becomes 60000 ms) and
			// formatted in the device time zone. Empty, null or non-numeric text throws
			// NumberFormatException and is returned unchanged.
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(time) * 1000));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	public static String getSex(int sex) {
		// Any value other than 1, including 0, yields the second label.
		return sex == 1 ? "男" : "女";
	}

	/**
	 * 电话咨询订单状态
	 */
	public static String getState(int state) {
		// Unknown codes map to an empty string rather than throwing. The same holds for every
		// status mapper below.
		switch (state) {
		case 1:
			return "待付款";
		case 2:
			return "待通话";
		case 3:
			return "已删除";
		case 4:
			return "已通话";
		default:
			return "";
		}
	}

	/**
	 * 转诊订单状态
	 */
	public static String getzhuanzhenState(int state) {
		// Codes 1, 3 and 4 have labels. Any other code, 2 included, shows as empty.
		switch (state) {
		case 1:
			return "待审核";
		case 3:
			return "已拒绝";
		case 4:
			return "已接诊";
		default:
			return "";
		}
	}

	/**
	 * 私人医生订单状态
	 */
	public static String getPriorderState(int state) {
		switch (state) {
		case 1:
			return "待付款";
		case 2:
			return "已付款";
		case 3:
			return "已删除";
		default:
			return "";
		}
	}

	/**
	 * 转诊目的
	 */
	public static String getPurposeState(int purpose) {
		switch (purpose) {
		case 1:
			return "门诊";
		case 2:
			return "住院";
		case 3:
			return "手术";
		default:
			return "";
		}
	}

	/**
	 * 提现状态
	 */
	public static String getDoPosState(int state) {
		switch (state) {
		case 0:
			return "处理中";
		case 1:
			return "已提现";
		case 2:
			return "提现失败";
		default:
			return "";
		}
	}

	/**
	 * 刷新(1001、1003)和跳页(1004)时清空原有数据
	 */
	public static boolean isClearData(int tag) {
		return tag == 1001 || tag == 1003 || tag == 1004;
	}

	/**
	 * True once the page index reaches the page count. Count "25" gives 3 pages, so index 3 is the
	 * end and 2 is not. Count "0" gives 0 pages, so every non-negative index is the end.
	 */
	public static boolean isLoadEnd(int pageIndex, String count) {
		return pageIndex >= getMaxPageIndex(count);
	}

	public static int getMaxPageIndex(String count) {
		// Ceiling division: (25 + 9) / 10 = 3, and "20" gives (20 + 9) / 10 = 2. A non-numeric
		// count throws NumberFormatException.
		return (Integer.parseInt(count) + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	/**
	 * 处理分页列表的返回结果
	 */
	public static <T> void dealResult(Activity activity, CustomListView listView, int tag, List<T> list,
			String result, Class<T> c, int pageIndex, BaseAdapter adapter, ListViewHandler handler) {
		// Both the pull-to-refresh and load-more indicators are stopped, whichever one started
		// this request.
		listView.onRefreshComplete();
		listView.onLoadMoreComplete();
		// Refresh and jump tags drop the old rows before new ones are appended. Any other tag
		// appends to what is already there.
		if (isClearData(tag)) {
			list.clear();
		}
		DataDetailDo mResult = JsonUtil.Json2T(result, DataDetailDo.class);
		// Code "0" is success: the end-of-list flag comes from the total count, and the reply's
		// JSON array is mapped into items of type c. A no-data code only marks the end. Any other
		// code shows the server message and adds nothing.
		if (mResult.getCode().equals("0")) {
			listView.setIsLoadEnd(isLoadEnd(pageIndex, mResult.getData().getCount()));
			list.addAll(JsonUtil.Json2List(mResult.getData().getList().toString(), c));
		} else if (StringUtil.isNoData(mResult.getCode())) {
			listView.setIsLoadEnd(true);
		} else {
			ToastDialog.showToast(activity, mResult.getMsg());
		}
		// 1105 and 1103 go to the caller's handler to report an empty or non-empty list. The
		// adapter is notified only when rows exist.
		if (list.size() == 0) {
			handler.sendEmptyMessage(1105);
		} else {
			handler.sendEmptyMessage(1103);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 拍照、从相册选择对话框
	 */
	public static Dialog createPhotoDialog(Activity activity, View.OnClickListener listener) {
		// Every listed id gets the same listener, so the listener must branch on the clicked
		// view's id.
		Dialog dialog = createBottomDialog(activity, R.layout.member_takphoto_pop, listener, R.id.take_photo,
				R.id.select_from_local, R.id.cancel);
		dialog.show();
		return dialog;
	}

	/**
	 * 查看大图、删除图片对话框
	 */
	public static Dialog showChooseEditDialog(Activity activity, View.OnClickListener listener) {
		Dialog dialog = createBottomDialog(activity, R.layout.dialog_choose_edit, listener, R.id.btn_camera,
				R.id.btn_album, R.id.cancel);
		dialog.show();
		return dialog;
	}

	/**
	 * 分享对话框，由调用者show
	 */
	public static Dialog showShareDialog(Activity activity, View.OnClickListener listener) {
		// Unlike the two builders above, this one returns the dialog without showing it.
		return createBottomDialog(activity, R.layout.dialog_share, listener, R.id.wechat_share,
				R.id.wxcircle_share, R.id.sina_share, R.id.qq_share, R.id.dialog_cancel);
	}

	/**
	 * Builds a full-width bottom sheet. The layout is inflated without a parent, the listener is
	 * attached to every id, and the window is sized MATCH_PARENT by WRAP_CONTENT, pinned to the
	 * bottom and given the popup animation. An id that is not in the layout makes findViewById
	 * return null, and the call throws.
	 */
	private static Dialog createBottomDialog(Activity activity, int layoutId, View.OnClickListener listener, int... ids) {
		Dialog dialog = new Dialog(activity, R.style.MyDialog);
		View contentView = LayoutInflater.from(activity).inflate(layoutId, null);
		for (int id : ids) {
			contentView.findViewById(id).setOnClickListener(listener);
		}
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.PopupAnimation);
		return dialog;
	}

	/**
	 * 把文本中的表情(如 ":f000:")转为表情图片
	 */
	public static CharSequence convertNormalStringToSpannableString(Context context, String message, boolean small) {
		// Both overloads hand their arguments unchanged to XMPPHelper.
		return XMPPHelper.convertNormalStringToSpannableString(context, message, small);
	}

	public static CharSequence convertNormalStringToSpannableString(Context context, SpannableString spannable,
			boolean small) {
		return XMPPHelper.convertNormalStringToSpannableString(context, spannable, small);
	}
}
