/*
 * Robolectric tests for the online-question tab and the question thread, run against the base
 * class's API server. openTab builds the tab activity from the tab spec's Intent and keeps its
 * controller, so a test can close it mid-request. The four lists are ViewPager fragments found by
 * the pager's fragment tags. Each list holds two rows besides its questions, which is why counts
 * subtract 2. Tests switch network reachability to force error toasts. They drive voice recording
 * with touch events and reflection, play audio through ShadowMediaPlayer, and use a raw socket
 * server to cut a download short.
 */
package com.raltatra.doctor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltatra.doctor.a.MainTabActivity;
import com.raltatra.doctor.a.model.bean.DeptReplyDetail;
import com.raltatra.doctor.onlinechat.ImageZoomActivity;
import com.raltatra.doctor.onlinechat.OnlineAnswerQuestionActivity;
import com.raltatra.doctor.onlinechat.QuestionDetailActivity;
import com.raltatra.doctor.onlinechat.TuWenActivity;
import com.raltatra.doctor.util.FileUtils;
import com.raltatra.doctor.widget.gallery.GalleryActivity;
import com.raltatra.doctor.widget.tencent.selectphoto.AlbumActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stub.api.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.api.ApiServer.find;

/** Online questions (tab 2): the four lists, a thread, answers by text, voice and pictures, playing and viewing replies. */
public class QuestionTest extends AppTestBase {

	/**
	 * Kept so a test can pause, stop and destroy the tab while a refresh is still in flight.
	 */
	private ActivityController<OnlineAnswerQuestionActivity> tabController;

	/** Logs in and opens tab 2, online answers (Robolectric's TabHost starts no child: the tab's Intent is started). */
	private OnlineAnswerQuestionActivity openTab() {
		MainTabActivity main = start(MainTabActivity.class, loginAsDoctor());
		click(main, R.id.home_tab_two);
		tabController = Robolectric.buildActivity(OnlineAnswerQuestionActivity.class,
				shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup();
		OnlineAnswerQuestionActivity tab = tabController.get();
		// A value of 12 in this counter means the tab's counts have arrived, so lists and counters
		// are ready.
		waitUntil(() -> text(tab, R.id.phonecall_num).equals("12"));
		return tab;
	}

	/** Scrolls the list to its top, then to its end, as a user's flings do. */
	private static void scrollToEnd(ListView lv) {
		// Goes first to index 0 and then to the last index. Each step idles two seconds of
		// main-looper time, so the smooth scroll completes and the list's load-more at its end can
		// fire.
		for (int position : new int[] { 0, lv.getCount() - 1 }) {
			lv.smoothScrollToPosition(position);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
	}

	private static ListView list(FragmentActivity tab, int page) {
		// The tag has the form "android:switcher:<pager id>:<page>". Page 1 is recommended
		// questions, 2 is waiting and 3 is answered.
		return (ListView) tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page)
				.getView().findViewById(R.id.pullToRefreshListView);
	}

	/** The list row (header at 0) showing this question text, or null. */
	private static View row(ListView lv, String content) {
		// Only rows currently laid out are searched, so a row scrolled off screen yields null.
		// Rows without a question_content view, such as the header, are skipped.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.question_content);
			if (t != null && t.getText().toString().equals(content)) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void listsShowCountsPagesAndUnreadMarks() {
		OnlineAnswerQuestionActivity tab = openTab();
		assertEquals("4", text(tab, R.id.zhuanzhen_num));
		assertEquals("2", text(tab, R.id.pridoctor_num));
		assertEquals("2", text(tab, R.id.had_feedback_num));
		ListView latest = list(tab, 0);
		// The first page holds 10 of the 12 questions; the 2 extra rows are not questions.
		assertEquals(10, latest.getCount() - 2);
		// Loading more while unreachable must toast the network error. Once reachable, the same
		// scroll fetches the last 2.
		reachable(false);
		scrollToEnd(latest);
		waitForToast(tab.getString(R.string.network_error));
		reachable(true);
		scrollToEnd(latest);
		waitUntil(() -> latest.getCount() - 2 == 12);

		click(tab, R.id.already_check_layout);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.wait_answer_tag).getVisibility());
		// The waiting tab's marker shows the one unread question.
		assertEquals("1", text(tab, R.id.wait_answer_tag));
		ListView waiting = list(tab, 2);
		View unread = row(waiting, "做完心脏支架手术半年了，胸口偶尔还会闷，正常吗？");
		assertEquals(View.VISIBLE, unread.findViewById(R.id.question_item_dot).getVisibility());
		// Opening the unread question must hide the tab marker and the row's dot, and must set
		// IsRead to "1" on the server.
		waiting.performItemClick(unread, waiting.getPositionForView(unread), 0);
		assertEquals(QuestionDetailActivity.class.getName(), nextStarted(tab).getComponent().getClassName());
		waitUntil(() -> tab.findViewById(R.id.wait_answer_tag).getVisibility() == View.GONE);
		assertEquals(View.GONE, row(waiting, "做完心脏支架手术半年了，胸口偶尔还会闷，正常吗？").findViewById(R.id.question_item_dot).getVisibility());
		assertEquals("1", ApiServer.text(find(server.rows("questions"), "QuestionId", "2"), "IsRead"));
	}

