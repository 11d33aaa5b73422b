package com.raltatra.doctor;

import android.app.Activity;
import android.content.Intent;

import com.raltatra.doctor.a.MainTabActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AccountTest extends AppTestBase {

	@Test
	public void mainTabsSwitch() {
		Intent next = loginAsDoctor();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		MainTabActivity main = start(MainTabActivity.class, next);
		Activity cur = main.getCurrentActivity();
		System.out.println("CUR " + cur);
		click(main, R.id.home_tab_two);
		System.out.println("CUR " + main.getCurrentActivity());
		click(main, R.id.home_tab_three);
		System.out.println("CUR " + main.getCurrentActivity());
		click(main, R.id.home_tab_four);
		System.out.println("CUR " + main.getCurrentActivity());
	}
}
