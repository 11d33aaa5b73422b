/*
 * Drives the forum screens end to end under Robolectric against the stub API server. Each test
 * opens a screen, acts on it through clicks and typed text, waits for the app's toast or list
 * update, and then checks both the views and the rows the server stored. A screen launched by
 * another is started by hand from the intent its launcher recorded. Its result is then handed back
 * with receiveResult, so the order click, nextStarted, start, receiveResult must be kept. Lost
 * network is simulated with reachable(false), and a test turns it back on before any later server
 * call that must succeed.
 */
package com.raltatra.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raltatra.doctor.bbs.BBSAskQuestion;
import com.raltatra.doctor.bbs.BBSCurrentPositionListActivity;
import com.raltatra.doctor.bbs.BBSDetailActivity;
import com.raltatra.doctor.bbs.BBSDetailMoreActivity;
import com.raltatra.doctor.bbs.BBSFansAndAttendListActivity;
import com.raltatra.doctor.bbs.BBSListActivity;
import com.raltatra.doctor.bbs.BBSMainActivity;
import com.raltatra.doctor.bbs.BBSMainAddForum;
import com.raltatra.doctor.bbs.BBSMainMyShoucang;
import com.raltatra.doctor.bbs.HuanYouInfoActivity;
import com.raltatra.doctor.widget.CustomListView;
import com.raltatra.doctor.widget.tencent.selectphoto.AlbumActivity;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.api.ApiServer.find;

public class ForumWriteTest extends AppTestBase {

	// ---- helpers

