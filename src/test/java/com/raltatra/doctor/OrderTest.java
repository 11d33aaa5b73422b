/*
 * Walks the doctor's order screens under Robolectric against the stub server. Login leads to the
 * diagnose tab, its order row to an overview of unread counts, and each overview row to a tabbed
 * order screen whose pages are ListViews inside a ViewPager's FragmentPagerAdapter. Tests read
 * what those pages and counters show, open details by tapping rows, and check both the app-wide
 * unread counts and the server's orders table. A detail screen comes back through returned(),
 * which hands its result to the tabbed screen and pauses and resumes it. Helpers texts() and ids()
 * turn views and rows into strings compared in one assertion.
 */
package com.raltatra.doctor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raltatra.doctor.a.MainTabActivity;
import com.raltatra.doctor.suo.AskPhoneOderActivity;
import com.raltatra.doctor.suo.FinanceCenterActivity;
import com.raltatra.doctor.suo.MyDiagnoseActivity;
import com.raltatra.doctor.suo.MyOrderActivity;
import com.raltatra.doctor.suo.MypatientActivity;
import com.raltatra.doctor.suo.PrivateDoctorOderActivity;
import com.raltatra.doctor.suo.PrivateOrderDetailActivity;
import com.raltatra.doctor.suo.ServiceSettingActivity;
import com.raltatra.doctor.suo.TelOrderDetailActivity;
import com.raltatra.doctor.suo.TransferActivity;
import com.raltatra.doctor.suo.ZhuanZhenOrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTestBase {

	/** Logs in and opens the my-diagnose tab, the tab the main screen shows first (Robolectric's TabHost starts none). */
	private Activity diagnoseTab() {
		MainTabActivity main = start(MainTabActivity.class, loginAsDoctor());
		// The first tab's content intent is read from the current tab spec and started by hand as
		// its own activity.
		return start(MyDiagnoseActivity.class, shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	/** The order screen that a row of "my orders" (reached from the my-diagnose tab) opens. */
	@SuppressWarnings("unchecked")
	private ActivityController<Activity> orders(int row) throws Exception {
		Activity diagnose = diagnoseTab();
		click(diagnose, R.id.my_diagnose_order);
		Activity myOrder = start(MyOrderActivity.class, nextStarted(diagnose));
		click(myOrder, row);
		Intent intent = nextStarted(myOrder);
		// The screen's class is known only from the intent, so it is loaded by name; setup runs it
		// through create to resume, and the controller is returned so callers can pause, resume or
		// recreate it.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	private ListView list(Activity a, int page) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		// Each page's list is found by the id text inside the fragment's view.
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.text);
	}

	/** What the views show, "" for a hidden one, joined by spaces. */
	private String texts(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			View v = a.findViewById(id);
			// A space goes only between entries, and a hidden view adds an empty string, so a
			// hidden last view leaves a trailing space, as in "1 1 2 1 1 ".
			sb.append(sb.length() == 0 ? "" : " ").append(v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() : "");
		}
		return sb.toString();
	}

	/** The order numbers of the list's rows (a last "loading more" row has none). */
	private String ids(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			JsonObject row;
			try {
				// Each adapter item is turned into JSON with Gson to read its number; the footer's
				// getItem throws IndexOutOfBoundsException, which ends the loop.
				row = ApiServer.GSON.toJsonTree(list.getAdapter().getItem(i)).getAsJsonObject();
			} catch (IndexOutOfBoundsException footer) {
				break;
			}
			// Rows of different types name the field OrderId or orderId, and whichever is present
			// is used.
			sb.append(sb.length() == 0 ? "" : ",").append(row.get(row.has("OrderId") ? "OrderId" : "orderId").getAsString());
		}
		return sb.toString();
	}

	/** Taps a row and answers the screen it opens. */
	private Intent tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The list's context is the screen holding it, so the started intent is read from that
		// screen.
		return nextStarted((Activity) list.getContext());
	}

	private JsonObject order(String id) {
		// Looks up the stored order in the server's orders table by its OrderId.
		return ApiServer.find(server.rows("orders"), "OrderId", id);
	}

	@Test
	public void diagnoseTabLeadsToOrdersPatientsServicesAndFinance() {
		Activity diagnose = diagnoseTab();
		int[] rows = { R.id.my_diagnose_order, R.id.my_diagnose_patient, R.id.my_diagnose_service, R.id.my_diagnose_finance };
		Class<?>[] screens = { MyOrderActivity.class, MypatientActivity.class, ServiceSettingActivity.class, FinanceCenterActivity.class };
		// rows and screens line up by index: each overview row must start the screen at the same
		// index.
		for (int i = 0; i < rows.length; i++) {
			click(diagnose, rows[i]);
			assertEquals(screens[i].getName(), nextStarted(diagnose).getComponent().getClassName());
		}
	}

	@Test
	public void myOrdersShowTheUnreadCountsOfEachKind() {
		Activity diagnose = diagnoseTab();
		click(diagnose, R.id.my_diagnose_order);
		Activity myOrder = start(MyOrderActivity.class, nextStarted(diagnose));
		// Hidden counters would show as empty here, so all three must be visible.
		assertEquals("5 2 2", texts(myOrder, R.id.my_order_telconsult_num, R.id.my_order_changediagnose_num,
				R.id.my_order_personaldoctor_num));
	}

	@Test
	public void orderPagesComeBackWhenTheSystemRecreatesTheScreen() throws Exception {
		Activity diagnose = diagnoseTab();
		click(diagnose, R.id.my_diagnose_order);
		Activity myOrder = start(MyOrderActivity.class, nextStarted(diagnose));
		for (int row : new int[] { R.id.my_order_telconsult_layout, R.id.my_order_changediagnose_layout, R.id.my_order_personaldoctor_layout }) {
			click(myOrder, row);
			Intent intent = nextStarted(myOrder);
			// recreate tears the screen down and builds it again, as the system does, after the
			// first setup.
			FragmentActivity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class), intent).setup().recreate().get();
			// FragmentPagerAdapter tags each page's fragment with the pager id and position, so
			// page 0 is found again after recreation.
			ListView first = (ListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView().findViewById(R.id.text);
			waitUntil(() -> first.getAdapter().getCount() > 0);
		}
	}

	@Test
	public void phoneOrdersCountMarkReadPageAndShowDetail() throws Exception {
		Activity a = orders(R.id.my_order_telconsult_layout).get();
		assertEquals(AskPhoneOderActivity.class, a.getClass());
		ListView called = list(a, 2);
		// Page 2 first holds 10 orders plus the loading footer, 11 adapter rows.
		waitUntil(() -> called.getAdapter().getCount() == 11 && "1".equals(texts(a, R.id.feedbacknotice)));
		assertEquals("2 1 2 1 11 2 1 1", texts(a, R.id.phonecall_num, R.id.image_newnotice, R.id.zhuanzhen_num, R.id.zznotice,
				R.id.pridoctor_num, R.id.pridoctornotice, R.id.had_feedback_num, R.id.feedbacknotice));
		called.getAdapter().getView(10, null, called); // the last row, "loading more", shows when the list is scrolled to its end
		// Building the footer row loads the next page, which ends with order 1015.
		waitUntil(() -> ids(called).endsWith(",1015"));
		assertEquals("1005,1006,1007,1008,1009,1010,1011,1012,1013,1014,1015", ids(called));

		Activity detail = start(TelOrderDetailActivity.class, tap(called, 0));
		// The counter checked here stays at 1 after a detail opens.
		assertEquals("1", texts(a, R.id.pridoctornotice));
		// Opening one unread phone order lowers the app's phone unread count from 5 to 4.
		assertEquals(4, MyApplication.getInstance().getOrderTelUnreadNum());
		waitUntil(() -> order("1005").get("IsRead").getAsInt() == 1);
		assertEquals("1005 陈阿姨 女 68岁 已通话 降压药吃了总咳嗽",
				texts(detail, R.id.coder, R.id.name, R.id.lmoneyview, R.id.ageview, R.id.state, R.id.Result));
		assertEquals("小周 男", texts(start(TelOrderDetailActivity.class, tap(called, 1)), R.id.name, R.id.lmoneyview));
	}

	@Test
	public void acceptingAReferralMovesItAndTheCountsFollow() throws Exception {
		ActivityController<Activity> c = orders(R.id.my_order_changediagnose_layout);
		Activity a = c.get();
		assertEquals(TransferActivity.class, a.getClass());
		ListView review = list(a, 0);
		waitUntil(() -> review.getAdapter().getCount() == 2 && list(a, 1).getAdapter().getCount() == 1);
		assertEquals("2 1 1 1 1", texts(a, R.id.phonecall_num, R.id.waitpass_notice, R.id.zhuanzhen_num, R.id.nopass_notice,
				R.id.pridoctor_num));

		// open the unread one and only go back: it is read, nothing moves, no row repeats
		Intent intent = tap(review, 0);
		Activity detail = start(ZhuanZhenOrderDetailActivity.class, intent);
		assertEquals("2001 小王 女 34岁 待审核 门诊",
				texts(detail, R.id.coder, R.id.name, R.id.lmoneyview, R.id.ageview, R.id.stateResult, R.id.meal_View));
		detail.onBackPressed();
		// The detail only finished; handing back its result and resuming the page must not move
		// the order or add a row.
		returned(c, detail, intent);
		waitUntil(() -> order("2001").get("IsRead").getAsInt() == 1);
		assertEquals(1, MyApplication.getInstance().getOrderReferralUnreadNum());
		// The list is unchanged, the counter still reads 2 and waitpass_notice is hidden, so the
		// string ends with a space.
		assertEquals("2001,2002 2 ", ids(review) + " " + texts(a, R.id.phonecall_num, R.id.waitpass_notice));

		detail = start(ZhuanZhenOrderDetailActivity.class, intent);
		click(detail, R.id.pass_button);
		returned(c, detail, intent);
		// Accepting sets the stored OrderState to 4, and the order leaves the review page.
		assertEquals(4, order("2001").get("OrderState").getAsInt());
		waitUntil(() -> review.getAdapter().getCount() == 1);
		assertEquals("1 1 2", texts(a, R.id.phonecall_num, R.id.zhuanzhen_num, R.id.pridoctor_num));
		click(a, R.id.already_check_layout);
		waitUntil(() -> list(a, 2).getAdapter().getCount() == 2);
		// The already-checked page then lists the accepted order before 2004.
		assertEquals("2001,2004", ids(list(a, 2)));
	}

	@Test
	public void refusingAReferralAndAcceptingItLater() throws Exception {
		ActivityController<Activity> c = orders(R.id.my_order_changediagnose_layout);
		Activity a = c.get();
		waitUntil(() -> list(a, 0).getAdapter().getCount() == 2 && list(a, 1).getAdapter().getCount() == 1);
		Intent intent = tap(list(a, 0), 1);
		Activity detail = start(ZhuanZhenOrderDetailActivity.class, intent);
		assertEquals("2002 大刘 男", texts(detail, R.id.coder, R.id.name, R.id.lmoneyview));
		// Refusing moves the order from the review page to the refused page.
		click(detail, R.id.nopass_button);
		returned(c, detail, intent);
		waitUntil(() -> list(a, 0).getAdapter().getCount() == 1 && list(a, 1).getAdapter().getCount() == 2);
		assertEquals("2002,2003 1 2 1", ids(list(a, 1)) + " " + texts(a, R.id.phonecall_num, R.id.zhuanzhen_num, R.id.pridoctor_num));

		click(a, R.id.no_pass_layout);
		intent = tap(list(a, 1), 0);
		detail = start(ZhuanZhenOrderDetailActivity.class, intent);
		// The long-pass button accepts a refused referral, moving it to the checked page with
		// OrderState 4.
		click(detail, R.id.longpass_button);
		returned(c, detail, intent);
		waitUntil(() -> list(a, 1).getAdapter().getCount() == 1 && list(a, 2).getAdapter().getCount() == 2);
		assertEquals("2003 2002,2004 1 1 2", ids(list(a, 1)) + " " + ids(list(a, 2)) + " "
				+ texts(a, R.id.phonecall_num, R.id.zhuanzhen_num, R.id.pridoctor_num));
		assertEquals(4, order("2002").get("OrderState").getAsInt());
	}

	/** Once the referral detail has finished, hands what it answered back to the order pages, which then resume. */
	private void returned(ActivityController<Activity> c, Activity detail, Intent intent) {
		// The result is read only once the detail is finishing, so its result code and intent are
		// final.
		waitUntil(detail::isFinishing);
		shadowOf(c.get()).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The pause and resume happen after the result is delivered, so the pages resume with it
		// in hand.
		c.pause().resume();
	}

	@Test
	public void privateOrdersCountMarkReadAndShowDetail() throws Exception {
		Activity a = orders(R.id.my_order_personaldoctor_layout).get();
		assertEquals(PrivateDoctorOderActivity.class, a.getClass());
		ListView paid = list(a, 1);
		// Page 1 holds the two paid orders; the wait also needs the counter to read 1.
		waitUntil(() -> paid.getAdapter().getCount() == 2 && "1".equals(texts(a, R.id.pridoctor_num)));
		assertEquals("1 1 2 1 1 ", texts(a, R.id.phonecall_num, R.id.image_newnotice, R.id.zhuanzhen_num, R.id.zz_newnotice,
				R.id.pridoctor_num, R.id.pridoctornotice));
		Activity detail = start(PrivateOrderDetailActivity.class, tap(paid, 0));
		// Opening the first paid order hides the zz_newnotice badge and lowers the app's unread
		// count to 1.
		assertEquals("", texts(a, R.id.zz_newnotice));
		assertEquals(1, MyApplication.getInstance().getOrderEmployUnreadNum());
		waitUntil(() -> order("3002").get("IsRead").getAsInt() == 1);
		assertEquals("3002 年卡 陈阿姨 女 68岁 已付款",
				texts(detail, R.id.coder, R.id.meal_View, R.id.name, R.id.lmoneyview, R.id.ageview, R.id.state));
		assertEquals("小周 男", texts(start(PrivateOrderDetailActivity.class, tap(paid, 1)), R.id.name, R.id.lmoneyview));
	}
}