	@Test
	public void listsAnsweredWithNoQuestionsShowEmptyAndARefreshFailingAfterTheTabClosesShowsTheNetworkError() {
		// Both list methods answer with a zero count and an empty list, so pages 1 to 3 each show
		// the load-empty text and no question rows.
		ApiServer.Method none = r -> ApiServer.ok(JsonParser.parseString("{\"Count\":\"0\",\"UnreadNum\":\"0\",\"List\":[]}"));
		server.on("QueryReQuestionList", none);
		server.on("QueryMyQuestionList", none);
		OnlineAnswerQuestionActivity tab = openTab();
		for (int page = 1; page <= 3; page++) {
			ListView lv = list(tab, page);
			waitUntil(() -> texts(lv).contains(tab.getString(R.string.load_empty)));
			assertEquals(0, lv.getCount() - 2);
		}

		click(tab, R.id.lin_had_feedback);
		reachable(false);
		pullToRefresh(list(tab, 3));
		// The tab is destroyed while the failing refresh is pending. The network-error toast must
		// still appear afterwards.
		tabController.pause().stop().destroy();
		waitForToast(tab.getString(R.string.network_error));
	}

	/** Opens the question from a tab's list as the user does: the tab header, then the row. */
	private QuestionDetailActivity openQuestion(OnlineAnswerQuestionActivity tab, int header, int page, String content) {
		click(tab, header);
		ListView lv = list(tab, page);
		View row = row(lv, content);
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		QuestionDetailActivity detail = start(QuestionDetailActivity.class, nextStarted(tab));
		ListView thread = (ListView) detail.findViewById(R.id.answer_listview);
		// The thread loads asynchronously, so this waits for its first message.
		waitUntil(() -> thread.getCount() > 0);
		return detail;
	}

	/** Message i of the thread as the list draws it. */
	private static View message(QuestionDetailActivity detail, int i) {
		ListView thread = (ListView) detail.findViewById(R.id.answer_listview);
		// Builds the view fresh with no recycled view, so the checks do not depend on which rows
		// are on screen.
		return thread.getAdapter().getView(i, null, thread);
	}

