/*
 * Checks that the manifest launches LoginActivity inside MyApplication with the expected field and
 * button widget types. It also checks that submitting an empty user name with a password brings up
 * the refusal toast. Both tests drive the app through AppTestBase's start, type, click and
 * waitForToast.
 */
package com.raltatra.doctor;

import android.content.Context;
import android.content.Intent;

import com.raltatra.doctor.a.LoginActivity;
import com.raltatra.doctor.widget.AutoClearEditText;
import com.raltatra.doctor.widget.FButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensTheLoginScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Compared by name because the launch intent carries its component only as a class name.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertTrue(login.findViewById(R.id.username_edit) instanceof AutoClearEditText);
		assertTrue(login.findViewById(R.id.password_editext) instanceof AutoClearEditText);
		assertTrue(login.findViewById(R.id.login_fbtn) instanceof FButton);
	}

	@Test
	public void emptyUserNameIsRefused() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username_edit, "");
		type(login, R.id.password_editext, "123456");
		click(login, R.id.login_fbtn);
		waitForToast("用户名不能为空");
	}
}
