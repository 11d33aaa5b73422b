/*
 * Robolectric tests that drive the real login, registration, password and tab screens against an
 * in-process ApiServer. They then check both what the app shows and the rows the server holds.
 * Robolectric launches nothing by itself, so a test takes the intent an activity asked for and
 * starts that activity on its own.
 */
package com.raltatra.doctor;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.raltatra.doctor.a.DoctorJobLoginActivity;
import com.raltatra.doctor.a.FindPassWordActivity;
import com.raltatra.doctor.a.LoginActivity;
import com.raltatra.doctor.a.MainTabActivity;
import com.raltatra.doctor.a.RegisteActivity;
import com.raltatra.doctor.bbs.BBSMainActivity;
import com.raltatra.doctor.onlinechat.OnlineAnswerQuestionActivity;
import com.raltatra.doctor.person.BasicInfoEditActivity;
import com.raltatra.doctor.person.PersonCenterActivity;
import com.raltatra.doctor.person.SettingActivity;
import com.raltatra.doctor.person.UpdatePasswordActivity;
import com.raltatra.doctor.suo.MyDiagnoseActivity;
import com.raltatra.doctor.util.UserPreference;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

	/**
	 * Compares only the target class name, not extras or flags.
	 */
	private static void assertOpens(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	/** Starts the screen an Intent of the app names, with that Intent. */
	private Activity open(Intent intent) throws Exception {
		// asSubclass fails at once if the intent names a class that is not an Activity.
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Clicks a tab button and opens the screen that the tab now shows (Robolectric's TabHost starts no child). */
	private Activity tab(MainTabActivity main, int button) throws Exception {
		click(main, button);
		// The tab's content intent is read from the shadow of the current tab spec and then
		// started by hand.
		return open(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	/** Asks for a text-message code on a register/find-password screen; answers the code the server sent. */
	private String requestCode(Activity screen, String phone) {
		type(screen, R.id.bankname_editext, phone);
		click(screen, R.id.vercode_button);
		// The code button losing focusability shows the request was sent, and the code is only
		// read from the seed after that.
		waitUntil(() -> !screen.findViewById(R.id.vercode_button).isFocusable());
		// The server stores the codes it sent in its seed under "codes", keyed by phone number.
		return ApiServer.text(server.seed("codes").getAsJsonObject(), phone);
	}

	/**
	 * Unlike login, this does not wait for a started screen, so tests that expect a toast instead
	 * can use it.
	 */
	private LoginActivity tryLogin(String userName, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username_edit, userName);
		type(login, R.id.password_editext, password);
		click(login, R.id.login_fbtn);
		return login;
	}

	@Test
	public void logInByStateAndRemember() {
		// This account's state sends it to basic-info editing instead of the main tabs.
		assertOpens(BasicInfoEditActivity.class, login("13800000002", "123456"));
		assertOpens(MainTabActivity.class, loginAsDoctor());
		// A new login screen is prefilled with the last successful credentials.
		LoginActivity again = start(LoginActivity.class);
		assertEquals("doctor", ((EditText) again.findViewById(R.id.username_edit)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.password_editext)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		// A wrong password gets through to the server, and the app toasts the server's error text.
		tryLogin("doctor", "654321");
		waitForToast("用户名或密码错误");
	}

	@Test
	public void emptyPasswordShowsAppMessage() {
		// The toast text differs from the server's, which shows the app's own check caught the
		// empty field.
		tryLogin("doctor", "");
		waitForToast("密码不能为空");
	}

	@Test
	public void registerWithCodeThenLogIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_registe_text);
		Activity reg = open(nextStarted(login));
		assertTrue(reg instanceof RegisteActivity);
		type(reg, R.id.bank_username_edit, "王医生");
		String code = requestCode(reg, "13900000009");
		// The code read back from the server is typed, followed by the same password twice.
		type(reg, R.id.verifi_eiditext, code);
		type(reg, R.id.setpassword_editext, "abc123");
		type(reg, R.id.banknumber_editext, "abc123");
		click(reg, R.id.login_btn);
		assertOpens(BasicInfoEditActivity.class, nextStarted(reg));
		// The new row is checked on the server: the name is stored and State is "0", which sends
		// the next login to basic-info editing.
		JsonObject d = ApiServer.find(server.rows("doctors"), "Phone", "13900000009");
		assertEquals("王医生", ApiServer.text(d, "DoctorName"));
		assertEquals("0", ApiServer.text(d, "State"));
		assertOpens(BasicInfoEditActivity.class, login("13900000009", "abc123"));
	}

	@Test
	public void registerWithWrongCodeIsRefused() {
		RegisteActivity reg = start(RegisteActivity.class);
		type(reg, R.id.bank_username_edit, "王医生");
		type(reg, R.id.bankname_editext, "13900000009");
		// No code was requested for this phone, so this code has to be refused.
		type(reg, R.id.verifi_eiditext, "123456");
		type(reg, R.id.setpassword_editext, "abc123");
		type(reg, R.id.banknumber_editext, "abc123");
		click(reg, R.id.login_btn);
		waitForToast("验证码错误");
		// After a refusal, no doctor row may remain.
		assertNull(ApiServer.find(server.rows("doctors"), "Phone", "13900000009"));
	}

	@Test
	public void forgottenPasswordBecomesTheCode() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_forget_password_text);
		Activity find = open(nextStarted(login));
		assertTrue(find instanceof FindPassWordActivity);
		// The sent code becomes the new password, so the old password must fail and the code must
		// log in.
		String code = requestCode(find, "13800000001");
		type(find, R.id.verifi_eiditext, code);
		click(find, R.id.login_btn);
		waitForToast("验证码即是密码。请牢记！");
		assertTrue(find.isFinishing());
		tryLogin("doctor", "123456");
		waitForToast("用户名或密码错误");
		assertOpens(MainTabActivity.class, login("doctor", code));
	}

	@Test
	public void changePassword() throws Exception {
		Activity me = tab(start(MainTabActivity.class, loginAsDoctor()), R.id.home_tab_three);
		click(me, R.id.person_info_update_password);
		Activity update = open(nextStarted(me));
		assertTrue(update instanceof UpdatePasswordActivity);
		// A wrong original password is refused first; after that only that field is retyped,
		// because the new-password fields keep their text.
		type(update, R.id.update_pwd_original_edit, "000000");
		type(update, R.id.update_pwd_new_edit, "654321");
		type(update, R.id.update_pwd_again_edit, "654321");
		click(update, R.id.fbtn_submit);
		waitForToast("原密码错误");
		type(update, R.id.update_pwd_original_edit, "123456");
		click(update, R.id.fbtn_submit);
		waitUntil(update::isFinishing);
		assertOpens(MainTabActivity.class, login("doctor", "654321"));
	}

	@Test
	public void logOutReturnsToLogin() throws Exception {
		Activity me = tab(start(MainTabActivity.class, loginAsDoctor()), R.id.home_tab_three);
		click(me, R.id.person_info_setting);
		Activity setting = open(nextStarted(me));
		assertTrue(setting instanceof SettingActivity);
		click(setting, R.id.logout_btn);
		// Logout opens the login screen and empties the first stored user field.
		assertOpens(LoginActivity.class, nextStarted(setting));
		assertEquals("", UserPreference.getUserInfo(0, setting));
	}

	@Test
	public void weiboQqAndPartnerSignIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_by_sina_fbtn);
		// Under Robolectric the Weibo flow ends at once with the cancel toast.
		waitForToast("取消授权");
		// The reset keeps the earlier toast from satisfying the QQ check below.
		ShadowToast.reset();
		click(login, R.id.login_by_qq_fbtn);
		// In this environment the QQ button shows nothing and starts no screen.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		click(login, R.id.login_by_doctorjob_fbtn);
		Activity partner = open(nextStarted(login));
		assertTrue(partner instanceof DoctorJobLoginActivity);
		click(partner, R.id.doctorjob_back_login_btn);
		assertTrue(partner.isFinishing());
	}

	@Test
	public void mainTabsSwitch() throws Exception {
		MainTabActivity main = start(MainTabActivity.class, loginAsDoctor());
		assertTrue(tab(main, R.id.home_tab_two) instanceof OnlineAnswerQuestionActivity);
		assertTrue(tab(main, R.id.home_tab_three) instanceof PersonCenterActivity);
		assertTrue(tab(main, R.id.home_tab_four) instanceof BBSMainActivity);
		// Checking the first tab last confirms that switching back to it also works.
		assertTrue(tab(main, R.id.home_tab_one) instanceof MyDiagnoseActivity);
	}
}
