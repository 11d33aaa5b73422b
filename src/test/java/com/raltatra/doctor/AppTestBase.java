/*
 * Gives each test its own ApiServer on a free port and sets the app's base address through the
 * doctor.api system property. After each test it waits until the app has no AsyncTask, no plain
 * thread and no busy image-loader worker left, and only then stops the server. Helpers start
 * activities, type, click and run the main looper until a condition holds, which is how tests wait
 * for the app's background work. The forum helpers walk from login to the community screens
 * through the seeded data.
 */
package com.raltatra.doctor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.ThreadPoolExecutor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonArray;
import com.raltatra.doctor.a.LoginActivity;
import com.raltatra.doctor.bbs.BBSDetailActivity;
import com.raltatra.doctor.bbs.BBSListActivity;
import com.raltatra.doctor.bbs.BBSMainActivity;
import com.raltatra.doctor.bbs.BBSMainAddForum;
import com.raltatra.doctor.bbs.HuanYouInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the API stand-in in-process for each test and points the app at it; helpers to drive the real screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

	protected ApiServer server;
	private Set<Thread> threadsBefore;

	@Before
	public void startServer() throws Exception {
		// Threads alive at this point do not belong to the test, so quiet() leaves them out.
		threadsBefore = Thread.getAllStackTraces().keySet();
		// Port 0 lets the system pick a free port, which is read back through server.port().
		server = ApiServer.start(0);
		reachable(true);
	}

	/** Makes the app's calls fail as when the server cannot be reached, or points them at the stand-in again. */
	protected void reachable(boolean yes) {
		// Port 1 serves as an address where no server answers.
		System.setProperty("doctor.api", yes ? "http://127.0.0.1:" + server.port() : "http://127.0.0.1:1");
	}

	/** Lets the app's work end first (see {@link #quiet()}), so that none of it reaches the next test's setup. */
	@After
	public void stopServer() {
		// If the server stopped first, late calls could fail against it and post their errors into
		// the next test.
		waitUntil(() -> quiet() && shadowOf(Looper.getMainLooper()).isIdle());
		server.stop();
	}

	/**
	 * True when no AsyncTask is running or queued, no thread that the app started in this test is alive, and the
	 * image loader's workers wait for work: nothing left to post to the main looper.
	 */
	private boolean quiet() {
		if (!noAsyncTask()) {
			return false;
		}
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			// uil-pool- threads are the image loader's pool and count as busy unless parked in
			// getTask. Thread-N is the default name for an unnamed Thread, so a new one that is
			// not in the snapshot is app work still running.
			if (t.getName().startsWith("uil-pool-") ? !waitsForWork(t, e.getValue())
					: t.getName().matches("Thread-\\d+") && !threadsBefore.contains(t)) {
				return false;
			}
		}
		return true;
	}

	private static boolean waitsForWork(Thread t, StackTraceElement[] stack) {
		// An idle ThreadPoolExecutor worker blocks inside getTask waiting on its queue, so a
		// non-RUNNABLE thread with that frame has no task.
		return t.getState() != Thread.State.RUNNABLE && Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("getTask"));
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper (and so the app's AsyncTasks and handlers) until the condition holds. */
	protected void waitUntil(BooleanSupplier condition) {
		// The deadline is fifteen seconds. Each round idles the main looper before testing, so
		// results posted by background work count.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The short sleep gives background threads time to finish and post.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}

	/** Runs the main looper until no AsyncTask of the app is left running or queued. */
	protected void settle() {
		waitUntil(AppTestBase::noAsyncTask);
		// One last idle runs whatever the final task posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean noAsyncTask() {
		// AsyncTask's shared pool is a ThreadPoolExecutor, so its active count and its queue show
		// work that is running or waiting.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	/** Waits for the next activity that the given one starts. */
	protected Intent nextStarted(Activity activity) {
		// An array holds the result because the lambda cannot assign a local variable.
		// getNextStartedActivity removes the intent it returns, so each call sees a new one.
		Intent[] found = new Intent[1];
		waitUntil(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return found[0];
	}

	protected void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in through the login screen, as a user does; answers the intent of the screen it opens next. */
	protected Intent login(String userName, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username_edit, userName);
		type(login, R.id.password_editext, password);
		click(login, R.id.login_fbtn);
		// Returns the intent without starting the screen; the caller decides whether to start it.
		return nextStarted(login);
	}

	/** The seed's approved doctor (DoctorId "1"). */
	protected Intent loginAsDoctor() {
		return login("doctor", "123456");
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
		// Idling after the click runs whatever the click posted before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen that the given one asked for, checking which it is. */
	protected <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = nextStarted(from);
		// Asserting first gives a clear failure instead of starting the wrong class.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return start(cls, next);
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Every text shown under the view. */
	protected static List<String> texts(View v) {
		// Texts come depth-first in child order. EditText and Button extend TextView, so their
		// text is included.
		List<String> list = new ArrayList<String>();
		if (v instanceof TextView) {
			list.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				list.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return list;
	}

	protected static ListAdapter data(ListView list) {
		// Assumes the list has a header or footer, so its adapter is a HeaderViewListAdapter, and
		// the wrapped adapter holds only data rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Data row i as the list draws it. */
	protected static View row(ListView list, int i) {
		// A null convertView makes the adapter build a new view.
		return data(list).getView(i, null, list);
	}

	protected void tapRow(ListView list, int i) {
		// performItemClick positions include headers, so data row i is offset by the header count;
		// with one header, row 0 is position 1.
		list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
	}

	/** A photo taken on the device, saved through its media store; answers its content Uri. */
	protected static Uri photo(String name, int color) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// RELATIVE_PATH decides the folder, which is also the bucket the album groups the photo
		// into.
		values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The DATA column gives the file path the store assigned, and the JPEG is written there so
		// the entry has a real file behind it.
		Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		jpeg(new File(c.getString(0)), color);
		c.close();
		return uri;
	}

	/** A small JPEG of one colour written to the file, as a camera does. */
	protected static void jpeg(File file, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// mkdirs is needed because the store may assign a folder that does not exist yet.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	// ---- the forum

	protected JsonArray forumRows(String name) {
		// Returns the rows of one table from the server's forum seed.
		return server.seed("forum").getAsJsonObject().getAsJsonArray(name);
	}

	/** Logs in as doctor 1 and opens the community tab, which MainTabActivity hosts with a plain intent. */
	protected BBSMainActivity home() {
		// Only the login's side effects matter here. The community screen is started directly, and
		// the wait is for a seeded author's name to appear in the hot-post list.
		loginAsDoctor();
		BBSMainActivity home = start(BBSMainActivity.class);
		waitUntil(() -> texts(home.findViewById(R.id.hot_post_lay)).contains("小王"));
		return home;
	}

	/**
	 * Taps the third child of the hot-post layout, then waits for the detail title that names the
	 * seeded section.
	 */
	protected BBSDetailActivity openHotPost(BBSMainActivity home) {
		((ViewGroup) home.findViewById(R.id.hot_post_lay)).getChildAt(2).performClick();
		BBSDetailActivity detail = follow(home, BBSDetailActivity.class);
		waitUntil(() -> text(detail, R.id.comm_top_bar_mid_text).equals("版块-高血压"));
		return detail;
	}

	protected BBSMainAddForum openForumCatalogue(BBSMainActivity home) {
		click(home, R.id.add_block_btn);
		BBSMainAddForum catalogue = follow(home, BBSMainAddForum.class);
		// Waits until all five catalogue rows have loaded.
		waitUntil(() -> data(catalogue.findViewById(R.id.activity_listivew)).getCount() == 5);
		return catalogue;
	}

	/**
	 * Taps the first child of the third attention row, then waits until the forum list has any
	 * row.
	 */
	protected BBSListActivity openMyForum(BBSMainActivity home) {
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.attention_lay)).getChildAt(2)).getChildAt(0).performClick();
		BBSListActivity forum = follow(home, BBSListActivity.class);
		waitUntil(() -> data(forum.findViewById(R.id.tag_listview)).getCount() > 0);
		return forum;
	}

	protected HuanYouInfoActivity profileOf(Activity from) {
		HuanYouInfoActivity info = follow(from, HuanYouInfoActivity.class);
		// A non-empty name means the profile has loaded.
		waitUntil(() -> !text(info, R.id.name).isEmpty());
		return info;
	}
}