	@Test
	public void threadShowsPatientAndDoctorMessagesVoiceAndPicturesByPages() {
		QuestionDetailActivity detail = openQuestion(openTab(), R.id.already_check_layout, 2, "心跳有时候突然很快，一分钟一百多下，几分钟后自己好了，这是怎么回事？");
		ListView thread = (ListView) detail.findViewById(R.id.answer_listview);
		// The first page has 10 messages: 0 is the patient's question, 1 a doctor's reply, 8 a
		// voice message and 9 a message with one picture.
		assertEquals(10, thread.getCount());
		assertEquals("晨曦", text(message(detail, 0), R.id.doctor_name));
		assertEquals("心跳有时候突然很快，一分钟一百多下，几分钟后自己好了，这是怎么回事？", text(message(detail, 0), R.id.replycontent));
		assertEquals("张医生", text(message(detail, 1), R.id.doctor_name));
		assertEquals("发作时有没有头晕、眼前发黑？", text(message(detail, 1), R.id.replycontent));
		View voice = message(detail, 8);
		// The voice message shows its length in seconds followed by two single quotes. Its text
		// view is hidden and the wave image shown.
		assertEquals("8''", text(voice, R.id.audiotimes));
		assertEquals(View.VISIBLE, voice.findViewById(R.id.img_bubble_wave).getVisibility());
		assertEquals(View.GONE, voice.findViewById(R.id.replycontent).getVisibility());
		assertEquals(1, ((ViewGroup) message(detail, 9).findViewById(R.id.image_layout)).getChildCount());

		reachable(false);
		scrollToEnd(thread);
		waitForToast(detail.getString(R.string.network_error));
		reachable(true);
		scrollToEnd(thread);
		// After reconnecting, scrolling to the end loads 4 more messages, 14 in all.
		waitUntil(() -> thread.getCount() == 14);
		assertEquals("动态心电图做完了，报告说有一次室上性心动过速，需要治疗吗？", text(message(detail, 13), R.id.replycontent));
	}

	/** Pulls the list down from its top and lets go. */
	private static void pullToRefresh(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// Presses near the top at y=10, drags down to 600 over 300 ms and releases, a downward
		// pull long enough to refresh.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void textAnswerShowsIsKeptAndMovesTheQuestionToAnswered() {
		OnlineAnswerQuestionActivity tab = openTab();
		QuestionDetailActivity detail = openQuestion(tab, R.id.lin_recommend_question, 1, "运动后心慌气短，休息一会儿就好，需要做什么检查？");
		type(detail, R.id.question_reply_edit_text, "建议先做心电图和心脏彩超。");
		click(detail, R.id.question_reply_send_btn);
		ListView thread = (ListView) detail.findViewById(R.id.answer_listview);
		// Two entries mean the question plus the new reply. The reply box is cleared, and question
		// 6 on the server gains a reply with an empty AudioUrl.
		waitUntil(() -> thread.getCount() == 2);
		assertEquals("张医生", text(message(detail, 1), R.id.doctor_name));
		assertEquals("建议先做心电图和心脏彩超。", text(message(detail, 1), R.id.replycontent));
		assertEquals("", text(detail, R.id.question_reply_edit_text));
		JsonObject reply = find(server.rows("questions"), "QuestionId", "6").getAsJsonArray("Replies").get(0).getAsJsonObject();
		assertEquals("建议先做心电图和心脏彩超。", ApiServer.text(reply, "Content"));
		assertEquals("", ApiServer.text(reply, "AudioUrl"));

		click(tab, R.id.lin_had_feedback);
		ListView answered = list(tab, 3);
		pullToRefresh(answered);
		// A pull-to-refresh on the answered list raises its count from 2 to 3 and shows the
		// question there.
		waitUntil(() -> text(tab, R.id.had_feedback_num).equals("3"));
		waitUntil(() -> row(answered, "运动后心慌气短，休息一会儿就好，需要做什么检查？") != null);
	}

