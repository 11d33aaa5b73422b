// Part of the API stand-in: the methods of patients, service settings and finance.
package stub.api;

import static stub.api.ApiServer.fail;
import static stub.api.ApiServer.find;
import static stub.api.ApiServer.noData;
import static stub.api.ApiServer.ok;
import static stub.api.ApiServer.reply;
import static stub.api.ApiServer.text;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class FinanceApi {

	private static final String[] CARD = { "CardId", "CardName", "CardType", "CardMonth", "CardCount", "CardNum", "CardSum", "CardDesc" };
	private static final String[] BANK = { "BankUserName", "BankName", "BankAccount" };

	private final JsonArray shared, doctors, patients, billing, referral, cards, doctorCards, payments, withdrawals,
			familyTimes;

	private FinanceApi(ApiServer s) {
		JsonObject seed = s.seed("finance").getAsJsonObject();
		shared = s.rows("patients");
		doctors = s.rows("doctors");
		patients = seed.getAsJsonArray("patients");
		billing = seed.getAsJsonArray("billing");
		referral = seed.getAsJsonArray("referral");
		cards = seed.getAsJsonArray("cards");
		doctorCards = seed.getAsJsonArray("doctorCards");
		payments = seed.getAsJsonArray("payments");
		withdrawals = seed.getAsJsonArray("withdrawals");
		familyTimes = seed.getAsJsonArray("familyTimes");
		for (JsonElement e : seed.getAsJsonArray("banks")) {
			JsonObject d = find(doctors, "DoctorId", text(e.getAsJsonObject(), "DoctorId"));
			for (String f : BANK) {
				d.addProperty(f, text(e.getAsJsonObject(), f));
			}
		}
		// The login's DoctorBean carries the total income as TotalSum and the balance as QueryDoctorInfo.
		for (JsonElement e : doctors) {
			List<JsonObject> rows = paymentRows(text(e.getAsJsonObject(), "DoctorId"));
			e.getAsJsonObject().addProperty("TotalSum", rows.isEmpty() ? "0" : plain(text(rows.get(0), "Sum")));
			e.getAsJsonObject().addProperty("QueryDoctorInfo", rows.isEmpty() ? "0" : plain(text(rows.get(0), "RemainingSum")));
		}
	}

	static void register(ApiServer s) {
		FinanceApi f = new FinanceApi(s);
		JsonObject seed = s.seed("finance").getAsJsonObject();
		s.on("QueryMyPatientList", f::patients);
		s.on("QueryDoctorBilling", f::billing);
		s.on("AddDoctorBilling", f::addBilling);
		s.on("DelDoctorBilling", r -> delete(f.billing, r, "Id"));
		for (String kind : new String[] { "Tel", "Family" }) {
			JsonArray times = seed.getAsJsonArray(kind.toLowerCase() + "Times");
			s.on("QueryDoctor" + kind + "WorkTime", r -> times(times, r));
			s.on("AddDoctor" + kind + "WorkTime", r -> addTime(times, r));
			s.on("DelDoctor" + kind + "WorkTime", r -> delete(times, r, "Id"));
		}
		s.on("QueryDoctorZzReqAndTime", f::referral);
		s.on("QueryDoctorCardList", f::doctorCards);
		s.on("SetDefaultCard", f::setDefaultCard);
		s.on("QueryCardList", f::cardList);
		s.on("SetDoctorCard", f::setDoctorCards);
		s.on("QueryDoctorPaymentList", r -> page(r, f.paymentRows(r.str("DoctorId"))));
		s.on("QueryDoctorMoney", f::money);
		s.on("QueryDoctorExpensesList", f::expenses);
		s.on("UpdateDoctorBank", f::updateBank);
	}

	/** The rows of this doctor, in seed order. */
	private static List<JsonObject> of(JsonArray rows, String doctorId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : rows) {
			if (text(e.getAsJsonObject(), "DoctorId").equals(doctorId)) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	/** Page PageIndex (from 1) of PageSize rows as {"Count", "List"}; Code "-2" past the last row. */
	private static JsonObject page(ApiServer.Req r, List<JsonObject> rows) {
		List<JsonObject> page = ApiServer.page(r, rows);
		if (page.isEmpty()) {
			return noData();
		}
		JsonArray list = new JsonArray();
		page.forEach(list::add);
		JsonObject data = new JsonObject();
		data.addProperty("Count", String.valueOf(rows.size()));
		data.add("List", list);
		return ok(data);
	}

	private static JsonObject list(List<JsonObject> rows) {
		JsonArray list = new JsonArray();
		rows.forEach(list::add);
		JsonObject data = new JsonObject();
		data.add("List", list);
		return data;
	}

	private static JsonObject delete(JsonArray rows, ApiServer.Req r, String key) {
		for (JsonObject o : of(rows, r.str("DoctorId"))) {
			if (text(o, key).equals(r.str(key))) {
				rows.remove(o);
				return ok("");
			}
		}
		return fail("记录不存在");
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2).toPlainString();
	}

	/** "2580.00" as "2580", the form AnalysisActivity can parse. */
	private static String plain(String amount) {
		return new BigDecimal(amount).stripTrailingZeros().toPlainString();
	}

	private JsonObject patients(ApiServer.Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : of(patients, r.str("DoctorId"))) {
			if (text(o, "Type").equals(r.str("Type"))) {
				JsonObject p = find(shared, "UserId", text(o, "UserId"));
				JsonObject row = new JsonObject();
				row.addProperty("UserId", text(p, "UserId"));
				row.addProperty("UserName", text(p, "NickName"));
				row.addProperty("Sex", Integer.parseInt(text(p, "Sex")));
				row.addProperty("Age", p.get("Age").getAsInt());
				row.addProperty("PhotoPath", text(p, "ImgUrl"));
				list.add(row);
			}
		}
		return page(r, list);
	}

	private JsonObject billing(ApiServer.Req r) {
		return ok(list(of(billing, r.str("DoctorId"))));
	}

	private JsonObject addBilling(ApiServer.Req r) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", ApiServer.nextId(billing, "Id"));
		o.addProperty("DoctorId", r.str("DoctorId"));
		o.addProperty("ServiceCharge", r.str("ServiceCharge"));
		o.addProperty("ServiceTime", r.str("ServiceTime"));
		billing.add(o);
		return ok("");
	}

	private static JsonObject times(JsonArray times, ApiServer.Req r) {
		List<JsonObject> list = of(times, r.str("DoctorId"));
		for (JsonObject o : list) {
			o.addProperty("TimeRange", text(o, "StartHour") + ":" + text(o, "StartMinute") + "-" + text(o, "EndHour") + ":" + text(o, "EndMinute"));
		}
		return ok(list(list));
	}

	private static JsonObject addTime(JsonArray times, ApiServer.Req r) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", ApiServer.nextId(times, "Id"));
		for (String f : new String[] { "DoctorId", "StartHour", "StartMinute", "EndHour", "EndMinute" }) {
			o.addProperty(f, r.str(f));
		}
		times.add(o);
		return ok("");
	}

	/** Loads the referral requirements and week; a save sends the requirements or the week, which are kept. */
	private JsonObject referral(ApiServer.Req r) {
		JsonObject z = find(referral, "DoctorId", r.str("DoctorId"));
		if (z == null) {
			z = new JsonObject();
			z.addProperty("DoctorId", r.str("DoctorId"));
			z.add("TimeList", new JsonArray());
			referral.add(z);
		}
		if (r.data.has("AddressReq")) {
			for (String f : new String[] { "AddressReq", "PatientReq", "SicknessReq" }) {
				z.addProperty(f, r.dec(f));
			}
			return ok("");
		}
		if (r.data.has("WeekDay")) {
			String[] open = r.str("WeekDay").split("\\|", -1), apm = r.str("APM").split("\\|", -1);
			String[] num = r.str("Num").split("\\|", -1), desc = r.str("Description").split("\\|", -1);
			JsonArray week = new JsonArray();
			for (int i = 0; i < 7; i++) {
				JsonObject day = new JsonObject();
				day.addProperty("APM", apm[i]);
				day.addProperty("Num", num[i]);
				day.addProperty("Desc", URLDecoder.decode(desc[i], StandardCharsets.UTF_8));
				day.addProperty("Disabled", open[i]);
				week.add(day);
			}
			z.add("TimeList", week);
			return ok("");
		}
		int count = 0;
		for (JsonElement e : z.getAsJsonArray("TimeList")) {
			count += "0".equals(text(e.getAsJsonObject(), "Disabled")) ? Integer.parseInt(text(e.getAsJsonObject(), "Num")) : 0;
		}
		JsonObject data = new JsonObject();
		for (String f : new String[] { "AddressReq", "PatientReq", "SicknessReq" }) {
			data.addProperty(f, text(z, f));
		}
		data.addProperty("Count", String.valueOf(count));
		data.add("TimeList", z.get("TimeList"));
		return ok(data);
	}

	/** The doctor's row for this card kind, or null. */
	private JsonObject doctorCard(String doctorId, String cardId) {
		for (JsonObject c : of(doctorCards, doctorId)) {
			if (text(c, "CardId").equals(cardId)) {
				return c;
			}
		}
		return null;
	}

	/** A card kind as the app's DoctorCardBean, with the doctor's IsHave and IsDefault. */
	private JsonObject card(JsonObject kind, String doctorId) {
		JsonObject o = new JsonObject();
		for (String f : CARD) {
			o.addProperty(f, text(kind, f));
		}
		JsonObject mine = doctorCard(doctorId, text(kind, "CardId"));
		o.addProperty("IsHave", mine != null ? "1" : "0");
		o.addProperty("IsDefault", mine != null ? text(mine, "IsDefault") : "0");
		return o;
	}

	private JsonObject doctorCards(ApiServer.Req r) {
		String id = r.str("DoctorId");
		if (of(familyTimes, id).isEmpty()) {
			return reply("-9", "请先设置服务时间", new JsonObject());
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : of(doctorCards, id)) {
			list.add(card(find(cards, "CardId", text(c, "CardId")), id));
		}
		if (list.isEmpty()) {
			return noData();
		}
		JsonObject data = list(list);
		data.addProperty("Count", String.valueOf(list.size()));
		return ok("Success", data);
	}

	private JsonObject setDefaultCard(ApiServer.Req r) {
		if (doctorCard(r.str("DoctorId"), r.str("CardId")) == null) {
			return fail("未设置该会员卡");
		}
		for (JsonObject c : of(doctorCards, r.str("DoctorId"))) {
			c.addProperty("IsDefault", text(c, "CardId").equals(r.str("CardId")) ? "1" : "0");
		}
		return ok("");
	}

	private JsonObject cardList(ApiServer.Req r) {
		JsonObject data = new JsonObject();
		String[] types = { "Month", "Quarter", "Year" };
		for (int t = 0; t < 3; t++) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : cards) {
				if (text(e.getAsJsonObject(), "CardType").equals(String.valueOf(t + 1))) {
					list.add(card(e.getAsJsonObject(), r.str("DoctorId")));
				}
			}
			data.addProperty(types[t] + "Count", String.valueOf(list.size()));
			data.add(types[t] + "List", list(list).get("List"));
		}
		return ok("Success", data);
	}

	/** Keeps exactly the cards sent; a kept card keeps its recommended mark. */
	private JsonObject setDoctorCards(ApiServer.Req r) {
		String id = r.str("DoctorId");
		List<String> ids = r.str("CardIds").isEmpty() ? Collections.<String>emptyList() : Arrays.asList(r.str("CardIds").split(","));
		for (JsonObject c : of(doctorCards, id)) {
			if (!ids.contains(text(c, "CardId"))) {
				doctorCards.remove(c);
			}
		}
		for (String cardId : ids) {
			if (find(cards, "CardId", cardId) != null && doctorCard(id, cardId) == null) {
				JsonObject c = new JsonObject();
				c.addProperty("DoctorId", id);
				c.addProperty("CardId", cardId);
				c.addProperty("IsDefault", "0");
				doctorCards.add(c);
			}
		}
		return ok("");
	}

	/**
	 * The doctor's incomes and withdrawals (failed ones left out) as the app's InComeDetail rows, newest first, each with
	 * the balance (RemainingSum) and total income (Sum) after it.
	 */
	private List<JsonObject> paymentRows(String doctorId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject p : of(payments, doctorId)) {
			rows.add(paymentRow(text(p, "ID"), text(p, "Name"), text(p, "Income"), "0", text(p, "CreateTime"), text(p, "State")));
		}
		for (JsonObject w : of(withdrawals, doctorId)) {
			if (!"2".equals(text(w, "State"))) {
				rows.add(paymentRow(text(w, "ID"), "提现", "0", text(w, "Money"), text(w, "CreateDate"), text(w, "State")));
			}
		}
		rows.sort(Comparator.comparing(o -> text(o, "CreateTime")));
		BigDecimal balance = BigDecimal.ZERO, sum = BigDecimal.ZERO;
		for (JsonObject o : rows) {
			sum = sum.add(new BigDecimal(text(o, "Income")));
			balance = balance.add(new BigDecimal(text(o, "Income"))).subtract(new BigDecimal(text(o, "Expenses")));
			o.addProperty("RemainingSum", money(balance));
			o.addProperty("Sum", money(sum));
		}
		Collections.reverse(rows);
		return rows;
	}

	private static JsonObject paymentRow(String id, String name, String income, String expenses, String time, String state) {
		JsonObject o = new JsonObject();
		o.addProperty("ID", Integer.parseInt(id));
		o.addProperty("Name", name);
		o.addProperty("Income", money(new BigDecimal(income)));
		o.addProperty("Expenses", money(new BigDecimal(expenses)));
		o.addProperty("CreateTime", time);
		o.addProperty("State", Integer.parseInt(state));
		return o;
	}

	/** The year's income month by month (12 items); Code "-2" for a year without income. */
	private JsonObject money(ApiServer.Req r) {
		BigDecimal[] months = new BigDecimal[12];
		Arrays.fill(months, BigDecimal.ZERO);
		boolean any = false;
		for (JsonObject p : of(payments, r.str("DoctorId"))) {
			String time = text(p, "CreateTime");
			if (time.startsWith(r.str("Year") + "-")) {
				int m = Integer.parseInt(time.substring(5, 7)) - 1;
				months[m] = months[m].add(new BigDecimal(text(p, "Income")));
				any = true;
			}
		}
		if (!any) {
			return noData();
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (BigDecimal m : months) {
			JsonObject o = new JsonObject();
			o.addProperty("Income", money(m));
			list.add(o);
		}
		return ok(list(list));
	}

	/** Withdrawals, newest first; State "0" (the only value the app sends) asks for all of them. */
	private JsonObject expenses(ApiServer.Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject w : of(withdrawals, r.str("DoctorId"))) {
			if ("0".equals(r.str("State")) || text(w, "State").equals(r.str("State"))) {
				JsonObject o = w.deepCopy();
				o.addProperty("ID", Integer.parseInt(text(w, "ID")));
				o.addProperty("State", Integer.parseInt(text(w, "State")));
				o.addProperty("Money", money(new BigDecimal(text(w, "Money"))));
				list.add(o);
			}
		}
		list.sort(Comparator.comparing((JsonObject o) -> text(o, "CreateDate")).reversed());
		return page(r, list);
	}

	private JsonObject updateBank(ApiServer.Req r) {
		JsonObject d = find(doctors, "DoctorId", r.dec("DoctorId"));
		if (d == null) {
			return fail("用户不存在");
		}
		for (String f : BANK) {
			d.addProperty(f, r.dec(f));
		}
		return ok("success", "");
	}
}