	/** Taps the forum's new-post button, the device's last known position beside 海南省人民医院; answers the form's intent. */
	private Intent askIn(BBSListActivity forum) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(20.025);
		here.setLongitude(110.289);
		// The fix is stored before the button is tapped, so it is already in place when the form
		// starts; ask() then waits for the form's place label.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		click(forum, R.id.add_new_question);
		// Only the intent is returned, not a started screen, so a caller can later hand the form's
		// result back to the forum with this same intent, as the new-post test does.
		return nextStarted(forum);
	}

	/**
	 * Blocks until the place label shows the expected name, so the steps after it never act on a
	 * half-filled form.
	 */
	private BBSAskQuestion ask(Intent toAsk) {
		BBSAskQuestion ask = start(BBSAskQuestion.class, toAsk);
		waitUntil(() -> text(ask, R.id.text_location).equals("海南省人民医院"));
		return ask;
	}

	/**
	 * The last row of the named server table, which the tests read as the app's latest write; an
	 * empty table makes get(-1) throw.
	 */
	private JsonObject last(String rows) {
		JsonArray list = forumRows(rows);
		return list.get(list.size() - 1).getAsJsonObject();
	}

	/**
	 * Keeps the order of the keys, so the result can be compared position by position with a
	 * List.of of expected strings.
	 */
	private static List<String> values(JsonObject row, String... keys) {
		return Arrays.stream(keys).map(k -> ApiServer.text(row, k)).toList();
	}

	/** Types the text with the cursor at the position and taps the emoji panel's delete key (the first page's last cell). */
	private static String deleteKey(Activity a, int edit, String text, int cursor) {
		EditText field = a.findViewById(edit);
		field.setText(text);
		field.setSelection(cursor);
		((GridView) ((ViewGroup) a.findViewById(R.id.vp_contains)).getChildAt(0)).performItemClick(null, 20, 20);
		// Returns the text after one delete, so a caller can see whether a single character or a
		// whole emoji code before the cursor went.
		return field.getText().toString();
	}

	/** Picks an item of the post screen's admin menu, checking its label, and waits for the app's answer. */
	private void manage(BBSDetailActivity detail, int item, String label, String toast) {
		// The top-right button opens the admin menu as a popup window, whose content view is
		// fetched from the application's latest popup.
		click(detail, R.id.comm_top_bar_right_btn);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The label is checked before the tap because it flips with the post's state, for example
		// from pinning to unpinning, which shows the previous action took effect.
		assertEquals(label, text(menu, item));
		menu.findViewById(item).performClick();
		waitForToast(toast);
	}

	// ---- 1. join and leave a forum

	@Test
	public void joinAndLeaveAForumFromTheCatalogueAndFromItsPage() {
		BBSMainActivity home = home();
		BBSMainAddForum catalogue = openForumCatalogue(home);
		CustomListView list = catalogue.findViewById(R.id.activity_listivew);
		// Row 2 of the catalogue is the forum the rest of the test joins, leaves and posts in; the
		// row's button label flips once the join succeeds.
		row(list, 2).findViewById(R.id.block_add).performClick();
		waitForToast("成功加入版块");
		assertEquals("取消关注", text(row(list, 2), R.id.block_add));

		row(list, 2).performClick();
		BBSListActivity forum = follow(catalogue, BBSListActivity.class);
		// Waits for the header to load; the member count is 4 while joined and drops to 3 after
		// leaving.
		waitUntil(() -> text(forum, R.id.item_head_att_count).equals("4"));
		assertEquals("取消关注", text(forum, R.id.tag_add));
		click(forum, R.id.attention_lay);
		waitForToast("成功退出版块");
		assertEquals(List.of("加关注", "3"), List.of(text(forum, R.id.tag_add), text(forum, R.id.item_head_att_count)));

		// While not a member, the new-post button opens a dialog offering to join instead of the
		// form; confirming joins and brings the count back to 4.
		click(forum, R.id.add_new_question);
		View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("只有加入版块才能发布新帖哦", text(offer, R.id.result_textView));
		offer.findViewById(R.id.dlg_confirm).performClick();
		waitForToast("成功加入版块");
		assertEquals("4", text(forum, R.id.item_head_att_count));
		click(forum, R.id.add_new_question);
		assertEquals("发帖-孕产育儿", text(follow(forum, BBSAskQuestion.class), R.id.comm_top_bar_mid_text));
		// A fresh home screen is started to check that the joined forum now appears in its
		// followed list.
		BBSMainActivity again = start(BBSMainActivity.class);
		waitUntil(() -> text(again, R.id.attention_count).equals("( 3 )"));
		assertTrue(texts(again.findViewById(R.id.attention_lay)).contains("孕产育儿"));

		// With the network off, leaving fails with the network toast and the button keeps its
		// joined label.
		reachable(false);
		click(forum, R.id.attention_lay);
		waitForToast("网络连接失败，请检查网络");
		assertEquals("取消关注", text(forum, R.id.tag_add));
		// The catalogue screen is still alive, so its row can be tapped again; no toast is awaited
		// here, only the latest dialog closing, after which the label must be unchanged.
		row(list, 2).findViewById(R.id.block_add).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("取消关注", text(row(list, 2), R.id.block_add));
	}

	// ---- 2. a new post

	@Test
	public void emptyPostIsRefused() {
		BBSListActivity forum = openMyForum(home());
		BBSAskQuestion ask = ask(askIn(forum));
		// Sending with an empty text gives the prompt toast and the form stays open.
		click(ask, R.id.comm_top_bar_right_btn);
		waitForToast("请输入内容...");
		assertFalse(ask.isFinishing());
	}

	@Test
	public void newPostWithEmojiThreePhotosAndPlaceTopsTheNewestPosts() throws Exception {
		// Two pictures are put in the device gallery so the album screen has two cells to select.
		photo("a.jpg", Color.RED);
		photo("b.jpg", Color.BLUE);
		BBSListActivity forum = openMyForum(home());
		Intent toAsk = askIn(forum);
		BBSAskQuestion ask = ask(toAsk);
		click(ask, R.id.select_emoji);
		// Cursor 8 sits after the trailing colon of the 8-character text, so the delete key
		// removes only that colon.
		assertEquals("今天的血压记录", deleteKey(ask, R.id.question_edittext, "今天的血压记录:", 8));
		GridView faces = (GridView) ((ViewGroup) ask.findViewById(R.id.vp_contains)).getChildAt(0);
		// Position 1 inserts an emoji, which shows in the field as one ImageSpan; 0..99 covers the
		// whole short text.
		faces.performItemClick(null, 1, 1);
		assertEquals(1, ((Spanned) ((TextView) ask.findViewById(R.id.question_edittext)).getText()).getSpans(0, 99, ImageSpan.class).length);

		click(ask, R.id.select_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_from_local).performClick();
		Intent toAlbum = nextStarted(ask);
		AlbumActivity album = start(AlbumActivity.class, toAlbum);
		GridView photos = album.findViewById(R.id.myGrid);
		photos.getChildAt(0).findViewById(R.id.toggle_button).performClick();
		photos.getChildAt(1).findViewById(R.id.toggle_button).performClick();
		click(album, R.id.done_button);
		// The album's result carries the two selected photos back to the form.
		shadowOf(ask).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		click(ask, R.id.select_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
		Intent camera = nextStarted(ask);
		// No camera runs, so a JPEG is written at the file path the form passed as EXTRA_OUTPUT
		// before RESULT_OK with no data is returned.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.GREEN);
		shadowOf(ask).receiveResult(camera, Activity.RESULT_OK, null);
		GridView cells = ask.findViewById(R.id.image_gridview);
		// The photo grid holds one cell more than the photos: three photos give 4, and the single
		// photo in the resend test gives 2.
		waitUntil(() -> cells.getAdapter().getCount() == 4);

		click(ask, R.id.comm_top_bar_right_btn);
		waitForToast("发表成功");
		// The forum hears of the new post only through the form's result; tapping the newest tab
		// then lists it first.
		shadowOf(forum).receiveResult(toAsk, shadowOf(ask).getResultCode(), null);
		click(forum, R.id.new_list);
		CustomListView list = forum.findViewById(R.id.tag_listview);
		// The stored text carries the emoji as its colon-wrapped code after the typed words.
		waitUntil(() -> text(row(list, 0), R.id.post_content).equals("今天的血压记录:f001:"));
		assertEquals("海南省人民医院", text(row(list, 0), R.id.post_location));
		JsonObject post = last("Posts");
		assertEquals(List.of("1", "1", "1", "海南省人民医院", "海口市"), values(post, "ForumId", "UserId", "UserType", "LocationName", "LocationCity"));
		JsonArray imgs = post.getAsJsonArray("ImgList");
		assertEquals(3, imgs.size());
		// The third image, the camera shot, must be downloadable from its stored path with some
		// bytes, which shows its upload reached the server.
		assertTrue(new URL(ApiServer.text(imgs.get(2).getAsJsonObject(), "PhotoPath")).openStream().readAllBytes().length > 0);
	}

	@Test
	public void postThatFailsToSendStaysToBeSentAgain() throws Exception {
		BBSListActivity forum = openMyForum(home());
		BBSAskQuestion ask = ask(askIn(forum));
		type(ask, R.id.question_edittext, "今天的血压记录");
		// With the network off, sending shows the network toast and leaves the typed text in the
		// open form.
		reachable(false);
		click(ask, R.id.comm_top_bar_right_btn);
		waitForToast("网络连接失败，请检查网络");
		reachable(true);
		click(ask, R.id.select_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
		Intent camera = nextStarted(ask);
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.GREEN);
		shadowOf(ask).receiveResult(camera, Activity.RESULT_OK, null);
		waitUntil(() -> ((GridView) ask.findViewById(R.id.image_gridview)).getAdapter().getCount() == 2);
		// The upload handler is replaced to fail with a message, and the app shows that message as
		// its toast.
		server.on("UploadFile", r -> ApiServer.fail("图片上传失败"));
		click(ask, R.id.comm_top_bar_right_btn);
		waitForToast("图片上传失败");
		// The progress dialog is gone and the form is still open, so the post can be sent again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ask.isFinishing());
	}

	// ---- 3. the post's place

	@Test
	public void placeIsPickedNearbyBySearchOrLeftOut() {
		BBSListActivity forum = openMyForum(home());
		BBSAskQuestion ask = ask(askIn(forum));
		click(ask, R.id.layout_location);
		Intent toPlaces = nextStarted(ask);
		BBSCurrentPositionListActivity places = start(BBSCurrentPositionListActivity.class, toPlaces);
		ListView list = places.findViewById(R.id.addr_lsv);
		// Seven rows: row 0 is the choice to show no place, row 1 the nearest place, then the
		// others nearby.
		assertEquals(7, list.getCount());
		assertEquals("不显示位置", text(list.getAdapter().getView(0, null, list), R.id.addr));
		assertEquals("海南省人民医院", text(list.getAdapter().getView(1, null, list), R.id.addr));
		click(places, R.id.serarch);
		// Searching narrows the list to 4 rows, and the row at position 2 becomes the post's
		// place.
		type(places, R.id.search_et, "医院");
		waitUntil(() -> list.getCount() == 4);
		list.performItemClick(null, 2, 2);
		shadowOf(ask).receiveResult(toPlaces, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
		assertEquals("海南医学院第一附属医院", text(ask, R.id.text_location));

		click(ask, R.id.layout_location);
		Intent again = nextStarted(ask);
		BBSCurrentPositionListActivity none = start(BBSCurrentPositionListActivity.class, again);
		((ListView) none.findViewById(R.id.addr_lsv)).performItemClick(null, 0, 0);
		shadowOf(ask).receiveResult(again, shadowOf(none).getResultCode(), shadowOf(none).getResultIntent());
		assertEquals("不显示位置", text(ask, R.id.text_location));
		type(ask, R.id.question_edittext, "不带位置的帖子");
		click(ask, R.id.comm_top_bar_right_btn);
		waitForToast("发表成功");
		assertEquals(List.of("不带位置的帖子", "", ""), values(last("Posts"), "Content", "LocationName", "LocationCity"));
	}

	// ---- 4. replies on the post screen

	@Test
	public void replyWithPhotoToFloorAndToSubReplyAreKeptUnderTheFloor() throws Exception {
		// The picture's Uri is kept because the local-pick result below answers with it directly,
		// without the album screen.
		Uri picture = photo("c.jpg", Color.GREEN);
		BBSListActivity forum = openMyForum(home());
		tapRow(forum.findViewById(R.id.tag_listview), 2);
		BBSDetailActivity detail = follow(forum, BBSDetailActivity.class);
		waitUntil(() -> text(detail, R.id.detail_content).equals("请问医生，高血压和肾病有关系吗？"));
		click(detail, R.id.post_reply_lay);
		shadowOf(detail).setCurrentFocus(detail.findViewById(R.id.huanyou_answer_edit_text));
		click(detail, R.id.select_emoji);
		// Cursor 4 sits after the colon of the 4-character text, so only the colon is removed.
		assertEquals("有关系", deleteKey(detail, R.id.huanyou_answer_edit_text, "有关系:", 4));
		type(detail, R.id.huanyou_answer_edit_text, "有关系，长期高血压会损伤肾脏。");
		click(detail, R.id.select_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_from_local).performClick();
		Intent pick = nextStarted(detail);
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		// The photo button switching its scale type to CENTER is the sign that the picked picture
		// was loaded into it.
		waitUntil(() -> ((ImageView) detail.findViewById(R.id.select_photo)).getScaleType() == ImageView.ScaleType.CENTER);
		reachable(false);
		// The failed send must close its dialog and keep the typed text and photo, so the second
		// send below posts them.
		click(detail, R.id.huanyou_answer_send_btn);
		waitForToast("网络连接失败，请检查网络");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		reachable(true);
		click(detail, R.id.huanyou_answer_send_btn);
		waitForToast("回复成功");
		CustomListView floors = detail.findViewById(R.id.answer_listview);
		assertEquals("有关系，长期高血压会损伤肾脏。", text(row(floors, 0), R.id.question_text));
		assertEquals(View.VISIBLE, row(floors, 0).findViewById(R.id.reply_imageview).getVisibility());

		// Tapping the floor's reply link makes the next send a reply to that floor rather than to
		// the post.
		row(floors, 0).findViewById(R.id.reply_textview).performClick();
		type(detail, R.id.huanyou_answer_edit_text, "需要定期查尿常规。");
		click(detail, R.id.huanyou_answer_send_btn);
		waitUntil(() -> texts(row(floors, 0).findViewById(R.id.detail_comment_lay)).size() == 1);
		((ViewGroup) row(floors, 0).findViewById(R.id.detail_comment_lay)).getChildAt(0).performClick();
		type(detail, R.id.huanyou_answer_edit_text, "多久查一次？");
		click(detail, R.id.huanyou_answer_send_btn);
		waitUntil(() -> texts(row(floors, 0).findViewById(R.id.detail_comment_lay)).size() == 2);
		List<String> comments = texts(row(floors, 0).findViewById(R.id.detail_comment_lay));
		assertTrue(comments.get(0).startsWith("张医生 回复 张医生: 需要定期查尿常规。"));
		assertTrue(comments.get(1).startsWith("张医生 回复 张医生: 多久查一次？"));

		JsonObject floor = last("Replies");
		// The new floor belongs to post 12 and is its first floor.
		assertEquals(List.of("12", "1", "1", "1"), values(floor, "QuestionId", "Floor", "UserId", "UserType"));
		assertTrue(new URL(ApiServer.text(floor.getAsJsonArray("ImgList").get(0).getAsJsonObject(), "PhotoPath")).openStream().readAllBytes().length > 0);
		JsonArray subs = forumRows("SubReplies");
		// The second-to-last row replied to the floor, so its ParentId is empty; the last replied
		// to that row, so its ParentId is the first row's SubId and both keep the floor's ReplyId.
		JsonObject toFloor = subs.get(subs.size() - 2).getAsJsonObject(), toSub = last("SubReplies");
		assertEquals(List.of(ApiServer.text(floor, "ReplyId"), "", "需要定期查尿常规。"), values(toFloor, "ReplyId", "ParentId", "Content"));
		assertEquals(List.of(ApiServer.text(floor, "ReplyId"), ApiServer.text(toFloor, "SubId")), values(toSub, "ReplyId", "ParentId"));
	}

	// ---- 5. replies on a floor's sub-reply screen

	@Test
	public void replyFromTheSubReplyScreenLandsUnderTheSameFloorByTheSameDoctor() {
		BBSListActivity forum = openMyForum(home());
		((ViewGroup) forum.findViewById(R.id.zhiding_layout)).getChildAt(0).performClick();
		BBSDetailActivity detail = follow(forum, BBSDetailActivity.class);
		CustomListView floors = detail.findViewById(R.id.answer_listview);
		waitUntil(() -> data(floors).getCount() == 2);
		// See-more on floor 1 opens that floor's sub-reply screen, which lists 5 replies.
		row(floors, 1).findViewById(R.id.detail_see_more).performClick();
		BBSDetailMoreActivity more = follow(detail, BBSDetailMoreActivity.class);
		CustomListView list = more.findViewById(R.id.answer_listview);
		waitUntil(() -> data(list).getCount() == 5);
		row(list, 0).findViewById(R.id.more_reply).performClick();
		click(more, R.id.select_emoji);
		assertEquals(View.VISIBLE, more.findViewById(R.id.emojiLayout).getVisibility());
		// The text is 相差 (2 chars) then the 6-char emoji code, so cursor 8 is right after the code
		// and one delete removes all of it, giving the 6-character result.
		assertEquals("相差10以内", deleteKey(more, R.id.huanyou_answer_edit_text, "相差:f001:10以内", 8));
		// With no emoji code before cursor 5, the delete key removes just the colon.
		assertEquals("相差10", deleteKey(more, R.id.huanyou_answer_edit_text, "相差10:", 5));
		// The emoji button toggles the panel, so a second tap hides it again.
		click(more, R.id.select_emoji);
		assertEquals(View.GONE, more.findViewById(R.id.emojiLayout).getVisibility());

		type(more, R.id.huanyou_answer_edit_text, "相差10以内都正常。");
		click(more, R.id.huanyou_answer_send_btn);
		// Each send adds one row to the list: 5, then 6, then 7.
		waitUntil(() -> data(list).getCount() == 6);
		type(more, R.id.huanyou_answer_edit_text, "以后固定测一侧。");
		click(more, R.id.huanyou_answer_send_btn);
		waitUntil(() -> data(list).getCount() == 7);
		assertTrue(((TextView) row(list, 6)).getText().toString().startsWith("张医生 回复 陈阿姨：以后固定测一侧。"));
		JsonArray subs = forumRows("SubReplies");
		// The last two stored rows, i = 1 and 2, both sit directly under floor 13 with an empty
		// ParentId, though the list shows the last one as a reply to a person.
		for (int i = 1; i <= 2; i++) {
			assertEquals(List.of("13", "", "1", "1"), values(subs.get(subs.size() - i).getAsJsonObject(), "ReplyId", "ParentId", "UserId",
					"UserType"));
		}
	}

	// ---- 6. favourite and like

	@Test
	public void favouriteAndLikeAPostAndUndoThem() {
		BBSDetailActivity detail = openHotPost(home());
		// The post starts out favourited with a count of 2, so the first tap removes it and the
		// second adds it back.
		assertTrue(detail.findViewById(R.id.post_collect_img).isSelected());
		click(detail, R.id.post_collect_lay);
		waitForToast("取消收藏成功");
		assertEquals("1", text(detail, R.id.post_collect));
		assertFalse(detail.findViewById(R.id.post_collect_img).isSelected());
		click(detail, R.id.post_collect_lay);
		waitForToast("收藏成功");
		assertEquals("2", text(detail, R.id.post_collect));
		BBSMainMyShoucang favourites = start(BBSMainMyShoucang.class);
		CustomListView kept = favourites.findViewById(R.id.activity_listivew);
		waitUntil(() -> data(kept).getCount() == 2);
		// After re-adding, the favourites screen lists two posts, in the order checked.
		assertEquals(List.of("小王", "大刘"), List.of(text(row(kept, 0), R.id.post_name), text(row(kept, 1), R.id.post_name)));

		click(detail, R.id.post_praise_lay);
		waitForToast("点赞成功");
		// The like count goes 3 to 4 and back to 3; the likers list puts the current doctor last,
		// at row 3.
		assertEquals("4", text(detail, R.id.post_praise));
		assertTrue(detail.findViewById(R.id.post_praise_img).isSelected());
		click(detail, R.id.praiseLay);
		BBSFansAndAttendListActivity likers = follow(detail, BBSFansAndAttendListActivity.class);
		CustomListView people = likers.findViewById(R.id.member_listview);
		waitUntil(() -> data(people).getCount() == 4);
		assertEquals("张医生", text(row(people, 3), R.id.member_item_name));
		click(detail, R.id.post_praise_lay);
		waitForToast("取消点赞成功");
		assertEquals("3", text(detail, R.id.post_praise));
		// After the undo, three like rows for post 1 remain on the server, so undoing removes the
		// server row and not only the count.
		assertEquals(3, forumRows("Praises").asList().stream().filter(p -> ApiServer.text(p.getAsJsonObject(), "QuestionId").equals("1")).count());
	}

	// ---- 7. follow a user

	@Test
	public void unfollowAndFollowAUserChangesButtonFansAndFansList() {
		BBSDetailActivity detail = openHotPost(home());
		click(detail, R.id.detail_head);
		HuanYouInfoActivity info = profileOf(detail);
		// The author is followed at first with 3 fans; unfollowing gives 2, and following again
		// gives 3.
		assertEquals(List.of("取消关注", "3"), List.of(text(info, R.id.atten_btn), text(info, R.id.fans)));
		click(info, R.id.atten_btn);
		waitForToast("取消关注成功！");
		assertEquals(List.of("+关注", "2"), List.of(text(info, R.id.atten_btn), text(info, R.id.fans)));
		click(info, R.id.atten_btn);
		waitForToast("关注成功！");
		assertEquals(List.of("取消关注", "3"), List.of(text(info, R.id.atten_btn), text(info, R.id.fans)));
		click(info, R.id.fansLay);
		BBSFansAndAttendListActivity fans = follow(info, BBSFansAndAttendListActivity.class);
		CustomListView list = fans.findViewById(R.id.member_listview);
		waitUntil(() -> data(list).getCount() == 3);
		// The fans list shows the current doctor last, at row 2.
		assertEquals("张医生", text(row(list, 2), R.id.member_item_name));
	}

	// ---- 8. moderation

	@Test
	public void forumAdminPinsMarksHidesAPostAndUndoesIt() {
		BBSListActivity forum = openMyForum(home());
		tapRow(forum.findViewById(R.id.tag_listview), 0);
		Intent toPost = nextStarted(forum);
		BBSDetailActivity detail = start(BBSDetailActivity.class, toPost);
		// manage() needs this button to open the admin menu, so the test waits for its admin
		// label, which the screen sets once loaded.
		waitUntil(() -> text(detail, R.id.comm_top_bar_right_btn).equals("管理"));
		manage(detail, R.id.edit_top, "设为置顶", "帖子置顶操作成功");
		manage(detail, R.id.edit_jinghua, "取消精华", "取消精华操作成功");
		click(detail, R.id.comm_top_bar_left_btn);
		// Going back hands the post screen's result to the forum, after which the pinned area
		// shows 2 posts.
		shadowOf(forum).receiveResult(toPost, shadowOf(detail).getResultCode(), null);
		ViewGroup pinned = forum.findViewById(R.id.zhiding_layout);
		waitUntil(() -> pinned.getChildCount() == 2);

		pinned.getChildAt(0).performClick();
		Intent toHide = nextStarted(forum);
		BBSDetailActivity hide = start(BBSDetailActivity.class, toHide);
		waitUntil(() -> text(hide, R.id.comm_top_bar_right_btn).equals("管理"));
		manage(hide, R.id.edit_show, "隐藏帖子", "隐藏帖子操作成功");
		JsonObject post = find(forumRows("Posts"), "QuestionId", "1");
		// After pinning, unmarking and hiding, the stored post has IsTop 1, IsGood 0 and IsVisable
		// 0.
		assertEquals(List.of("1", "0", "0"), values(post, "IsTop", "IsGood", "IsVisable"));
		click(hide, R.id.comm_top_bar_left_btn);
		shadowOf(forum).receiveResult(toHide, shadowOf(hide).getResultCode(), null);
		settle();
		assertEquals(2, pinned.getChildCount()); // the admin still finds the hidden post in the forum's list

		pinned.getChildAt(0).performClick();
		BBSDetailActivity again = follow(forum, BBSDetailActivity.class);
		waitUntil(() -> text(again, R.id.comm_top_bar_right_btn).equals("管理"));
		// The menu now offers to show the post, which confirms the hide stuck; the three actions
		// undo pin, unmark and hide.
		manage(again, R.id.edit_show, "显示帖子", "显示帖子操作成功");
		manage(again, R.id.edit_top, "取消置顶", "取消置顶操作成功");
		manage(again, R.id.edit_jinghua, "设为精华", "帖子加精操作成功");
		// post was fetched before these actions, and the check expects it to show their results.
		assertEquals(List.of("0", "1", "1"), values(post, "IsTop", "IsGood", "IsVisable"));
	}

	// ---- 9. share, on a post of a forum the doctor does not administer

	@Test
	public void shareAPostThroughTheShareStandIns() {
		BBSMainActivity home = home();
		((ViewGroup) home.findViewById(R.id.hot_post_lay)).getChildAt(4).performClick();
		BBSDetailActivity detail = follow(home, BBSDetailActivity.class);
		waitUntil(() -> text(detail, R.id.comm_top_bar_mid_text).equals("版块-糖尿病"));
		assertEquals("分享", text(detail, R.id.comm_top_bar_right_btn));
		click(detail, R.id.comm_top_bar_right_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.wechat_share).performClick();
		// The first share target reports that its app is missing; the second reports failure and
		// leaves no dialog open.
		waitForToast("请安装微信");
		click(detail, R.id.comm_top_bar_right_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.sina_share).performClick();
		waitForToast("分享失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
