/*
 * Robolectric tests for the community screens: the home, the forum catalogue, a forum's page,
 * posts and their sub-replies, photos, search, the leaderboard, profiles, follower lists, personal
 * lists, the map and failure handling. Tests add rows to the stub server's data before an action
 * or override an endpoint with ApiServer.fail to make it answer with an error, then wait for the
 * screen to reflect the result. The local helpers drive the screens as a user would: loadMore taps
 * a list's footer, pullDown sends a drag gesture, exitOf traps System.exit, and pageList and menu
 * find views held by fragments or popups.
 */
package com.raltatra.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raltatra.doctor.a.LoginActivity;
import com.raltatra.doctor.bbs.BBSDetailActivity;
import com.raltatra.doctor.bbs.BBSDetailMoreActivity;
import com.raltatra.doctor.bbs.BBSFansAndAttendListActivity;
import com.raltatra.doctor.bbs.BBSListActivity;
import com.raltatra.doctor.bbs.BBSListMinRenTang;
import com.raltatra.doctor.bbs.BBSListSearch;
import com.raltatra.doctor.bbs.BBSListSearchResult;
import com.raltatra.doctor.bbs.BBSMainActivity;
import com.raltatra.doctor.bbs.BBSMainAddForum;
import com.raltatra.doctor.bbs.BBSMainMyQuestion;
import com.raltatra.doctor.bbs.BBSMainMyReply;
import com.raltatra.doctor.bbs.BBSMainMyShoucang;
import com.raltatra.doctor.bbs.BBSMorePostActivity;
import com.raltatra.doctor.bbs.HotBBSActivity;
import com.raltatra.doctor.bbs.HuanYouInfoActivity;
import com.raltatra.doctor.bbs.LocationActivity;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.CustomListView;
import com.raltatra.doctor.widget.gallery.BBsGalleryActivity;
import com.raltatra.doctor.widget.gallery.GalleryViewPager;
import com.baidu.mapapi.map.MapView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForumTest extends AppTestBase {

	// ---- helpers

	/** The screens are used by touch, as on a phone (so no list row is selected). */
	@Before
	public void touchMode() {
		// Runs before every test so the screens are in touch mode, as on a phone.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** Taps the list's "load more" footer and waits until the rows grow to the count. */
	private void loadMore(CustomListView list, int count) {
		// The list wraps its data in a HeaderViewListAdapter, whose last position is the footer;
		// tapping the footer's first child asks for the next page.
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0).performClick();
		// The wait is on the wrapped data's count, so the footer row never counts.
		waitUntil(() -> data(list).getCount() == count);
	}

	/** Drags the pull-to-refresh view down far enough and lets go. */
	private void pullDown(View v) {
		// All events share one down time, so the view sees them as a single gesture.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_MOVE, 1200 },
				{ MotionEvent.ACTION_UP, 1200 } }) {
			// x stays at 100 while y goes from 10 to 600 to 1200 before the release, a drag of
			// 1190 pixels.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
	}

	/** The permission System.exit asked for, trapped so that the test run goes on (a SecurityManager: Java 17). */
	private static String exitOf(Runnable action) {
		// Only permissions named exitVM are refused, with the name as the message; System.exit(0)
		// asks for exitVM.0, and every other check passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
				if (p.getName().startsWith("exitVM")) {
					throw new SecurityException(p.getName());
				}
			}
		});
		try {
			action.run();
			// An empty string means the action returned without trying to exit.
			return "";
		} catch (SecurityException exit) {
			return exit.getMessage();
		} finally {
			// The manager is removed in every case, so later tests run without it.
			System.setSecurityManager(null);
		}
	}

	private static int drawableOf(View image) {
		// The resource id the drawable was made from, so tests can compare it with R.drawable
		// constants.
		return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The list of the pager's page, by the tag FragmentPagerAdapter gives it. */
	private static CustomListView pageList(android.support.v4.app.FragmentActivity a, int page) {
		// The tag names the pager id and position, so the page's fragment must already be created
		// and have a view; the second page is read only after its tab is chosen.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.more_post_pager + ":" + page).getView()
				.findViewById(R.id.list);
	}

	/** The list view shows what its adapter holds (after a reload cleared it). */
	private static void showsItsData(ListView list) {
		// ListView.getCount is the count the view last took from its adapter, so equality shows
		// the view was notified after the reload cleared the data.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	/** The list's screen ends its loading with the view that offers to try again. */
	private void offersRetry(Activity a) {
		// Checks the view's own visibility, not isShown, so the result does not depend on its
		// parents.
		waitUntil(() -> a.findViewById(R.id.network_error).getVisibility() == View.VISIBLE);
	}

	/** The menu the home's title button opens (view/Huanyou_pop). */
	private static View menu() {
		// Looked up after each tap on the title button, since each tap shows the menu again.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	// ---- 1. the community home

	@Test
	public void homeShowsMyAndOtherForumsHotAndLatestPostsAndReloads() {
		BBSMainActivity home = home();
		assertEquals("( 2 )", text(home, R.id.attention_count));
		assertTrue(texts(home.findViewById(R.id.attention_lay)).containsAll(List.of("高血压", "糖尿病")));
		assertTrue(texts(home.findViewById(R.id.no_attention_lay)).containsAll(List.of("孕产育儿", "3人  关注", "心理健康")));
		assertTrue(texts(home.findViewById(R.id.hot_post_lay)).contains("母亲高血压十年了，最近早上血压总在160左右，降压药要不要调整？附上这几天的记录。"));
		assertTrue(texts(home.findViewById(R.id.latest_post_lay)).contains("膝关节置换术后三个月，分享一下我的康复训练。"));

		// Makes user 1 a member of forum 4, so the reload finds a third followed forum and the
		// count goes from ( 2 ) to ( 3 ).
		JsonObject join = new JsonObject();
		join.addProperty("ForumId", "4");
		join.addProperty("UserId", "1");
		join.addProperty("UserType", "1");
		forumRows("Members").add(join);
		pullDown(home.findViewById(R.id.refresh_view));
		waitUntil(() -> text(home, R.id.attention_count).equals("( 3 )"));
		waitForToast("刷新完成");
	}

	@Test
	public void backTwiceLeavesTheApp() {
		BBSMainActivity home = home();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows the toast.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		waitForToast("再按一次退出程序");
		// The second press within the toast's window calls System.exit(0), which exitOf turns into
		// exitVM.0.
		assertEquals("exitVM.0", exitOf(() -> home.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
	}

	@Test
	public void homeLoggedOutOffersLogin() {
		// Started without logging in, so the followed-forum area offers a login instead.
		BBSMainActivity home = start(BBSMainActivity.class);
		waitUntil(() -> texts(home.findViewById(R.id.no_attention_lay)).contains("高血压"));
		assertEquals("立即登录", text(home, R.id.attention_no_data));
		click(home, R.id.attention_lay);
		assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	// ---- 2. all hot and all latest posts

	@Test
	public void allHotAndAllLatestPostsArePaged() {
		BBSMainActivity home = home();
		// Both lists are opened from the same home screen.
		click(home, R.id.more_hot);
		HotBBSActivity hot = follow(home, HotBBSActivity.class);
		CustomListView hotList = hot.findViewById(R.id.activity_listivew);
		waitUntil(() -> data(hotList).getCount() == 5);
		assertEquals("热帖推荐", text(hot, R.id.comm_top_bar_mid_text));
		assertEquals("小王", text(row(hotList, 0), R.id.post_name));

		click(home, R.id.more_latest);
		HotBBSActivity latest = follow(home, HotBBSActivity.class);
		CustomListView list = latest.findViewById(R.id.activity_listivew);
		waitUntil(() -> data(list).getCount() == 10);
		assertEquals("最新话题", text(latest, R.id.comm_top_bar_mid_text));
		assertEquals("膝关节置换术后三个月，分享一下我的康复训练。", text(row(list, 0), R.id.post_content));
		// The footer fetches the second page, raising the 10 rows to 18.
		loadMore(list, 18);
		assertEquals("高血压患者在家测量血压的正确方法：测量前静坐5分钟，早晚各测一次，每次测两遍取平均值。", text(row(list, 17), R.id.post_content));
	}

	// ---- 3. the forum catalogue, and the forums another user follows

	@Test
	public void forumCatalogueShowsFollowersAndMyFollowing() {
		BBSMainActivity home = home();
		BBSMainAddForum catalogue = openForumCatalogue(home);
		CustomListView list = catalogue.findViewById(R.id.activity_listivew);
		assertEquals("版块分类", text(catalogue, R.id.comm_top_bar_mid_text));
		// Only the first three texts of a row are compared: name, follower count and the follow
		// button's state.
		assertEquals(List.of("高血压", "5人 关注", "取消关注"), texts(row(list, 0)).subList(0, 3));
		assertEquals(List.of("孕产育儿", "3人 关注", "+关注"), texts(row(list, 2)).subList(0, 3));

		BBSDetailActivity detail = openHotPost(home);
		click(detail, R.id.detail_head);
		HuanYouInfoActivity info = profileOf(detail);
		// The author's profile opens the forums she follows, where the follow button is hidden.
		click(info, R.id.block_main_lay);
		BBSMainAddForum hers = follow(info, BBSMainAddForum.class);
		CustomListView herList = hers.findViewById(R.id.activity_listivew);
		waitUntil(() -> data(herList).getCount() == 2);
		assertEquals("Ta关注的板块", text(hers, R.id.comm_top_bar_mid_text));
		assertEquals("孕产育儿", text(row(herList, 1), R.id.block_title));
		assertEquals(View.GONE, row(herList, 1).findViewById(R.id.block_add).getVisibility());
	}

	// ---- 4. a forum's page

	@Test
	public void forumPageShowsHeaderStickyPostsAndTabsPaged() {
		BBSListActivity forum = openMyForum(home());
		CustomListView list = forum.findViewById(R.id.tag_listview);
		assertEquals("高血压", text(forum, R.id.tvTypeName));
		assertEquals("版主 : 张医生", text(forum, R.id.tvTypeIntroduce));
		assertEquals("12", text(forum, R.id.tvTopicMemberCount));
		assertEquals("5", text(forum, R.id.item_head_att_count));
		assertEquals("取消关注", text(forum, R.id.tag_add));
		assertEquals("高血压患者在家测量血压的正确方法：测量前静坐5分钟，早晚各测一次，每次测两遍取平均值。",
				text(forum, R.id.tag_ding_content));
		// The first page holds 10 posts; the footer adds the last one.
		assertEquals(10, data(list).getCount());
		loadMore(list, 11);

		click(forum, R.id.jinghua_list);
		waitUntil(() -> data(list).getCount() == 2);
		assertEquals("陈阿姨", text(row(list, 1), R.id.post_name));
		click(forum, R.id.new_list);
		waitUntil(() -> data(list).getCount() == 10 && text(row(list, 0), R.id.post_content).equals("请问医生，高血压和肾病有关系吗？"));

		// A copy of an existing post with a new id and a later AddTime, so it becomes the first
		// row of the newest tab after the pull.
		JsonObject post = forumRows("Posts").get(11).getAsJsonObject().deepCopy();
		post.addProperty("QuestionId", "99");
		post.addProperty("AddTime", "1795400000");
		post.addProperty("Content", "新帖");
		forumRows("Posts").add(post);
		pullDown(forum.findViewById(R.id.pullView));
		waitUntil(() -> text(row(list, 0), R.id.post_content).equals("新帖"));
		// The topic count follows the new post, from 12 to 13.
		assertEquals("13", text(forum, R.id.tvTopicMemberCount));

		// From here the forum's list query fails, and switching tabs must leave the list view
		// consistent with its emptied data.
		server.on("QueryBBSList", r -> ApiServer.fail("服务器忙"));
		click(forum, R.id.all_list);
		waitForToast("服务器忙");
		showsItsData(list);
	}

	@Test
	public void emptyForumShowsItsHeaderAndNoPosts() {
		BBSMainActivity home = home();
		BBSMainAddForum catalogue = openForumCatalogue(home);
		CustomListView rows = catalogue.findViewById(R.id.activity_listivew);
		// Row 4 of the catalogue is 心理健康, a forum with no posts and one follower.
		row(rows, 4).performClick();
		BBSListActivity forum = follow(catalogue, BBSListActivity.class);
		waitUntil(() -> text(forum, R.id.tvTypeIntroduce).equals("版主 : 李医生"));
		assertEquals("心理健康", text(forum, R.id.tvTypeName));
		assertEquals("0", text(forum, R.id.tvTopicMemberCount));
		assertEquals("1", text(forum, R.id.item_head_att_count));
		assertEquals("加关注", text(forum, R.id.tag_add));
		assertEquals(0, data(forum.findViewById(R.id.tag_listview)).getCount());
	}

	// ---- 5. search

	@Test
	public void searchFromHomeKeepsAndClearsHistory() {
		BBSMainActivity home = home();
		click(home, R.id.search_lay);
		BBSListSearch search = follow(home, BBSListSearch.class);
		type(search, R.id.desease_search, "血糖");
		click(search, R.id.desease_search_btn);
		BBSListSearchResult result = follow(search, BBSListSearchResult.class);
		CustomListView list = result.findViewById(R.id.activity_listivew);
		waitUntil(() -> data(list).getCount() == 1);
		assertEquals("搜索结果-血糖", text(result, R.id.comm_top_bar_mid_text));
		assertEquals("体检空腹血糖7.2，需要吃药吗？", text(row(list, 0), R.id.post_content));

		// Opening search again with forumId "0" shows the history the first search saved.
		BBSListSearch again = start(BBSListSearch.class, new Intent(home, BBSListSearch.class).putExtra("forumId", "0"));
		ListView history = again.findViewById(R.id.history_listview);
		assertEquals("血糖", data(history).getItem(0));
		click(again, R.id.delete_search_history);
		assertEquals(View.GONE, history.getVisibility());
		// Clearing also empties the saved history, not only the list.
		assertTrue(UserPreference.getHuanyouSearch(again).isEmpty());
	}

	@Test
	public void searchInAForumWithNoResultShowsNoData() {
		BBSListActivity forum = openMyForum(home());
		click(forum, R.id.linearSearchSub);
		BBSListSearch search = follow(forum, BBSListSearch.class);
		type(search, R.id.desease_search, "血糖");
		click(search, R.id.desease_search_btn);
		BBSListSearchResult result = follow(search, BBSListSearchResult.class);
		// An empty result shows the no-data view instead of rows.
		waitUntil(() -> result.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals(0, data(result.findViewById(R.id.activity_listivew)).getCount());
	}

	// ---- 6. the leaderboard, and 10. a profile from it

	@Test
	public void leaderboardShowsMyPlaceAndRankedUsers() {
		BBSListActivity forum = openMyForum(home());
		click(forum, R.id.linearMarkSub);
		BBSListMinRenTang rank = follow(forum, BBSListMinRenTang.class);
		CustomListView list = rank.findViewById(R.id.mingrentang_listview);
		// Eight ranked users; the header above the list shows the doctor's own place.
		waitUntil(() -> data(list).getCount() == 8);
		assertEquals("张医生", text(rank, R.id.rank_tv_username));
		assertEquals("2", text(rank, R.id.rank_tv_allpaiming));
		assertEquals("总积分+410", text(rank, R.id.month_core));
		assertEquals("3", text(rank, R.id.rank_tv_fatie));
		assertEquals("6", text(rank, R.id.rank_tv_huitie));
		assertEquals("资深会员", text(rank, R.id.user_level));
		assertEquals(R.drawable.icon_bbs_perm5, drawableOf(rank.findViewById(R.id.rank_tv_ranking)));
		assertEquals(List.of("1", "陈阿姨", "总积分+520"), texts(row(list, 0)));

		// Tapping the first ranked user opens that user's profile.
		tapRow(list, 0);
		HuanYouInfoActivity info = profileOf(rank);
		assertEquals("陈阿姨", text(info, R.id.name));
		assertEquals("2", text(info, R.id.fans));
	}

	// ---- 7. a post

	@Test
	public void postShowsAuthorTextPhotosLikersFloorsAndCounts() {
		BBSDetailActivity detail = openHotPost(home());
		assertEquals("小王", text(detail, R.id.detail_name));
		assertTrue(text(detail, R.id.detail_time).startsWith("2026-11-18"));
		assertEquals("母亲高血压十年了，最近早上血压总在160左右，降压药要不要调整？附上这几天的记录。", text(detail, R.id.detail_content));
		assertEquals(R.drawable.icon_bbs_perm4, drawableOf(detail.findViewById(R.id.detail_perm)));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.detail_photoLay)).getChildCount());
		assertEquals("老李、晨曦、大刘", text(detail, R.id.detail_praise_name));
		assertEquals("等3人觉得很赞", text(detail, R.id.detail_praise_count));
		assertEquals(List.of("2", "3", "11"), List.of(text(detail, R.id.post_collect), text(detail, R.id.post_praise), text(detail, R.id.post_reply)));
		// The before-content view stays hidden for this post.
		assertEquals(View.GONE, detail.findViewById(R.id.see_before_content).getVisibility());

		CustomListView list = detail.findViewById(R.id.answer_listview);
		assertEquals(10, data(list).getCount());
		View floor = row(list, 0);
		assertEquals(List.of("老李", "第1楼"), List.of(text(floor, R.id.qusetion_username), text(floor, R.id.floor)));
		// The first floor shows 3 sub-replies with see-more visible; it has five, as its more
		// screen shows.
		assertEquals(3, ((ViewGroup) floor.findViewById(R.id.detail_comment_lay)).getChildCount());
		assertEquals(View.VISIBLE, floor.findViewById(R.id.detail_see_more).getVisibility());
		assertTrue(texts(row(list, 1).findViewById(R.id.detail_comment_lay)).get(1).startsWith("大刘 回复 小王: 张医生说得对。"));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.detail_see_more).getVisibility());
		// The next page brings the eleventh floor, numbered 第11楼.
		loadMore(list, 11);
		assertEquals("第11楼", text(row(list, 10), R.id.floor));
	}

	// ---- 8. all sub-replies of a floor

	@Test
	public void allSubRepliesOfAFloorFollowItsHeaderAndPhoto() {
		BBSDetailActivity detail = openHotPost(home());
		row(detail.findViewById(R.id.answer_listview), 0).findViewById(R.id.detail_see_more).performClick();
		BBSDetailMoreActivity more = follow(detail, BBSDetailMoreActivity.class);
		CustomListView list = more.findViewById(R.id.answer_listview);
		// Six rows: the floor itself at index 0 and its five sub-replies as plain text rows.
		waitUntil(() -> data(list).getCount() == 6);
		View head = row(list, 0);
		assertEquals(List.of("老李", "第1楼", "建议先连续监测一周，带着记录去复诊。"),
				List.of(text(head, R.id.more_name), text(head, R.id.more_floor), text(head, R.id.more_content)));
		assertEquals(View.VISIBLE, head.findViewById(R.id.more_img_lay).getVisibility());
		assertTrue(((TextView) row(list, 1)).getText().toString().startsWith("小王：好的，谢谢！"));
		assertTrue(((TextView) row(list, 5)).getText().toString().startsWith("小王 回复 张医生：明白了，这就开始记。"));
	}

	// ---- 9. photos full screen

	@Test
	public void postAndReplyPhotosOpenFullScreen() {
		BBSDetailActivity detail = openHotPost(home());
		((ViewGroup) detail.findViewById(R.id.detail_photoLay)).getChildAt(1).performClick();
		BBsGalleryActivity gallery = follow(detail, BBsGalleryActivity.class);
		GalleryViewPager pager = gallery.findViewById(R.id.viewer);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", text(gallery, R.id.show_img_text));

		// A reply's photo opens a gallery of just that one image.
		row(detail.findViewById(R.id.answer_listview), 0).findViewById(R.id.reply_imageview).performClick();
		BBsGalleryActivity one = follow(detail, BBsGalleryActivity.class);
		assertEquals(1, ((GalleryViewPager) one.findViewById(R.id.viewer)).getAdapter().getCount());
		assertEquals("1/1", text(one, R.id.show_img_text));
	}

	// ---- 10. a profile from an avatar

	@Test
	public void authorsAvatarOpensTheirProfile() {
		BBSDetailActivity detail = openHotPost(home());
		click(detail, R.id.detail_head);
		HuanYouInfoActivity info = profileOf(detail);
		assertEquals("患友信息", text(info, R.id.comm_top_bar_mid_text));
		assertEquals("小王", text(info, R.id.name));
		assertEquals(List.of("3", "2", "2", "4"), List.of(text(info, R.id.fans), text(info, R.id.attens), text(info, R.id.block_count),
				text(info, R.id.post_count)));
		assertEquals("取消关注", text(info, R.id.atten_btn));
		assertEquals(R.drawable.icon_bbs_female, drawableOf(info.findViewById(R.id.gender)));
		assertEquals(List.of("高血压", "孕产育儿"), texts(info.findViewById(R.id.block_lay)));
		assertEquals(4, ((ViewGroup) info.findViewById(R.id.post_lay)).getChildCount());
	}

	// ---- 11. fans, followings and likers, paged

	@Test
	public void fansFollowingsAndLikersLoadMoreByAdding() {
		// Adds nine patients, 107 to 115, each following person 101; the profile then shows 3 + 9
		// = 12 fans.
		for (int i = 107; i <= 115; i++) {
			JsonObject patient = new JsonObject();
			patient.addProperty("UserId", String.valueOf(i));
			patient.addProperty("UserType", "0");
			patient.addProperty("NickName", "患友" + i);
			server.rows("patients").add(patient);
			JsonObject fan = new JsonObject();
			fan.addProperty("UserId", String.valueOf(i));
			fan.addProperty("UserType", "0");
			fan.addProperty("PersonId", "101");
			fan.addProperty("PersonType", "0");
			forumRows("Follows").add(fan);
		}
		BBSDetailActivity detail = openHotPost(home());
		click(detail, R.id.praiseLay);
		BBSFansAndAttendListActivity likers = follow(detail, BBSFansAndAttendListActivity.class);
		CustomListView likerList = likers.findViewById(R.id.member_listview);
		waitUntil(() -> data(likerList).getCount() == 3);
		assertEquals("点赞过此贴的人", text(likers, R.id.comm_top_bar_mid_text));
		assertEquals("老李", text(row(likerList, 0), R.id.member_item_name));

		click(detail, R.id.detail_head);
		HuanYouInfoActivity info = profileOf(detail);
		assertEquals("12", text(info, R.id.fans));
		click(info, R.id.fansLay);
		BBSFansAndAttendListActivity fans = follow(info, BBSFansAndAttendListActivity.class);
		CustomListView list = fans.findViewById(R.id.member_listview);
		waitUntil(() -> data(list).getCount() == 10);
		assertEquals("Ta的粉丝", text(fans, R.id.comm_top_bar_mid_text));
		// The fan list loads 10, then the footer adds the last 2.
		loadMore(list, 12);
		assertEquals("晨曦", text(row(list, 1), R.id.member_item_name));
		assertEquals("患友115", text(row(list, 11), R.id.member_item_name));
		// Tapping a fan opens that fan's profile.
		tapRow(list, 1);
		assertEquals("晨曦", text(profileOf(fans), R.id.name));

		// Back on the same profile, the following list opens from its other counter.
		click(info, R.id.attentLay);
		BBSFansAndAttendListActivity followings = follow(info, BBSFansAndAttendListActivity.class);
		CustomListView followed = followings.findViewById(R.id.member_listview);
		waitUntil(() -> data(followed).getCount() == 2);
		assertEquals("Ta的关注", text(followings, R.id.comm_top_bar_mid_text));
		assertEquals(List.of("张医生", "陈阿姨"), List.of(text(row(followed, 0), R.id.member_item_name), text(row(followed, 1), R.id.member_item_name)));
	}

	// ---- 12. a user's posts and replies

	@Test
	public void usersPostsAndRepliesInTwoPages() {
		BBSDetailActivity detail = openHotPost(home());
		click(detail, R.id.detail_head);
		HuanYouInfoActivity info = profileOf(detail);
		click(info, R.id.post_main_lay);
		BBSMorePostActivity more = follow(info, BBSMorePostActivity.class);
		assertEquals("Ta的帖子", text(more, R.id.comm_top_bar_mid_text));
		// The first page's fragment exists as soon as the screen starts.
		CustomListView posts = pageList(more, 0);
		waitUntil(() -> data(posts).getCount() == 4);
		assertEquals("降压药漏服了一次怎么办？", text(row(posts, 0), R.id.post_content));
		// The replies page is created once its tab is chosen, so its list is looked up afterwards.
		click(more, R.id.more_post_tab2);
		CustomListView replies = pageList(more, 1);
		waitUntil(() -> data(replies).getCount() == 2);
		assertEquals(List.of("小王", "张医生"), List.of(text(row(replies, 0), R.id.post_name), text(row(replies, 1), R.id.post_name)));
		// Tapping a reply opens the post it belongs to.
		tapRow(replies, 1);
		BBSDetailActivity post = follow(more, BBSDetailActivity.class);
		waitUntil(() -> text(post, R.id.detail_content).startsWith("高血压患者在家测量血压的正确方法"));
	}

	// ---- 13. my posts, replies and favourites

	@Test
	public void myPostsWithUnreadMarkerMyRepliesAndFavourites() {
		BBSMainActivity home = home();
		// The title button opens the menu holding the links to my posts, my replies and my
		// favourites.
		click(home, R.id.btn_right);
		menu().findViewById(R.id.my_question).performClick();
		BBSMainMyQuestion mine = follow(home, BBSMainMyQuestion.class);
		CustomListView list = mine.findViewById(R.id.activity_listivew);
		waitUntil(() -> data(list).getCount() == 3);
		assertEquals("我的帖子", text(mine, R.id.comm_top_bar_mid_text));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.post_unread).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.post_unread).getVisibility());
		tapRow(list, 0);
		// The unread marker clears as soon as the row is tapped.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.post_unread).getVisibility());
		BBSDetailActivity post = follow(mine, BBSDetailActivity.class);
		waitUntil(() -> text(post, R.id.comm_top_bar_mid_text).equals("版块-高血压"));
		// The server's copy of that post is marked read.
		assertEquals("1", forumRows("Posts").get(4).getAsJsonObject().get("IsRead").getAsString());

		click(home, R.id.btn_right);
		assertEquals(View.GONE, menu().findViewById(R.id.image_newnotice).getVisibility());
		menu().findViewById(R.id.my_reply).performClick();
		BBSMainMyReply replies = follow(home, BBSMainMyReply.class);
		CustomListView replied = replies.findViewById(R.id.activity_listivew);
		waitUntil(() -> data(replied).getCount() == 4);
		assertEquals("我的回复", text(replies, R.id.comm_top_bar_mid_text));
		assertEquals("孕晚期血压偏高，需要注意什么？", text(row(replied, 0), R.id.post_content));

		click(home, R.id.btn_right);
		menu().findViewById(R.id.my_shoucang).performClick();
		BBSMainMyShoucang favourites = follow(home, BBSMainMyShoucang.class);
		CustomListView kept = favourites.findViewById(R.id.activity_listivew);
		waitUntil(() -> data(kept).getCount() == 2);
		assertEquals("我的收藏", text(favourites, R.id.comm_top_bar_mid_text));
		assertEquals(List.of("大刘", "小王"), List.of(text(row(kept, 0), R.id.post_name), text(row(kept, 1), R.id.post_name)));

		// From here the favourites query fails, so the reload started by the result below ends in
		// an error.
		server.on("QueryBBSFavoriteList", r -> ApiServer.fail("服务器忙"));
		tapRow(kept, 0);
		// Returning RESULT_OK from the opened post makes the favourites screen reload.
		shadowOf(favourites).receiveResult(nextStarted(favourites), Activity.RESULT_OK, null);
		waitForToast("服务器忙");
		showsItsData(kept);
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.network_error).getVisibility());
	}

	// ---- 14. a post's place on the map

	@Test
	public void postLocationOpensTheMapThere() {
		// Giving post 3 a place name makes a row that shows a location label, which the second
		// half finds by that name.
		forumRows("Posts").get(3).getAsJsonObject().addProperty("LocationName", "椰林诊所");
		BBSListActivity forum = openMyForum(home());
		View first = row(forum.findViewById(R.id.tag_listview), 0);
		assertEquals("海南省人民医院", text(first, R.id.post_location));
		first.findViewById(R.id.post_location).performClick();
		LocationActivity map = follow(forum, LocationActivity.class);
		assertEquals("所在位置", text(map, R.id.comm_top_bar_mid_text));
		waitUntil(() -> ((MapView) map.findViewById(R.id.bmapView)).getMap().getMapStatus() != null);
		com.baidu.mapapi.model.LatLng at = ((MapView) map.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
		// The map centres on the first row's coordinates, compared to within 1e-9.
		assertEquals(20.0245, at.latitude, 1e-9);
		assertEquals(110.2880, at.longitude, 1e-9);

		CustomListView list = forum.findViewById(R.id.tag_listview);
		// Scans the rows until one shows the place name set above.
		int unknown = 0;
		while (!text(row(list, unknown), R.id.post_location).equals("椰林诊所")) {
			unknown++;
		}
		row(list, unknown).findViewById(R.id.post_location).performClick();
		LocationActivity nowhere = follow(forum, LocationActivity.class);
		settle();
		// Opening that place leaves no dialog showing and the map without a status.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(((MapView) nowhere.findViewById(R.id.bmapView)).getMap().getMapStatus());
	}

	// ---- 15. the server failing or out of reach

	@Test
	public void homeAndListsEndTheirLoadingWhenTheServerFailsOrIsOutOfReach() {
		loginAsDoctor();
		// The home's main query fails, so both post areas end with the no-data text.
		server.on("QueryForumListNew", r -> ApiServer.fail("服务器忙"));
		BBSMainActivity home = start(BBSMainActivity.class);
		waitForToast("服务器忙");
		assertEquals(List.of("没有相关内容", "没有相关内容"), List.of(text(home, R.id.hot_no_data), text(home, R.id.latest_no_data)));
		assertEquals(View.GONE, home.findViewById(R.id.hot_prg).getVisibility());

		// From here the server is out of reach, and each screen opened below must end its loading.
		reachable(false);
		pullDown(home.findViewById(R.id.refresh_view));
		// The label reads loading right after the pull and returns to no-data once the failed
		// reload ends.
		assertEquals("正在加载...", text(home, R.id.hot_no_data));
		waitUntil(() -> text(home, R.id.hot_no_data).equals("没有相关内容"));
		// The catalogue reports the network failure with a toast instead of a retry view.
		click(home, R.id.add_block_btn);
		follow(home, BBSMainAddForum.class);
		waitForToast("网络连接失败，请检查网络");
		click(home, R.id.more_hot);
		offersRetry(follow(home, HotBBSActivity.class));
		click(home, R.id.btn_right);
		menu().findViewById(R.id.my_question).performClick();
		offersRetry(follow(home, BBSMainMyQuestion.class));
		click(home, R.id.btn_right);
		menu().findViewById(R.id.my_reply).performClick();
		offersRetry(follow(home, BBSMainMyReply.class));
		click(home, R.id.btn_right);
		menu().findViewById(R.id.my_shoucang).performClick();
		offersRetry(follow(home, BBSMainMyShoucang.class));
		click(home, R.id.search_lay);
		BBSListSearch search = follow(home, BBSListSearch.class);
		type(search, R.id.desease_search, "血糖");
		click(search, R.id.desease_search_btn);
		offersRetry(follow(search, BBSListSearchResult.class));
	}
}
