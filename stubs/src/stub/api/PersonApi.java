// Part of the API stand-in: the methods of the doctor's personal centre.
package stub.api;

import static stub.api.ApiServer.fail;
import static stub.api.ApiServer.find;
import static stub.api.ApiServer.ok;
import static stub.api.ApiServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class PersonApi {

	/** UpdateDoctorBaseInfo fields kept as sent (URL-decoded) when present; Email comes raw. */
	private static final String[] BASE = { "DoctorName", "Sex", "Hospital", "HospitalAddress", "DeptId", "ProvinceId", "CityId",
			"Phone", "TelFix", "Tel" };

	private final JsonArray doctors, certificates, departments, areas, feedbacks;

	private PersonApi(ApiServer s) {
		doctors = s.rows("doctors");
		certificates = s.rows("certificates");
		departments = s.rows("departments");
		areas = s.rows("areas");
		feedbacks = s.rows("feedbacks");
	}

	static void register(ApiServer s) {
		PersonApi p = new PersonApi(s);
		s.on("QueryDoctorInfo", p::info);
		s.on("UpdateDoctorBaseInfo", p::updateBase);
		s.on("UpdateDoctorDescInfo", p::updateDesc);
		s.on("QueryDoctorCerPhoto", p::certificates);
		s.on("DelDoctorCerPhoto", p::deleteCertificate);
		s.on("AddDoctorFeedback", p::feedback);
		s.on("GetDeptAllList", p::deptAllList);
		s.onUpload("2", (r, data) -> find(p.doctors, "DoctorId", r.str("UserId")).addProperty("PhotoPath", text(data, "ImgUrl")));
		s.onUpload("4", (r, data) -> p.addCertificate(r, data, "1"));
		s.onUpload("5", (r, data) -> p.addCertificate(r, data, "2"));
	}

	private JsonObject info(ApiServer.Req r) {
		JsonObject d = find(doctors, "DoctorId", r.str("DoctorId"));
		return d == null ? fail("用户不存在") : ok("Success", AccountApi.bean(d));
	}

	private JsonObject updateBase(ApiServer.Req r) {
		JsonObject d = find(doctors, "DoctorId", r.str("DoctorId"));
		if (d == null) {
			return fail("用户不存在");
		}
		JsonObject dept = null;
		for (JsonElement e : departments) {
			dept = dept != null ? dept : find(e.getAsJsonObject().getAsJsonArray("Dept"), "ID", r.dec("DeptId"));
		}
		JsonObject province = find(areas, "ProvinceId", r.dec("ProvinceId"));
		JsonObject city = province == null ? null : find(province.getAsJsonArray("Citys"), "CityId", r.dec("CityId"));
		if (dept == null) {
			return fail("请选择科室");
		}
		if (city == null) {
			return fail("请选择省市");
		}
		JsonObject other = find(doctors, "Phone", r.dec("Phone"));
		if (r.data.has("Phone") && other != null && other != d) {
			return fail("该手机号已注册");
		}
		for (String f : BASE) {
			if (r.data.has(f)) {
				d.addProperty(f, r.dec(f));
			}
		}
		if (r.data.has("TelFix")) {
			d.addProperty("TelExt", r.dec("TelExt"));
		}
		d.addProperty("Email", r.str("Email"));
		d.addProperty("DeptName", text(dept, "DeptName"));
		d.addProperty("ProvinceName", text(province, "ProvinceName"));
		d.addProperty("CityName", text(city, "CityName"));
		String state = text(d, "State");
		d.addProperty("State", state.equals("3") ? "2" : state.equals("1") ? "0" : state);
		return ok("");
	}

	private JsonObject updateDesc(ApiServer.Req r) {
		JsonObject d = find(doctors, "DoctorId", r.str("DoctorId"));
		if (d == null) {
			return fail("用户不存在");
		}
		d.addProperty("Post", r.dec("Post"));
		d.addProperty("Expertise", r.dec("Expertise"));
		d.addProperty("Description", r.dec("Desc"));
		d.addProperty("Summary", r.dec("Summary"));
		return ok("");
	}

	private void addCertificate(ApiServer.Req r, JsonObject data, String cerType) {
		JsonObject c = new JsonObject();
		c.addProperty("CerId", ApiServer.nextId(certificates, "CerId"));
		c.addProperty("DoctorId", r.str("UserId"));
		c.addProperty("CerType", cerType);
		c.addProperty("CerPath", text(data, "ImgUrl"));
		c.addProperty("CerPathMin", text(data, "ImgUrlMin"));
		certificates.add(c);
	}

	private JsonObject certificates(ApiServer.Req r) {
		JsonArray list = new JsonArray();
		for (JsonElement e : certificates) {
			if (text(e.getAsJsonObject(), "DoctorId").equals(r.str("DoctorId"))) {
				list.add(e);
			}
		}
		JsonObject data = new JsonObject();
		data.add("List", list);
		return ok("Success", data);
	}

	private JsonObject deleteCertificate(ApiServer.Req r) {
		JsonObject c = find(certificates, "CerId", r.str("Id"));
		if (c == null) {
			return fail("证书不存在");
		}
		certificates.remove(c);
		return ok("");
	}

	private JsonObject feedback(ApiServer.Req r) {
		if (find(doctors, "DoctorId", r.str("DoctorId")) == null) {
			return fail("用户不存在");
		}
		JsonObject f = new JsonObject();
		f.addProperty("FeedbackId", ApiServer.nextId(feedbacks, "FeedbackId"));
		f.addProperty("DoctorId", r.str("DoctorId"));
		f.addProperty("Content", r.dec("Content"));
		f.addProperty("ContactType", r.dec("ContactType"));
		f.addProperty("AddTime", String.valueOf(System.currentTimeMillis() / 1000));
		feedbacks.add(f);
		return ok("");
	}

	/** The department tree as the XML text that the app's SecondXmlParseUtil.getDeptAllList reads. */
	private JsonObject deptAllList(ApiServer.Req r) {
		StringBuilder xml = new StringBuilder("<GetDeptAllListResult><ResultCode>0</ResultCode><ResultMsg>success</ResultMsg>");
		for (JsonElement e : departments) {
			JsonObject p = e.getAsJsonObject();
			xml.append("<DeptList><ParentId>").append(xml(p, "ParentId")).append("</ParentId><ParentDept>").append(xml(p, "ParentDept"))
					.append("</ParentDept>");
			for (JsonElement c : p.getAsJsonArray("Dept")) {
				xml.append("<Dept><ID>").append(xml(c.getAsJsonObject(), "ID")).append("</ID><DeptName>")
						.append(xml(c.getAsJsonObject(), "DeptName")).append("</DeptName></Dept>");
			}
			xml.append("</DeptList>");
		}
		return ok(xml.append("</GetDeptAllListResult>").toString());
	}

	private static String xml(JsonObject o, String key) {
		return text(o, key).replace("&", "&amp;").replace("<", "&lt;");
	}
}
