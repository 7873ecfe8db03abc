// Stands in for the app's backend logic: the in-memory state and every route the app calls (list in StubServer).
package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class Backend {

	static final List<String> OPEN = Arrays.asList("loginUri", "registerUri", "thirdLogin", "sendEmailCheckWords",
			"verifyCode", "updateUserPassword", "getCountries", "getProvinces", "getCities");
	static final String[] PUBLIC = { "user_id", "head", "nickname", "gender", "sexuality",
			"birthday", "year", "horoscope", "height", "shape", "profession", "working_life", "speciality", "hobby",
			"income", "appearance", "country_id", "province_id", "city_id", "country_name", "province_name",
			"city_name", "marital_status", "accepted_dating", "cell_searchable", "phonebook_usable", "dairy_open",
			"updatetime", "emid" };
	static final String[] PROFILE = { "gender", "sexuality", "birthday", "horoscope", "height", "shape", "profession",
			"working_life", "speciality", "hobby", "nickname", "income", "country_id", "province_id", "city_id",
			"marital_status", "accepted_dating", "appearance", "cell_searchable", "phonebook_usable", "dairy_open" };
	static final List<String> INTS = Arrays.asList("gender", "sexuality", "horoscope", "ta_gender");
	static final List<String> BOOLS = Arrays.asList("cell_searchable", "phonebook_usable", "dairy_open");
	static final String[] TA = { "ta_gender", "ta_age", "ta_income", "ta_shape", "ta_profession", "ta_country_id",
			"ta_province_id", "ta_city_id", "ta_appearance", "ta_horoscope" };
	/** Horoscope codes 0..11 as the profile screens number them. */
	static final List<String> HOROSCOPES = Arrays.asList("白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
			"天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座");

	private final String base;
	private final Random random = new Random();
	private final Map<String, Integer> seq = new HashMap<String, Integer>();
	private final Map<Integer, Map<String, Object>> users = new LinkedHashMap<Integer, Map<String, Object>>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	/** Rows of each table, newest first. */
	private final List<Map<String, Object>> posts = new ArrayList<>(), postReplies = new ArrayList<>(),
			bbs = new ArrayList<>(), bbsReplies = new ArrayList<>(), jobs = new ArrayList<>(),
			addresses = new ArrayList<>(), friends = new ArrayList<>(), blacklists = new ArrayList<>();
	private final List<Map<String, Object>> countries = new ArrayList<>(), provinces = new ArrayList<>(),
			cities = new ArrayList<>(), types = new ArrayList<>();

	Backend(String base) {
		this.base = base;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Backend.class.getResourceAsStream("seed.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.trim().split("\\s+");
				if (f[0].equals("country")) {
					countries.add(map("country_id", Integer.valueOf(f[1]), "country_name", f[2], "code", f[3]));
				} else if (f[0].equals("province")) {
					int id = Integer.parseInt(f[1]);
					provinces.add(map("province_id", id, "province_name", f[2], "country_id", 1));
					for (int i = 3; i < f.length; i++) {
						cities.add(map("city_id", id * 100 + i - 2, "city_name", f[i], "province_id", id));
					}
				} else if (f[0].equals("type")) {
					for (int i = 3; i < f.length; i++) {
						String[] sub = f[i].split(":", 2);
						types.add(map("type_id", Integer.valueOf(f[1]), "type_name", f[2], "subtype_id",
								Integer.valueOf(sub[0]), "subtype_name", sub[1]));
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Request: parameters, the path suffix and the caller. */
	static class Req {
		final Map<String, List<String>> p;
		final String arg;
		Map<String, Object> me;
		int meId;

		Req(Map<String, List<String>> p, String arg) {
			this.p = p;
			this.arg = arg;
		}

		String s(String... keys) {
			for (String k : keys) {
				List<String> v = p.get(k);
				if (v != null && !v.isEmpty()) {
					return v.get(0);
				}
			}
			return null;
		}

		List<String> all(String k) {
			return p.containsKey(k) ? p.get(k) : new ArrayList<String>();
		}

		int i(String k, int d) {
			return num(s(k), d);
		}

		Double d(String k) {
			try {
				return Double.valueOf(s(k).trim());
			} catch (RuntimeException e) {
				return null;
			}
		}
	}

	synchronized Map<String, Object> handle(String name, String arg, Map<String, List<String>> params, String token) {
		Req r = new Req(params, arg);
		Integer id = token == null ? null : tokens.get(token);
		r.me = id == null ? null : users.get(id);
		r.meId = id == null ? 0 : id;
		if (r.me == null && !OPEN.contains(name)) {
			return err(401, "登录已失效，请重新登录");
		}
		switch (name) {
		case "registerUri": return register(r);
		case "loginUri": return login(r);
		case "thirdLogin": return thirdLogin(r);
		case "sendEmailCheckWords": return sendEmail(r);
		case "verifyCode": return verifyCode(r);
		case "updateUserPassword": return updateUserPassword(r);
		case "changePassword": return changePassword(r);
		case "bindingThirdpartyID": return bind(r);
		case "updateMe": return updateMe(r);
		case "updateHead": return updateHead(r);
		case "getYoursTa": return ok(map("ta", ta(r.me)));
		case "updateYoursTa": return updateTa(r);
		case "getOther": return getOther(r);
		case "queryUser": return queryUser(r);
		case "matchingPerson": return people(r, false);
		case "nearbyPerson": return people(r, true);
		case "getWeekGods": return weekGods();
		case "addPost": return addPost(r);
		case "getPost": return postList(r, cityFilter(r.s("city")), null, 0);
		case "getLastestDynamic": return postList(r, p -> true, "dynamic_id", 1);
		case "getPreDynamic": return postList(r, p -> true, "dynamic_id", -1);
		case "getFriendPost": return postList(r, friendPosts(r.meId), null, 0);
		case "getFriendLastedDynamic": return postList(r, friendPosts(r.meId), "post_id", 1);
		case "getFriendPreDynamic": return postList(r, friendPosts(r.meId), "post_id", -1);
		case "getNearPost": return nearPosts(r);
		case "getUserAllPosts": return postList(r, p -> p.get("user_id").equals(r.i("user_id", r.meId)), null, 0);
		case "getPostDetail": return postDetail(r);
		case "replyPost": return replyPost(r);
		case "addFavour": return addFavour(r);
		case "deleteUserPost": return deleteUserPost(r);
		case "getTypes": return ok(map("list", types));
		case "getAllBBS": return bbsList(r, typeFilter(r.s("type")), null, 0);
		case "getLastestBBS": return bbsList(r, typeFilter(r.s("type")), "bbs_id", 1);
		case "getPreBBS": return bbsList(r, typeFilter(r.s("type")), "bbs_id", -1);
		case "searchBBSByKeyword": return bbsList(r, keyword(r.s("keyword"), "title", "content"), null, 0);
		case "getBBSDetail": return bbsDetail(r);
		case "addBBSFavor": return addBbsFavor(r);
		case "getCollectBBS": return collectBbs(r);
		case "addBBSReply": return addBbsReply(r);
		case "getBBSReply": return bbsReplyList(r, 0);
		case "getLastestBBSReply": return bbsReplyList(r, 1);
		case "getPreBBSReply": return bbsReplyList(r, -1);
		case "allJobs": return jobList(r, j -> true, null, 0);
		case "getLatestJob": return jobList(r, j -> true, "job_id", 1);
		case "getPreJob": return jobList(r, j -> true, "job_id", -1);
		case "historyJob": return jobList(r, j -> j.get("user_id").equals(r.i("user_id", r.meId)), null, 0);
		case "searchJob": return jobList(r, keyword(r.s("expect_job"), "title", "highlight"), null, 0);
		case "addJob": return addJob(r);
		case "deleteJob": return deleteJob(r);
		case "getUserAddress": return ok(map("userAddress", mine(addresses, r.meId)));
		case "addUserAddress": return saveAddress(r, null);
		case "updateUserAddress": return saveAddress(r, own(addresses, "user_address_id", r.i("user_address_id", 0), r.meId));
		case "selectUserAddress": return selectAddress(r);
		case "deleteUserAddress": return delete(addresses, "user_address_id", r.i("user_address_id", 0), r.meId, "地址不存在");
		case "addFriend": return addFriend(r);
		case "deleteFriend": return deleteFriend(r);
		case "modifyFriendalias": return modifyAlias(r);
		case "getUserBlacklist": return ok(map("userBlacklist", mine(blacklists, r.meId).stream().map(this::blacklistOut).collect(Collectors.toList())));
		case "addUserBlacklist": return addBlacklist(r);
		case "deleteUserBlacklist": return delete(blacklists, "user_bl_id", r.i("user_bl_id", 0), r.meId, "黑名单中没有该用户");
		case "getCountries": return ok(map("countries", countries));
		case "getProvinces": return ok(map("provinces", where(provinces, "country_id", num(r.arg, 0))));
		case "getCities": return ok(map("cities", where(cities, "province_id", num(r.arg, 0))));
		default: return err(404, "接口不存在");
		}
	}

	// ---------------------------------------------------------------- account

	private Map<String, Object> register(Req r) {
		String name = r.s("username"), pw = r.s("password");
		String confirm = r.s("confirmPassword", "confirm_password"), type = r.s("loginType", "logintype", "login_type");
		if (blank(name) || blank(pw)) {
			return err(10001, "用户名和密码不能为空");
		}
		if (confirm != null && !confirm.equalsIgnoreCase(pw)) {
			return err(10002, "两次输入的密码不一致");
		}
		if (account(name) != null) {
			return err(10008, "该用户已存在");
		}
		Map<String, Object> u = newUser();
		u.put("2".equals(type) || type == null && name.contains("@") ? "email" : "telephone", name.trim());
		u.put("password", pw.toLowerCase());
		return ok("注册成功");
	}

	private Map<String, Object> login(Req r) {
		String name = r.s("username"), pw = r.s("password");
		Map<String, Object> u = name == null ? null : account(name);
		if (u == null || u.get("password") == null) {
			return err(10004, "用户不存在");
		}
		if (pw == null || !pw.equalsIgnoreCase((String) u.get("password"))) {
			return err(10005, "密码错误");
		}
		return ok(session(u));
	}

	private Map<String, Object> thirdLogin(Req r) {
		String uid = r.s("username"), type = r.s("loginType", "logintype", "login_type");
		String field = "3".equals(type) ? "weixin" : "4".equals(type) ? "qq" : "5".equals(type) ? "sina_weibo" : null;
		if (blank(uid) || field == null) {
			return err(10006, "第三方登录失败");
		}
		Map<String, Object> u = first(users.values(), x -> uid.equals(x.get(field)));
		if (u == null) {
			u = newUser();
			u.put(field, uid);
			for (String k : new String[] { "nickname", "gender", "head" }) {
				if (!blank(r.s(k))) {
					setField(u, k, r.s(k));
				}
			}
		}
		return ok(session(u));
	}

	private Map<String, Object> sendEmail(Req r) {
		String client = r.s("client");
		if (blank(client) || !client.contains("@")) {
			return err(10011, "邮箱格式不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		// This stub sends no mail, though its reply says the code went to the mailbox. The
		// six-digit code is only stored in StubServer.EMAIL_OUTBOX under the trimmed address and
		// printed to standard output. verifyCode looks it up there and removes it once it matches.
		StubServer.EMAIL_OUTBOX.put(client.trim(), code);
		System.out.println("[stub-server] mail to " + client.trim() + ": 验证码 " + code);
		return ok("验证码已发送到您的邮箱");
	}

	private Map<String, Object> verifyCode(Req r) {
		String client = r.s("client"), code = r.s("code");
		if (client == null || code == null || !code.trim().equals(StubServer.EMAIL_OUTBOX.get(client.trim()))) {
			return err(10012, "验证码错误");
		}
		StubServer.EMAIL_OUTBOX.remove(client.trim());
		return ok("验证成功");
	}

	private Map<String, Object> updateUserPassword(Req r) {
		String client = r.s("client"), pw = r.s("password");
		Map<String, Object> u = client == null ? null
				: first(users.values(), x -> client.trim().equals(x.get("email".equals(r.s("queryType")) ? "email" : "telephone")));
		if (u == null) {
			return err(10004, "用户不存在");
		}
		if (blank(pw)) {
			return err(10013, "密码不能为空");
		}
		u.put("password", pw.toLowerCase());
		return ok("密码修改成功");
	}

	private Map<String, Object> changePassword(Req r) {
		String old = r.s("oldPassword"), pw = r.s("newPassword"), confirm = r.s("confirmPassword");
		if (blank(pw)) {
			return err(10013, "新密码不能为空");
		}
		if (old == null || !old.equalsIgnoreCase((String) r.me.get("password"))) {
			return err(10005, "原密码错误");
		}
		if (confirm != null && !confirm.equalsIgnoreCase(pw)) {
			return err(10002, "两次输入的密码不一致");
		}
		r.me.put("password", pw.toLowerCase());
		return ok("密码修改成功");
	}

	private Map<String, Object> bind(Req r) {
		for (String k : new String[] { "telephone", "email", "qq", "sina_weibo", "weixin" }) {
			String v = r.s(k);
			if (!blank(v)) {
				Map<String, Object> other = first(users.values(), x -> v.trim().equals(x.get(k)));
				if (other != null && other != r.me) {
					return err(10014, "该账号已被其他用户绑定");
				}
				r.me.put(k, v.trim());
				return ok("绑定成功");
			}
		}
		return err(10015, "绑定失败");
	}

	// ---------------------------------------------------------------- profile

	private Map<String, Object> updateMe(Req r) {
		for (String k : PROFILE) {
			if (r.s(k) != null) {
				setField(r.me, k, r.s(k));
			}
		}
		r.me.put("updatetime", now());
		return ok(map("user", userOut(r.me)));
	}

	private Map<String, Object> updateHead(Req r) {
		String url = r.s("head");
		if (url == null || !url.startsWith("http")) {
			return err(10016, "请选择头像");
		}
		r.me.put("head", url);
		return ok(url);
	}

	private Map<String, Object> updateTa(Req r) {
		@SuppressWarnings("unchecked")
		Map<String, Object> ta = (Map<String, Object>) r.me.get("ta");
		for (String k : TA) {
			if (r.s(k) != null) {
				ta.put(k, INTS.contains(k) ? intOrNull(r.s(k)) : r.s(k));
			}
		}
		return ok(map("ta", ta(r.me)));
	}

	private Map<String, Object> getOther(Req r) {
		Map<String, Object> u = users.get(num(r.arg, 0));
		return u == null ? err(10004, "用户不存在") : ok(map("user", userOut(u)));
	}

	private Map<String, Object> queryUser(Req r) {
		String key = r.s("queryKey");
		if (blank(key)) {
			return err(10017, "请输入要查找的内容");
		}
		String k = key.trim();
		List<Object> found = new ArrayList<Object>();
		for (Map<String, Object> u : users.values()) {
			boolean phone = k.equals(u.get("telephone")) && !Boolean.FALSE.equals(u.get("cell_searchable"));
			if ((phone || k.equals(u.get("email")) || String.valueOf(u.get("nickname")).contains(k))) {
				found.add(userOut(u));
			}
		}
		return ok(map("users", found));
	}

	// ---------------------------------------------------------------- home

	private Map<String, Object> people(Req r, boolean nearby) {
		Double lon = r.d("lon"), lat = r.d("lat");
		if (lon != null && lat != null) {
			locate(r.me, lon, lat);
		}
		String gender = r.s("gender");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : users.values()) {
			if (u != r.me && !blocked(r.meId, u.get("user_id")) && (!nearby || u.get("lon") != null && r.me.get("lon") != null
					&& (blank(gender) || gender.trim().equals(String.valueOf(u.get("gender")))))) {
				rows.add(u);
			}
		}
		rows.sort(nearby ? Comparator.comparingDouble(u -> distance(r.me, u))
				: Comparator.comparingDouble(u -> -matching(u, r.me)));
		return ok(listing("users", rows, null, null, 0, r, u -> personOut(u, r.me)));
	}

	/** Share of the caller's TA wishes the other user meets (0..1). */
	private double matching(Map<String, Object> u, Map<String, Object> me) {
		Map<String, Object> wish = ta(me);
		int asked = 0, met = 0;
		for (String k : TA) {
			Object want = wish.get(k);
			if (want == null || want.toString().trim().isEmpty()) {
				continue;
			}
			asked++;
			String w = want.toString().trim();
			boolean ok;
			if (k.equals("ta_gender")) {
				ok = want.equals(u.get("gender"));
			} else if (k.equals("ta_age")) {
				ok = ageFits(w, u.get("year"));
			} else if (k.equals("ta_appearance") || k.equals("ta_horoscope")) {
				Object mine = k.equals("ta_appearance") ? u.get("appearance")
						: u.get("horoscope") instanceof Integer && (Integer) u.get("horoscope") >= 0
								&& (Integer) u.get("horoscope") < 12 ? HOROSCOPES.get((Integer) u.get("horoscope")) : null;
				List<String> wanted = labels(w);
				ok = mine != null && labels(mine.toString()).stream().anyMatch(wanted::contains);
			} else {
				ok = w.equals(u.get(k.substring(3)));
			}
			met += ok ? 1 : 0;
		}
		return asked == 0 ? 0 : Math.round(100.0 * met / asked) / 100.0;
	}

	/** Age bands as the TA editor writes them: 18岁以下, 18~20, 50以上. */
	private static boolean ageFits(String band, Object year) {
		int y = num(year == null ? null : year.toString(), -1);
		Matcher m = Pattern.compile("\\d+").matcher(band);
		List<Integer> n = new ArrayList<Integer>();
		while (m.find()) {
			n.add(Integer.valueOf(m.group()));
		}
		if (y < 0 || n.isEmpty()) {
			return false;
		}
		int age = Year.now().getValue() - y;
		return band.contains("以下") ? age < n.get(0) : band.contains("以上") || n.size() < 2 ? age >= n.get(0)
				: age >= n.get(0) && age <= n.get(1);
	}

	private Map<String, Object> weekGods() {
		int since = now() - 7 * 86400;
		List<Object> list = new ArrayList<Object>();
		Map<Object, Integer> likes = new HashMap<Object, Integer>();
		for (Map<String, Object> p : posts) {
			for (int t : favors(p).values()) {
				if (t >= since) {
					likes.merge(p.get("user_id"), 1, Integer::sum);
				}
			}
		}
		Map<String, Object> god = users.get(likes.entrySet().stream().max(Map.Entry.comparingByValue())
				.map(Map.Entry::getKey).orElse(null));
		if (god != null) {
			list.add(map("type", "god", "title", Integer.valueOf(0).equals(god.get("gender")) ? "本周女神" : "本周男神",
					"nickname", god.get("nickname"), "gender", god.get("gender"), "user_id", god.get("user_id"),
					"comment", "本周收到" + likes.get(god.get("user_id")) + "个赞", "head", god.get("head"),
					"user_pic", relative(god.get("head"))));
		}
		Map<String, Object> post = posts.stream().filter(p -> (Integer) p.get("time") >= since)
				.max(Comparator.comparingInt((Map<String, Object> p) -> favors(p).size())
						.thenComparingInt(p -> replies(p).size()))
				.orElse(null);
		if (post != null) {
			Map<String, Object> u = user(post.get("user_id"));
			list.add(map("type", "activity", "activity_id", post.get("post_id"), "title", "本周热门动态", "content",
					post.get("content"), "position", post.get("location"), "poster", u.get("nickname"), "user_id",
					post.get("user_id"), "comment", favors(post).size() + "个赞，" + replies(post).size() + "条评论",
					"a_create_time", post.get("time"), "a_start_time", since, "a_end_time", now(), "s_start_time", since,
					"s_end_time", now(), "forward_url", "", "pic_url", relative(post.get("pic_url").toString().split(",")[0])));
		}
		Map<String, Object> job = first(jobs, j -> (Integer) j.get("time") >= since);
		if (job != null) {
			Map<String, Object> u = user(job.get("user_id"));
			list.add(map("type", "job", "best_job_id", job.get("job_id"), "job_id", job.get("job_id"), "time",
					job.get("time"), "title", job.get("title"), "highlight", job.get("highlight"), "nickname",
					u.get("nickname"), "user_id", job.get("user_id"), "pic_url", relative(u.get("head"))));
		}
		Map<String, Object> topic = bbs.stream().filter(b -> (Integer) b.get("bbs_create_time") >= since)
				.max(Comparator.comparingInt(this::hot)).orElse(null);
		if (topic != null) {
			list.add(map("type", "bbs", "bbs_id", topic.get("bbs_id"), "title", topic.get("title"), "content",
					topic.get("content"), "pic_url",
					relative(topic.get("pic_url"))));
		}
		return ok(map("list_result", list));
	}

	// ---------------------------------------------------------------- posts

	private Map<String, Object> addPost(Req r) {
		Double log = r.d("log"), lat = r.d("lat");
		if (log != null && lat != null) {
			locate(r.me, log, lat);
		}
		posts.add(0, map("post_id", next("post"), "user_id", r.meId, "content", nz(r.s("content")), "location",
				nz(r.s("location")), "city", nz(r.s("city")), "log", log, "lat", lat, "pic_url",
				String.join(",", r.all("picture")), "video_url", nz(r.s("video")), "time", now(), "favors",
				new LinkedHashMap<Integer, Integer>()));
		return ok("发布成功");
	}

	private Predicate<Map<String, Object>> cityFilter(String city) {
		if (blank(city) || city.trim().equals("null")) {
			return p -> true;
		}
		String c = city.trim();
		return p -> {
			String pc = p.get("city").toString();
			return !pc.isEmpty() && (pc.startsWith(c) || c.startsWith(pc));
		};
	}

	private Predicate<Map<String, Object>> friendPosts(int me) {
		return p -> p.get("user_id").equals(me) || first(friends, f -> f.get("host_user_id").equals(me)
				&& f.get("friend_user_id").equals(p.get("user_id"))) != null;
	}

	private Map<String, Object> postList(Req r, Predicate<Map<String, Object>> filter, String anchor, int dir) {
		List<Map<String, Object>> rows = posts.stream().filter(p -> !blocked(r.meId, p.get("user_id")))
				.filter(filter).collect(Collectors.toList());
		return ok(listing("posts", rows, "post_id", anchor, dir, r, p -> postOut(p, r.meId)));
	}

	private Map<String, Object> nearPosts(Req r) {
		Double log = r.d("log"), lat = r.d("lat");
		if (log == null || lat == null) {
			return err(10010, "无法获取您的位置");
		}
		locate(r.me, log, lat);
		Double scope = r.d("scope");
		double metres = (scope == null ? 5 : scope) * 1000;
		return postList(r, p -> p.get("log") != null
				&& distance(log, lat, (Double) p.get("log"), (Double) p.get("lat")) <= metres, null, 0);
	}

	private Map<String, Object> postDetail(Req r) {
		Map<String, Object> p = find(posts, "post_id", r.i("post_id", 0));
		if (p == null) {
			return err(10020, "动态不存在");
		}
		List<Object> list = new ArrayList<Object>();
		List<Map<String, Object>> rs = replies(p);
		for (int i = rs.size() - 1; i >= 0; i--) {
			list.add(replyOut(rs.get(i)));
		}
		return ok(map("reply_post_detail", list, "post_detail", postOut(p, r.meId)));
	}

	private Map<String, Object> replyPost(Req r) {
		Map<String, Object> p = find(posts, "post_id", r.i("post_id", 0));
		if (p == null) {
			return err(10020, "动态不存在");
		}
		if (blank(r.s("content"))) {
			return err(10021, "评论内容不能为空");
		}
		Map<String, Object> reply = map("post_reply_id", next("post_reply"), "post_id", p.get("post_id"), "user_id",
				r.meId, "content", r.s("content"), "time", now());
		postReplies.add(0, reply);
		return ok(replyOut(reply));
	}

	private Map<String, Object> addFavour(Req r) {
		Map<String, Object> p = find(posts, "post_id", r.i("post_id", 0));
		if (p == null) {
			return err(10020, "动态不存在");
		}
		Map<Integer, Integer> f = favors(p);
		if (f.remove(r.meId) == null) {
			f.put(r.meId, now());
		}
		return ok(map("favor_num", f.size(), "favor_state", f.containsKey(r.meId) ? "Y" : "N"));
	}

	private Map<String, Object> deleteUserPost(Req r) {
		Map<String, Object> p = own(posts, "post_id", r.i("post_id", 0), r.meId);
		if (p == null) {
			return err(10020, "动态不存在");
		}
		posts.remove(p);
		postReplies.removeIf(x -> x.get("post_id").equals(p.get("post_id")));
		return ok("删除成功");
	}

	// ---------------------------------------------------------------- bbs

	/** Adds a BBS thread for tests (no screen of the app creates one). */
	synchronized int addBbs(int userId, String type, String subtypeName, String title, String content, String picUrl,
			String videoUrl) {
		Map<String, Object> t = first(types, x -> x.get("type_name").equals(type) && x.get("subtype_name").equals(subtypeName));
		int id = next("bbs");
		bbs.add(0, map("bbs_id", id, "bbs_create_time", now(), "user_id", userId, "type", type, "subtype",
				t == null ? 0 : t.get("subtype_id"), "subtype_name", nz(subtypeName), "title", nz(title), "content",
				nz(content), "pic_url", nz(picUrl), "video_url", nz(videoUrl), "collects", new LinkedHashSet<Integer>()));
		return id;
	}

	private Predicate<Map<String, Object>> typeFilter(String type) {
		return b -> blank(type) || type.equals("全部") || type.equals("最热") || type.equals(b.get("type"));
	}

	private Map<String, Object> bbsList(Req r, Predicate<Map<String, Object>> filter, String anchor, int dir) {
		List<Map<String, Object>> rows = bbs.stream().filter(filter).collect(Collectors.toList());
		if ("最热".equals(r.s("type"))) {
			rows.sort(Comparator.comparingInt(b -> -hot(b)));
		}
		Map<String, Object> msg = listing("bbs", rows, "bbs_id", anchor, dir, r, b -> bbsOut(b, r.meId));
		if (rows.isEmpty()) {
			msg.put("bbs", "暂无帖子");
		}
		return ok(msg);
	}

	private Map<String, Object> bbsDetail(Req r) {
		Map<String, Object> b = find(bbs, "bbs_id", r.i("bbs_id", 0));
		if (b == null) {
			return err(10030, "帖子不存在");
		}
		Map<String, Object> out = bbsOut(b, r.meId);
		out.put("pic", b.get("pic_url"));
		return ok(out);
	}

	private Map<String, Object> addBbsFavor(Req r) {
		Map<String, Object> b = find(bbs, "bbs_id", r.i("bbs_id", 0));
		if (b == null) {
			return err(10030, "帖子不存在");
		}
		@SuppressWarnings("unchecked")
		Set<Integer> c = (Set<Integer>) b.get("collects");
		if (c.remove(r.meId)) {
			return ok("已取消收藏");
		}
		c.add(r.meId);
		return ok("收藏成功");
	}

	private Map<String, Object> collectBbs(Req r) {
		List<Object> rows = bbs.stream().filter(b -> ((Set<?>) b.get("collects")).contains(r.meId))
				.map(b -> bbsOut(b, r.meId)).collect(Collectors.toList());
		return ok(map("totalRecoder", rows.size(), "collect_bbs", rows.isEmpty() ? "暂无收藏" : rows));
	}

	private Map<String, Object> addBbsReply(Req r) {
		Map<String, Object> b = find(bbs, "bbs_id", r.i("bbs_id", 0));
		if (b == null) {
			return err(10030, "帖子不存在");
		}
		if (blank(r.s("content"))) {
			return err(10021, "评论内容不能为空");
		}
		Map<String, Object> reply = map("bbs_reply_id", next("bbs_reply"), "bbs_id", b.get("bbs_id"), "user_id",
				r.meId, "content", r.s("content"), "time", now());
		bbsReplies.add(0, reply);
		return ok(replyOut(reply));
	}

	private Map<String, Object> bbsReplyList(Req r, int dir) {
		int id = r.i("bbs_id", 0);
		List<Map<String, Object>> rows = bbsReplies.stream().filter(x -> x.get("bbs_id").equals(id))
				.collect(Collectors.toList());
		return ok(listing("bbs_reply_list", rows, "bbs_reply_id", "bbs_reply_id", dir, r, x -> replyOut(x)));
	}

	// ---------------------------------------------------------------- jobs

	private Map<String, Object> jobList(Req r, Predicate<Map<String, Object>> filter, String anchor, int dir) {
		List<Map<String, Object>> rows = jobs.stream().filter(filter).collect(Collectors.toList());
		return ok(listing("jobs", rows, "job_id", anchor, dir, r, j -> {
			Map<String, Object> out = new LinkedHashMap<String, Object>(j);
			out.put("nickname", user(j.get("user_id")).get("nickname"));
			return out;
		}));
	}

	private Map<String, Object> addJob(Req r) {
		if (blank(r.s("title"))) {
			return err(10040, "请填写招聘职位");
		}
		jobs.add(0, map("job_id", next("job"), "user_id", r.meId, "title", r.s("title"), "highlight",
				nz(r.s("highlight")), "time", now()));
		return ok("发布成功");
	}

	private Map<String, Object> deleteJob(Req r) {
		return delete(jobs, "job_id", r.i("job_id", 0), r.meId, "招聘信息不存在");
	}

	// ---------------------------------------------------------------- addresses

	private Map<String, Object> saveAddress(Req r, Map<String, Object> a) {
		if (a == null && r.s("user_address_id") != null) {
			return err(10050, "地址不存在");
		}
		if (a == null) {
			a = map("user_address_id", next("address"), "user_id", r.meId, "user_post_address", "", "post_name", "",
					"phone", "", "selected_flag", 0, "updatetime", now());
			addresses.add(0, a);
		}
		for (String k : new String[] { "user_post_address", "post_name", "phone" }) {
			if (r.s(k) != null) {
				a.put(k, r.s(k));
			}
		}
		a.put("updatetime", now());
		if (r.i("selected_flag", 0) == 1) {
			select(a, r.meId);
		}
		return ok(new LinkedHashMap<String, Object>(a));
	}

	private Map<String, Object> selectAddress(Req r) {
		Map<String, Object> a = own(addresses, "user_address_id", r.i("user_address_id", 0), r.meId);
		if (a == null) {
			return err(10050, "地址不存在");
		}
		select(a, r.meId);
		return ok("设置默认地址成功");
	}

	private void select(Map<String, Object> a, int me) {
		for (Map<String, Object> x : mine(addresses, me)) {
			x.put("selected_flag", x == a ? 1 : 0);
		}
	}

	// ---------------------------------------------------------------- people

	private Map<String, Object> addFriend(Req r) {
		Map<String, Object> u = users.get(num(r.arg, 0));
		if (u == null) {
			return err(10004, "用户不存在");
		}
		if (u == r.me) {
			return err(10060, "不能添加自己为好友");
		}
		Map<String, Object> row = friendRow(r.meId, (Integer) u.get("user_id"));
		friendRow((Integer) u.get("user_id"), r.meId);
		Map<String, Object> out = userOut(u);
		out.putAll(row);
		return ok(out);
	}

	private Map<String, Object> friendRow(int host, int friend) {
		Map<String, Object> f = first(friends, x -> x.get("host_user_id").equals(host) && x.get("friend_user_id").equals(friend));
		if (f == null) {
			f = map("t_friend_id", next("friend"), "host_user_id", host, "friend_user_id", friend, "alias", null);
			friends.add(0, f);
		}
		return f;
	}

	private Map<String, Object> deleteFriend(Req r) {
		int other = num(r.arg, 0);
		friends.removeIf(f -> f.get("host_user_id").equals(r.meId) && f.get("friend_user_id").equals(other)
				|| f.get("host_user_id").equals(other) && f.get("friend_user_id").equals(r.meId));
		return ok("删除好友成功");
	}

	private Map<String, Object> modifyAlias(Req r) {
		Map<String, Object> f = first(friends, x -> x.get("t_friend_id").equals(r.i("t_friend_id", 0))
				&& x.get("host_user_id").equals(r.meId));
		if (f == null) {
			return err(10061, "好友不存在");
		}
		f.put("alias", r.s("alias"));
		return ok("修改备注成功");
	}

	private Map<String, Object> addBlacklist(Req r) {
		int other = r.i("blacked_user_id", 0);
		if (users.get(other) == null) {
			return err(10004, "用户不存在");
		}
		Map<String, Object> b = first(blacklists, x -> x.get("user_id").equals(r.meId) && x.get("blacked_user_id").equals(other));
		if (b == null) {
			b = map("user_bl_id", next("blacklist"), "user_id", r.meId, "blacked_user_id", other);
			blacklists.add(0, b);
		}
		return ok(blacklistOut(b));
	}

	private Map<String, Object> blacklistOut(Map<String, Object> b) {
		Map<String, Object> out = new LinkedHashMap<String, Object>(b);
		out.put("nickname", user(b.get("blacked_user_id")).get("nickname"));
		return out;
	}

	private boolean blocked(int me, Object other) {
		return first(blacklists, b -> b.get("user_id").equals(me) && b.get("blacked_user_id").equals(other)) != null;
	}

	// ---------------------------------------------------------------- shapes

	private Map<String, Object> userOut(Map<String, Object> u) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String k : PUBLIC) {
			out.put(k, u.get(k));
		}
		out.put("telephone", nz((String) u.get("telephone")));
		out.put("email", nz((String) u.get("email")));
		for (String k : new String[] { "qq", "weixin", "sina_weibo" }) {
			out.put(k + "_alias", nz((String) u.get(k)));
		}
		Map<String, Object> a = first(mine(addresses, (Integer) u.get("user_id")), x -> x.get("selected_flag").equals(1));
		out.put("defaultAddress", a == null ? null : a.get("user_post_address"));
		return out;
	}

	private Map<String, Object> personOut(Map<String, Object> u, Map<String, Object> me) {
		Map<String, Object> out = userOut(u);
		Integer last = (Integer) u.get("last_time");
		out.put("ta_profession", ta(u).get("ta_profession"));
		out.put("matching", matching(u, me));
		out.put("distance", u.get("lon") == null || me.get("lon") == null ? 0 : (int) Math.round(distance(me, u)));
		out.put("last_time", last == null ? 0 : last);
		out.put("long_ago", last == null ? 0 : now() - last);
		return out;
	}

	private Map<String, Object> ta(Map<String, Object> u) {
		@SuppressWarnings("unchecked")
		Map<String, Object> ta = (Map<String, Object>) u.get("ta");
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String k : TA) {
			out.put(k, ta.get(k));
		}
		return out;
	}

	private Map<String, Object> postOut(Map<String, Object> p, int me) {
		Map<String, Object> u = user(p.get("user_id"));
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "post_id", "user_id", "content", "location", "city", "time", "pic_url", "video_url" }) {
			out.put(k, p.get(k));
		}
		// no screen sends a post's city id; the diary joins city and city_id as one place
		out.put("city_id", "");
		out.put("city_name", p.get("city"));
		out.put("log", p.get("log") == null ? 0.0 : p.get("log"));
		out.put("lat", p.get("lat") == null ? 0.0 : p.get("lat"));
		out.put("nickname", u.get("nickname"));
		out.put("head", nz((String) u.get("head")));
		out.put("favor_num", favors(p).size());
		out.put("reply_num", replies(p).size());
		out.put("favor_state", favors(p).containsKey(me) ? "Y" : "N");
		return out;
	}

	private Map<String, Object> bbsOut(Map<String, Object> b, int me) {
		Map<String, Object> u = user(b.get("user_id"));
		Map<String, Object> out = new LinkedHashMap<String, Object>(b);
		out.remove("collects");
		out.put("type_name", b.get("type"));
		out.put("nickname", nz((String) u.get("nickname")));
		out.put("head", nz((String) u.get("head")));
		out.put("reply_num", hot(b) - ((Set<?>) b.get("collects")).size());
		out.put("favor_state", ((Set<?>) b.get("collects")).contains(me) ? "Y" : "N");
		return out;
	}

	private Map<String, Object> replyOut(Map<String, Object> reply) {
		Map<String, Object> u = user(reply.get("user_id"));
		Map<String, Object> out = new LinkedHashMap<String, Object>(reply);
		out.put("nickname", nz((String) u.get("nickname")));
		out.put("head", nz((String) u.get("head")));
		return out;
	}

	/**
	 * Rows (newest first) after the anchor (dir 1: ids above it, dir -1: below it) and the page
	 * (pageIndex from 1, pageSize; none = all); totalRecoder and totalPage count every row.
	 */
	private Map<String, Object> listing(String key, List<Map<String, Object>> rows, String idKey, String anchorKey,
			int dir, Req r, Function<Map<String, Object>, Object> out) {
		int size = r.i("pageSize", 0), index = Math.max(1, r.i("pageIndex", 1)), anchor = dir == 0 ? 0 : r.i(anchorKey, 0);
		List<Map<String, Object>> sel = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			int id = idKey == null ? 0 : (Integer) row.get(idKey);
			if (dir == 0 || dir > 0 && id > anchor || dir < 0 && id < anchor) {
				sel.add(row);
			}
		}
		if (size > 0) {
			int from = Math.min(dir == 0 ? (index - 1) * size : 0, sel.size());
			sel = sel.subList(from, Math.min(from + size, sel.size()));
		}
		Map<String, Object> msg = map("totalRecoder", rows.size(), "totalPage",
				size > 0 ? (rows.size() + size - 1) / size : rows.isEmpty() ? 0 : 1);
		msg.put(key, sel.stream().map(out).collect(Collectors.toList()));
		return msg;
	}

	// ---------------------------------------------------------------- helpers

	private Map<String, Object> newUser() {
		int id = next("user");
		Map<String, Object> u = map("user_id", id, "nickname", "用户" + id, "gender", 1, "head", "", "emid",
				String.valueOf(id), "updatetime", now(), "ta", new HashMap<String, Object>());
		users.put(id, u);
		return u;
	}

	private Map<String, Object> account(String name) {
		String n = name.trim(), plus = n.replace(' ', '+');
		return first(users.values(), u -> n.equals(u.get("telephone")) || n.equals(u.get("email")) || plus.equals(u.get("email")));
	}

	private Map<String, Object> session(Map<String, Object> u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, (Integer) u.get("user_id"));
		return map("token", token, "user", userOut(u));
	}

	private void setField(Map<String, Object> u, String k, String v) {
		if (INTS.contains(k)) {
			u.put(k, intOrNull(v));
		} else if (BOOLS.contains(k)) {
			u.put(k, Boolean.valueOf(v.trim()));
		} else {
			u.put(k, v);
		}
		if (k.endsWith("_id")) {
			u.put(k.replace("_id", "_name"), v);
		}
		if (k.equals("birthday")) {
			Matcher m = Pattern.compile("\\d{4}").matcher(v);
			u.put("year", m.find() ? m.group() : null);
		}
	}

	private void locate(Map<String, Object> u, double lon, double lat) {
		u.put("lon", lon);
		u.put("lat", lat);
		u.put("last_time", now());
	}

	private static double distance(Map<String, Object> a, Map<String, Object> b) {
		return distance((Double) a.get("lon"), (Double) a.get("lat"), (Double) b.get("lon"), (Double) b.get("lat"));
	}

	/** Great-circle distance in metres. */
	private static double distance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** A picture on this server as a path relative to its root (the app prefixes Contant.picUri); others give "". */
	private String relative(Object url) {
		String u = url == null ? "" : url.toString();
		return u.startsWith(base + "/") ? u.substring(base.length() + 1) : "";
	}

	@SuppressWarnings("unchecked")
	private static Map<Integer, Integer> favors(Map<String, Object> post) {
		return (Map<Integer, Integer>) post.get("favors");
	}

	private List<Map<String, Object>> replies(Map<String, Object> post) {
		return postReplies.stream().filter(x -> x.get("post_id").equals(post.get("post_id"))).collect(Collectors.toList());
	}

	private int hot(Map<String, Object> b) {
		return ((Set<?>) b.get("collects")).size()
				+ (int) bbsReplies.stream().filter(x -> x.get("bbs_id").equals(b.get("bbs_id"))).count();
	}

	private Map<String, Object> user(Object id) {
		Map<String, Object> u = users.get(id);
		return u == null ? new HashMap<String, Object>() : u;
	}

	private static Predicate<Map<String, Object>> keyword(String word, String... keys) {
		String w = word == null ? "" : word.trim();
		return x -> Arrays.stream(keys).anyMatch(k -> String.valueOf(x.get(k)).contains(w));
	}

	private static List<Map<String, Object>> where(List<Map<String, Object>> rows, String key, Object value) {
		return rows.stream().filter(x -> value.equals(x.get(key))).collect(Collectors.toList());
	}

	private static List<Map<String, Object>> mine(List<Map<String, Object>> rows, Object me) {
		return where(rows, "user_id", me);
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, String key, int id) {
		return first(rows, x -> x.get(key).equals(id));
	}

	private static Map<String, Object> own(List<Map<String, Object>> rows, String key, int id, int me) {
		return first(rows, x -> x.get(key).equals(id) && x.get("user_id").equals(me));
	}

	private Map<String, Object> delete(List<Map<String, Object>> rows, String key, int id, int me, String missing) {
		Map<String, Object> row = own(rows, key, id, me);
		return row != null && rows.remove(row) ? ok("删除成功") : err(10070, missing);
	}

	private static Map<String, Object> first(Iterable<Map<String, Object>> rows, Predicate<Map<String, Object>> p) {
		for (Map<String, Object> x : rows) {
			if (p.test(x)) {
				return x;
			}
		}
		return null;
	}

	private static List<String> labels(String s) {
		return Arrays.stream(s.split("[,，]")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
	}

	private int next(String table) {
		return seq.merge(table, 1, Integer::sum);
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private static int num(String s, int d) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return d;
		}
	}

	private static Integer intOrNull(String s) {
		int n = num(s, Integer.MIN_VALUE);
		return n == Integer.MIN_VALUE ? null : n;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(Object msg) {
		return map("errcode", 200, "msg", msg);
	}

	static Map<String, Object> err(int code, String msg) {
		return map("errcode", code, "msg", msg);
	}
}
