/*
 * Robolectric tests that walk a logged-in doctor from the my-diagnose tab into the patient,
 * service-setting and finance screens. They check what each screen shows from the stub server's
 * seed data and what its edits send back. Navigation is chained: fromDiagnose logs in and opens a
 * tab row, fromFinance and fromService go one screen further, and every hop goes through next,
 * which clicks, checks the started intent's target class and starts that screen. The view helpers
 * all and texts walk a view tree depth-first, so assertions can compare whole lists in layout
 * order. rows gives the server's "finance" seed arrays, which tests change before a screen loads
 * or read after a save.
 */
package com.raltatra.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.google.gson.JsonArray;
import com.raltatra.doctor.suo.AnalysisActivity;
import com.raltatra.doctor.suo.DoPosRecordActivity;
import com.raltatra.doctor.suo.DoctorPhoneAskingActivity;
import com.raltatra.doctor.suo.DoctorZhuanzhenSupplyActivity;
import com.raltatra.doctor.suo.FinanceCenterActivity;
import com.raltatra.doctor.suo.ModifyBankMessageActivity;
import com.raltatra.doctor.suo.MyDiagnoseActivity;
import com.raltatra.doctor.suo.MypatientActivity;
import com.raltatra.doctor.suo.PatientDetailActivity;
import com.raltatra.doctor.suo.PayDetailActivity;
import com.raltatra.doctor.suo.PrivateDoctorActivity;
import com.raltatra.doctor.suo.ServiceSettingActivity;
import com.raltatra.doctor.view.ChartView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FinanceTest extends AppTestBase {

	/** Clicks the view and starts the screen it opens, which must be of this class. */
	private <T extends Activity> T next(Activity from, int id, Class<T> cls) {
		// The click must start exactly one screen, and nextStarted hands back its intent for the
		// check below.
		click(from, id);
		Intent intent = nextStarted(from);
		// Comparing class names makes a click that opens the wrong screen fail here, before the
		// screen is started.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The recorded intent is passed on, so the new screen gets the same extras the app put in.
		return start(cls, intent);
	}

	/** Logs in and opens a row of the my-diagnose tab. */
	private <T extends Activity> T fromDiagnose(int row, Class<T> cls) {
		// Logging in comes first, so the diagnose screen and everything opened from it run as the
		// doctor.
		loginAsDoctor();
		return next(start(MyDiagnoseActivity.class), row, cls);
	}

	/**
	 * Two hops: the diagnose row opens the finance centre, then the given row of the centre opens
	 * the target.
	 */
	private <T extends Activity> T fromFinance(int row, Class<T> cls) {
		return next(fromDiagnose(R.id.my_diagnose_finance, FinanceCenterActivity.class), row, cls);
	}

	/**
	 * Same two-hop path as fromFinance, through the service-setting screen instead.
	 */
	private <T extends Activity> T fromService(int row, Class<T> cls) {
		return next(fromDiagnose(R.id.my_diagnose_service, ServiceSettingActivity.class), row, cls);
	}

	/** The views with this id under root, in layout order. */
	@SuppressWarnings("unchecked")
	private static <T extends View> List<T> all(View root, int id, List<T> found) {
		// The root is checked before its children, so the result is pre-order: a parent before its
		// descendants and siblings left to right, which is the order the list assertions rely on.
		if (root.getId() == id) {
			found.add((T) root);
		}
		// The instanceof test sits in the loop condition, so a leaf view runs no iterations and
		// ends that branch of the recursion.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			all(((ViewGroup) root).getChildAt(i), id, found);
		}
		// The caller's list is filled and returned, so each call needs a fresh list; the unchecked
		// cast means a wrong T only fails where an element is used.
		return found;
	}

	private static List<String> texts(View root, int id) {
		List<String> list = new ArrayList<String>();
		for (View v : all(root, id, new ArrayList<View>())) {
			// Every match is cast to TextView, so an id that also names a non-text view throws
			// here.
			list.add(((TextView) v).getText().toString());
		}
		return list;
	}

	private JsonArray rows(String name) {
		// Called again on each use, so the tests see the seed data as it currently stands,
		// including their own changes and the server's writes.
		return server.seed("finance").getAsJsonObject().getAsJsonArray(name);
	}

	private static View popup() {
		// The popup is looked up anew on every call, so it always means the one shown most
		// recently by the latest click.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView();
	}

	private void waitForDialogs() {
		// Done when no dialog was ever shown or the latest one is hidden; the chart test waits on
		// this before each click so that year steps never overlap a loading dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void patientsOfEachKindAndADetail() {
		MypatientActivity patients = fromDiagnose(R.id.my_diagnose_patient, MypatientActivity.class);
		View pager = patients.findViewById(R.id.viewPager);
		// Eight names across all pager pages (4 + 2 + 2, as the next assertion shows) means every
		// page has loaded.
		waitUntil(() -> texts(pager, R.id.user_textView).size() == 8);
		// The pages' lists carry the id text and come back in page order, so index 1 is the second
		// tab.
		List<ListView> lists = all(pager, R.id.text, new ArrayList<ListView>());
		// The leading "" + makes the first + a string concatenation, giving the three list
		// printouts back to back.
		assertEquals("[小王, 老李, 晨曦, 大刘][老李, 陈阿姨][小王, 小周]",
				texts(lists.get(0), R.id.user_textView) + "" + texts(lists.get(1), R.id.user_textView) + texts(lists.get(2), R.id.user_textView));
		assertEquals("[男, 女]", texts(lists.get(1), R.id.sextextView).toString());
		// In the second list, row 1 is 陈阿姨 and row 0 is 老李, so the two taps open one detail for
		// each sex.
		lists.get(1).getChildAt(1).performClick();
		PatientDetailActivity detail = start(PatientDetailActivity.class, nextStarted(patients));
		assertEquals("陈阿姨 女 68岁", text(detail, R.id.member_nikename) + " " + text(detail, R.id.member_user_sex) + " " + text(detail, R.id.patient_birthday));
		lists.get(1).getChildAt(0).performClick();
		PatientDetailActivity male = start(PatientDetailActivity.class, nextStarted(patients));
		assertEquals("老李 男", text(male, R.id.member_nikename) + " " + text(male, R.id.member_user_sex));

		// setup followed by recreate destroys and rebuilds the screen as the system would, and the
		// wait shows the pages fill again with all eight names.
		View restored = Robolectric.buildActivity(MypatientActivity.class).setup().recreate().get().findViewById(R.id.viewPager);
		waitUntil(() -> texts(restored, R.id.user_textView).size() == 8); // the system recreates the screen with its pages
	}

	@Test
	public void phoneServiceTimesAndFees() {
		DoctorPhoneAskingActivity phone = fromService(R.id.service_setting_telconsult, DoctorPhoneAskingActivity.class);
		// Searched from the decor view because the time rows are not under one known parent; both
		// rows must appear in that order.
		waitUntil(() -> texts(phone.getWindow().getDecorView(), R.id.service_time_range).equals(List.of("08:00-12:00", "14:00-17:30")));
		// The fees sit on the second tab.
		click(phone, R.id.ask_tab2);
		View fees = phone.findViewById(R.id.service_cost_lay);
		waitUntil(() -> texts(fees, R.id.service_bill_bill).equals(List.of("10分钟/30元", "20分钟/50元")));
		// The bottom bar opens the fee popup that the next steps fill in.
		click(phone, R.id.bottom_view);
		((Spinner) popup().findViewById(R.id.spinner_05)).setSelection(3, false);
		// Choosing index 3 without animation updates the remark to the 40-minute limit, the same
		// duration the saved row shows below.
		waitUntil(() -> text(popup(), R.id.remark_txt).equals("（每次电话咨询，最长40分钟）"));
		((EditText) popup().findViewById(R.id.fee_num_edit)).setText("80");
		popup().findViewById(R.id.save_btn_fee).performClick();
		// The new fee is appended after the two existing ones.
		waitUntil(() -> texts(fees, R.id.service_bill_bill).equals(List.of("10分钟/30元", "20分钟/50元", "40分钟/80元")));
		// The first delete icon belongs to the 10-minute row, so 20 and 40 minutes are left.
		all(fees, R.id.service_delete_img, new ArrayList<View>()).get(0).performClick();
		waitForToast("删除收费标准成功");
		assertEquals(List.of("20分钟/50元", "40分钟/80元"), texts(fees, R.id.service_bill_bill));
		// The seed started with 2 billing rows; one added and one deleted leaves 2 on the server.
		assertEquals(2, rows("billing").size());
	}

	@Test
	public void referralRequirementsAndWeekAreKept() {
		DoctorZhuanzhenSupplyActivity zz = fromService(R.id.service_setting_changediagnose, DoctorZhuanzhenSupplyActivity.class);
		// Waiting for the seeded area means the screen's load has finished before anything is
		// edited.
		waitUntil(() -> text(zz, R.id.area_edit).equals("北京市内"));
		assertFalse(((CheckBox) zz.findViewById(R.id.check_4)).isChecked());
		type(zz, R.id.area_edit, "北京、天津");
		click(zz, R.id.save_btn);
		waitForToast("保存数据成功");
		// A count of 0 is refused with a toast before any save.
		type(zz, R.id.num_2, "0");
		click(zz, R.id.save_time_btn);
		waitForToast("号源数不能为空或为零！");
		type(zz, R.id.num_2, "5");
		type(zz, R.id.remark_2, "只看复诊");
		click(zz, R.id.check_4);
		click(zz, R.id.save_time_btn);
		waitForToast("保存数据成功");
		// A new instance of the screen has to reload from the server, so the assertions show the
		// saves were stored.
		DoctorZhuanzhenSupplyActivity again = start(DoctorZhuanzhenSupplyActivity.class);
		waitUntil(() -> text(again, R.id.area_edit).equals("北京、天津"));
		assertEquals("5 只看复诊 true", text(again, R.id.num_2) + " " + text(again, R.id.remark_2) + " "
				+ ((CheckBox) again.findViewById(R.id.check_4)).isChecked());
	}

	@Test
	public void privateDoctorCardsAndServiceTimes() {
		// Removing the seed's first service-time row before the screen loads makes it show the
		// not-set layout that the wait below expects.
		rows("familyTimes").remove(0);
		PrivateDoctorActivity pd = fromService(R.id.service_setting_personaldoctor, PrivateDoctorActivity.class);
		waitUntil(() -> pd.findViewById(R.id.time_not_set_lay).isShown());
		click(pd, R.id.set_the_time);
		// The set-time link switches the pager to page 1.
		assertEquals(1, ((ViewPager) pd.findViewById(R.id.doc_pers_pager)).getCurrentItem());
		click(pd, R.id.service_time_add);
		// Sets the start picker to 9:00 and the end picker to 11:00, which the popup saves as the
		// range 09:00-11:00.
		for (int id : new int[] { R.id.start_time_picker, R.id.end_time_picker }) {
			((TimePicker) popup().findViewById(id)).setCurrentHour(id == R.id.start_time_picker ? 9 : 11);
			((TimePicker) popup().findViewById(id)).setCurrentMinute(0);
		}
		popup().findViewById(R.id.save_btn_time).performClick();
		waitUntil(() -> texts(pd.findViewById(R.id.service_time_lay), R.id.service_time_range).equals(List.of("09:00-11:00")));
		click(pd, R.id.doc_pers_tab1);
		waitUntil(() -> text(pd, R.id.card_count).equals("已设置了3种会员卡"));
		// Once a time exists, the not-set layout stays hidden on the card tab.
		assertFalse(pd.findViewById(R.id.time_not_set_lay).isShown());
		View cards = pd.findViewById(R.id.my_service_list);
		// Only the recommended card reads 推荐卡; the others offer to become it.
		assertEquals(List.of("推荐卡", "设为推荐卡", "设为推荐卡"), texts(cards, R.id.card_recommend));
		// Tapping the third card's label moves the recommendation there, as the next wait shows.
		all(cards, R.id.card_recommend, new ArrayList<View>()).get(2).performClick();
		waitUntil(() -> texts(cards, R.id.card_recommend).equals(List.of("设为推荐卡", "设为推荐卡", "推荐卡")));
		click(pd, R.id.card_list_edit);
		View years = pd.findViewById(R.id.year_card_list);
		waitUntil(() -> texts(years, R.id.card_name).equals(List.of("年卡", "尊享年卡")));
		// Selecting the second year card and saving raises the count from 3 to 4.
		all(years, R.id.card_name_lay, new ArrayList<View>()).get(1).performClick();
		click(pd, R.id.card_save);
		waitUntil(() -> text(pd, R.id.card_count).equals("已设置了4种会员卡"));
		// On the server, card 5 (the third one, now recommended) has IsDefault 1 and card 6 is the
		// added year card.
		assertEquals("[{\"DoctorId\":\"1\",\"CardId\":\"1\",\"IsDefault\":\"0\"},{\"DoctorId\":\"1\",\"CardId\":\"3\",\"IsDefault\":\"0\"},"
				+ "{\"DoctorId\":\"1\",\"CardId\":\"5\",\"IsDefault\":\"1\"},{\"DoctorId\":\"1\",\"CardId\":\"6\",\"IsDefault\":\"0\"}]",
				rows("doctorCards").toString());
	}

	@Test
	public void financeCentreLeadsToItsScreens() {
		FinanceCenterActivity centre = fromDiagnose(R.id.my_diagnose_finance, FinanceCenterActivity.class);
		// Each call clicks again on the same centre, so all three rows are checked from one
		// screen.
		assertNotNull(next(centre, R.id.finance_pay_detail, PayDetailActivity.class));
		assertNotNull(next(centre, R.id.finance_dopos_record, DoPosRecordActivity.class));
		assertNotNull(next(centre, R.id.finance_bank, ModifyBankMessageActivity.class));
	}

	@Test
	public void incomeAndExpensesPagedAndTheYearlyChart() {
		PayDetailActivity pay = fromFinance(R.id.finance_pay_detail, PayDetailActivity.class);
		ListView list = pay.findViewById(R.id.incomedetail_listview);
		// The first page has arrived once the list has any child.
		waitUntil(() -> list.getChildCount() > 0);
		View first = list.getChildAt(0);
		assertEquals("提现 -300.00 440.00 2026-10-01", text(first, R.id.incometype_View) + " " + text(first, R.id.payments_view) + " "
				+ text(first, R.id.lmoneyview) + " " + text(first, R.id.date_timeview));
		// Each poll scrolls to the last row, which triggers the next page, until all 26 rows are
		// loaded.
		waitUntil(() -> {
			list.setSelection(list.getAdapter().getCount() - 1);
			return list.getAdapter().getCount() == 26;
		});
		AnalysisActivity chart = next(pay, R.id.comm_top_bar_right_btn, AnalysisActivity.class);
		// Total income 2580, balance 440 and withdrawn 2140, which is 2580 - 440.
		assertEquals("2580 440 2140", text(chart, R.id.totalincomeView) + " " + text(chart, R.id.balancetextView) + " " + text(chart, R.id.dopos_view));
		// One click on minus per year, from the current year down to 2025, waiting before each
		// click for the previous year's loading dialog to close.
		for (int year = Calendar.getInstance().get(Calendar.YEAR); year > 2025; year--) {
			waitForDialogs();
			click(chart, R.id.minus_view);
		}
		waitForDialogs();
		assertEquals("2025年收入曲线图", text(chart, R.id.yearlinetextView));
		ViewGroup area = chart.findViewById(R.id.rela);
		// The drawn chart is added as the last child of the chart area.
		assertTrue(area.getChildAt(area.getChildCount() - 1) instanceof ChartView);
	}

	@Test
	public void withdrawalRecordsPaged() {
		FinanceCenterActivity centre = fromDiagnose(R.id.my_diagnose_finance, FinanceCenterActivity.class);
		ConnectivityManager cm = (ConnectivityManager) centre.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back after the offline start.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the records screen shows its error view instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		DoPosRecordActivity records = next(centre, R.id.finance_dopos_record, DoPosRecordActivity.class);
		assertTrue(records.findViewById(R.id.network_error).isShown());
		shadowOf(cm).setActiveNetworkInfo(network);
		click(records, R.id.network_error); // the retry, once the network is back
		ListView list = records.findViewById(R.id.posrecord_listview);
		waitUntil(() -> list.isShown() && list.getChildCount() > 0);
		assertFalse(records.findViewById(R.id.network_error).isShown());
		View first = list.getChildAt(0);
		assertEquals("中国工商银行 尾号:0123 300.00 2026-10-01 处理中", text(first, R.id.incometype_View) + " " + text(first, R.id.bank_endcode) + " "
				+ text(first, R.id.lmoneyview) + " " + text(first, R.id.date_timeview) + " " + text(first, R.id.stateView));
		// Same paging as the income list: scroll to the end until 11 records are loaded.
		waitUntil(() -> {
			list.setSelection(list.getAdapter().getCount() - 1);
			return list.getAdapter().getCount() == 11;
		});
	}

	@Test
	public void bankAccountSavedAndShownAgain() {
		ModifyBankMessageActivity bank = fromFinance(R.id.finance_bank, ModifyBankMessageActivity.class);
		// The form starts filled with the seeded account.
		assertEquals("张明 中国工商银行 6222021234567890123", text(bank, R.id.bank_username_edit) + " " + text(bank, R.id.bankname_editext) + " "
				+ text(bank, R.id.banknumber_editext));
		type(bank, R.id.bankname_editext, "中国建设银行");
		type(bank, R.id.banknumber_editext, "6217001234567890");
		click(bank, R.id.login_btn);
		waitForToast("修改成功");
		// A successful save closes the screen.
		assertTrue(bank.isFinishing());
		// The new instance reloads the form, so it shows what the server stored.
		ModifyBankMessageActivity again = start(ModifyBankMessageActivity.class);
		assertEquals("中国建设银行 6217001234567890", text(again, R.id.bankname_editext) + " " + text(again, R.id.banknumber_editext));
		assertEquals("中国建设银行", server.rows("doctors").get(0).getAsJsonObject().get("BankName").getAsString());
	}

	@Test
	public void blankBankFieldRefused() {
		ModifyBankMessageActivity bank = fromFinance(R.id.finance_bank, ModifyBankMessageActivity.class);
		// Clearing one field is enough to block the save.
		type(bank, R.id.bankname_editext, "");
		click(bank, R.id.login_btn);
		waitForToast("银行卡信息不能为空");
		// The screen stays open, and the next line shows the server still has the seeded bank.
		assertFalse(bank.isFinishing());
		assertEquals("中国工商银行", server.rows("doctors").get(0).getAsJsonObject().get("BankName").getAsString());
	}
}
