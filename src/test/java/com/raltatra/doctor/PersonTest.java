/*
 * Robolectric tests that drive the doctor's personal screens (the "me" page, the certification
 * editor, the qualification list, the title screen, feedback and settings) against the in-process
 * API server held by the base class. Each test logs in as doctor 1 and starts a screen. It moves
 * to the next screen by taking the Intent the current one started and starting that class with it.
 * It then checks what the views show and what the server's rows now hold. Camera and crop requests
 * are answered by writing a JPEG to the path the screen asked for and returning RESULT_OK.
 */
package com.raltatra.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raltatra.doctor.onlinechat.ImageZoomActivity;
import com.raltatra.doctor.person.AboutUsActivity;
import com.raltatra.doctor.person.AcademicTitleActivity;
import com.raltatra.doctor.person.BasicInfoEditActivity;
import com.raltatra.doctor.person.ChooseCityActivity;
import com.raltatra.doctor.person.ChooseDepActivity;
import com.raltatra.doctor.person.ContactUsActivity;
import com.raltatra.doctor.person.FeedBackActivity;
import com.raltatra.doctor.person.PersonCenterActivity;
import com.raltatra.doctor.person.QualificationActivity;
import com.raltatra.doctor.person.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonTest extends AppTestBase {

	/**
	 * Runs before every test, so screens that keep photos on external storage find it mounted.
	 * Tests that need an unmounted card would have to override this themselves.
	 */
	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void mePageShowsWhatQueryDoctorInfoAnswers() {
		loginAsDoctor();
		// The server row is changed before the page starts, so the name and state the page shows
		// can only have come from the server's answer. State "0" is the one the page renders as
		// the pending-review text checked below.
		doctor().addProperty("DoctorName", "张明");
		doctor().addProperty("State", "0");
		PersonCenterActivity me = start(PersonCenterActivity.class);
		// Doctor info arrives asynchronously, so the test polls until the name appears before
		// checking the rest.
		waitUntil(() -> shown(me, R.id.person_info_username).equals("张明"));
		assertEquals("你的认证资料待审核...", shown(me, R.id.person_info_state_describle));
		// The row has no photo path, so the portrait keeps the default drawable resource.
		assertEquals(R.drawable.doc_default, shadowOf(((ImageView) me.findViewById(R.id.user_protrait_img)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void basicInfoIsSavedAndShownAgain() {
		BasicInfoEditActivity edit = openEditor();
		// Fields start disabled. The first click on the right button unlocks them, and the second
		// click (after typing) saves.
		assertEquals("申请修改", shown(edit, R.id.comm_top_bar_right_btn));
		assertFalse(edit.findViewById(R.id.basic_info_name_edit).isEnabled());
		click(edit, R.id.comm_top_bar_right_btn);
		assertTrue(edit.findViewById(R.id.basic_info_name_edit).isEnabled());
		type(edit, R.id.basic_info_name_edit, "张伟");
		type(edit, R.id.basic_info_email_edit, "zhang.wei@example.com");
		type(edit, R.id.basic_info_mobile_edit, "13900000009");
		type(edit, R.id.basic_info_hospital_edit, "市第二人民医院");
		type(edit, R.id.basic_info_hospital_addr_edit, "解放路2号");
		click(edit, R.id.basic_info_fixed_tel_rel);
		// The fixed-phone row opens a dialog with area, number and extension fields. The editor
		// later shows them joined with dashes, as 0755-87654321-8001.
		Dialog tel = ShadowDialog.getLatestDialog();
		((EditText) tel.findViewById(R.id.fixed_area_num)).setText("0755");
		((EditText) tel.findViewById(R.id.fixed_tel_num)).setText("87654321");
		((EditText) tel.findViewById(R.id.fixed_fenji_num)).setText("8001");
		tel.findViewById(R.id.fixed_fbtn_submit).performClick();
		click(edit, R.id.comm_top_bar_right_btn);
		// The editor finishes itself only after the server accepts the save.
		waitUntil(edit::isFinishing);
		// Besides the typed values, Sex stays "1" from the seeded row. Saving moves State to "2",
		// which is why the reopened editor below shows "男" and the changed-data-pending text.
		assertEquals("张伟 1 zhang.wei@example.com 13900000009 0755 87654321 8001 市第二人民医院 解放路2号 2",
				String.join(" ", fields(doctor(), "DoctorName", "Sex", "Email", "Phone", "TelFix", "Tel", "TelExt", "Hospital", "HospitalAddress", "State")));

		// The editor is opened again from a fresh me page, so the values shown must be reloaded
		// from the server rather than kept in memory.
		BasicInfoEditActivity again = openEditorFrom(start(PersonCenterActivity.class));
		waitUntil(() -> shown(again, R.id.basic_info_name_edit).equals("张伟"));
		assertEquals("男 zhang.wei@example.com 13900000009 0755-87654321-8001 市第二人民医院 解放路2号 心血管内科 北京北京 你变更的认证资料待审核...",
				String.join(" ", shownAll(again, R.id.basic_info_sex_text, R.id.basic_info_email_edit, R.id.basic_info_mobile_edit,
						R.id.basic_info_fixed_tel_text, R.id.basic_info_hospital_edit, R.id.basic_info_hospital_addr_edit,
						R.id.basic_info_keshi_text, R.id.basic_info_province_city_text, R.id.basic_info_check_state_des)));
	}

	@Test
	public void malformedEmailIsRefused() {
		BasicInfoEditActivity edit = openEditor();
		click(edit, R.id.comm_top_bar_right_btn);
		// The address has no dot after the domain, so validation refuses it with a toast. The
		// server row keeps its seeded email.
		type(edit, R.id.basic_info_email_edit, "zhang@example");
		click(edit, R.id.comm_top_bar_right_btn);
		waitForToast("邮箱格式不正确");
		assertEquals("zhang@example.com", ApiServer.text(doctor(), "Email"));
	}

	@Test
	public void portraitIsUploadedAndShown() throws IOException {
		BasicInfoEditActivity edit = openEditor();
		click(edit, R.id.comm_top_bar_right_btn);
		click(edit, R.id.basic_info_portrait_rel);
		// Choosing the camera starts two requests in turn, the capture and then the crop. Each one
		// is answered with a 300×300 photo.
		dialogClick(R.id.btn_camera);
		answerWithPhoto(edit);// the camera
		answerWithPhoto(edit);// the crop
		// The upload is finished once PhotoPath points at the server's files URL.
		waitUntil(() -> ApiServer.text(doctor(), "PhotoPath").startsWith("http://127.0.0.1:" + server.port() + "/files/"));
		// The 300×300 photo ends up 200 pixels wide in the editor's portrait view.
		assertEquals(200, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.basic_info_portrait_img)).getDrawable()).getBitmap().getWidth());

		PersonCenterActivity me = start(PersonCenterActivity.class);
		ImageView portrait = me.findViewById(R.id.user_protrait_img);
		// The me page loads the uploaded portrait, so its drawable stops being the default
		// resource.
		waitUntil(() -> shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.doc_default);
	}

	@Test
	public void workCertificateIsUploadedViewedAndDeleted() throws IOException {
		BasicInfoEditActivity edit = openEditor();
		click(edit, R.id.comm_top_bar_right_btn);
		// While no work certificate exists, the row's dialog offers the camera. Once one exists,
		// the same buttons mean "view large" (btn_camera) and "delete" (btn_album), as the clicks
		// below rely on.
		click(edit, R.id.basic_info_job_rel);
		dialogClick(R.id.btn_camera);
		answerWithPhoto(edit);
		View job = edit.findViewById(R.id.basic_info_job_img);
		waitUntil(() -> job.getVisibility() == View.VISIBLE);
		JsonObject cer = server.rows("certificates").get(0).getAsJsonObject();
		// Work certificates are stored with CerType 2; qualifications (below) use 1.
		assertEquals("1 2", ApiServer.text(cer, "DoctorId") + " " + ApiServer.text(cer, "CerType"));

		click(edit, R.id.basic_info_job_rel);
		dialogClick(R.id.btn_camera);
		viewLarge(edit, ApiServer.text(cer, "CerPath"));
		click(edit, R.id.basic_info_job_rel);
		dialogClick(R.id.btn_album);
		waitUntil(() -> job.getVisibility() == View.INVISIBLE);
		assertEquals(0, server.rows("certificates").size());
	}

	@Test
	public void qualificationIsUploadedViewedAndDeleted() throws IOException {
		QualificationActivity q = openQualification();
		addQualification(q, 1);
		JsonObject cer = server.rows("certificates").get(0).getAsJsonObject();
		assertEquals("1 1", ApiServer.text(cer, "DoctorId") + " " + ApiServer.text(cer, "CerType"));
		LinearLayout certs = q.findViewById(R.id.qualification_container);
		certs.getChildAt(0).performClick();
		dialogClick(R.id.btn_camera);
		viewLarge(q, ApiServer.text(cer, "CerPath"));
		certs.getChildAt(0).performClick();
		dialogClick(R.id.btn_album);
		waitUntil(() -> certs.getChildCount() == 0);
		assertEquals(0, server.rows("certificates").size());
	}

	@Test
	public void unreadablePhotosAreNotUploaded() {
		ShadowBitmapFactory.setAllowInvalidImageData(false);// as on a device, a missing file decodes to no bitmap
		BasicInfoEditActivity edit = openEditor();
		click(edit, R.id.comm_top_bar_right_btn);
		click(edit, R.id.basic_info_job_rel);
		// Each source, camera and album, must end in the read-failure toast with nothing uploaded.
		// The final assertion checks the certificates table stays empty.
		noPhoto(edit, R.id.btn_camera);
		click(edit, R.id.basic_info_job_rel);
		noPhoto(edit, R.id.btn_album);
		click(edit, R.id.basic_info_qualification_rel);
		// settle lets the qualification screen finish its own loading before the add button is
		// used.
		QualificationActivity q = start(QualificationActivity.class, nextStarted(edit));
		settle();
		click(q, R.id.add_cer_layout);
		noPhoto(q, R.id.btn_camera);
		click(q, R.id.add_cer_layout);
		noPhoto(q, R.id.btn_album);
		assertEquals(0, server.rows("certificates").size());
	}

	@Test
	public void addingQualificationsStopsAtTwo() throws IOException {
		QualificationActivity q = openQualification();
		addQualification(q, 1);
		// One certificate leaves the add button enabled, and the second disables it.
		assertTrue(q.findViewById(R.id.add_cer_layout).isEnabled());
		addQualification(q, 2);
		assertFalse(q.findViewById(R.id.add_cer_layout).isEnabled());
	}

	@Test
	public void departmentAndCityChoicesAreSaved() {
		BasicInfoEditActivity edit = openEditor();
		click(edit, R.id.comm_top_bar_right_btn);
		// Group 1, child 1 of the department tree is dept 5; group 2, child 1 of the city tree is
		// province 3 with city 302. The editor shows province and city joined without a space.
		choose(edit, R.id.basic_info_keshi_rel, ChooseDepActivity.class, 1, 1);
		choose(edit, R.id.basic_info_province_city_rel, ChooseCityActivity.class, 2, 1);
		assertEquals("骨科 广东深圳", shown(edit, R.id.basic_info_keshi_text) + " " + shown(edit, R.id.basic_info_province_city_text));
		click(edit, R.id.comm_top_bar_right_btn);
		waitUntil(edit::isFinishing);
		assertEquals("5 骨科 3 广东 302 深圳",
				String.join(" ", fields(doctor(), "DeptId", "DeptName", "ProvinceId", "ProvinceName", "CityId", "CityName")));
	}

	@Test
	public void titleAndDescriptionAreSavedAndShownAgain() {
		loginAsDoctor();
		PersonCenterActivity me = start(PersonCenterActivity.class);
		click(me, R.id.person_info_post);
		AcademicTitleActivity title = start(AcademicTitleActivity.class, nextStarted(me));
		type(title, R.id.academic_title_edit, "副主任医师");
		type(title, R.id.be_good_at_edit, "心律失常");
		type(title, R.id.welcome_words_edit, "有问题请留言");
		type(title, R.id.person_introduce_edit, "毕业于医科大学。");
		JsonObject row = doctor();
		// With the doctor row removed, the update fails, the toast reports it and the screen stays
		// open. Putting the same row back lets the retry succeed and close the screen.
		server.rows("doctors").remove(row);
		click(title, R.id.comm_top_bar_right_btn);
		waitForToast("更新失败");
		assertFalse(title.isFinishing());
		server.rows("doctors").add(row);
		click(title, R.id.comm_top_bar_right_btn);
		waitForToast("更新成功");
		assertTrue(title.isFinishing());
		assertEquals("副主任医师 心律失常 有问题请留言 毕业于医科大学。", String.join(" ", fields(doctor(), "Post", "Expertise", "Description", "Summary")));

		// Counts the portrait-update broadcasts seen so far. The me page sends one more after
		// reloading doctor info, and only then is the title screen opened, so it reads the saved
		// values.
		int infos = infoBroadcasts();
		PersonCenterActivity back = start(PersonCenterActivity.class);
		waitUntil(() -> infoBroadcasts() > infos);
		click(back, R.id.person_info_post);
		AcademicTitleActivity again = start(AcademicTitleActivity.class, nextStarted(back));
		assertEquals("副主任医师 心律失常 有问题请留言 毕业于医科大学。", String.join(" ", shownAll(again, R.id.academic_title_edit,
				R.id.be_good_at_edit, R.id.welcome_words_edit, R.id.person_introduce_edit)));
	}

	@Test
	public void feedbackIsKept() {
		SettingActivity settings = openSettings();
		click(settings, R.id.setting_feedback);
		FeedBackActivity feedback = start(FeedBackActivity.class, nextStarted(settings));
		// An empty suggestion is refused before anything is sent.
		click(feedback, R.id.feedback_submit_button);
		waitForToast("建议内容不能为空");
		type(feedback, R.id.feedback_edit, "希望能按科室筛选问题");
		type(feedback, R.id.feedback_contact_edit, "13800000001");
		click(feedback, R.id.feedback_submit_button);
		waitForToast("success");
		// After a successful submit both fields are cleared, so joining them with a space leaves
		// exactly one space.
		assertEquals(" ", shown(feedback, R.id.feedback_edit) + " " + shown(feedback, R.id.feedback_contact_edit));
		JsonObject kept = server.rows("feedbacks").get(0).getAsJsonObject();
		assertEquals("1 希望能按科室筛选问题 13800000001", String.join(" ", fields(kept, "DoctorId", "Content", "ContactType")));
	}

	@Test
	public void settingsCheckUpdateClearCacheShareAboutAndContact() throws IOException {
		// A 4096-byte file, back-dated one minute, makes the cache size nonzero. Clearing the
		// cache must delete it and show 0KB.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.dat");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[4096]);
		}
		cached.setLastModified(System.currentTimeMillis() - 60000);
		SettingActivity settings = openSettings();
		click(settings, R.id.setting_check_update);
		waitForToast("已经是最新版本");
		assertNotEquals("0KB", shown(settings, R.id.setting_cache_size));
		click(settings, R.id.clear_cache_layout);
		waitForToast("缓存清除成功");
		assertEquals("0KB", shown(settings, R.id.setting_cache_size));
		assertFalse(cached.exists());

		click(settings, R.id.share_app);
		// Without WeChat installed, the WeChat share only toasts. The QQ choice then closes the
		// share dialog.
		dialogClick(R.id.wechat_share);
		waitForToast("请安装微信");
		click(settings, R.id.share_app);
		dialogClick(R.id.qq_share);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		click(settings, R.id.setting_about_us);
		// About and contact screens are started from the Intents settings sent, and are identified
		// by their title bar text.
		assertEquals("关于我们", shown(start(AboutUsActivity.class, nextStarted(settings)), R.id.comm_top_bar_mid_text));
		click(settings, R.id.setting_contact_us);
		assertEquals("联系我们", shown(start(ContactUsActivity.class, nextStarted(settings)), R.id.comm_top_bar_mid_text));
	}

	/**
	 * Looked up again on every call, so it sees rows the test removes or re-adds in the server's
	 * doctors table.
	 */
	private JsonObject doctor() {
		return ApiServer.find(server.rows("doctors"), "DoctorId", "1");
	}

	/**
	 * Values come back in key order, which lets the caller join them with spaces and compare them
	 * with one expected string.
	 */
	private static String[] fields(JsonObject o, String... keys) {
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = ApiServer.text(o, keys[i]);
		}
		return values;
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String[] shownAll(Activity a, int... ids) {
		String[] values = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			values[i] = shown(a, ids[i]);
		}
		return values;
	}

	/**
	 * Counts every broadcast the application has sent with the portrait-update action. The number
	 * only grows, so a larger value means a new broadcast.
	 */
	private int infoBroadcasts() {
		return (int) shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.raltatra.doctor.UPDATEPORTRAITRECEIVER".equals(i.getAction())).count();
	}

	/** Logs in as the approved doctor and opens 认证资料 from the "me" page. */
	private BasicInfoEditActivity openEditor() {
		loginAsDoctor();
		return openEditorFrom(start(PersonCenterActivity.class));
	}

	private BasicInfoEditActivity openEditorFrom(PersonCenterActivity me) {
		// This row starts the editor. settle lets the editor's initial load finish, so typing does
		// not race it.
		click(me, R.id.person_info_check_relativelayout);
		BasicInfoEditActivity edit = start(BasicInfoEditActivity.class, nextStarted(me));
		settle();
		return edit;
	}

	private QualificationActivity openQualification() {
		BasicInfoEditActivity edit = openEditor();
		// Puts the editor into edit mode before the qualification row is tapped.
		click(edit, R.id.comm_top_bar_right_btn);
		click(edit, R.id.basic_info_qualification_rel);
		return start(QualificationActivity.class, nextStarted(edit));
	}

	private SettingActivity openSettings() {
		loginAsDoctor();
		PersonCenterActivity me = start(PersonCenterActivity.class);
		click(me, R.id.person_info_setting);
		return start(SettingActivity.class, nextStarted(me));
	}

	private void dialogClick(int id) {
		// Acts on the most recent dialog, which is the chooser that the preceding click opened.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Answers the camera (or crop) intent that the screen started with a photo made here. */
	private void answerWithPhoto(Activity a) throws IOException {
		// The screen names its output file through EXTRA_OUTPUT. The photo is written there as
		// JPEG at quality 90, and the result carries no data because the file itself holds the
		// photo.
		Intent camera = nextStarted(a);
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The camera comes back having written no photo, or the album with a picture that the media store cannot name a file for. */
	private void noPhoto(Activity a, int button) {
		dialogClick(button);
		Intent asked = nextStarted(a);
		// Toasts are reset first, so waitForToast can only match the toast caused by this result.
		ShadowToast.reset();
		// The data names a content URI that the media store here cannot resolve to a file. The
		// screen must toast the read failure and close its dialog.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/photos/1")));
		waitForToast("图片读取失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private void addQualification(QualificationActivity q, int count) throws IOException {
		click(q, R.id.add_cer_layout);
		dialogClick(R.id.btn_camera);
		answerWithPhoto(q);
		// count is the total number of certificate views expected after this add, so the first
		// call passes 1 and the second passes 2.
		waitUntil(() -> ((LinearLayout) q.findViewById(R.id.qualification_container)).getChildCount() == count);
	}

	/** "查看大图" opened the zoom screen on this URL, and the image loads from the stand-in. */
	private void viewLarge(Activity a, String url) {
		Intent zoom = nextStarted(a);
		// The zoom screen must be asked for exactly the certificate's CerPath. Its image must then
		// load, replacing the item_icon_default placeholder.
		assertEquals(url, zoom.getStringExtra("img_url"));
		ImageView image = start(ImageZoomActivity.class, zoom).findViewById(R.id.image_zoom_img);
		waitUntil(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.item_icon_default);
	}

	/** Opens a chooser from the editor, taps a child row of the tree and hands the result back. */
	private void choose(BasicInfoEditActivity edit, int row, Class<? extends Activity> chooserClass, int group, int child) {
		click(edit, row);
		Intent intent = nextStarted(edit);
		Activity chooser = start(chooserClass, intent);
		ExpandableListView tree = chooser.findViewById(R.id.ExpandableListView);
		// The chooser sets its adapter only after its data loads.
		waitUntil(() -> tree.getExpandableListAdapter() != null);
		tree.expandGroup(group);
		// performItemClick takes a flat list position. The child's packed position is therefore
		// converted, which only works once its group has been expanded.
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		assertTrue(chooser.isFinishing());
		// The chooser's result is not routed to the editor by itself, so its code and Intent are
		// handed back by hand.
		shadowOf(edit).receiveResult(intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}
}
