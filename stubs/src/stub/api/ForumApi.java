// Part of the API stand-in: the methods of the forum.
package stub.api;

import static stub.api.ApiServer.fail;
import static stub.api.ApiServer.find;
import static stub.api.ApiServer.noData;
import static stub.api.ApiServer.ok;
import static stub.api.ApiServer.text;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The seed forum.json holds: Levels (Level, Name, least Score), Users (forum score of each patient, UserType "0",
 * and doctor, UserType "1"; names come from patients.json and doctors.json), Forums (HostId and AdminIds are doctor
 * ids), Members (who follows which forum), Posts, Replies (the floors of a post), SubReplies (under a floor; ParentId
 * is the SubId answered, "" for the floor itself; floors and sub-replies take their ids from one sequence, so that a
 * ParentId names one of them), Favorites, Praises and Follows (UserId follows PersonId). Users are keyed by id and type
 * together.
 */
class ForumApi {
	/** Posts and forums the community home shows in each of its blocks. */
	private static final int HOME_SIZE = 3;

	private final JsonArray levels, users, forums, members, posts, replies, subs, favorites, praises, follows;
	private final JsonArray patients, doctors;

	private ForumApi(ApiServer s) {
		JsonObject seed = s.seed("forum").getAsJsonObject();
		levels = seed.getAsJsonArray("Levels");
		users = seed.getAsJsonArray("Users");
		forums = seed.getAsJsonArray("Forums");
		members = seed.getAsJsonArray("Members");
		posts = seed.getAsJsonArray("Posts");
		replies = seed.getAsJsonArray("Replies");
		subs = seed.getAsJsonArray("SubReplies");
		favorites = seed.getAsJsonArray("Favorites");
		praises = seed.getAsJsonArray("Praises");
		follows = seed.getAsJsonArray("Follows");
		patients = s.rows("patients");
		doctors = s.rows("doctors");
		for (JsonArray rows : new JsonArray[] { posts, replies }) {
			for (JsonElement row : rows) {
				for (JsonElement img : row.getAsJsonObject().getAsJsonArray("ImgList")) {
					s.keepPicture(text(img.getAsJsonObject(), "PhotoPath"));
				}
			}
		}
	}

	static void register(ApiServer s) {
		ForumApi f = new ForumApi(s);
		s.on("QueryForumListNew", f::home);
		s.on("QueryBBSList", f::postList);
		s.on("QueryMyForumList", f::forumList);
		s.on("QueryBBSListByKeyword", f::search);
		s.on("QueryBBSRank", f::rank);
		s.on("QueryBBSReplyList2", f::post);
		s.on("QueryMoreReplyList", f::moreReplies);
		s.on("QueryPatientInfo2", f::profile);
		s.on("QueryBBSFansList", r -> f.people(r, f.list(f.follows, is("PersonId", "PersonType", r.str("UserId"), r.str("UserType"))),
				"UserId", "UserType"));
		s.on("QueryBBSAttentionList", r -> f.people(r, f.list(f.follows, is("UserId", "UserType", r.str("UserId"), r.str("UserType"))),
				"PersonId", "PersonType"));
		s.on("QueryPraisePersonList", r -> f.people(r, f.list(f.praises, is("QuestionId", r.str("QuestionId"))), "UserId", "UserType"));
		s.on("QueryPostList", r -> f.page(r, f.sorted(f.postsOf(r.str("UserId"), r.str("UserType")), "AddTime"), p -> f.postBean(r, p)));
		s.on("QueryReplyPostList", f::repliedPosts);
		s.on("QueryBBSFavoriteList", r -> f.page(r, f.sorted(f.list(f.favorites, is("UserId", "UserType", r.str("UserId"),
				r.str("UserType"))), "AddTime"), fav -> f.postBean(r, find(f.posts, "QuestionId", text(fav, "QuestionId")))));
		s.on("AddForum", r -> f.forumMember(r, true));
		s.on("DeleteForum", r -> f.forumMember(r, false));
		s.on("AddBBS", f::addPost);
		s.on("AddBBSReply", f::addReply);
		s.on("AdminBBS", f::admin);
		s.on("EditBBSFavorite", r -> f.postMark(r, f.favorites, "1".equals(r.str("IsFavorite"))));
		s.on("BBSPostPraise", r -> f.postMark(r, f.praises, "1".equals(r.str("ActionType"))));
		s.on("BBSPayAttention", f::follow);
	}

