/*
 * Exercises the Home tab of MainActivity under Robolectric: the matching and nearby lists with
 * paging and pull-to-refresh, the weekly pager, a user's detail and posts screens, friend
 * settings, the blacklist and the floating menu. Each test creates accounts on StubServer through
 * TestUtil.account and call, creates the app user with appUser, and starts MainActivity with
 * startMain. TestUtil.waitFor then lets the asynchronous loads finish. Helpers such as names,
 * rowView, postRow and post read rows from the list adapters past their header views. Professions
 * get a System.nanoTime suffix so that only the accounts made by the current test match the app
 * user's wish.
 */
package com.drarinor.activity;

import static com.drarinor.TestUtil.account;
import static com.drarinor.TestUtil.appUser;
import static com.drarinor.TestUtil.call;
import static com.drarinor.TestUtil.text;
import static com.drarinor.TestUtil.online;
import static com.drarinor.activity.Screens.click;
import static com.drarinor.activity.Screens.next;
import static com.drarinor.activity.Screens.open;
import static com.drarinor.activity.Screens.openFromHome;
import static com.drarinor.activity.Screens.pull;
import static com.drarinor.activity.Screens.rows;
import static com.drarinor.activity.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bravonor.codemonkey.R;
import com.drarinor.TestUtil;
import com.drarinor.TestUtil.Account;
import com.drarinor.adapter.HomeListViewAdapter;
import com.drarinor.browseimage.ImagePagerActivity;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.db.UserDao;
import com.drarinor.domain.DynamicInfo;
import com.drarinor.domain.HomePersonInfo;
import com.drarinor.domain.User;
import com.drarinor.floatview.FloatWindowBtnContacts;
import com.drarinor.floatview.FloatWindowBtnConversation;
import com.drarinor.floatview.FloatWindowBtnDynamic;
import com.drarinor.floatview.FloatWindowBtnHome;
import com.drarinor.floatview.FloatWindowBtnMy;
import com.drarinor.floatview.FloatWindowSmallView;
import com.drarinor.widget.MyScrollerView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * The Home tab's jobs, driven from MainActivity with users registered on the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	/**
	 * Started once for the class; every test depends on its accounts and endpoints.
	 */
	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/** Puts a user at a place, as the nearby list does for the caller. */
	static void locate(Account a, double lon, double lat) throws Exception {
		// Only the request's side effect matters: the coordinates sent become the account's
		// position, and pageSize 1 keeps the ignored answer small.
		call(Contant.nearbyPerson, a.token, "pageIndex", "1", "pageSize", "1", "lon", "" + lon, "lat", "" + lat);
	}

	static MainActivity startMain() {
		// currentTabIndex is static, so it is reset before each start to make Home the visible tab
		// whatever an earlier test left there.
		MainActivity.currentTabIndex = 0;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Nicknames in display order, as Screens.rows returns the list's data rows.
	 */
	static List<String> names(Activity main) {
		List<String> out = new ArrayList<String>();
		for (HomePersonInfo p : rows(main)) {
			out.add(p.getNickname());
		}
		return out;
	}

	/** The row view the list shows for data row i. */
	static View rowView(Activity main, int i) {
		// The pull-to-refresh list wraps the adapter in a HeaderViewListAdapter, so it is
		// unwrapped to index data rows directly. Passing a null convertView inflates and binds a
		// fresh row on each call, which reflects the adapter's current data.
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.home_waterdrop_listview)).getRefreshableView();
		HomeListViewAdapter adapter = (HomeListViewAdapter) ((HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter();
		return adapter.getView(i, null, list);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void matchingListIsOrderedByMatchPagedByPullUpAndRefreshedByPullDown() throws Exception {
		// Eleven accounts match every wanted field (gender 0, the job, the city), and 半配 matches
		// the job and city but has gender 1. Ten rows fill the first page, so the eleventh full
		// match and the half match appear only after a pull-up.
		String job = "驯鹿师" + System.nanoTime();
		for (int i = 0; i < 11; i++) {
			account("全配" + i, "gender", "0", "profession", job, "city_id", "雷克雅未克", "horoscope", "0");
		}
		Account half = account("半配", "gender", "1", "profession", job, "city_id", "雷克雅未克");
		Account me = appUser("我");
		call(Contant.updateYoursTa, me.token, "ta_gender", "0", "ta_profession", job, "ta_city_id", "雷克雅未克");

		MainActivity main = startMain();
		TestUtil.waitFor(() -> rows(main).size() == 10);
		assertEquals("全配0", names(main).get(0));
		View first = rowView(main, 0);
		assertEquals("100.0%", text(first, R.id.home_listview_item_matching));
		// In matching mode the row shows the match percentage and hides the distance.
		assertEquals(View.GONE, first.findViewById(R.id.home_listview_item_distance).getVisibility());
		// Horoscope 0 is Aries on every screen (F-S2).
		assertEquals("·白羊座", text(first, R.id.home_listview_item_sign));
		assertEquals("女", text(first, R.id.home_listview_item_gender));

		// true pulls up for the next page, and false below pulls down to reload page 1. After that
		// the list is back to ten rows and the half match, which sorts last, has dropped out.
		pull(main, R.id.home_waterdrop_listview, true);
		TestUtil.waitFor(() -> rows(main).size() > 10);
		assertEquals("全配10", names(main).get(10));
		assertEquals("半配", names(main).get(11));
		// The half match is expected at 67.0%, below the eleven full matches at 100.0%, which is
		// why it comes twelfth.
		assertEquals("67.0%", text(rowView(main, 11), R.id.home_listview_item_matching));

		pull(main, R.id.home_waterdrop_listview, false);
		TestUtil.waitFor(() -> rows(main).size() == 10);
		assertEquals("全配0", names(main).get(0));
		assertFalse(names(main).contains(half.nickname));
	}

	@Test
	public void switchingBackToMatchingStartsAtPageOne() throws Exception {
		// Eleven job matches give the matching list a second page. The neighbour is placed beside
		// the stored fix (101, 11), so the nearby list has something to load when the tab
		// switches.
		String job = "冰雕师" + System.nanoTime();
		for (int i = 0; i < 11; i++) {
			account("冰" + i, "profession", job);
		}
		locate(account("邻居"), 101.0, 11.001);
		wanting(job);
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setFloatPreference(Contant.LOG, 101f);
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setFloatPreference(Contant.LAT, 11f);

		MainActivity main = startMain();
		TestUtil.waitFor(() -> rows(main).size() == 10);
		// Reaches page 2 first, so the return to matching can be checked against a list that had
		// moved past page 1.
		pull(main, R.id.home_waterdrop_listview, true);
		TestUtil.waitFor(() -> rows(main).size() > 10);

		click(main, R.id.home_nearby);
		TestUtil.waitFor(() -> !rows(main).isEmpty());
		click(main, R.id.home_matching);
		TestUtil.waitFor(() -> !rows(main).isEmpty());
		// Page 1 again, not the page the list had reached (F-S20).
		assertEquals("冰0", names(main).get(0));
		assertEquals(10, rows(main).size());
	}

	@Test
	public void nearbyListUsesTheLocationFixAndIsOrderedByDistance() throws Exception {
		// All three accounts share longitude 100.0 and sit 0.005, 0.02 and 0.05 degrees of
		// latitude north of the fix, so distance order is near, middle, far. At about 111.2 km per
		// degree, 0.005 degrees is about 556 m, which is what the 5\d\dm pattern accepts.
		Account far = account("远处", "gender", "1");
		locate(far, 100.0, 10.05);
		Account near = account("近处", "gender", "0");
		locate(near, 100.0, 10.005);
		Account middle = account("中间", "gender", "1");
		locate(middle, 100.0, 10.02);
		appUser("我");
		// The two location system properties stand in as the fix here. The finally block clears
		// them so later tests fall back to the stored preferences.
		System.setProperty("baidu.latitude", "10.0");
		System.setProperty("baidu.longitude", "100.0");
		try {
			MainActivity main = startMain();
			TestUtil.waitFor(() -> !rows(main).isEmpty());
			click(main, R.id.home_nearby);
			// Waits until the first row carries a distance, so the assertions read the nearby
			// answer and not the matching list loaded at start.
			TestUtil.waitFor(() -> !rows(main).isEmpty() && rows(main).get(0).getDistance() > 0);
			assertEquals("近处", names(main).get(0));
			assertEquals("中间", names(main).get(1));
			assertEquals("远处", names(main).get(2));
			View row = rowView(main, 0);
			assertEquals(View.VISIBLE, row.findViewById(R.id.home_listview_item_distance).getVisibility());
			assertTrue(text(row, R.id.home_listview_item_distance).matches("5\\d\\dm"));
			assertEquals(View.GONE, row.findViewById(R.id.home_listview_item_matching).getVisibility());
			// The fix is stored for the next start.
			assertEquals(10.0f, Preferences.getInstance(main).getFloatPreference(Contant.LAT, 0), 0.001f);
		} finally {
			System.clearProperty("baidu.latitude");
			System.clearProperty("baidu.longitude");
		}
	}

	@Test
	public void nearbyListFiltersByMenOrWomen() throws Exception {
		// Gender 0 is shown as 女 on the matching rows above, and gender 1 is the men. The three
		// accounts are placed in latitude order near the stored fix (102, 12).
		Account woman1 = account("女一", "gender", "0");
		locate(woman1, 102.0, 12.001);
		Account man = account("男一", "gender", "1");
		locate(man, 102.0, 12.002);
		Account woman2 = account("女二", "gender", "0");
		locate(woman2, 102.0, 12.003);
		appUser("我");
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setFloatPreference(Contant.LOG, 102f);
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setFloatPreference(Contant.LAT, 12f);

		MainActivity main = startMain();
		TestUtil.waitFor(() -> !rows(main).isEmpty());
		click(main, R.id.home_nearby);
		TestUtil.waitFor(() -> names(main).contains("男一"));
		// The women and men filter buttons are expected only in nearby mode, so the women button's
		// visibility is checked after the switch.
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_womangod).getVisibility());

		click(main, R.id.home_womangod);
		TestUtil.waitFor(() -> !rows(main).isEmpty());
		assertEquals("女一", names(main).get(0));
		assertEquals("女二", names(main).get(1));
		assertFalse(names(main).contains("男一"));

		// The second tap on the women button turns that filter off before the men filter is turned
		// on, so the men-only result below comes from that button alone.
		click(main, R.id.home_womangod);
		TestUtil.waitFor(() -> !rows(main).isEmpty());
		click(main, R.id.home_mangod);
		TestUtil.waitFor(() -> !rows(main).isEmpty());
		assertEquals("男一", names(main).get(0));
		assertFalse(names(main).contains("女一"));
		assertFalse(names(main).contains("女二"));

		// 女神 on and off again while 男神 stays on: still only men (F-S20).
		click(main, R.id.home_womangod);
		TestUtil.waitFor(() -> names(main).contains("女一"));
		click(main, R.id.home_womangod);
		TestUtil.waitFor(() -> !rows(main).isEmpty());
		assertEquals("男一", names(main).get(0));
		assertFalse(names(main).contains("女一"));
	}

	@Test
	public void withoutANetworkTheStartAndATabTapLeaveNoLoadingDialog() throws Exception {
		// With the network off, the start must show the not-connected toast and either no dialog
		// or one that is not showing.
		appUser("我");
		online(false);
		MainActivity main = startMain();
		assertEquals(main.getString(R.string.internet_not_connect), ShadowToast.getTextOfLatestToast());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog == null || !dialog.isShowing());
		click(main, R.id.home_matching);
		// Identity with the dialog taken before the tap shows that tapping the tab created no new
		// dialog.
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
	}

	@Test
	public void weeklyPagerOpensTheUserTheJobPosterAndThePost() throws Exception {
		// Builds one source for each kind of weekly card: a post of god's with a picture and three
		// likes, a job posted by boss, and a forum thread by god. The week list is then fetched
		// from the server itself, so the loop checks the cards in whatever order the server
		// returns them.
		Account god = account("周神", "gender", "0");
		call(Contant.addPost, god.token, "content", "周末爬山", "location", "南山", "city", "深圳", "picture",
				Contant.picUri + "files/mountain.jpg");
		int postId = call(Contant.getUserAllPosts, god.token, "user_id", "" + god.id, "pageIndex", "1", "pageSize", "1")
				.getJSONObject("msg").getJSONArray("posts").getJSONObject(0).getInt("post_id");
		for (int i = 0; i < 3; i++) {
			call(Contant.addFavour, account("点赞" + i).token, "post_id", "" + postId);
		}
		Account boss = account("招聘者");
		call(Contant.addJob, boss.token, "title", "安卓开发", "highlight", "五险一金");
		// The object StubServer.start() returns is used to add the forum thread directly on the
		// server.
		StubServer.start().addBbs(god.id, "应用开发", "Android", "本周热帖标题", "热帖正文", "", "");
		Account me = appUser("我");
		JSONArray week = call(Contant.getWeekGods, me.token).getJSONObject("msg").getJSONArray("list_result");

		MainActivity main = startMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewpager);
		// Waits until the pager's adapter reports four pages before reading the weekly card.
		TestUtil.waitFor(() -> pager.getAdapter().getCount() == 4);
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_week_hot_card).getVisibility());
		for (int i = 0; i < week.length(); i++) {
			JSONObject entry = week.getJSONObject(i);
			pager.setCurrentItem(i);
			// The main looper is idled after each page change so the page's views are bound before
			// its image is tapped.
			ShadowLooper.idleMainLooper();
			String type = entry.getString("type");
			if (type.equals("god")) {
				click(main, R.id.weekgod_imageview);
				// started reads the intent the tap launched, which is compared against the entry's
				// user id.
				Intent detail = started(main);
				assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
				assertEquals("" + entry.getInt("user_id"), detail.getStringExtra("userId"));
			} else if (type.equals("job")) {
				click(main, R.id.weekjob_imageview);
				Intent chat = started(main);
				assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
				assertEquals("" + boss.id, chat.getStringExtra("userId"));
				assertEquals("招聘者", chat.getStringExtra("nickName"));
			} else if (type.equals("bbs")) {
				click(main, R.id.weekposts_imageview);
				Intent post = started(main);
				// The post's own id and the extras the thread screen reads (F-S1, F-X1).
				assertEquals(entry.getInt("bbs_id"), post.getIntExtra("bbsId", 0));
				assertNotNull(post.getStringExtra("bbsContent"));
				// The thread screen is built from the very intent the card sent, proving its
				// extras are enough to load and show the thread's title. The arrow tap must then
				// finish that screen.
				BbsInformationActivity thread = Robolectric.buildActivity(BbsInformationActivity.class, post).setup().get();
				TestUtil.waitFor(() -> text(thread, R.id.bbs_information_title).length() > 0);
				assertEquals(entry.getString("title"), text(thread, R.id.bbs_information_title));
				click(thread, R.id.bbs_information_arrows);
				assertTrue(thread.isFinishing());
			}
		}
	}

	/** A user with a full profile whose profession the app user wants; the first row of the matching list. */
	static Account profiled(String nickname, String job, String diaryOpen) throws Exception {
		// Gender 0 and horoscope 0 together with the wanted job make this account the first
		// matching row. The birthday year 1995 drives the age check, and diaryOpen is passed as
		// the dairy_open value.
		return account(nickname, "gender", "0", "birthday", "1995年03月21日", "horoscope", "0", "height", "165-174cm",
				"shape", "匀称", "profession", job, "speciality", "画画", "income", "10-15万", "hobby", "爬山,读书",
				"marital_status", "未婚", "accepted_dating", "看电影,喝咖啡", "country_id", "中国", "province_id", "广东",
				"city_id", "深圳", "dairy_open", diaryOpen);
	}

	/** The app user, who wants a partner of this profession. */
	static Account wanting(String job) throws Exception {
		Account me = appUser("我");
		call(Contant.updateYoursTa, me.token, "ta_profession", job);
		return me;
	}

	/**
	 * Both the fixed and the popped-up header contain views with the same ids, so the lookup is
	 * scoped to one header.
	 */
	static String head(UserDetailActivity detail, int headId, int id) {
		return text(detail.findViewById(headId), id);
	}

	@Test
	public void userDetailShowsProfileAndLatestPostWithPhotos() throws Exception {
		String job = "插画师" + System.nanoTime();
		Account she = profiled("小雪", job, "true");
		call(Contant.addPost, she.token, "content", "第一条", "location", "南山", "city", "深圳");
		call(Contant.addPost, she.token, "content", "最新一条", "location", "南山", "city", "深圳", "picture",
				Contant.picUri + "files/a.jpg", "picture", Contant.picUri + "files/b.jpg");
		wanting(job);

		UserDetailActivity detail = openFromHome(startMain(), 0);
		Time now = new Time();
		now.setToNow();
		// The expected age is just the current year minus 1995, with no regard to the March
		// birthday.
		int age = now.year - 1995;
		for (int header : new int[] { R.id.user_detail_head_act, R.id.user_detail_head_pop }) {
			assertEquals("小雪", head(detail, header, R.id.user_detail_nickname));
			assertEquals(age + "岁", head(detail, header, R.id.user_detail_age));
			assertEquals("白羊座", head(detail, header, R.id.user_detail_horoscope));
			assertEquals("中国广东", head(detail, header, R.id.user_detail_address));
		}
		assertEquals("中国广东深圳", text(detail, R.id.user_detail_native_place));
		assertEquals("165-174cm", text(detail, R.id.user_detail_body_height));
		assertEquals("匀称", text(detail, R.id.user_detail_body_type));
		assertEquals(job, text(detail, R.id.user_detail_work));
		assertEquals("画画", text(detail, R.id.user_detail_spcial_skill));
		assertEquals("10-15万", text(detail, R.id.user_detail_income_section));
		assertEquals("爬山,读书", text(detail, R.id.user_detail_hobby));
		assertEquals("未婚", text(detail, R.id.user_detail_marriage));
		// The two comma-separated accepted_dating values become two children of the flow layout.
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.appointment_xcflowlayout)).getChildCount());
		// The newer of the two posts, the one with two pictures, is the one the detail screen is
		// expected to show, hence two photo items.
		TestUtil.waitFor(() -> text(detail, R.id.user_detail_dynamic).equals("最新一条"));
		RecyclerView photos = (RecyclerView) detail
				.findViewById(R.id.user_datail_photoview);
		assertEquals(View.VISIBLE, photos.getVisibility());
		assertEquals(2, photos.getAdapter().getItemCount());

		// The popped-up header stays at the top of the scrolled view once the fixed one has gone by.
		MyScrollerView scroller = (MyScrollerView) detail
				.findViewById(R.id.myscrollerview);
		View fixed = detail.findViewById(R.id.user_detail_head_act);
		// Scrolls 50 px past the top of the fixed header. The popped-up header's top must then
		// equal the scroll offset, so it sits at the visible top.
		scroller.scrollTo(0, fixed.getTop() + 50);
		ShadowLooper.idleMainLooper();
		assertEquals(scroller.getScrollY(), detail.findViewById(R.id.user_detail_head_pop).getTop());
	}

	@Test
	public void postsOfAStrangerWithAClosedDiaryDoNotOpen() throws Exception {
		String job = "潜水员" + System.nanoTime();
		// The diary is closed and the account is never befriended, so tapping the posts must give
		// the refusal toast and start nothing.
		profiled("私密", job, "false");
		wanting(job);

		// Not a contact: the stored contact is empty and the screen does not crash (F-S25).
		UserDetailActivity detail = openFromHome(startMain(), 0);
		click(detail, R.id.user_detail_dynamic_detail);
		assertEquals("他(她)不允许陌生人查看日记", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	static ListView postList(MyDynamicActivity posts) {
		return ((PullToRefreshListView) posts.findViewById(R.id.my_dynamic_listview)).getRefreshableView();
	}

	static int postCount(MyDynamicActivity posts) {
		ListAdapter a = postList(posts).getAdapter();
		// A null adapter means the list has not loaded yet and counts as 0. Otherwise the header
		// and footer views are subtracted from the adapter's count to leave only posts.
		return a == null ? 0 : a.getCount() - postList(posts).getHeaderViewsCount() - postList(posts).getFooterViewsCount();
	}

	/** Row i of the posts list, bound and laid out at a phone's width. */
	static View postRow(MyDynamicActivity posts, int i) {
		ListView list = postList(posts);
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list
				.getAdapter()).getWrappedAdapter();
		View row = adapter.getView(i, null, list);
		// Measuring at exactly 480 px wide with unbounded height, then laying out, gives the row's
		// RecyclerView gallery its children, so child 1 can be tapped below.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 480, row.getMeasuredHeight());
		return row;
	}

	static DynamicInfo post(MyDynamicActivity posts, int i) {
		ListView list = postList(posts);
		// getItem on the wrapping adapter counts the header views first, so data row i sits at i
		// plus the header count.
		return (DynamicInfo) list.getAdapter().getItem(i + list.getHeaderViewsCount());
	}

	@Test
	public void userPostsArePagedAndCanBeLikedCommentedViewedAndPlayed() throws Exception {
		String job = "摄影师" + System.nanoTime();
		Account she = profiled("小云", job, "true");
		// Ten plain posts, then an eleventh with two pictures and a video. Posts come newest
		// first, so row 0 is the media post and row 10 is 动态1.
		for (int i = 1; i <= 10; i++) {
			call(Contant.addPost, she.token, "content", "动态" + i, "location", "南山", "city", "深圳", "log", "113.9",
					"lat", "22.5");
		}
		call(Contant.addPost, she.token, "content", "带图和视频", "location", "南山", "city", "深圳", "log", "113.9",
				"lat", "22.5", "picture", Contant.picUri + "files/a.jpg", "picture", Contant.picUri + "files/b.jpg",
				"video", Contant.picUri + "files/v.mp4");
		wanting(job);

		MyDynamicActivity posts = elevenPosts();
		assertEquals("动态1", post(posts, 10).getContent());

		View row = postRow(posts, 0);
		assertEquals("带图和视频", text(row, R.id.mydynamic_listview_content));
		// Like, through HttpRequestThread.
		row.findViewById(R.id.mydynamic_listview_favour_imageview).performClick();
		// The like is checked on the data object, and a freshly bound row then shows the count
		// text, since the row fetched before the tap is not rebound.
		TestUtil.waitFor(() -> post(posts, 0).getFavourNumber() == 1);
		assertEquals("Y", post(posts, 0).getFavourState());
		assertEquals("1", text(postRow(posts, 0), R.id.mydynamic_listview_favour_text));

		// Comment.
		postRow(posts, 0).findViewById(R.id.mydynamic_listview_post_imageview).performClick();
		Intent comment = started(posts);
		assertEquals(DynamicCommentActiivty.class.getName(), comment.getComponent().getClassName());
		assertEquals(post(posts, 0).getPost_id(), ((DynamicInfo) comment
				.getSerializableExtra(DynamicCommentActiivty.COMMENTINFORMATION)).getPost_id());

		// Photos.
		RecyclerView gallery = (RecyclerView) postRow(posts, 0)
				.findViewById(R.id.mydynamic_listview_gallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		// Tapping the second photo must open the pager at index 1.
		gallery.getChildAt(1).performClick();
		Intent pager = started(posts);
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("image_index", -1));

		// Video: play inline, then a tap opens it full screen.
		row = postRow(posts, 0);
		row.findViewById(R.id.mydynamci_listview_video_play_btn).performClick();
		row = postRow(posts, 0);
		View video = row.findViewById(R.id.mydynamci_listview_videoView);
		assertEquals(View.VISIBLE, video.getVisibility());
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart and 2 px and 1 px apart form a tap, which opens the
		// full-screen video for a result with the post's video address.
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 12, 11, 0));
		Intent big = shadowOf(posts).getNextStartedActivityForResult().intent;
		assertEquals(BidVideoActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(Contant.picUri + "files/v.mp4", big.getStringExtra(BidVideoActivity.BIG_VIDEO_STRING));

		// Chat with the author, who is not a contact (F-S25).
		click(posts, R.id.my_dynamic_chat);
		Intent chat = started(posts);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("" + she.id, chat.getStringExtra("userId"));
	}

	@Test
	public void userPostsReloadFromPageOneAndKeepALikeAnsweredAfterAPullDown() throws Exception {
		// Eleven plain posts, so page 1 holds 动态11 to 动态2 and pulling up adds 动态1.
		String job = "陶艺师" + System.nanoTime();
		Account she = profiled("小陶", job, "true");
		for (int i = 1; i <= 11; i++) {
			call(Contant.addPost, she.token, "content", "动态" + i, "location", "南山", "city", "深圳");
		}
		wanting(job);
		MyDynamicActivity posts = elevenPosts();

		// Back from a post's comments: page 1 again, not the page the list had reached.
		postRow(posts, 0).findViewById(R.id.adapter_mydynamic_relativelayout).performClick();
		Intent comment = shadowOf(posts).getNextStartedActivityForResult().intent;
		// Returning DYNAMIC_COMMENT_RESULT from the comment screen must reload from page 1, so the
		// count drops from 11 back to 10 with the newest post first.
		shadowOf(posts).receiveResult(comment, DynamicCommentActiivty.DYNAMIC_COMMENT_RESULT, null);
		TestUtil.waitFor(() -> postCount(posts) == 10);
		assertEquals("动态11", post(posts, 0).getContent());

		// A like, then a pull-down before its answer.
		postRow(posts, 0).findViewById(R.id.mydynamic_listview_favour_imageview).performClick();
		// The pull-down is issued right after the like tap without waiting. The reloaded page must
		// still end up showing the like with a count of 1.
		pull(posts, R.id.my_dynamic_listview, false);
		TestUtil.waitFor(() -> postCount(posts) == 10 && "Y".equals(post(posts, 0).getFavourState()));
		assertEquals(1, post(posts, 0).getFavourNumber());
	}

	/** Opens the first home row's posts from its detail page and pulls up to the eleventh. */
	private MyDynamicActivity elevenPosts() throws Exception {
		// Opens the first home row, which the wanted job makes the profiled account, then its
		// posts. Ten posts fill the first page and a pull-up adds the eleventh.
		UserDetailActivity detail = openFromHome(startMain(), 0);
		click(detail, R.id.user_detail_dynamic_detail);
		MyDynamicActivity posts = next(detail, MyDynamicActivity.class);
		TestUtil.waitFor(() -> postCount(posts) == 10);
		pull(posts, R.id.my_dynamic_listview, true);
		TestUtil.waitFor(() -> postCount(posts) == 11);
		return posts;
	}

	/** The app user and a friend (added on the server and kept as a local contact, as adding a contact does). */
	static void befriend(Account me, Account friend) throws Exception {
		// The contact is stored under the friend's id as a string, which is the key contact uses
		// for lookups. t_friend_id comes from the server's addFriend reply.
		JSONObject row = call(Contant.addFriend + "/" + friend.id, me.token).getJSONObject("msg");
		User user = new User();
		user.setUsername("" + friend.id);
		user.setNick(friend.nickname);
		user.setT_friend_id(row.getInt("t_friend_id"));
		new UserDao(RuntimeEnvironment.getApplication()).saveContact(user);
	}

	static User contact(Account a) {
		return new UserDao(RuntimeEnvironment.getApplication()).getContact("" + a.id);
	}

	static UserDetailSetActivity openSettings(UserDetailActivity detail, Account friend) {
		// The settings screen is built from the intent the more button started, after checking it
		// names the friend.
		click(detail, R.id.user_detail_more);
		Intent intent = started(detail);
		assertEquals("" + friend.id, intent.getStringExtra("userId"));
		return Robolectric.buildActivity(UserDetailSetActivity.class, intent).setup().get();
	}

	@Test
	public void friendAliasIsChangedFromTheFriendSettings() throws Exception {
		String job = "花艺师" + System.nanoTime();
		Account she = profiled("小花", job, "true");
		befriend(wanting(job), she);

		UserDetailSetActivity settings = openSettings(openFromHome(startMain(), 0), she);
		click(settings, R.id.user_detail_set_change_dalias_relativelayout);
		ChangeDaliasActivity alias = next(settings, ChangeDaliasActivity.class);
		((EditText) alias.findViewById(R.id.change_dalias_edit)).setText("花花");
		click(alias, R.id.change_dalias_complete);
		// Waits for the alias screen to finish, then checks that the new alias reached the local
		// contact.
		TestUtil.waitFor(alias::isFinishing);
		assertEquals("花花", contact(she).getAlias());
	}

	/** The blacklist as the app opens it: My tab's set icon, Settings, Account and safety, Privacy. */
	static BlackListActivity openBlacklist(MainActivity main) {
		// Each step taps the row that opens the next screen, so the whole navigation path is
		// covered.
		SettingActivity setting = open(main, R.id.my_information_set, SettingActivity.class);
		AccountAndSafeActivity safe = open(setting, R.id.setting_account_safe_relativelayout, AccountAndSafeActivity.class);
		PrivateActivity privacy = open(safe, R.id.account_safe_private_relativelayout, PrivateActivity.class);
		return open(privacy, R.id.private_black_relativelayout, BlackListActivity.class);
	}

	@Test
	public void blacklistingFromTheSettingsThenTakingTheUserOffTheBlacklist() throws Exception {
		String job = "茶艺师" + System.nanoTime();
		Account she = profiled("小茶", job, "true");
		Account me = wanting(job);
		befriend(me, she);

		MainActivity main = startMain();
		UserDetailActivity detail = openFromHome(main, 0);
		UserDetailSetActivity settings = openSettings(detail, she);
		// After blacklisting, the settings screen and the detail under it must both finish. The
		// local contact lookup then returns a user whose username is null.
		settings.findViewById(R.id.add_blacklist_togglebtn).performClick();
		TestUtil.waitFor(settings::isFinishing);
		assertTrue(detail.isFinishing());
		assertEquals("移入黑名单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(null, contact(she).getUsername());

		ListView list = (ListView) openBlacklist(main).findViewById(R.id.black_list_listView);
		// The blacklist loads asynchronously, so the test waits for its single row.
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小茶", text(row, R.id.edit_countryandcity_item_name));
		assertEquals("X", text(row, R.id.edit_countryandcity_item_head));

		// Tapping the row takes the user off the blacklist, which is checked three ways: the list
		// empties, the local contact is restored under the friend's id, and the server's blacklist
		// is empty.
		list.performItemClick(row, 0, 0);
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("" + she.id, contact(she).getUsername());
		assertEquals(0, call(Contant.getUserBlacklist, me.token).getJSONObject("msg").getJSONArray("userBlacklist").length());
	}

	@Test
	public void anEmptyBlacklistShowsNoRows() throws Exception {
		appUser("我");
		MainActivity main = startMain();
		// the weekly pager has answered: its notice, when it has nothing, is no toast of the blacklist
		ViewPager week = (ViewPager) main.findViewById(R.id.home_viewpager);
		// Waits until the weekly pager is either hidden or filled, so a toast it may show lands
		// before the baseline count and cannot be mistaken for one from the blacklist.
		TestUtil.waitFor(() -> week.getVisibility() == View.GONE || week.getAdapter().getCount() > 0);
		int toasts = ShadowToast.shownToastCount();
		BlackListActivity blacklist = openBlacklist(main);
		// The loading dialog closes when the list has come back.
		TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView list = (ListView) blacklist.findViewById(R.id.black_list_listView);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void deletingAFriendClosesTheSettingsAndTheDetail() throws Exception {
		String job = "木匠" + System.nanoTime();
		Account she = profiled("小木", job, "true");
		befriend(wanting(job), she);

		UserDetailActivity detail = openFromHome(startMain(), 0);
		UserDetailSetActivity settings = openSettings(detail, she);
		click(settings, R.id.user_detail_set_detele_friend);
		TestUtil.waitFor(settings::isFinishing);
		assertTrue(detail.isFinishing());
		assertEquals(null, contact(she).getUsername());
	}

	@Test
	public void floatMenuShowsAllFiveButtonsOnScreenInEveryCorner() {
		TestUtil.reset();
		startMain();
		Preferences p = Preferences.getInstance(RuntimeEnvironment.getApplication());
		// The screen size is read from the preferences written during startup. x and y are the
		// largest positions that keep the small float view fully on screen.
		int w = p.getIntPreference("screenWidth", 0), h = p.getIntPreference("screenHeight", 0);
		int x = w - FloatWindowSmallView.viewWidth, y = h - FloatWindowSmallView.viewHeight;
		for (int[] corner : new int[][] { { 0, 0 }, { x, 0 }, { 0, y }, { x, y } }) {
			// The first tap at a corner opens the five-button menu, and the second tap after the
			// checks closes it again before the next corner.
			tapFloatAt(corner[0], corner[1]);
			for (Class<?> type : new Class<?>[] { FloatWindowBtnConversation.class, FloatWindowBtnDynamic.class,
					FloatWindowBtnHome.class, FloatWindowBtnContacts.class, FloatWindowBtnMy.class }) {
				// Each button's window layout parameters must lie fully within the w by h screen.
				WindowManager.LayoutParams b = (WindowManager.LayoutParams) TestUtil.window(type).getLayoutParams();
				assertTrue(type.getSimpleName() + " at " + b.x + "," + b.y, b.x >= 0 && b.y >= 0
						&& b.x + b.width <= w && b.y + b.height <= h);
			}
			tapFloatAt(corner[0], corner[1]);
		}
	}

	/** A tap on the small float window as it sits at (x, y) below the status bar, after a drag there. */
	private static void tapFloatAt(int x, int y) {
		Resources r = RuntimeEnvironment.getApplication().getResources();
		// Status bar height from the platform's own dimension, because the float window sits below
		// the bar.
		int bar = r.getDimensionPixelSize(r.getIdentifier("status_bar_height", "dimen", "android"));
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// The event is created at screen position (x+10, y+bar+10) and then shifted back, so
			// the view sees a touch at (10, 10) inside itself. For example, x 0 and a 24 px bar
			// give raw (10, 34) and local (10, 10).
			MotionEvent e = MotionEvent.obtain(0, 0, action, x + 10, y + bar + 10, 0);
			e.offsetLocation(-x, -y - bar);
			TestUtil.window(FloatWindowSmallView.class).dispatchTouchEvent(e);
		}
		// Idling the main looper runs whatever the tap posted, so the menu windows exist before
		// they are checked.
		ShadowLooper.idleMainLooper();
	}
}
