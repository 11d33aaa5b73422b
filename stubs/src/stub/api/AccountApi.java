// Stands in for the remote API's account methods: login, registration, SMS codes, passwords, logout.
package stub.api;

import static stub.api.ApiServer.fail;
import static stub.api.ApiServer.find;
import static stub.api.ApiServer.noData;
import static stub.api.ApiServer.ok;
import static stub.api.ApiServer.text;

import java.security.SecureRandom;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class AccountApi {

	/** The fields of the app's DoctorBean, all sent as text. */
	public static final String[] BEAN = ("QueryDoctorInfo,OrderTelNum,TelExt,ProvinceId,BankName,NewQuestionNum,TelFix,ForumId,"
			+ "ReQuestionNum,ProvinceName,CardNum,Tel,Sex,OrderZzNum4,OrderZzNum,DeptId,OrderZzNum3,OrderZzNum1,Hospital,Expertise,"
			+ "MyPatientTel,PhotoPath,MyPatientFamily,Summary,DeptName,Email,X_Coordinates,CityId,Phone,IsNew,CityName,IsAdmin,"
			+ "HospitalAddress,Post,DoctorId,Description,MyQuestionNum2,MyQuestionNum1,MyPatientZz,DoctorName,QuestionNum,TotalSum,"
			+ "Y_Coordinates,State,BankAccount,Fans,BankUserName,OrderTelNum1,OrderTelNum2,OrderTelNum3,OrderTelNum4").split(",");

	private static final SecureRandom RANDOM = new SecureRandom();

	private final JsonArray doctors;
	/** The text-message code last sent to each phone (seed "codes"). */
	private final JsonObject codes;

	private AccountApi(ApiServer s) {
		doctors = s.rows("doctors");
		codes = s.seed("codes").getAsJsonObject();
	}

	static void register(ApiServer s) {
		AccountApi a = new AccountApi(s);
		s.on("DoctorLogin", a::login);
		s.on("DoctorWeiBoLogin", a::weiBoLogin);
		s.on("GetMobileValideCode", a::mobileCode);
		s.on("DoctorRegister", a::register);
		s.on("GetDoctorValideCode", a::doctorCode);
		s.on("DoctorFindPwd", a::findPwd);
		s.on("UpdateDoctorPassword", a::updatePassword);
		s.on("DoctorLogout", a::logout);
	}

	/** The doctor record as the app's DoctorBean reads it; Sex is kept as the code the app sends ("1" 男, "0" 女). */
	public static JsonObject bean(JsonObject doctor) {
		JsonObject o = new JsonObject();
		for (String f : BEAN) {
			o.addProperty(f, text(doctor, f));
		}
		String sex = text(doctor, "Sex");
		o.addProperty("Sex", sex.equals("1") ? "男" : sex.equals("0") ? "女" : sex);
		return o;
	}

	/** The doctor who logs in with this user name or phone number, or null. */
	private JsonObject account(String name) {
		JsonObject d = find(doctors, "UserName", name);
		return d != null ? d : find(doctors, "Phone", name);
	}

	private JsonObject newDoctor() {
		JsonObject d = new JsonObject();
		d.addProperty("DoctorId", ApiServer.nextId(doctors, "DoctorId"));
		d.addProperty("State", "0");
		doctors.add(d);
		return d;
	}

	private String sendCode(String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		codes.addProperty(phone, code);
		System.out.println("[sms] code for " + phone + ": " + code);
		return code;
	}

	private boolean takeCode(String phone, String code) {
		if (!code.isEmpty() && code.equals(text(codes, phone))) {
			codes.remove(phone);
			return true;
		}
		return false;
	}

	private JsonObject login(ApiServer.Req r) {
		JsonObject d = account(r.str("UserName"));
		if (d == null || !text(d, "Password").equals(r.str("Password"))) {
			return fail("用户名或密码错误");
		}
		return ok(bean(d));
	}

	private JsonObject weiBoLogin(ApiServer.Req r) {
		String uid = r.str("Type") + ":" + r.str("Uid");
		JsonObject d = find(doctors, "WeiBoUid", uid);
		if (d == null) {
			d = newDoctor();
			d.addProperty("WeiBoUid", uid);
		}
		return ok(bean(d));
	}

	private JsonObject mobileCode(ApiServer.Req r) {
		String phone = r.str("Mobile");
		if (account(phone) != null) {
			return fail("该手机号已注册");
		}
		sendCode(phone);
		return ok("");
	}

	private JsonObject register(ApiServer.Req r) {
		String phone = r.dec("Mobile");
		if (account(phone) != null) {
			return fail("该手机号已注册");
		}
		if (!takeCode(phone, r.dec("ValideCode"))) {
			return fail("验证码错误");
		}
		JsonObject d = newDoctor();
		d.addProperty("UserName", phone);
		d.addProperty("Phone", phone);
		d.addProperty("DoctorName", r.dec("TrueName"));
		d.addProperty("Password", r.dec("Password"));
		JsonObject data = new JsonObject();
		data.addProperty("DoctorId", text(d, "DoctorId"));
		return ok(data);
	}

	private JsonObject doctorCode(ApiServer.Req r) {
		String phone = r.str("Mobile");
		if (account(phone) == null) {
			return fail("该手机号未注册");
		}
		sendCode(phone);
		return ok("");
	}

	private JsonObject findPwd(ApiServer.Req r) {
		String phone = r.dec("UserName");
		String code = r.dec("ValideCode");
		JsonObject d = account(phone);
		if (d == null) {
			return fail("该手机号未注册");
		}
		if (!takeCode(phone, code)) {
			return fail("验证码错误");
		}
		d.addProperty("Password", code);
		return ok("");
	}

	private JsonObject updatePassword(ApiServer.Req r) {
		JsonObject d = find(doctors, "DoctorId", r.str("DoctorId"));
		if (d == null) {
			return fail("用户不存在");
		}
		if (!text(d, "Password").equals(r.str("OldPassword"))) {
			return fail("原密码错误");
		}
		if (!r.str("NewPassword").equals(r.str("RePassword"))) {
			return fail("两次输入密码不一致");
		}
		d.addProperty("Password", r.str("NewPassword"));
		return ok("");
	}

	private JsonObject logout(ApiServer.Req r) {
		JsonObject d = find(doctors, "DoctorId", r.str("DoctorId"));
		if (d == null) {
			return noData();
		}
		d.addProperty("DeviceToken", "");
		return ok("");
	}
}
