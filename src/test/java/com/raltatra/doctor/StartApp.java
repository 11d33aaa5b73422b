/*
 * Starts the stub.api server, puts its loopback address in the doctor.api system property, then
 * builds whichever activity the package manager names as launcher and draws its decor view into a
 * PNG. The property is set before the activity is built, so it is already there during setup. The
 * main looper is drained before drawing, so work posted during setup, such as the search stubs'
 * answers, is on screen.
 */
package com.raltatra.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.api.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): runs the API stand-in, points the app at it, starts the app from the manifest's launcher
 * activity under Robolectric (MyApplication first) and saves what the screen shows as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Run with -Ddoctor.port=9000 to move the server; when the property is unset, it uses
		// 8089.
		ApiServer server = ApiServer.start(Integer.getInteger("doctor.port", 8089));
		System.setProperty("doctor.api", "http://127.0.0.1:" + server.port());
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() creates, starts, resumes and shows the activity, so the decor view has a
		// laid-out size to draw at.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View v = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("started " + launcher.getName() + " with the API stand-in on port " + server.port()
				+ "; screen saved to target/start.png");
		server.stop();
	}
}