	// ---- the rows

	private List<JsonObject> list(JsonArray rows, Predicate<JsonObject> filter) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : rows) {
			if (filter.test(e.getAsJsonObject())) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	private static Predicate<JsonObject> is(String key, String value) {
		return o -> text(o, key).equals(value);
	}

	/** Rows naming this user by id and type under the two keys. */
	private static Predicate<JsonObject> is(String idKey, String typeKey, String id, String type) {
		return o -> text(o, idKey).equals(id) && text(o, typeKey).equals(type);
	}

	/** Newest first by a time key. */
	private List<JsonObject> sorted(List<JsonObject> rows, String timeKey) {
		rows.sort(Comparator.comparing((JsonObject o) -> Long.parseLong(text(o, timeKey))).reversed());
		return rows;
	}

	private List<JsonObject> visiblePosts(Predicate<JsonObject> filter) {
		return visiblePosts(filter, false);
	}

	/** The posts that the filter keeps and all may see; hidden ones too when hiddenToo (a forum's admin, in its lists). */
	private List<JsonObject> visiblePosts(Predicate<JsonObject> filter, boolean hiddenToo) {
		return list(posts, hiddenToo ? filter : filter.and(p -> !"0".equals(text(p, "IsVisable"))));
	}

	private static boolean isAdmin(JsonObject forum, String userId, String userType) {
		return "1".equals(userType) && forum.getAsJsonArray("AdminIds").contains(new JsonPrimitive(userId));
	}

	private List<JsonObject> postsOf(String userId, String userType) {
		return visiblePosts(is("UserId", "UserType", userId, userType));
	}

	private List<JsonObject> floors(String questionId) {
		List<JsonObject> list = list(replies, is("QuestionId", questionId));
		list.sort(Comparator.comparing(o -> Integer.parseInt(text(o, "Floor"))));
		return list;
	}

	private List<JsonObject> subReplies(String replyId) {
		return list(subs, is("ReplyId", replyId));
	}

	private boolean isMember(String forumId, String userId, String userType) {
		return !list(members, is("UserId", "UserType", userId, userType).and(is("ForumId", forumId))).isEmpty();
	}

	private int score(String userId, String userType) {
		List<JsonObject> u = list(users, is("UserId", "UserType", userId, userType));
		return u.isEmpty() ? 0 : Integer.parseInt(text(u.get(0), "Score"));
	}

	/** The highest level whose least score the user has. */
	private JsonObject level(String userId, String userType) {
		JsonObject level = levels.get(0).getAsJsonObject();
		for (JsonElement e : levels) {
			if (score(userId, userType) >= Integer.parseInt(text(e.getAsJsonObject(), "Score"))) {
				level = e.getAsJsonObject();
			}
		}
		return level;
	}

	/** 1 + the number of forum users with a higher score. */
	private String rankOf(String userId, String userType) {
		int mine = score(userId, userType);
		return String.valueOf(1 + list(users, u -> Integer.parseInt(text(u, "Score")) > mine).size());
	}

	private int repliesOf(String userId, String userType) {
		return list(replies, is("UserId", "UserType", userId, userType)).size()
				+ list(subs, is("UserId", "UserType", userId, userType)).size();
	}

	/** The patient (UserType "0") or doctor (UserType "1") record, or null. */
	private JsonObject person(String id, String type) {
		return "1".equals(type) ? find(doctors, "DoctorId", id) : "0".equals(type) ? find(patients, "UserId", id) : null;
	}

	private String nickName(String id, String type) {
		JsonObject p = person(id, type);
		return p == null ? "" : text(p, "1".equals(type) ? "DoctorName" : "NickName");
	}

	private String userName(String id, String type) {
		JsonObject p = person(id, type);
		return p == null ? "" : text(p, "UserName");
	}

	private String avatar(ApiServer.Req r, String id, String type) {
		JsonObject p = person(id, type);
		return p == null ? "" : url(r, text(p, "1".equals(type) ? "PhotoPath" : "ImgUrl"));
	}

	/** "0" male, "1" female, as the forum reads it; doctors' and patients' records have "1" for 男 (BasicInfoEditActivity sends so). */
	private String sex(String id, String type) {
		String sex = person(id, type) == null ? "" : text(person(id, type), "Sex");
		return "1".equals(sex) || "男".equals(sex) ? "0" : "0".equals(sex) || "女".equals(sex) ? "1" : "";
	}

	// ---- the bean shapes

	private static String url(ApiServer.Req r, String path) {
		return path.startsWith("/") ? r.base() + path : path;
	}

	/** ImageDetail list: PhotoPath, PhotoPathMin. */
	private static JsonArray images(ApiServer.Req r, JsonObject row) {
		JsonArray list = new JsonArray();
		for (JsonElement e : row.getAsJsonArray("ImgList")) {
			JsonObject img = new JsonObject();
			img.addProperty("PhotoPath", url(r, text(e.getAsJsonObject(), "PhotoPath")));
			img.addProperty("PhotoPathMin", url(r, text(e.getAsJsonObject(), "PhotoPathMin")));
			list.add(img);
		}
		return list;
	}

	/** ForumDetail, IsMyForum for the given user. */
	private JsonObject forumBean(JsonObject f, String userId, String userType) {
		JsonObject o = new JsonObject();
		o.addProperty("ForumId", text(f, "ForumId"));
		o.addProperty("ForumName", text(f, "ForumName"));
		o.addProperty("ForumUrl", text(f, "ForumUrl"));
		o.addProperty("AttentCount", String.valueOf(list(members, is("ForumId", text(f, "ForumId"))).size()));
		o.addProperty("IsMyForum", isMember(text(f, "ForumId"), userId, userType) ? "1" : "0");
		return o;
	}

	/** BBSQuestionDetail as the post lists read it. */
	private JsonObject postBean(ApiServer.Req r, JsonObject p) {
		String id = text(p, "UserId"), type = text(p, "UserType"), qid = text(p, "QuestionId");
		JsonObject o = new JsonObject();
		o.addProperty("QuestionId", qid);
		o.addProperty("ForumId", text(p, "ForumId"));
		o.addProperty("ForumName", text(find(forums, "ForumId", text(p, "ForumId")), "ForumName"));
		o.addProperty("UserId", id);
		o.addProperty("UserType", type);
		o.addProperty("NickName", nickName(id, type));
		o.addProperty("UserName", userName(id, type));
		o.addProperty("ImgUrl", avatar(r, id, type));
		o.addProperty("Content", text(p, "Content"));
		o.addProperty("AddTime", text(p, "AddTime"));
		o.addProperty("UpdateTime", text(p, "UpdateTime"));
		o.addProperty("ReplyNum", String.valueOf(floors(qid).size()));
		for (String key : new String[] { "ReadNum", "IsRead", "IsVisable", "IsGood", "IsTop", "IsHot", "IsRecommend", "LocationName",
				"LocationCity" }) {
			o.addProperty(key, text(p, key));
		}
		o.addProperty("HasImg", p.getAsJsonArray("ImgList").size() > 0 ? "1" : "0");
		o.addProperty("CollectCount", String.valueOf(list(favorites, is("QuestionId", qid)).size()));
		o.addProperty("PraiseCount", String.valueOf(list(praises, is("QuestionId", qid)).size()));
		return o;
	}

	/** BBSReplyDetail (a floor, with all its sub-replies); the post itself in this shape heads page 1 of a post. */
	private JsonObject floorBean(ApiServer.Req r, JsonObject row) {
		String id = text(row, "UserId"), type = text(row, "UserType");
		JsonObject o = new JsonObject();
		o.addProperty("ReplyId", text(row, "ReplyId"));
		o.addProperty("QuestionId", text(row, "QuestionId"));
		o.addProperty("Floor", text(row, "Floor"));
		o.addProperty("Content", text(row, "Content"));
		o.addProperty("AddTime", text(row, "AddTime"));
		o.addProperty("NickName", nickName(id, type));
		o.addProperty("ReplyUserName", userName(id, type));
		o.addProperty("ReplyUserId", id);
		o.addProperty("ReplyUserType", type);
		o.addProperty("ReplyUserLevel", text(level(id, type), "Level"));
		o.addProperty("ReplyImgUrl", avatar(r, id, type));
		o.addProperty("State", text(row, "State"));
		o.add("ImgList", images(r, row));
		JsonArray list = new JsonArray();
		for (JsonObject sub : subReplies(text(row, "ReplyId"))) {
			list.add(subBean(r, sub));
		}
		o.add("SubReplyList", list);
		return o;
	}

	/** QuestionReplyDetail. */
	private JsonObject subBean(ApiServer.Req r, JsonObject sub) {
		String id = text(sub, "UserId"), type = text(sub, "UserType");
		JsonObject parent = find(subs, "SubId", text(sub, "ParentId"));
		String parentId = parent == null ? "" : text(parent, "UserId"), parentType = parent == null ? "" : text(parent, "UserType");
		JsonObject o = new JsonObject();
		o.addProperty("SubId", text(sub, "SubId"));
		o.addProperty("SubAddTime", text(sub, "AddTime"));
		o.addProperty("SubContent", text(sub, "Content"));
		o.addProperty("SubState", text(sub, "State"));
		o.addProperty("IsReplyFloor", parent == null ? "1" : "0");
		o.addProperty("SubNickName", nickName(id, type));
		o.addProperty("SubUserName", userName(id, type));
		o.addProperty("SubImgUrl", avatar(r, id, type));
		o.addProperty("SubUserId", id);
		o.addProperty("SubUserType", type);
		o.addProperty("ParentName", parent == null ? "" : nickName(parentId, parentType));
		o.addProperty("ParentUserId", parentId);
		o.addProperty("ParentUserType", parentType);
		return o;
	}

	/** HuanYouDetail, the short form of the user lists. */
	private JsonObject userBean(ApiServer.Req r, String id, String type) {
		JsonObject o = new JsonObject();
		o.addProperty("UserId", id);
		o.addProperty("UserType", type);
		o.addProperty("NickName", nickName(id, type));
		o.addProperty("UserName", userName(id, type));
		o.addProperty("Sex", sex(id, type));
		o.addProperty("ImgUrl", avatar(r, id, type));
		return o;
	}

	/** One page (PageIndex, PageSize) of the rows as {Count, List}; no rows at all is "no data". */
	private JsonObject page(ApiServer.Req r, List<JsonObject> rows, Function<JsonObject, JsonObject> bean) {
		if (rows.isEmpty()) {
			return noData();
		}
		JsonObject data = new JsonObject();
		data.addProperty("Count", String.valueOf(rows.size()));
		data.add("List", beans(ApiServer.page(r, rows), bean));
		return ok(data);
	}

	private static JsonArray beans(List<JsonObject> rows, Function<JsonObject, JsonObject> bean) {
		JsonArray list = new JsonArray();
		for (JsonObject o : rows) {
			list.add(bean.apply(o));
		}
		return list;
	}

	// ---- the methods

	/** The community home: my forums, the others, hot posts and the latest posts. */
	private JsonObject home(ApiServer.Req r) {
		String userId = r.str("UserId"), userType = r.str("UserType");
		JsonObject data = new JsonObject();
		data.add("AttentionedForum", beans(list(forums, f -> isMember(text(f, "ForumId"), userId, userType)),
				f -> forumBean(f, userId, userType)));
		data.add("RecommendForum", beans(list(forums, f -> !isMember(text(f, "ForumId"), userId, userType)),
				f -> forumBean(f, userId, userType)));
		List<JsonObject> hot = sorted(visiblePosts(is("IsHot", "1")), "UpdateTime");
		List<JsonObject> latest = sorted(visiblePosts(p -> true), "AddTime");
		data.add("HotPost", beans(hot.subList(0, Math.min(HOME_SIZE, hot.size())), p -> postBean(r, p)));
		data.add("LatestPost", beans(latest.subList(0, Math.min(HOME_SIZE, latest.size())), p -> postBean(r, p)));
		return ok(data);
	}

	/**
	 * ForumId "0": all forums, Type "3" hot, "1" latest. A forum: Type "0" all (by last activity), "1" newest, "2"
	 * essence, sticky posts apart in TopList (page 1 only), with the forum's header. A forum's admins see its hidden posts too.
	 */
	private JsonObject postList(ApiServer.Req r) {
		String forumId = r.str("ForumId"), type = r.str("Type");
		JsonObject forum = find(forums, "ForumId", forumId);
		if (forum == null && !"0".equals(forumId)) {
			return fail("版块不存在");
		}
		Predicate<JsonObject> inForum = "0".equals(forumId) ? p -> true : is("ForumId", forumId);
		boolean admin = forum != null && isAdmin(forum, r.str("UserId"), r.str("UserType"));
		List<JsonObject> list = visiblePosts(inForum.and("3".equals(type) ? is("IsHot", "1") : "2".equals(type) ? is("IsGood", "1")
				: p -> true).and(forum == null ? p -> true : p -> !"1".equals(text(p, "IsTop"))), admin);
		sorted(list, "1".equals(type) ? "AddTime" : "UpdateTime");
		List<JsonObject> top = forum != null && "1".equals(r.str("PageIndex")) ? sorted(visiblePosts(inForum.and(is("IsTop", "1")), admin),
				"UpdateTime") : new ArrayList<JsonObject>();
		JsonObject data = new JsonObject();
		data.addProperty("Count", String.valueOf(list.size()));
		data.add("List", beans(ApiServer.page(r, list), p -> postBean(r, p)));
		data.add("TopList", beans(top, p -> postBean(r, p)));
		data.addProperty("PeopleTotal", String.valueOf(list(members, is("ForumId", forumId)).size()));
		data.addProperty("PostTotal", String.valueOf(visiblePosts(inForum).size()));
		data.addProperty("IsFavorite", isMember(forumId, r.str("UserId"), r.str("UserType")) ? "1" : "0");
		data.addProperty("HostName", forum == null ? "" : nickName(text(forum, "HostId"), "1"));
		return ok(data);
	}

	/** IsMe "0": the whole catalogue, flagged for the user; IsMe "1": the forums the user follows. */
	private JsonObject forumList(ApiServer.Req r) {
		String userId = r.str("UserId"), userType = r.str("UserType");
		List<JsonObject> list = list(forums, f -> "0".equals(r.str("IsMe")) || isMember(text(f, "ForumId"), userId, userType));
		if (list.isEmpty()) {
			return noData();
		}
		JsonObject data = new JsonObject();
		data.addProperty("Count", String.valueOf(list.size()));
		data.add("List", beans(list, f -> forumBean(f, userId, userType)));
		return ok(data);
	}

	/** Posts whose text holds the keyword, in one forum or (ForumId "0") in all. */
	private JsonObject search(ApiServer.Req r) {
		String forumId = r.str("ForumId");
		return page(r, sorted(visiblePosts(p -> text(p, "Content").contains(r.str("Keyword"))
				&& ("0".equals(forumId) || text(p, "ForumId").equals(forumId))), "UpdateTime"), p -> postBean(r, p));
	}

	/** The leaderboard by score, with the asking user's own place. */
	private JsonObject rank(ApiServer.Req r) {
		String userId = r.str("UserId"), userType = r.str("UserType");
		List<JsonObject> list = list(users, u -> true);
		list.sort(Comparator.comparing((JsonObject u) -> Integer.parseInt(text(u, "Score"))).reversed());
		JsonObject data = new JsonObject();
		data.add("List", beans(ApiServer.page(r, list), u -> {
			String id = text(u, "UserId"), type = text(u, "UserType");
			JsonObject o = userBean(r, id, type);
			o.addProperty("UserScore", text(u, "Score"));
			o.addProperty("UserLevel", text(level(id, type), "Level"));
			o.addProperty("UserPost", String.valueOf(postsOf(id, type).size()));
			o.addProperty("UserReply", String.valueOf(repliesOf(id, type)));
			o.addProperty("UserRank", rankOf(id, type));
			return o;
		}));
		data.addProperty("Count", String.valueOf(list.size()));
		data.addProperty("MyPost", String.valueOf(postsOf(userId, userType).size()));
		data.addProperty("MyReply", String.valueOf(repliesOf(userId, userType)));
		data.addProperty("MyScore", String.valueOf(score(userId, userType)));
		data.addProperty("MyRank", rankOf(userId, userType));
		data.addProperty("MyLevel", text(level(userId, userType), "Name"));
		data.addProperty("LevelNum", text(level(userId, userType), "Level"));
		return ok(data);
	}

	/** A post: page 1 starts with the post itself, then its floors; the author reading it marks it read. */
	private JsonObject post(ApiServer.Req r) {
		JsonObject p = find(posts, "QuestionId", r.str("QuestionId"));
		if (p == null) {
			return fail("帖子不存在");
		}
		String qid = text(p, "QuestionId"), userId = r.str("UserId"), userType = r.str("UserType");
		JsonObject forum = find(forums, "ForumId", text(p, "ForumId"));
		List<JsonObject> floors = floors(qid);
		JsonArray list = new JsonArray();
		if ("1".equals(r.str("PageIndex"))) {
			list.add(floorBean(r, p));
			p.addProperty("ReadNum", String.valueOf(Integer.parseInt(text(p, "ReadNum")) + 1));
			if ("1".equals(r.str("IsRead")) && is("UserId", "UserType", userId, userType).test(p)) {
				p.addProperty("IsRead", "1");
			}
		}
		list.addAll(beans(ApiServer.page(r, floors), o -> floorBean(r, o)));
		List<JsonObject> likers = list(praises, is("QuestionId", qid));
		List<String> names = new ArrayList<String>();
		for (JsonObject o : likers.subList(0, Math.min(3, likers.size()))) {
			names.add(nickName(text(o, "UserId"), text(o, "UserType")));
		}
		JsonObject data = new JsonObject();
		data.add("List", list);
		data.addProperty("Floor", String.valueOf(floors.size()));
		data.addProperty("Count", String.valueOf(floors.size()));
		data.addProperty("ForumName", text(forum, "ForumName"));
		for (String key : new String[] { "IsGood", "IsTop", "IsHot", "IsRecommend" }) {
			data.addProperty(key, text(p, key));
		}
		data.addProperty("IsAdmin", isAdmin(forum, userId, userType) ? "1" : "0");
		data.addProperty("IsFavorite", list(favorites, is("QuestionId", qid).and(is("UserId", "UserType", userId, userType))).isEmpty() ? "0" : "1");
		data.addProperty("FavoriteCount", String.valueOf(list(favorites, is("QuestionId", qid)).size()));
		data.addProperty("IsPraise", likers.stream().anyMatch(is("UserId", "UserType", userId, userType)) ? "1" : "0");
		data.addProperty("PraiseCount", String.valueOf(likers.size()));
		data.addProperty("PraiseName", String.join("、", names));
		return ok(data);
	}

	/** All sub-replies of one floor. */
	private JsonObject moreReplies(ApiServer.Req r) {
		return page(r, subReplies(r.str("ReplyId")), o -> subBean(r, o));
	}

	/** A user's profile as seen by MyId / MyType. */
	private JsonObject profile(ApiServer.Req r) {
		String id = r.str("UserId"), type = r.str("UserType");
		if (person(id, type) == null) {
			return noData();
		}
		JsonObject o = userBean(r, id, type);
		List<JsonObject> forumList = list(forums, f -> isMember(text(f, "ForumId"), id, type));
		List<JsonObject> postList = sorted(postsOf(id, type), "AddTime");
		o.addProperty("IsAttend", list(follows, is("UserId", "UserType", r.str("MyId"), r.str("MyType"))
				.and(is("PersonId", "PersonType", id, type))).isEmpty() ? "0" : "1");
		o.addProperty("FansCount", String.valueOf(list(follows, is("PersonId", "PersonType", id, type)).size()));
		o.addProperty("AttentCount", String.valueOf(list(follows, is("UserId", "UserType", id, type)).size()));
		o.addProperty("ForumNum", String.valueOf(forumList.size()));
		o.addProperty("PostNum", String.valueOf(postList.size()));
		o.add("MyForum", beans(forumList, f -> forumBean(f, id, type)));
		o.add("MyPost", beans(postList, p -> {
			JsonObject post = new JsonObject();
			post.addProperty("PostId", text(p, "QuestionId"));
			post.addProperty("PostContent", text(p, "Content"));
			post.addProperty("CreateTime", text(p, "AddTime"));
			post.addProperty("ReplyNum", String.valueOf(floors(text(p, "QuestionId")).size()));
			for (String key : new String[] { "IsHot", "IsTop", "IsRecommend", "IsGood" }) {
				post.addProperty(key, text(p, key));
			}
			post.addProperty("HasImg", p.getAsJsonArray("ImgList").size() > 0 ? "1" : "0");
			return post;
		}));
		return ok(o);
	}

	/** Users named in the rows under the two keys (fans, followings, likers). */
	private JsonObject people(ApiServer.Req r, List<JsonObject> rows, String idKey, String typeKey) {
		return page(r, rows, o -> userBean(r, text(o, idKey), text(o, typeKey)));
	}

	/** The posts a user replied to (on a floor or under one), most recent reply first. */
	private JsonObject repliedPosts(ApiServer.Req r) {
		List<JsonObject> mine = list(replies, is("UserId", "UserType", r.str("UserId"), r.str("UserType")));
		for (JsonObject sub : list(subs, is("UserId", "UserType", r.str("UserId"), r.str("UserType")))) {
			JsonObject floor = find(replies, "ReplyId", text(sub, "ReplyId")).deepCopy();
			floor.addProperty("AddTime", text(sub, "AddTime"));
			mine.add(floor);
		}
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject reply : sorted(mine, "AddTime")) {
			JsonObject p = find(posts, "QuestionId", text(reply, "QuestionId"));
			if (!result.contains(p) && !"0".equals(text(p, "IsVisable"))) {
				result.add(p);
			}
		}
		return page(r, result, p -> postBean(r, p));
	}

	// ---- the writes

	/** Seconds now, but later than every time the data holds, so that a write is the newest whatever this clock says. */
	private String now() {
		long now = System.currentTimeMillis() / 1000;
		for (JsonArray rows : new JsonArray[] { posts, replies, subs, favorites, praises }) {
			for (JsonElement e : rows) {
				now = Math.max(now, 1 + Long.parseLong(text(e.getAsJsonObject(), rows == posts ? "UpdateTime" : "AddTime")));
			}
		}
		return String.valueOf(now);
	}

	private static JsonObject row(String... keysAndValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	/** Adds the row (with its AddTime) or removes the rows holding its values. */
	private JsonObject mark(JsonArray rows, JsonObject row, boolean on) {
		rows.asList().removeIf(e -> row.keySet().stream().allMatch(k -> text(e.getAsJsonObject(), k).equals(text(row, k))));
		if (on) {
			row.addProperty("AddTime", now());
			rows.add(row);
		}
		return ok(new JsonObject());
	}

	/** AddForum / DeleteForum: the user joins or leaves the forum. */
	private JsonObject forumMember(ApiServer.Req r, boolean join) {
		if (find(forums, "ForumId", r.str("ForumId")) == null) {
			return fail("版块不存在");
		}
		return mark(members, row("ForumId", r.str("ForumId"), "UserId", r.str("UserId"), "UserType", r.str("UserType")), join);
	}

	/** EditBBSFavorite / BBSPostPraise: the user's favourite or like of a post, on or off. */
	private JsonObject postMark(ApiServer.Req r, JsonArray rows, boolean on) {
		if (find(posts, "QuestionId", r.str("QuestionId")) == null) {
			return fail("帖子不存在");
		}
		return mark(rows, row("QuestionId", r.str("QuestionId"), "UserId", r.str("UserId"), "UserType", r.str("UserType")), on);
	}

	/** ActionType "1" follows the person, "0" stops following. */
	private JsonObject follow(ApiServer.Req r) {
		if (person(r.str("PersonId"), r.str("PersonType")) == null) {
			return noData();
		}
		return mark(follows, row("UserId", r.str("UserId"), "UserType", r.str("UserType"), "PersonId", r.str("PersonId"), "PersonType",
				r.str("PersonType")), "1".equals(r.str("ActionType")));
	}

	/** The uploaded photos (ImgUrl, ImgMinUrl: comma-separated addresses) as an ImgList. */
	private static JsonArray imgList(ApiServer.Req r) {
		JsonArray list = new JsonArray();
		String[] big = r.str("ImgUrl").split(","), small = r.str("ImgMinUrl").split(",");
		for (int i = 0; i < big.length && !big[i].isEmpty(); i++) {
			JsonObject img = new JsonObject();
			img.addProperty("PhotoPath", big[i]);
			img.addProperty("PhotoPathMin", small[i]);
			list.add(img);
		}
		return list;
	}

	/** A new post; an empty place is a post without one. */
	private JsonObject addPost(ApiServer.Req r) {
		if (find(forums, "ForumId", r.str("ForumId")) == null) {
			return fail("版块不存在");
		}
		String id = ApiServer.nextId(posts, "QuestionId"), time = now();
		JsonObject p = row("QuestionId", id, "ForumId", r.str("ForumId"), "UserId", r.str("UserId"), "UserType", r.str("UserType"),
				"AddTime", time, "UpdateTime", time, "Content", r.dec("Content"), "ReadNum", "0", "IsTop", "0", "IsGood", "0", "IsHot", "0",
				"IsRecommend", "0", "IsVisable", "1", "IsRead", "1", "LocationName", r.dec("LocationName"), "LocationCity",
				r.dec("LocationCity"));
		p.add("ImgList", imgList(r));
		posts.add(p);
		return ok(row("QuestionId", id));
	}

	/**
	 * FloorId "0": a new floor of the post, with its photos. Else a reply under the floor whose ReplyId is FloorId: to the
	 * floor itself when ParentId is FloorId too, else to the sub-reply ParentId. A reply by another marks the post unread
	 * for its author.
	 */
	private JsonObject addReply(ApiServer.Req r) {
		JsonObject p = find(posts, "QuestionId", r.str("QuestionId"));
		String floorId = r.str("FloorId"), parentId = r.str("ParentId");
		JsonObject floor = find(replies, "ReplyId", floorId);
		if (p == null || !"0".equals(floorId) && (floor == null || !text(floor, "QuestionId").equals(text(p, "QuestionId")))) {
			return fail("回复的帖子或楼层不存在");
		}
		String id = String.valueOf(Math.max(Long.parseLong(ApiServer.nextId(replies, "ReplyId")),
				Long.parseLong(ApiServer.nextId(subs, "SubId")))), time = now();
		JsonObject reply = row("QuestionId", text(p, "QuestionId"), "UserId", r.str("ReplyUserId"), "UserType", r.str("ReplyUserType"),
				"AddTime", time, "State", "0", "Content", r.dec("Content"));
		if ("0".equals(floorId)) {
			reply.addProperty("ReplyId", id);
			reply.addProperty("Floor", String.valueOf(floors(text(p, "QuestionId")).size() + 1));
			reply.add("ImgList", imgList(r));
			replies.add(reply);
		} else if (parentId.equals(floorId) || find(subs, "SubId", parentId) != null) {
			reply.addProperty("SubId", id);
			reply.addProperty("ReplyId", floorId);
			reply.addProperty("ParentId", parentId.equals(floorId) ? "" : parentId);
			subs.add(reply);
		} else {
			return fail("回复的楼层不存在");
		}
		p.addProperty("UpdateTime", time);
		if (!is("UserId", "UserType", r.str("ReplyUserId"), r.str("ReplyUserType")).test(p)) {
			p.addProperty("IsRead", "0");
		}
		return ok(row("ReplyId", id));
	}

	/** Type 0/1 pin, 2/3 hot, 4/5 essence (set/unset), 8/9 hide/show a post: only by an admin of its forum. */
	private JsonObject admin(ApiServer.Req r) {
		JsonObject p = find(posts, "QuestionId", r.str("Id"));
		int type = Integer.parseInt(r.str("Type"));
		String flag = type < 6 ? new String[] { "IsTop", "IsHot", "IsGood" }[type / 2] : type < 10 && type > 7 ? "IsVisable" : null;
		if (flag == null) {
			return fail("未知的管理操作");
		}
		if (p == null) {
			return fail("帖子不存在");
		}
		if (!isAdmin(find(forums, "ForumId", text(p, "ForumId")), r.str("UserId"), r.str("UserType"))) {
			return fail("您不是该版块的管理员");
		}
		p.addProperty(flag, (type % 2 == 0) != "IsVisable".equals(flag) ? "1" : "0");
		return ok(new JsonObject());
	}
}