	/** Holds the voice button until the screen has counted the given seconds, as the recorder's file holds these bytes, then lets go. */
	private void record(QuestionDetailActivity detail, float seconds, byte[] recorded) throws Exception {
		View button = detail.findViewById(R.id.voice_input);
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Idling past the long-press timeout plus 100 ms is what starts the recording.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// recodeTime is read with getFloat(null), so it is a static field. It holds the seconds
		// counted while recording.
		Field recodeTime = QuestionDetailActivity.class.getDeclaredField("recodeTime");
		recodeTime.setAccessible(true);
		// With 0 seconds the button is released at once, which the screen refuses as too short.
		if (seconds > 0) {
			waitUntil(() -> text(detail, R.id.voice_input).equals("正在录音") && recodeTime(recodeTime) >= seconds);
		}
		// The screen uploads the file it records to. Writing the given bytes there decides what
		// the server receives.
		File file = new File(FileUtils.VOICE + FileUtils.VOICE_NAME);
		Files.write(file.toPath(), recorded);
		t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		// Idling after the release lets the send, or the refusal, run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The seconds the screen has counted since the recording began. */
	private static float recodeTime(Field f) {
		try {
			return f.getFloat(null);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void voiceAnswerIsUploadedAndShownAndALaterTextStaysText() throws Exception {
		QuestionDetailActivity detail = openQuestion(openTab(), R.id.lin_had_feedback, 3, "血脂高，医生开了他汀，要一直吃吗？");
		click(detail, R.id.voice_switch_btn);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.voice_input).getVisibility());
		// The bytes begin with the AMR file header.
		byte[] recorded = "#!AMR\n|||||".getBytes();
		record(detail, 1, recorded);
		ListView thread = (ListView) detail.findViewById(R.id.answer_listview);
		waitUntil(() -> thread.getCount() == 3);
		assertEquals(View.VISIBLE, message(detail, 2).findViewById(R.id.audiotimes).getVisibility());
		assertEquals("1''", text(message(detail, 2), R.id.audiotimes));
		JsonArray replies = find(server.rows("questions"), "QuestionId", "5").getAsJsonArray("Replies");
		String url = ApiServer.text(replies.get(1).getAsJsonObject(), "AudioUrl");
		// The file served back from the reply's AudioUrl must match the recorded bytes exactly.
		assertArrayEquals(recorded, new URL(url).openStream().readAllBytes());

		click(detail, R.id.voice_switch_btn);
		type(detail, R.id.question_reply_edit_text, "记得按时复查。");
		click(detail, R.id.question_reply_send_btn);
		waitUntil(() -> thread.getCount() == 4);
		// A text reply sent after a voice reply keeps its duration hidden and its AudioUrl empty,
		// so the voice state does not carry over.
		assertEquals(View.GONE, message(detail, 3).findViewById(R.id.audiotimes).getVisibility());
		assertEquals("", ApiServer.text(replies.get(2).getAsJsonObject(), "AudioUrl"));
	}

	@Test
	public void recordingUnderASecondIsRefused() throws Exception {
		QuestionDetailActivity detail = openQuestion(openTab(), R.id.lin_had_feedback, 3, "血脂高，医生开了他汀，要一直吃吗？");
		click(detail, R.id.voice_switch_btn);
		record(detail, 0, "#!AMR\n|".getBytes());
		// The refusal toast uses a custom view, and its second child holds the text. The thread
		// still has 2 messages and the server 1 reply.
		ViewGroup toast = (ViewGroup) ShadowToast.getLatestToast().getView();
		assertEquals("时间太短   录音失败", ((TextView) toast.getChildAt(1)).getText().toString());
		assertEquals(2, ((ListView) detail.findViewById(R.id.answer_listview)).getCount());
		assertEquals(1, find(server.rows("questions"), "QuestionId", "5").getAsJsonArray("Replies").size());
	}

	/** The row the list shows at this position, scrolled into view. */
	private static View shown(ListView lv, int position) {
		// setSelection scrolls the row into view. The child index is relative to the first visible
		// position.
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	@Test
	public void patientsVoicePlaysAndIsMarkedRead() throws Exception {
		QuestionDetailActivity detail = openQuestion(openTab(), R.id.already_check_layout, 2, "心跳有时候突然很快，一分钟一百多下，几分钟后自己好了，这是怎么回事？");
		ListView thread = (ListView) detail.findViewById(R.id.answer_listview);
		assertEquals(View.VISIBLE, shown(thread, 8).findViewById(R.id.isreadview).getVisibility());
		String url = ((DeptReplyDetail) thread.getItemAtPosition(8)).getAudioUrl();
		// The screen plays downloaded audio from FileUtils.VOICE plus the URL's hashCode.
		// Registering an 8000 ms clip for that path lets the shadow player prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.VOICE + url.hashCode()), new ShadowMediaPlayer.MediaInfo(8000, 0));
		shown(thread, 8).findViewById(R.id.img_bubble_wave).performClick();
		// Playing hides the unread marker, shows an animated wave and marks reply 21 as read on
		// the server.
		waitUntil(() -> shown(thread, 8).findViewById(R.id.isreadview).getVisibility() == View.GONE);
		assertTrue(((ImageView) shown(thread, 8).findViewById(R.id.img_bubble_wave)).getDrawable() instanceof AnimationDrawable);
		Field player = QuestionDetailActivity.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		assertTrue(((MediaPlayer) player.get(detail)).isPlaying());
		assertEquals("1", ApiServer.text(find(find(server.rows("questions"), "QuestionId", "3").getAsJsonArray("Replies"), "ReplyId", "21"), "IsRead"));
	}

	@Test
	public void aVoiceCutOffWhileDownloadingIsNotKept() throws Exception {
		// A backlog of 1 and a 15-second accept timeout make the test fail instead of hanging if
		// no request comes.
		ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		cut.setSoTimeout(15000);
		String url = "http://127.0.0.1:" + cut.getLocalPort() + "/files/q3-voice.amr";
		// Reply 21 is pointed at this socket before the thread is opened, so the download goes
		// there.
		find(find(server.rows("questions"), "QuestionId", "3").getAsJsonArray("Replies"), "ReplyId", "21").addProperty("AudioUrl", url);
		QuestionDetailActivity detail = openQuestion(openTab(), R.id.already_check_layout, 2, "心跳有时候突然很快，一分钟一百多下，几分钟后自己好了，这是怎么回事？");
		ListView thread = (ListView) detail.findViewById(R.id.answer_listview);
		shown(thread, 8).findViewById(R.id.img_bubble_wave).performClick();
		try (Socket s = cut.accept()) {// the connection drops after the first part of the file
			BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
			// Reads the request headers up to the blank line that ends them.
			while (!request.readLine().isEmpty()) {
			}
			OutputStream out = s.getOutputStream();
			// Sends one 6-byte chunk of the file and then closes without the final zero-length
			// chunk, so the download ends early.
			out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n6\r\n#!AMR\n\r\n".getBytes());
			out.flush();
		}
		cut.close();
		Field downloading = thread.getAdapter().getClass().getDeclaredField("isDownloading");
		downloading.setAccessible(true);
		// The adapter's isDownloading flag drops once the download has failed. The partial file
		// must then be gone.
		waitUntil(() -> !downloading(downloading, thread.getAdapter()));
		assertFalse(new File(FileUtils.VOICE + url.hashCode()).exists());
	}

	private static boolean downloading(Field f, Object adapter) {
		try {
			return f.getBoolean(adapter);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void replyPicturesShowFullScreenAndOneIsSaved() {
		QuestionDetailActivity detail = openQuestion(openTab(), R.id.already_check_layout, 2, "做完心脏支架手术半年了，胸口偶尔还会闷，正常吗？");
		// Message 3 carries two pictures. Tapping the second opens the gallery at "2/2".
		ViewGroup pictures = (ViewGroup) shown((ListView) detail.findViewById(R.id.answer_listview), 3).findViewById(R.id.image_layout);
		assertEquals(2, pictures.getChildCount());
		pictures.getChildAt(1).performClick();
		GalleryActivity gallery = start(GalleryActivity.class, nextStarted(detail));
		assertEquals("2/2", text(gallery, R.id.show_img_text));
		// Saving a picture needs mounted storage. The toast text after its prefix is the saved
		// path, and that file must not be empty.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(gallery, R.id.download_img);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
		assertTrue(new File(ShadowToast.getTextOfLatestToast().substring("图片已保存到".length())).length() > 0);
	}

	@Test
	public void textWithAlbumPicturesUploadsThemAndTheReplyCarriesThem() throws Exception {
		QuestionDetailActivity detail = openQuestion(openTab(), R.id.lin_recommend_question, 1, "服用降压药后经常头晕，可以换一种药吗？");
		click(detail, R.id.picture_btn);
		Intent toTuWen = nextStarted(detail);
		TuWenActivity tuwen = start(TuWenActivity.class, toTuWen);
		photo("a.jpg", Color.RED);
		photo("b.jpg", Color.BLUE);
		ViewGroup cells = (ViewGroup) tuwen.findViewById(R.id.image_layout);
		// The first cell opens a dialog whose local choice starts the album screen.
		cells.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_from_local).performClick();
		Intent toAlbum = nextStarted(tuwen);
		AlbumActivity albumScreen = start(AlbumActivity.class, toAlbum);
		GridView grid = (GridView) albumScreen.findViewById(R.id.myGrid);
		// Grid cells 0 and 1 are toggled, and the album's result is handed back to the picture
		// screen by hand.
		grid.getChildAt(0).findViewById(R.id.toggle_button).performClick();
		grid.getChildAt(1).findViewById(R.id.toggle_button).performClick();
		click(albumScreen, R.id.done_button);
		shadowOf(tuwen).receiveResult(toAlbum, shadowOf(albumScreen).getResultCode(), shadowOf(albumScreen).getResultIntent());
		// Choosing two pictures raises the cell count to three.
		waitUntil(() -> cells.getChildCount() == 3);

		cells.getChildAt(1).performClick();
		// For a chosen picture, btn_camera opens the zoom screen on the local file.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		Intent zoom = nextStarted(tuwen);
		assertTrue(new File(zoom.getStringExtra("img_url")).length() > 0);
		start(ImageZoomActivity.class, zoom);

		type(tuwen, R.id.messageedit, "可以换成长效的降压药，见图。");
		// Sending while unreachable must close the progress dialog and leave the screen open.
		// Sending again when reachable succeeds and finishes it.
		reachable(false);
		click(tuwen, R.id.comm_top_bar_right_btn);
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		reachable(true);
		click(tuwen, R.id.comm_top_bar_right_btn);
		waitForToast("发送成功");
		assertTrue(tuwen.isFinishing());
		// The picture screen's result goes back to the thread, which then shows the reply with its
		// two pictures.
		shadowOf(detail).receiveResult(toTuWen, shadowOf(tuwen).getResultCode(), shadowOf(tuwen).getResultIntent());
		ListView thread = (ListView) detail.findViewById(R.id.answer_listview);
		waitUntil(() -> thread.getCount() == 2);
		assertEquals("可以换成长效的降压药，见图。", text(message(detail, 1), R.id.replycontent));
		assertEquals(2, ((ViewGroup) message(detail, 1).findViewById(R.id.image_layout)).getChildCount());
		// On the server, question 7's reply lists two images. Each PhotoPath must be downloadable
		// and non-empty.
		JsonArray imgs = find(server.rows("questions"), "QuestionId", "7").getAsJsonArray("Replies").get(0).getAsJsonObject().getAsJsonArray("ImgList");
		assertEquals(2, imgs.size());
		assertTrue(new URL(ApiServer.text(imgs.get(1).getAsJsonObject(), "PhotoPath")).openStream().readAllBytes().length > 0);
	}
}
