package com.drarinor.activity;

import static com.drarinor.TestUtil.account;
import static com.drarinor.TestUtil.appUser;
import static com.drarinor.TestUtil.call;
import static com.drarinor.TestUtil.openMyTab;
import static com.drarinor.TestUtil.online;
import static com.drarinor.activity.Screens.anchorRoot;
import static com.drarinor.activity.Screens.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bravonor.codemonkey.R;
import com.drarinor.TestUtil;
import com.drarinor.TestUtil.Account;
import com.drarinor.contants.Contant;
import com.drarinor.db.DbOpenHelper;
import com.drarinor.domain.BbsChannelInfo;
import com.drarinor.domain.BbsInfo;
import com.drarinor.domain.ChannelManage;
import com.drarinor.domain.FindJobsInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Forum and job screens, reached from the My tab, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BbsJobsTest {

	private static StubServer server;

	private Account me;
	private String nonce;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@Before
	public void logIn() throws Exception {
		// Singletons keep the previous test's context and database.
		ChannelManage.channelManage = null;
		nonce = "n" + System.nanoTime();
		me = appUser("我" + nonce);
		OnekeyShare.SHARED.clear();
	}

	@After
	public void closeDb() {
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
	}

	// ---------------------------------------------------------------- forum

	@Test
	public void forumLoadsChannelsBrowsesAChannelRefreshesPagesAndSearches() throws Exception {
		for (int i = 1; i <= 12; i++) {
			server.addBbs(me.id, "设计&产品", "交互设计", nonce + "设计" + i, "设计内容" + i, "", "");
		}
		for (int i = 1; i <= 10; i++) {
			server.addBbs(me.id, "应用开发", "Android", nonce + "安卓" + i, "安卓内容" + i, "", "");
		}
		String pic = "http://127.0.0.1:" + server.port + "/files/none";
		int search = server.addBbs(me.id, "应用开发", "iOS", nonce + " 入门&进阶", "搜索内容", pic, "");

		BbsActivity bbs = (BbsActivity) openFromMyTab(1, BbsActivity.class);
		RecyclerView chips = (RecyclerView) bbs.findViewById(R.id.bbs_top_recyclerview);
		TestUtil.waitFor(() -> threads(bbs).size() == 10);
		assertEquals(13, chips.getAdapter().getItemCount());
		assertEquals("全部", chip(chips, 0).getText().toString());
		assertEquals(search, threads(bbs).get(0).getBbsId());
		assertEquals(nonce + "安卓2", threads(bbs).get(9).getTitle());

		// Search by a keyword with a space and "&"; cancel shows the channel again.
		bbs.findViewById(R.id.bbs_search).performClick();
		assertEquals(View.VISIBLE, bbs.findViewById(R.id.bbs_search_linearLayout).getVisibility());
		EditText keyword = (EditText) bbs.findViewById(R.id.bbs_search_edit);
		keyword.setText(nonce + " 入门&进阶");
		enter(keyword);
		TestUtil.waitFor(() -> threads(bbs).size() == 1);
		assertEquals(search, threads(bbs).get(0).getBbsId());
		// A pull down shows the results once; one for a word that finds nothing ends its spinner.
		PullToRefreshListView refresh = (PullToRefreshListView) bbs.findViewById(R.id.bbs_listView);
		pull(bbs, R.id.bbs_listView, false);
		TestUtil.waitFor(() -> !threads(bbs).isEmpty());
		assertEquals(1, threads(bbs).size());
		keyword.setText(nonce + "无此帖");
		refresh.setRefreshing(false);
		pull(bbs, R.id.bbs_listView, false);
		TestUtil.waitFor(() -> !refresh.isRefreshing());
		assertTrue(threads(bbs).isEmpty());
		bbs.findViewById(R.id.bbs_search_cancel).performClick();
		assertEquals(View.GONE, bbs.findViewById(R.id.bbs_search_linearLayout).getVisibility());
		TestUtil.waitFor(() -> threads(bbs).size() == 10);

		// A new word after a search's second page shows its first page, and again after a thread's detail.
		bbs.findViewById(R.id.bbs_search).performClick();
		keyword.setText(nonce + "设计");
		enter(keyword);
		TestUtil.waitFor(() -> threads(bbs).size() == 10);
		pull(bbs, R.id.bbs_listView, true);
		TestUtil.waitFor(() -> threads(bbs).size() == 12);
		keyword.setText(nonce + " 入门&进阶");
		enter(keyword);
		TestUtil.waitFor(() -> threads(bbs).size() == 1);
		BbsInformationActivity found = (BbsInformationActivity) openRow(bbs, R.id.bbs_listView, 0, BbsInformationActivity.class);
		found.findViewById(R.id.bbs_information_arrows).performClick();
		shadowOf(bbs).receiveResult(found.getIntent(), shadowOf(found).getResultCode(), null);
		TestUtil.waitFor(() -> threads(bbs).size() == 1);
		assertEquals(search, threads(bbs).get(0).getBbsId());
		// A scroll to the top lays the rows out again (a frame), so the list keeps them for reuse.
		ListView list = refresh.getRefreshableView();
		list.setSelection(0);
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);

		// Channel "设计&产品", tapped while searching: the search is left and only its threads show; a pull down
		// keeps only them, a pull up adds its older ones below.
		TextView design = chip(chips, 4);
		assertEquals("设计&产品", design.getText().toString());
		design.performClick();
		assertEquals(View.VISIBLE, bbs.findViewById(R.id.bbs_title_linearLayout).getVisibility());
		assertEquals(View.GONE, bbs.findViewById(R.id.bbs_search_linearLayout).getVisibility());
		assertEquals("", keyword.getText().toString());
		TestUtil.waitFor(() -> !threads(bbs).isEmpty());
		assertEquals(nonce + "设计12", threads(bbs).get(0).getTitle());
		// Its rows have the channel layout, none that of the first rows of "全部" laid out before.
		list.setSelection(0);
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertNull(list.getChildAt(i).findViewById(R.id.bbs_listview_item_content));
		}
		pull(bbs, R.id.bbs_listView, false);
		TestUtil.waitFor(() -> !threads(bbs).isEmpty());
		assertEquals(10, threads(bbs).size());
		pull(bbs, R.id.bbs_listView, true);
		TestUtil.waitFor(() -> threads(bbs).size() >= 12);
		assertEquals(nonce + "设计1", threads(bbs).get(11).getTitle());
		for (BbsInfo info : threads(bbs)) {
			assertEquals("设计&产品", info.getType());
		}

		// The channel is kept across a thread's detail.
		BbsInformationActivity detail = (BbsInformationActivity) openRow(bbs, R.id.bbs_listView, 0, BbsInformationActivity.class);
		detail.findViewById(R.id.bbs_information_arrows).performClick();
		shadowOf(bbs).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		TestUtil.waitFor(() -> !threads(bbs).isEmpty());
		assertEquals(nonce + "设计12", threads(bbs).get(0).getTitle());

		// Back to "全部": a pull down puts a new thread on top; the next row keeps its picture.
		chip(chips, 0).performClick();
		TestUtil.waitFor(() -> !threads(bbs).isEmpty());
		list.setSelection(0);
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		int fresh = server.addBbs(me.id, "事件新闻", "业界", nonce + "新帖", "新内容", "", "");
		pull(bbs, R.id.bbs_listView, false);
		TestUtil.waitFor(() -> threads(bbs).size() == 11);
		assertEquals(fresh, threads(bbs).get(0).getBbsId());
		assertEquals(search, threads(bbs).get(1).getBbsId());
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		View row = list.getChildAt(2);
		assertEquals(nonce + " 入门&进阶", TestUtil.text(row, R.id.bbs_listview_item_title));
		assertEquals(View.VISIBLE, row.findViewById(R.id.bbs_listview_item_pic).getVisibility());
	}

	@Test
	public void forumPullDownKeepsItsThreadsOfflineAndAddsThemOnce() throws Exception {
		for (int i = 1; i <= 10; i++) {
			server.addBbs(me.id, "游戏开发", "Unity", nonce + "游戏" + i, "游戏内容" + i, "", "");
		}
		BbsActivity bbs = (BbsActivity) openFromMyTab(1, BbsActivity.class);
		PullToRefreshListView refresh = (PullToRefreshListView) bbs.findViewById(R.id.bbs_listView);
		TestUtil.waitFor(() -> threads(bbs).size() == 10);

		// Offline, a pull down keeps the threads and ends its spinner.
		online(false);
		refresh.setRefreshing(false);
		pull(bbs, R.id.bbs_listView, false);
		assertEquals(10, threads(bbs).size());
		assertFalse(refresh.isRefreshing());
		online(true);

		// Back from a thread after a pull down, the channel's first page shows without the saved threads again.
		pull(bbs, R.id.bbs_listView, false);
		TestUtil.waitFor(() -> !threads(bbs).isEmpty());
		BbsInformationActivity detail = (BbsInformationActivity) openRow(bbs, R.id.bbs_listView, 0, BbsInformationActivity.class);
		detail.findViewById(R.id.bbs_information_arrows).performClick();
		shadowOf(bbs).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		TestUtil.waitFor(() -> !threads(bbs).isEmpty());
		assertEquals(10, threads(bbs).size());
		assertEquals(nonce + "游戏10", threads(bbs).get(0).getTitle());
	}

	@Test
	public void channelsMovedInTheManagerShowOnReturn() throws Exception {
		server.addBbs(me.id, "应用开发", "Android", nonce + "安卓", "安卓内容", "", "");
		int design = server.addBbs(me.id, "设计&产品", "产品经理", nonce + "设计", "设计内容", "", "");
		BbsActivity bbs = (BbsActivity) openFromMyTab(1, BbsActivity.class);
		RecyclerView chips = (RecyclerView) bbs.findViewById(R.id.bbs_top_recyclerview);
		TestUtil.waitFor(() -> !threads(bbs).isEmpty());

		bbs.findViewById(R.id.bbs_downpull).performClick();
		ShadowActivity.IntentForResult started = shadowOf(bbs).getNextStartedActivityForResult();
		assertEquals(701, started.requestCode);
		BbsChannelActivity manager = Robolectric.buildActivity(BbsChannelActivity.class, started.intent).setup().get();
		GridView mine = (GridView) manager.findViewById(R.id.bbs_channel_user_grid);
		GridView others = (GridView) manager.findViewById(R.id.bbs_channel_other_grid);
		assertEquals(13, mine.getAdapter().getCount());
		assertEquals(0, others.getAdapter().getCount());

		// Four taps move 全部, 最热, 应用开发 and 事件新闻 to the other channels; one comes back.
		for (int i = 0; i < 4; i++) {
			mine.performItemClick(null, 0, 0);
		}
		assertEquals(4, others.getAdapter().getCount());
		assertEquals("设计&产品", ((BbsChannelInfo) mine.getAdapter().getItem(0)).getTypeName());
		others.performItemClick(null, 3, 3);
		assertEquals(10, mine.getAdapter().getCount());
		assertEquals("事件新闻", ((BbsChannelInfo) mine.getAdapter().getItem(9)).getTypeName());
		manager.findViewById(R.id.bbs_channel_arrows).performClick();
		assertTrue(manager.isFinishing());

		shadowOf(bbs).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals(10, chips.getAdapter().getItemCount());
		assertEquals("设计&产品", chip(chips, 0).getText().toString());
		TestUtil.waitFor(() -> !threads(bbs).isEmpty());
		assertEquals(design, threads(bbs).get(0).getBbsId());
		for (BbsInfo info : threads(bbs)) {
			assertEquals("设计&产品", info.getType());
		}
		List<BbsChannelInfo> saved = ChannelManage.getManage(bbs).getOtherChannel();
		assertEquals(3, saved.size());
		assertEquals("全部", saved.get(0).getTypeName());
	}

	@Test
	public void threadDetailFavouriteShareAndQuickReply() throws Exception {
		int id = server.addBbs(me.id, "前端开发", "HTML5", nonce + "详情", "正文内容", "", "");
		BbsActivity bbs = (BbsActivity) openFromMyTab(1, BbsActivity.class);
		TestUtil.waitFor(() -> !threads(bbs).isEmpty());
		assertEquals(id, threads(bbs).get(0).getBbsId());

		BbsInformationActivity detail = (BbsInformationActivity) openRow(bbs, R.id.bbs_listView, 0, BbsInformationActivity.class);
		TextView title = (TextView) detail.findViewById(R.id.bbs_information_title);
		TestUtil.waitFor(() -> title.getText().length() > 0);
		assertEquals(nonce + "详情", title.getText().toString());
		assertEquals("HTML5", ((TextView) detail.findViewById(R.id.bbs_information_type)).getText().toString());
		assertEquals("正文内容", ((TextView) detail.findViewById(R.id.bbs_information_content)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.bbs_information_webView).getVisibility());
		ImageView collect = (ImageView) detail.findViewById(R.id.bbs_information_collect);
		assertTrue(shows(collect, R.drawable.bbs_06));

		collect.performClick();
		TestUtil.waitFor(() -> shows(collect, R.drawable.bbs_17));
		assertEquals(1, collected(me).length());
		collect.performClick();
		TestUtil.waitFor(() -> shows(collect, R.drawable.bbs_06));
		assertEquals(0, collected(me).length());

		detail.findViewById(R.id.bbs_information_share).performClick();
		assertEquals("正文内容", OnekeyShare.SHARED.get(0).text);

		EditText edit = (EditText) detail.findViewById(R.id.bbs_information_edit);
		edit.setText("好帖 & 顶");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		TestUtil.waitFor(() -> "发表成功(^o^)".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", edit.getText().toString());
		JSONArray replies = call(Contant.getBBSReply, me.token, "bbs_id", "" + id).getJSONObject("msg").getJSONArray("bbs_reply_list");
		assertEquals("好帖 & 顶", replies.getJSONObject(0).getString("content"));

		detail.findViewById(R.id.bbs_information_arrows).performClick();
		assertEquals(601, shadowOf(detail).getResultCode());
	}

	@Test
	public void linkThreadIsShownInTheWebViewAndSharedAsALink() throws Exception {
		String link = "http://127.0.0.1:" + server.port + "/files/none";
		server.addBbs(me.id, "行业动态", "创业", nonce + "链接", link, "", "");
		BbsActivity bbs = (BbsActivity) openFromMyTab(1, BbsActivity.class);
		TestUtil.waitFor(() -> !threads(bbs).isEmpty());
		BbsInformationActivity detail = (BbsInformationActivity) openRow(bbs, R.id.bbs_listView, 0, BbsInformationActivity.class);
		android.webkit.WebView web = (android.webkit.WebView) detail.findViewById(R.id.bbs_information_webView);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		detail.findViewById(R.id.bbs_information_share).performClick();
		assertEquals(link, OnekeyShare.SHARED.get(0).url);
	}

	@Test
	public void repliesAreReadPagedAndWritten() throws Exception {
		int id = server.addBbs(me.id, "数据库", "MySQL", nonce + "回复", "内容", "", "");
		Account other = account("他" + nonce);
		for (int i = 1; i <= 3; i++) {
			call(Contant.addBBSReply, other.token, "bbs_id", "" + id, "content", "回复" + i);
		}
		BbsActivity bbs = (BbsActivity) openFromMyTab(1, BbsActivity.class);
		TestUtil.waitFor(() -> !threads(bbs).isEmpty());
		BbsInformationActivity detail = (BbsInformationActivity) openRow(bbs, R.id.bbs_listView, 0, BbsInformationActivity.class);
		TextView count = (TextView) detail.findViewById(R.id.bbs_information_post_number);
		TestUtil.waitFor(() -> "3".equals(count.getText().toString()));

		detail.findViewById(R.id.bbs_information_post_image).performClick();
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		BbsReplyActivity reply = Robolectric.buildActivity(BbsReplyActivity.class, started.intent).setup().get();
		TestUtil.waitFor(() -> replies(reply).size() == 3);
		assertEquals("回复3", replies(reply).get(0).getContent());
		assertEquals(other.nickname, replies(reply).get(0).getNickName());

		// Pull down brings a newer reply on top; pull up finds nothing older.
		call(Contant.addBBSReply, other.token, "bbs_id", "" + id, "content", "回复4");
		pull(reply, R.id.bbs_reply_listView, false);
		TestUtil.waitFor(() -> replies(reply).size() == 4);
		assertEquals("回复4", replies(reply).get(0).getContent());
		assertEquals("回复1", replies(reply).get(3).getContent());
		pull(reply, R.id.bbs_reply_listView, true);
		TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(4, replies(reply).size());

		// Write two replies in the popup; the text keeps the space and "&".
		reply.findViewById(R.id.bbs_reply_edit).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// The popup is anchored to the screen's own layout, not to a detached copy.
		assertSame(reply.getWindow().getDecorView(), anchorRoot(pop));
		EditText edit = (EditText) pop.getContentView().findViewById(R.id.bbs_send_comment_edit);
		edit.setText("说得好 a&b=c");
		pop.getContentView().findViewById(R.id.bbs_send_comment_send).performClick();
		TestUtil.waitFor(() -> replies(reply).size() == 5);
		assertFalse(pop.isShowing());
		TextView title = (TextView) reply.findViewById(R.id.bbs_reply_title);
		assertEquals(reply.getString(R.string.bbs_reply_title) + 5, title.getText().toString());
		reply.findViewById(R.id.bbs_reply_edit).performClick();
		edit.setText("再顶");
		pop.getContentView().findViewById(R.id.bbs_send_comment_send).performClick();
		TestUtil.waitFor(() -> replies(reply).size() == 6);
		assertEquals("说得好 a&b=c", replies(reply).get(1).getContent());
		JSONArray stored = call(Contant.getBBSReply, me.token, "bbs_id", "" + id).getJSONObject("msg").getJSONArray("bbs_reply_list");
		assertEquals("说得好 a&b=c", stored.getJSONObject(1).getString("content"));

		// A pull down then shows each reply once; the title counts them all.
		pull(reply, R.id.bbs_reply_listView, false);
		TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(6, replies(reply).size());
		assertEquals(reply.getString(R.string.bbs_reply_title) + 6, title.getText().toString());
		// Offline, a pull down keeps the replies and ends its spinner.
		PullToRefreshListView refresh = (PullToRefreshListView) reply.findViewById(R.id.bbs_reply_listView);
		online(false);
		refresh.setRefreshing(false);
		pull(reply, R.id.bbs_reply_listView, false);
		assertEquals(6, replies(reply).size());
		assertFalse(refresh.isRefreshing());
		online(true);

		// A row that showed another user's avatar shows the default head for a reply without one.
		View recycled = row(reply, R.id.bbs_reply_listView, 0);
		ImageView avatar = (ImageView) recycled.findViewById(R.id.bbs_reply_item_avater);
		avatar.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		ListView replyList = refresh.getRefreshableView();
		replyList.getAdapter().getView(2, recycled, replyList);
		assertTrue(shows(avatar, R.drawable.home_listivew_item_head));

		// The back arrow returns 1 and the detail reloads its reply count.
		reply.findViewById(R.id.bbs_reply_arrows).performClick();
		assertEquals(BbsReplyActivity.BBSINFORMATION_RESULTCODE, shadowOf(reply).getResultCode());
		shadowOf(detail).receiveResult(started.intent, shadowOf(reply).getResultCode(), null);
		TestUtil.waitFor(() -> "6".equals(count.getText().toString()));
	}

	@Test
	public void favouritesListSearchOpensTheThreadShown() throws Exception {
		int kotlin = server.addBbs(me.id, "后端开发", "Java", nonce + "Kotlin 协程", "协程内容", "", "");
		int java = server.addBbs(me.id, "后端开发", "Java", nonce + "Java 并发", "并发内容", "", "");
		call(Contant.addBBSFavor, me.token, "bbs_id", "" + kotlin);
		call(Contant.addBBSFavor, me.token, "bbs_id", "" + java);
		BbsActivity bbs = (BbsActivity) openFromMyTab(1, BbsActivity.class);
		bbs.findViewById(R.id.bbs_collect).performClick();
		Intent started = shadowOf(bbs).getNextStartedActivity();
		assertEquals(CollectionBbsActivity.class.getName(), started.getComponent().getClassName());
		CollectionBbsActivity collection = Robolectric.buildActivity(CollectionBbsActivity.class, started).setup().get();
		ListView list = (ListView) collection.findViewById(R.id.collect_bbs_listView);
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(java, ((BbsInfo) list.getAdapter().getItem(0)).getBbsId());

		// Share from a row.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.collect_bbs_item_share).performClick();
		assertEquals("协程内容", OnekeyShare.SHARED.get(0).text);

		// Search shows only Kotlin; tapping it opens Kotlin.
		collection.findViewById(R.id.collect_bbs_search).performClick();
		EditText keyword = (EditText) collection.findViewById(R.id.collection_search_edit);
		keyword.setText("Kotlin");
		enter(keyword);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(collection).getNextStartedActivity();
		assertEquals(BbsInformationActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(kotlin, opened.getIntExtra("bbsId", 0));
		assertEquals("协程内容", opened.getStringExtra("bbsContent"));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void jobsBrowsePageHistorySearchAndChatWithPoster() throws Exception {
		Account poster = account("老板" + nonce);
		for (int i = 1; i <= 10; i++) {
			addJob(poster, nonce + "工程师 " + i, "五险一金");
		}
		addJob(me, nonce + "我的 求职", "三年经验");
		FindJobActivity jobs = (FindJobActivity) openFromMyTab(0, FindJobActivity.class);
		TestUtil.waitFor(() -> jobs(jobs).size() == 10);
		assertEquals(nonce + "我的 求职", jobs(jobs).get(0).getTitle());
		View mine = row(jobs, R.id.findjob_listView, 0);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.findjobs_item_cancel).getVisibility());
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.findjobs_item_chat).getVisibility());

		// Chat with the poster of another row.
		View theirs = row(jobs, R.id.findjob_listView, 1);
		assertEquals(View.GONE, theirs.findViewById(R.id.findjobs_item_cancel).getVisibility());
		theirs.findViewById(R.id.findjobs_item_chat).performClick();
		Intent chat = shadowOf(jobs).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(poster.id), chat.getStringExtra("userId"));
		assertEquals(poster.nickname, chat.getStringExtra("nickName"));

		// Page: the oldest of the ten comes next.
		pull(jobs, R.id.findjob_listView, true);
		TestUtil.waitFor(() -> jobs(jobs).size() > 10);
		assertEquals(nonce + "工程师 1", jobs(jobs).get(10).getTitle());

		// History: only my job; the search icon is hidden with its word.
		jobs.findViewById(R.id.findjob_hire_historyjobs).performClick();
		TestUtil.waitFor(() -> jobs(jobs).size() == 1);
		assertEquals(nonce + "我的 求职", jobs(jobs).get(0).getTitle());
		ArrayList<View> words = new ArrayList<View>();
		jobs.getWindow().getDecorView().findViewsWithText(words, "搜", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(words.isEmpty());

		// Search with a space in the words; a pull up adds no duplicates and a row's chat has the nickname.
		jobs.findViewById(R.id.findjob_hire_jobs).performClick();
		TestUtil.waitFor(() -> jobs(jobs).size() == 10);
		jobs.findViewById(R.id.findjob_search).performClick();
		EditText edit = (EditText) jobs.findViewById(R.id.findjob_edit);
		edit.setText(nonce + "工程师 1");
		enter(edit);
		TestUtil.waitFor(() -> jobs(jobs).size() == 2);
		pull(jobs, R.id.findjob_listView, true);
		Thread.sleep(300);
		TestUtil.waitFor(() -> jobs(jobs).size() == 2);
		assertEquals(nonce + "工程师 10", jobs(jobs).get(0).getTitle());
		row(jobs, R.id.findjob_listView, 0).findViewById(R.id.findjobs_item_chat).performClick();
		assertEquals(poster.nickname, shadowOf(jobs).getNextStartedActivity().getStringExtra("nickName"));
	}

	@Test
	public void addedJobShowsAfterPullDown() throws Exception {
		addJob(account("老板" + nonce), nonce + "已有职位", "");
		FindJobActivity jobs = (FindJobActivity) openFromMyTab(0, FindJobActivity.class);
		TestUtil.waitFor(() -> !jobs(jobs).isEmpty());
		jobs.findViewById(R.id.findjob_hire_addjobs).performClick();
		Intent started = shadowOf(jobs).getNextStartedActivity();
		AddJobsActivity add = Robolectric.buildActivity(AddJobsActivity.class, started).setup().get();
		((EditText) add.findViewById(R.id.addjobs_title)).setText(nonce + "Java 开发");
		((EditText) add.findViewById(R.id.addjobs_content)).setText("双休 & 年终奖");
		add.findViewById(R.id.addjobs_completebtn).performClick();
		TestUtil.waitFor(add::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		pull(jobs, R.id.findjob_listView, false);
		TestUtil.waitFor(() -> jobs(jobs).size() >= 2 && jobs(jobs).get(0).getUser_id() == me.id);
		assertEquals(nonce + "Java 开发", jobs(jobs).get(0).getTitle());
		assertEquals("双休 & 年终奖", jobs(jobs).get(0).getHighlight());
		assertEquals(nonce + "已有职位", jobs(jobs).get(1).getTitle());
	}

	@Test
	public void offlinePullKeepsTheJobsAndOfflineTabEmptiesThem() throws Exception {
		addJob(account("老板" + nonce), nonce + "留着", "");
		FindJobActivity jobs = (FindJobActivity) openFromMyTab(0, FindJobActivity.class);
		TestUtil.waitFor(() -> !jobs(jobs).isEmpty());
		List<FindJobsInfo> shown = jobs(jobs);
		PullToRefreshListView list = (PullToRefreshListView) jobs.findViewById(R.id.findjob_listView);
		online(false);
		list.setRefreshing(false);
		pull(jobs, R.id.findjob_listView, false);
		assertEquals(shown, jobs(jobs));
		assertFalse(list.isRefreshing());
		list.setRefreshing(false);
		pull(jobs, R.id.findjob_listView, true);
		assertFalse(list.isRefreshing());
		// a tab tapped offline takes the rows off the screen
		ShadowLooper.idleMainLooper();
		assertTrue(list.getRefreshableView().findViewById(R.id.findjobs_item_title) != null);
		jobs.findViewById(R.id.findjob_hire_historyjobs).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(null, list.getRefreshableView().findViewById(R.id.findjobs_item_title));
	}

	@Test
	public void jobWithEmptyTitleOrContentIsNotSent() throws Exception {
		FindJobActivity jobs = (FindJobActivity) openFromMyTab(0, FindJobActivity.class);
		jobs.findViewById(R.id.findjob_hire_addjobs).performClick();
		AddJobsActivity add = Robolectric.buildActivity(AddJobsActivity.class, shadowOf(jobs).getNextStartedActivity())
				.setup().get();
		((EditText) add.findViewById(R.id.addjobs_content)).setText("没有标题");
		add.findViewById(R.id.addjobs_completebtn).performClick();
		assertEquals("职位标题不能为空。。。", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.addjobs_title)).setText(nonce + "有标题");
		((EditText) add.findViewById(R.id.addjobs_content)).setText("");
		add.findViewById(R.id.addjobs_completebtn).performClick();
		assertEquals("职位内容不能为空。。。", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		Thread.sleep(300);
		assertEquals(0, call(Contant.historyJob, me.token, "user_id", "" + me.id).getJSONObject("msg").getJSONArray("jobs").length());
	}

	@Test
	public void myJobIsWithdrawn() throws Exception {
		addJob(account("老板" + nonce), nonce + "别人的", "");
		addJob(me, nonce + "撤回我", "");
		FindJobActivity jobs = (FindJobActivity) openFromMyTab(0, FindJobActivity.class);
		TestUtil.waitFor(() -> jobs(jobs).size() >= 2);
		assertEquals(nonce + "撤回我", jobs(jobs).get(0).getTitle());
		row(jobs, R.id.findjob_listView, 0).findViewById(R.id.findjobs_item_cancel).performClick();
		row(jobs, R.id.findjob_listView, 1); // scrolled into view before the reply
		TestUtil.waitFor(() -> !jobs(jobs).get(0).getTitle().equals(nonce + "撤回我"));
		assertEquals(nonce + "别人的", jobs(jobs).get(0).getTitle());
		assertEquals(0, call(Contant.historyJob, me.token, "user_id", "" + me.id).getJSONObject("msg").getJSONArray("jobs").length());
	}

	// ---------------------------------------------------------------- helpers

	/** Starts MainActivity, shows the My tab and taps row `row` of its find list. */
	private Activity openFromMyTab(int row, Class<? extends Activity> expected) {
		MainActivity main = openMyTab().get();
		main.findViewById(R.id.my_information_find).performClick();
		ListView find = (ListView) main.findViewById(R.id.my_information_listview);
		assertEquals(View.VISIBLE, find.getVisibility());
		find.performItemClick(find.getAdapter().getView(row, null, find), row, row);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(expected, started).setup().get();
	}

	/** Taps row `index` of a pull-to-refresh list and starts the screen it asks for (with a result). */
	private Activity openRow(Activity activity, int listId, int index, Class<? extends Activity> expected) {
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(expected, started).setup().get();
	}

	/** Row `index` of a pull-to-refresh list as its adapter makes it (listeners bound). */
	private static View row(Activity activity, int listId, int index) {
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	private static void enter(View view) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** The chip at a position, bound as the RecyclerView binds it. */
	private static TextView chip(RecyclerView chips, int position) {
		@SuppressWarnings("unchecked")
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) chips
				.getAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(chips, 0);
		adapter.bindViewHolder(holder, position);
		return (TextView) holder.itemView.findViewById(R.id.bbs_gridview_item_tv);
	}

	private static <T> List<T> items(Activity activity, int listId, Class<T> type) {
		Adapter adapter = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView().getAdapter();
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (type.isInstance(adapter.getItem(i))) {
				list.add(type.cast(adapter.getItem(i)));
			}
		}
		return list;
	}

	private static List<BbsInfo> threads(Activity activity) {
		return items(activity, R.id.bbs_listView, BbsInfo.class);
	}

	private static List<BbsInfo> replies(Activity activity) {
		return items(activity, R.id.bbs_reply_listView, BbsInfo.class);
	}

	private static List<FindJobsInfo> jobs(Activity activity) {
		return items(activity, R.id.findjob_listView, FindJobsInfo.class);
	}

	private static boolean shows(ImageView view, int drawable) {
		return shadowOf(view.getDrawable()).getCreatedFromResId() == drawable;
	}

	private static JSONArray collected(Account account) throws Exception {
		JSONObject msg = call(Contant.getCollectBBS, account.token).getJSONObject("msg");
		return msg.getInt("totalRecoder") == 0 ? new JSONArray() : msg.getJSONArray("collect_bbs");
	}

	private static void addJob(Account account, String title, String highlight) throws Exception {
		assertEquals(200, call(Contant.addJob, account.token, "title", title, "highlight", highlight).getInt("errcode"));
	}

}
