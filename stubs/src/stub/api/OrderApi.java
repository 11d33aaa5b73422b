// Part of the API stand-in: the methods of phone, referral and private-doctor orders.
package stub.api;

import static stub.api.ApiServer.fail;
import static stub.api.ApiServer.find;
import static stub.api.ApiServer.noData;
import static stub.api.ApiServer.ok;
import static stub.api.ApiServer.text;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Orders carry Type "1" phone, "2" referral or "3" private doctor, as UpdateReadState names them. */
class OrderApi {

	private static final String[] PATIENT = { "UserName", "NickName", "Age", "Sex" };

	private final JsonArray orders, patients, doctors;

	private OrderApi(ApiServer s) {
		orders = s.rows("orders");
		patients = s.rows("patients");
		doctors = s.rows("doctors");
	}

	static void register(ApiServer s) {
		OrderApi a = new OrderApi(s);
		s.on("QueryDoctorOrderTelList", r -> a.list(r, "1"));
		s.on("QueryDoctorZZList", r -> a.list(r, "2"));
		s.on("QueryFamilyOrderList", r -> a.list(r, "3"));
		s.on("DoctorCheckZzOrder", a::check);
		for (String type : new String[] { "1", "2", "3" }) {
			s.onReadState(type, r -> a.read(r, type));
		}
		for (JsonElement d : a.doctors) {
			a.counts(d.getAsJsonObject());
		}
	}

	/** The doctor's orders of a type, in a state unless state is null, newest first. */
	private List<JsonObject> orders(String doctorId, String type, String state) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : orders) {
			JsonObject o = e.getAsJsonObject();
			if (text(o, "DoctorId").equals(doctorId) && text(o, "Type").equals(type)
					&& (state == null || text(o, "OrderState").equals(state))) {
				list.add(o);
			}
		}
		list.sort((x, y) -> Long.compare(time(y), time(x)));
		return list;
	}

	private static long time(JsonObject o) {
		return Long.parseLong(text(o, o.has("CreateTime") ? "CreateTime" : "AddTime"));
	}

	private static String unread(List<JsonObject> list) {
		int n = 0;
		for (JsonObject o : list) {
			n += text(o, "IsRead").equals("0") ? 1 : 0;
		}
		return String.valueOf(n);
	}

	private JsonObject order(String type, String orderId) {
		for (JsonElement e : orders) {
			JsonObject o = e.getAsJsonObject();
			if (text(o, "Type").equals(type) && text(o, "OrderId").equals(orderId)) {
				return o;
			}
		}
		return null;
	}

	/** Writes the counts that DoctorBean carries into the doctor's record (so every DoctorBean answer has them). */
	private void counts(JsonObject doctor) {
		String id = text(doctor, "DoctorId");
		doctor.addProperty("OrderTelNum", unread(orders(id, "1", null)));
		for (String state : new String[] { "1", "2", "3", "4" }) {
			doctor.addProperty("OrderTelNum" + state, String.valueOf(orders(id, "1", state).size()));
		}
		doctor.addProperty("OrderZzNum", unread(orders(id, "2", null)));
		for (String state : new String[] { "1", "3", "4" }) {
			doctor.addProperty("OrderZzNum" + state, String.valueOf(orders(id, "2", state).size()));
		}
		doctor.addProperty("MyPatientFamily", unread(orders(id, "3", null)));
	}

	private JsonObject list(ApiServer.Req r, String type) {
		List<JsonObject> all = orders(r.str("DoctorId"), type, r.str("OrderState"));
		List<JsonObject> rows = ApiServer.page(r, all);
		if (rows.isEmpty()) {
			return noData();
		}
		JsonArray page = new JsonArray();
		for (JsonObject o : rows) {
			JsonObject row = o.deepCopy();
			JsonObject patient = find(patients, "UserId", text(o, "UserId"));
			for (String f : PATIENT) {
				row.add(f, patient.get(f));
			}
			page.add(row);
		}
		JsonObject data = new JsonObject();
		data.addProperty("Count", String.valueOf(all.size()));
		data.addProperty("UnreadNum", unread(all));
		data.add("List", page);
		return ok(data);
	}

	private JsonObject read(ApiServer.Req r, String type) {
		JsonObject o = order(type, r.str("Id"));
		if (o == null) {
			return fail("订单不存在");
		}
		o.addProperty("IsRead", 1);
		counts(find(doctors, "DoctorId", text(o, "DoctorId")));
		return ok("");
	}

	/** A referral order under review (1) is accepted (4) or refused (3); a refused one may still be accepted. */
	private JsonObject check(ApiServer.Req r) {
		JsonObject o = order("2", r.str("OrderId"));
		if (o == null || !text(o, "DoctorId").equals(r.str("DoctorId"))) {
			return fail("订单不存在");
		}
		String from = text(o, "OrderState"), to = r.str("OrderState");
		if (!(from.equals("1") && (to.equals("3") || to.equals("4")) || from.equals("3") && to.equals("4"))) {
			return fail("该订单已审核");
		}
		o.addProperty("OrderState", Integer.parseInt(to));
		counts(find(doctors, "DoctorId", text(o, "DoctorId")));
		return ok("");
	}
}
