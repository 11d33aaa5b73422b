// Part of the API stand-in: the methods of patients' questions answered online.
package stub.api;

import static stub.api.ApiServer.fail;
import static stub.api.ApiServer.find;
import static stub.api.ApiServer.noData;
import static stub.api.ApiServer.ok;
import static stub.api.ApiServer.text;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class QuestionApi {

	private final JsonArray questions, patients, doctors;

	private QuestionApi(ApiServer s) {
		questions = s.rows("questions");
		patients = s.rows("patients");
		doctors = s.rows("doctors");
	}

	static void register(ApiServer s) {
		QuestionApi q = new QuestionApi(s);
		q.keepSeedFiles(s);
		s.on("QueryNewQuestionList", r -> q.list(r, x -> true));
		s.on("QueryReQuestionList", r -> q.list(r, x -> text(x, "DoctorId").equals("0")
				&& text(x, "DeptId").equals(text(find(q.doctors, "DoctorId", r.str("DoctorId")), "DeptId"))));
		s.on("QueryMyQuestionList", r -> q.list(r, x -> text(x, "DoctorId").equals(r.str("DoctorId"))
				&& q.lastIsDoctor(x) == r.str("State").equals("1")));
		s.onReadState("5", q::readQuestion);
		s.on("QueryReplyList", q::replies);
		s.on("AddQuestionReply", q::addReply);
		s.on("SetReplyRead", q::readReply);
	}

	/** The files the seed names as /files/<name>: small pictures and voice recordings made here. */
	private void keepSeedFiles(ApiServer s) {
		for (JsonElement e : questions) {
			JsonObject q = e.getAsJsonObject();
			List<JsonObject> messages = messages(q);
			for (JsonObject m : messages) {
				String audio = text(m, "AudioUrl");
				if (audio.startsWith("/files/")) {
					s.keepFile(audio.substring(7), amr(Integer.parseInt(text(m, "AudioTime"))));
				}
				for (JsonElement img : images(m)) {
					s.keepPicture(text(img.getAsJsonObject(), "PhotoPath"));
				}
			}
		}
	}

	/** An AMR file of the given seconds of silence (50 "no data" frames a second). */
	private static byte[] amr(int seconds) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("#!AMR\n".getBytes());
		for (int i = 0; i < seconds * 50; i++) {
			out.write(0x7C);
		}
		return out.toByteArray();
	}

	private static String url(ApiServer.Req r, String path) {
		return path.startsWith("/") ? r.base() + path : path;
	}

	private static JsonArray images(JsonObject m) {
		return m.has("ImgList") ? m.getAsJsonArray("ImgList") : new JsonArray();
	}

	/** The patient's question as the first message, then the replies, oldest first. */
	private static List<JsonObject> messages(JsonObject q) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonObject first = new JsonObject();
		first.addProperty("ReplyId", "0");
		first.addProperty("ReplyTime", text(q, "AddTime"));
		first.addProperty("Content", text(q, "Content"));
		first.add("ImgList", images(q));
		list.add(first);
		for (JsonElement e : q.getAsJsonArray("Replies")) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private boolean lastIsDoctor(JsonObject q) {
		List<JsonObject> messages = messages(q);
		return messages.get(messages.size() - 1).has("DoctorId");
	}

	/** The questions that pass the filter, newest first, with their count and how many are unread. */
	private JsonObject list(ApiServer.Req r, Predicate<JsonObject> filter) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		int unread = 0;
		for (JsonElement e : questions) {
			JsonObject q = e.getAsJsonObject();
			if (filter.test(q)) {
				rows.add(q);
				unread += text(q, "IsRead").equals("0") ? 1 : 0;
			}
		}
		rows.sort((a, b) -> Long.compare(Long.parseLong(text(b, "AddTime")), Long.parseLong(text(a, "AddTime"))));
		List<JsonObject> page = ApiServer.page(r, rows);
		if (page.isEmpty()) {
			return noData();
		}
		JsonArray list = new JsonArray();
		for (JsonObject q : page) {
			JsonObject p = find(patients, "UserId", text(q, "UserId"));
			JsonObject o = new JsonObject();
			o.addProperty("QuestionId", text(q, "QuestionId"));
			o.addProperty("AddTime", text(q, "AddTime"));
			o.addProperty("Content", text(q, "Content"));
			o.addProperty("UserName", text(p, "UserName"));
			o.addProperty("NickName", text(p, "NickName"));
			o.addProperty("UserPhoto", text(p, "ImgUrl"));
			o.addProperty("ReplyNum", String.valueOf(q.getAsJsonArray("Replies").size()));
			o.addProperty("DoctorId", text(q, "DoctorId"));
			o.addProperty("IsMe", text(q, "DoctorId").equals(r.str("DoctorId")) ? "1" : "0");
			o.addProperty("IsRead", text(q, "IsRead"));
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.addProperty("Count", String.valueOf(rows.size()));
		data.addProperty("UnreadNum", String.valueOf(unread));
		data.add("List", list);
		return ok(data);
	}

	private JsonObject readQuestion(ApiServer.Req r) {
		JsonObject q = find(questions, "QuestionId", r.str("Id"));
		if (q == null) {
			return fail("问题不存在");
		}
		q.addProperty("IsRead", "1");
		return ok("");
	}

	private JsonObject replies(ApiServer.Req r) {
		JsonObject q = find(questions, "QuestionId", r.str("QuestionId"));
		if (q == null) {
			return fail("问题不存在");
		}
		List<JsonObject> page = ApiServer.page(r, messages(q));
		if (page.isEmpty()) {
			return noData();
		}
		JsonObject p = find(patients, "UserId", text(q, "UserId"));
		JsonArray list = new JsonArray();
		for (JsonObject m : page) {
			JsonObject d = find(doctors, "DoctorId", text(m, "DoctorId"));
			JsonObject o = new JsonObject();
			o.addProperty("ReplyId", text(m, "ReplyId"));
			o.addProperty("IsDoctor", d != null ? "0" : "1");
			o.addProperty("Content", text(m, "Content"));
			o.addProperty("ReplyTime", text(m, "ReplyTime"));
			o.addProperty("UserName", text(p, "UserName"));
			o.addProperty("NickName", text(p, "NickName"));
			o.addProperty("UserPhoto", text(p, "ImgUrl"));
			o.addProperty("DoctorName", d != null ? text(d, "DoctorName") : "");
			o.addProperty("DoctorPhoto", d != null ? text(d, "PhotoPath") : "");
			o.addProperty("AudioUrl", url(r, text(m, "AudioUrl")));
			o.addProperty("AudioTime", m.has("AudioTime") ? text(m, "AudioTime") : "0");
			o.addProperty("IsRead", m.has("IsRead") ? text(m, "IsRead") : "1");
			JsonArray imgs = new JsonArray();
			for (JsonElement e : images(m)) {
				JsonObject img = new JsonObject();
				img.addProperty("PhotoPath", url(r, text(e.getAsJsonObject(), "PhotoPath")));
				img.addProperty("PhotoPathMin", url(r, text(e.getAsJsonObject(), "PhotoPathMin")));
				imgs.add(img);
			}
			o.add("ImgList", imgs);
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("List", list);
		return ok(data);
	}

	/** The doctor's reply: text, voice (AudioUrl) or text with pictures; the first one takes an open question. */
	private JsonObject addReply(ApiServer.Req r) {
		JsonObject q = find(questions, "QuestionId", r.str("QuestionId"));
		if (q == null) {
			return fail("问题不存在");
		}
		String doctorId = r.str("DoctorId");
		if (!text(q, "DoctorId").equals("0") && !text(q, "DoctorId").equals(doctorId)) {
			return fail("该问题已由其他医生解答");
		}
		int replyId = 0;
		for (JsonElement e : questions) {
			replyId = Math.max(replyId, Integer.parseInt(ApiServer.nextId(e.getAsJsonObject().getAsJsonArray("Replies"), "ReplyId")));
		}
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		JsonObject m = new JsonObject();
		m.addProperty("ReplyId", String.valueOf(replyId));
		m.addProperty("DoctorId", doctorId);
		m.addProperty("ReplyTime", time);
		m.addProperty("Content", r.dec("Content"));
		m.addProperty("AudioUrl", r.str("AudioUrl"));
		m.addProperty("AudioTime", r.str("AudioTime").isEmpty() ? "0" : r.str("AudioTime"));
		m.addProperty("IsRead", "0");
		JsonArray imgs = new JsonArray();
		String[] min = r.str("ImgMinUrl").split(",");
		for (String path : r.str("ImgUrl").isEmpty() ? new String[0] : r.str("ImgUrl").split(",")) {
			JsonObject img = new JsonObject();
			img.addProperty("PhotoPath", path);
			img.addProperty("PhotoPathMin", imgs.size() < min.length ? min[imgs.size()] : path);
			imgs.add(img);
		}
		m.add("ImgList", imgs);
		q.addProperty("DoctorId", doctorId);
		q.getAsJsonArray("Replies").add(m);
		JsonObject answer = ok("");
		answer.addProperty("Time", time);
		return answer;
	}

	private JsonObject readReply(ApiServer.Req r) {
		for (JsonElement e : questions) {
			JsonObject m = find(e.getAsJsonObject().getAsJsonArray("Replies"), "ReplyId", r.str("ReplyId"));
			if (m != null) {
				m.addProperty("IsRead", "1");
				return ok("");
			}
		}
		return fail("回复不存在");
	}
}
