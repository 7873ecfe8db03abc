/*
 * End-to-end Robolectric tests of MainActivity's Dynamic tab, run against a StubServer that is
 * started once for the class. Before each test, the GPS provider is enabled and a user token is
 * obtained. Posts are seeded through the server with unique text, and the tab is opened through
 * openDynamicTab. Screens that the app starts are not launched by Robolectric, so each test builds
 * the captured intent into an activity itself and returns that activity's result with
 * receiveResult. Helpers idle the main looper and find posts by their text in
 * fragment.dynamicList.
 */
package com.drarinor.fragment;

import static com.drarinor.TestUtil.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravonor.codemonkey.R;
import com.drarinor.TestUtil;
import com.drarinor.activity.AddLocationActivity;
import com.drarinor.activity.AddPostActivity;
import com.drarinor.activity.AlbumActivity;
import com.drarinor.activity.BidVideoActivity;
import com.drarinor.activity.DynamicCommentActiivty;
import com.drarinor.activity.MainActivity;
import com.drarinor.activity.SeleteLocationActivity;
import com.drarinor.activity.VirtualLocationActivity;
import com.drarinor.browseimage.ImagePagerActivity;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.domain.DynamicCommentInfo;
import com.drarinor.domain.DynamicInfo;
import com.drarinor.floatview.FloatWindowBtnDynamic;
import com.drarinor.untils.Bimp;
import com.drarinor.untils.UploadUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The Dynamic tab of MainActivity against the replacement server, the place from the location stand-in (深圳市). */
@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {

	/**
	 * Holds the last MainActivity opened, so the after-test hook can tear it down; it stays null
	 * until openDynamicTab runs.
	 */
	private ActivityController<MainActivity> main;
	private DynamicFragment fragment;
	/**
	 * The token of the user created in login; it is sent with every post seeded straight to the
	 * server.
	 */
	private String token;

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void login() throws Exception {
		// Enabling the GPS provider before each test lets the app's location lookup find an active
		// provider when the tab loads.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		token = TestUtil.appUser("动态").token;
	}

	@After
	public void closeMain() {
		// openDynamicTab replaces main each time it is called, so only the latest activity is
		// destroyed here; a test that reopens the tab destroys the earlier one itself.
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	@Test
	public void newNearbyAndFriendFeedsShowAPostAndPullDownAddsANewerOne() throws Exception {
		String content = seedPost("feed", 0);
		openDynamicTab();
		assertEquals("深圳", Preferences.getInstance(main.get()).getStringPreference(Contant.CITY, ""));
		// The post seeded just before opening is the newest, so it heads the feed.
		assertEquals(0, indexOf(content));

		// The nearby and friend feeds are each loaded on tap, and both should list the post
		// because this user wrote it at the located place.
		fragment.getView().findViewById(R.id.dynamic_nearby).performClick();
		waitForPost(content);
		fragment.getView().findViewById(R.id.dynamic_friend).performClick();
		waitForPost(content);

		// A post seeded after the feed has loaded stays hidden until a pull-down refresh; after
		// that it is first and the older post moves to index 1.
		String newer = seedPost("newer", 0);
		pullDown();
		waitForPost(newer);
		assertEquals(0, indexOf(newer));
		assertEquals(1, indexOf(content));
	}

	@Test
	public void secondStartListsTheStoredCityAndRefreshShowsANewPost() throws Exception {
		openDynamicTab();
		// Closing the first activity leaves the city it stored in preferences; the second open
		// should list posts for that city.
		main.pause().stop().destroy();
		String elsewhere = "广州 " + System.nanoTime();
		// This post is placed in 广州市, so a feed filtered on the stored city must not list it; the
		// -1 below checks that.
		TestUtil.call(Contant.addPost, token, "content", elsewhere, "location", "天河区", "city", "广州市");
		String here = seedPost("here", 0);
		openDynamicTab();
		assertEquals(0, indexOf(here));
		assertEquals(-1, indexOf(elsewhere));

		String added = seedPost("refresh", 0);
		// The refresh button reloads the feed, and the new post must come back at index 0.
		fragment.getView().findViewById(R.id.dynamic_refersh).performClick();
		assertEquals(0, waitForPost(added));
	}

	@Test
	public void postWithTwoPhotosAndAPlaceReachesTheFeed() throws Exception {
		openDynamicTab();
		AddPostActivity add = openAddPost();
		String content = "两张照片 " + System.nanoTime();
		((EditText) add.findViewById(R.id.addpost_content)).setText(content);
		// Two camera shots are taken, so the post should reach the feed with two photos.
		takePhoto(add);
		takePhoto(add);

		add.findViewById(R.id.addpost_location).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(VirtualLocationActivity.class.getName(), pick.getComponent().getClassName());
		VirtualLocationActivity place = Robolectric.buildActivity(VirtualLocationActivity.class, pick).setup().get();
		final TextView current = (TextView) place.findViewById(R.id.virtual_location_current);
		// The picker's current-place row is filled in asynchronously by the location lookup, so
		// the test waits until it mentions 南山区 before tapping it.
		TestUtil.waitFor(() -> current.getText().toString().contains("南山区"));
		current.performClick();
		assertTrue(place.isFinishing());
		// The picker's result is handed back by hand, and the post editor's place field then
		// starts with the city "深圳市".
		shadowOf(add).receiveResult(pick, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		assertTrue(((TextView) add.findViewById(R.id.addpost_location)).getText().toString().startsWith("深圳市"));

		add.findViewById(R.id.addpost_add).performClick();
		// Posting is asynchronous; the editor finishes only once the server has answered, and then
		// shows the success toast.
		TestUtil.waitFor(() -> add.isFinishing());
		assertEquals("发布动态成功", ShadowToast.getTextOfLatestToast());

		fragment.getView().findViewById(R.id.dynamic_new).performClick();
		DynamicInfo info = fragment.dynamicList.get(waitForPost(content));
		assertEquals("深圳市", info.getCity());
		assertEquals(2, info.getPhotoPaht().size());
		// After upload, the photo paths point at the local server rather than at the files on the
		// device.
		assertTrue(info.getPhotoPaht().get(1).getImagePath().startsWith("http://127.0.0.1"));
		View row = row(indexOf(content));
		assertTrue(((TextView) row.findViewById(R.id.dynamic_listview_location)).getText().toString()
				.startsWith("深圳市·"));
		assertEquals(2, ((RecyclerView) row.findViewById(R.id.dynamic_listivew_photogallery)).getAdapter().getItemCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: the editor's pager decodes the file there
	public void photoTickedInTheAlbumJoinsThePost() throws Exception {
		// Two real PNG files are written so that the album and the pager can decode them.
		final String first = imageFile().getAbsolutePath(), second = imageFile().getAbsolutePath();
		Robolectric.setupContentProvider(Images.class, "media");
		Images.paths = new String[] { first, second };
		openDynamicTab();
		AddPostActivity add = openAddPost();
		add.findViewById(R.id.addpost_select_photo).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent albumIntent = shadowOf(add).getNextStartedActivity();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		// Idling lets the album's grid load its rows and lay out its cells before they are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, grid.getAdapter().getCount());
		// Only the second cell is ticked: its check mark is hidden before the tap and shown after
		// it.
		View cell = grid.getChildAt(1);
		assertEquals(View.GONE, cell.findViewById(R.id.choosedbt).getVisibility());
		cell.findViewById(R.id.toggle_button).performClick();
		assertEquals(View.VISIBLE, cell.findViewById(R.id.choosedbt).getVisibility());

		album.findViewById(R.id.ok_button).performClick();
		assertTrue(album.isFinishing());
		shadowOf(add).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		RecyclerView gallery = (RecyclerView) add.findViewById(R.id.addpost_photogallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		// The single ticked photo is the only one in the editor's gallery.
		assertEquals(1, gallery.getAdapter().getItemCount());
		// The gallery needs a layout pass before it has a child to click.
		ShadowLooper.idleMainLooper();
		gallery.getChildAt(0).performClick();
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
				shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.image_pager)).getAdapter().getCount());
	}

	@Test
	public void postWithEmptyTextIsRefused() throws Exception {
		openDynamicTab();
		AddPostActivity add = openAddPost();
		// The count is taken before the attempt, so the reload below can show that nothing was
		// posted.
		int before = fragment.dynamicList.size();
		add.findViewById(R.id.addpost_add).performClick();
		ShadowLooper.idleMainLooper();
		// An empty text is refused on the spot with a toast, and the editor stays open.
		assertEquals(add.getString(R.string.addpost_content_null), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		fragment.getView().findViewById(R.id.dynamic_new).performClick();
		waitForLoaded();
		assertEquals(before, fragment.dynamicList.size());
	}

	@Test
	public void videoPickedAsAFileKeepsItsAbsolutePathAndPlaysFullScreen() throws Exception {
		openDynamicTab();
		AddPostActivity add = openAddPost();
		add.findViewById(R.id.addpost_select_video).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent chooser = shadowOf(add).getNextStartedActivity();
		// A video the media store has no row for shows no preview.
		Robolectric.setupContentProvider(Images.class, "media");
		Images.paths = new String[0];
		shadowOf(add).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/9")));
		// Because the provider returns no row for the content URI, no video path is kept and the
		// preview stays hidden.
		assertNull(Bimp.videoPath);
		VideoView video = (VideoView) add.findViewById(R.id.addpost_videoview);
		assertEquals(View.GONE, video.getVisibility());

		shadowOf(add).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/DCIM/my%20clip.mp4")));
		// For a file URI the path is taken from the URI and percent-decoded ("my%20clip.mp4"
		// becomes "my clip.mp4").
		assertEquals("/sdcard/DCIM/my clip.mp4", Bimp.videoPath);
		assertEquals(View.VISIBLE, video.getVisibility());

		// Tapping the preview opens the full-screen player, passing the same path as an extra.
		TestUtil.tap(video);
		Intent big = shadowOf(add).getNextStartedActivity();
		assertEquals("/sdcard/DCIM/my clip.mp4", big.getStringExtra(BidVideoActivity.BIG_VIDEO_STRING));
		BidVideoActivity player = Robolectric.buildActivity(BidVideoActivity.class, big).setup().get();
		VideoView bigVideo = (VideoView) player.findViewById(R.id.bigvideo_videoview);
		assertEquals("/sdcard/DCIM/my clip.mp4", shadowOf(bigVideo).getVideoPath());
		// Firing the completion listener stands for the end of playback; the player then finishes
		// with its own result code.
		shadowOf(bigVideo).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		assertEquals(BidVideoActivity.BIG_VIDEO_RESULT_CODE, shadowOf(player).getResultCode());
	}

	@Test
	public void placeAddedThroughAddLocationGoesToThePost() throws Exception {
		openDynamicTab();
		AddPostActivity add = openAddPost();
		add.findViewById(R.id.addpost_location).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		VirtualLocationActivity place = Robolectric.buildActivity(VirtualLocationActivity.class, pick).setup().get();
		((EditText) place.findViewById(R.id.virtual_location_search)).setText("小店");
		place.findViewById(R.id.virtual_location_add).performClick();
		Intent addIntent = shadowOf(place).getNextStartedActivity();
		AddLocationActivity addLocation = Robolectric.buildActivity(AddLocationActivity.class, addIntent).setup().get();
		// The text typed into the picker's search box is carried over as the new place's name.
		assertEquals("小店", ((EditText) addLocation.findViewById(R.id.add_location_location_name)).getText().toString());

		addLocation.findViewById(R.id.add_location_location_layout).performClick();
		Intent areaIntent = shadowOf(addLocation).getNextStartedActivity();
		SeleteLocationActivity area = Robolectric.buildActivity(SeleteLocationActivity.class, areaIntent).setup().get();
		final ListView areas = (ListView) area.findViewById(R.id.selete_location_listview);
		// The area list is loaded from the server, so the test waits for the provinces to appear.
		TestUtil.waitFor(() -> areas.getAdapter().getCount() > 0);
		String province = name(areas, 0);
		// a province tapped offline leaves the provinces to pick from
		online(false);
		areas.performItemClick(null, 0, 0);
		online(true);
		// Back online, the same tap loads that province's cities; the wait ends when the first
		// name differs from the province's name.
		areas.performItemClick(null, 0, 0);
		TestUtil.waitFor(() -> areas.getAdapter().getCount() > 0 && !province.equals(name(areas, 0)));
		String city = name(areas, 0);
		// Tapping a city ends the area picker with its result.
		areas.performItemClick(null, 0, 0);
		assertTrue(area.isFinishing());
		shadowOf(addLocation).receiveResult(areaIntent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		((EditText) addLocation.findViewById(R.id.add_location_address)).setText("一号");

		// Finishing the new place returns a result to the picker, which in turn finishes; each
		// result is fed back by hand, one level at a time.
		addLocation.findViewById(R.id.add_location_complete).performClick();
		assertTrue(addLocation.isFinishing());
		shadowOf(place).receiveResult(addIntent, shadowOf(addLocation).getResultCode(),
				shadowOf(addLocation).getResultIntent());
		assertTrue(place.isFinishing());
		shadowOf(add).receiveResult(pick, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		// The post's place text is built as province, then city, then address, then name; for
		// province P and city C it reads "PC一号小店".
		assertEquals(province + city + "一号小店", ((TextView) add.findViewById(R.id.addpost_location)).getText().toString());

		// the saved place is offered the next time
		VirtualLocationActivity again = Robolectric.buildActivity(VirtualLocationActivity.class, pick).setup().get();
		ListView saved = (ListView) again.findViewById(R.id.virtual_location_listview);
		// The saved place appears as the last entry of the picker's list when the picker opens
		// again.
		assertTrue(saved.getAdapter().getItem(saved.getAdapter().getCount() - 1).toString().startsWith("小店"));
	}

	@Test
	public void likeChangesTheCountAndUnlikeTakesItBack() throws Exception {
		String content = seedPost("like", 0);
		openDynamicTab();
		// The index is read once; both taps rely on the feed keeping its order between them.
		int index = indexOf(content);
		// row() is called again for each check because liking rebinds the row, and an older view
		// may no longer be on screen.
		row(index).findViewById(R.id.dynamic_listview_favour_imageview).performClick();
		TestUtil.waitFor(() -> fragment.dynamicList.get(index).getFavourNumber() == 1);
		// A like sets the state to "Y" and the count to 1; the second tap sets them back to "N"
		// and 0.
		assertEquals("Y", fragment.dynamicList.get(index).getFavourState());
		assertEquals("1", TestUtil.text(row(index), R.id.dynamic_listview_favour_textview));

		row(index).findViewById(R.id.dynamic_listview_favour_imageview).performClick();
		TestUtil.waitFor(() -> fragment.dynamicList.get(index).getFavourNumber() == 0);
		assertEquals("N", fragment.dynamicList.get(index).getFavourState());
		assertEquals("0", TestUtil.text(row(index), R.id.dynamic_listview_favour_textview));
	}

	@Test
	public void commentWithASpaceShowsInTheDetail() throws Exception {
		String content = seedPost("comment", 0);
		openDynamicTab();
		row(indexOf(content)).findViewById(R.id.adapter_dynamic_item_relativelayout).performClick();
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(DynamicCommentActiivty.class.getName(), open.getComponent().getClassName());
		DynamicCommentActiivty detail = Robolectric.buildActivity(DynamicCommentActiivty.class, open).setup().get();
		assertEquals(content, ((TextView) detail.findViewById(R.id.dynamic_comment_content)).getText().toString());

		EditText edit = (EditText) detail.findViewById(R.id.dynamic_comment_editpost);
		edit.performClick();
		// Sending an empty comment shows a toast and leaves no progress dialog showing.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		edit.setText("你好 世界");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The comment list has header views, so its items are read through the adapter that the
		// header adapter wraps.
		final ListAdapter comments = wrapped(((PullToRefreshListView) detail.findViewById(R.id.dynamic_comment_listView))
				.getRefreshableView());
		TestUtil.waitFor(() -> comments.getCount() == 1
				&& "你好 世界".equals(((DynamicCommentInfo) comments.getItem(0)).getContent()));
		assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast());
		// After a comment is posted, the count label reads 1 and the input box is cleared for the
		// next reply.
		assertEquals("1", ((TextView) detail.findViewById(R.id.dynamic_comment_post_text)).getText().toString());
		assertEquals("", edit.getText().toString());

		// a second reply, sent with no tap on the box, is posted too
		edit.setText("第二条");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		TestUtil.waitFor(() -> comments.getCount() == 2
				&& "第二条".equals(((DynamicCommentInfo) comments.getItem(1)).getContent()));
		// The first comment keeps its place when the second is added below it.
		assertEquals("你好 世界", ((DynamicCommentInfo) comments.getItem(0)).getContent());
	}

	@Test
	public void pullDownWithoutANetworkKeepsTheFeedAndStopsTheSpinner() throws Exception {
		String content = seedPost("offline", 0);
		openDynamicTab();
		online(false);
		pullDown();
		assertEquals(main.get().getString(R.string.internet_not_connect), ShadowToast.getTextOfLatestToast());
		// Going offline, the pull shows the no-network toast, stops the refresh spinner and keeps
		// the loaded feed as it was.
		assertFalse(((PullToRefreshListView) fragment.getView().findViewById(R.id.dynamic_listview)).isRefreshing());
		assertEquals(0, indexOf(content));
	}

	@Test
	public void aFixWithoutACityClosesTheLoadingDialog() throws Exception {
		// An empty "baidu.city" property makes the location fix come back without a city; the
		// finally block clears it so later tests see the default.
		System.setProperty("baidu.city", "");
		try {
			openDynamicTab(); // waits for the loading dialog to close
			assertEquals(main.get().getString(R.string.not_location), ShadowToast.getTextOfLatestToast());
		} finally {
			System.clearProperty("baidu.city");
		}
	}

	@Test
	public void photoOpensTheFullScreenPagerAtItsIndex() throws Exception {
		String content = seedPost("photos", 2);
		openDynamicTab();
		View row = row(indexOf(content));
		RecyclerView gallery = (RecyclerView) row.findViewById(R.id.dynamic_listivew_photogallery);
		// The photo row gets exactly one spacing decoration.
		assertEquals(1, gallery.getItemDecorationCount());
		// a rebind of the row keeps one spacing
		((BaseAdapter) wrapped(((PullToRefreshListView) fragment.getView().findViewById(R.id.dynamic_listview))
				.getRefreshableView())).notifyDataSetChanged();
		row = row(indexOf(content));
		gallery = (RecyclerView) row.findViewById(R.id.dynamic_listivew_photogallery);
		assertEquals(1, gallery.getItemDecorationCount());

		// Tapping the second photo opens the pager on index 1 of the 2 photos.
		gallery.getChildAt(1).performClick();
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), open.getComponent().getClassName());
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.image_pager);
		assertEquals(2, viewPager.getAdapter().getCount());
		assertEquals(1, viewPager.getCurrentItem());
		pager.onBackPressed();
		assertTrue(pager.isFinishing());
		// Leaving the pager with back sets no result intent.
		assertNull(shadowOf(pager).getResultIntent());
	}

	// ---------------------------------------------------------------- helpers

	/** The device's picture store, holding the given files in one folder. */
	public static class Images extends ContentProvider {
		/**
		 * This field is static because Robolectric builds the provider instance itself, so tests
		 * set the paths directly on the class.
		 */
		static String[] paths = {};

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Each row puts the path, "1" and "Camera" into the requested columns by position.
			// MatrixCursor.addRow throws if the query asks for a number of columns other than
			// three. With no paths, the cursor is empty.
			MatrixCursor cursor = new MatrixCursor(columns);
			for (String path : paths) {
				cursor.addRow(new Object[] { path, "1", "Camera" });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; the other overrides do nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Shows MainActivity and taps the float window's Dynamic button, which loads the feed. */
	private void openDynamicTab() throws Exception {
		// setup() takes the activity through create, start and resume, and makes it visible.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		TestUtil.showTab(FloatWindowBtnDynamic.class);
		// Child 4 of the flipper is the Dynamic page, so this confirms the tab switch took effect.
		assertEquals(4, MainActivity.mainViewFlipper.getDisplayedChild());
		fragment = (DynamicFragment) main.get().getFragmentManager().findFragmentById(R.id.main_dynamic_fragment);
		// Waiting until the loading dialog is gone means the first feed request has answered
		// before any test reads dynamicList.
		waitForLoaded();
	}

	private AddPostActivity openAddPost() {
		fragment.getView().findViewById(R.id.dynamic_addpost).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(AddPostActivity.class.getName(), intent.getComponent().getClassName());
		// The captured intent is built into a real activity, so the test can drive the editor.
		return Robolectric.buildActivity(AddPostActivity.class, intent).setup().get();
	}

	/** The photo popup's camera button, answered with a thumbnail. */
	private static void takePhoto(AddPostActivity add) throws Exception {
		add.findViewById(R.id.addpost_select_photo).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Thread.sleep(5);
		// The camera is answered as a thumbnail-only capture would be, with a 16 by 16 bitmap in
		// the "data" extra.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
	}

	/** Stores a post of this user in 深圳市 at the stand-in's place, with n photos; returns its text. */
	private String seedPost(String word, int photos) throws Exception {
		// The nanoTime suffix makes the text unique, so indexOf finds this post among posts left
		// by other tests on the same server.
		String content = word + " " + System.nanoTime();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The post is placed at the same coordinates, district and city that the location lookup
		// reports, so the nearby and city feeds include it.
		params.add(new BasicNameValuePair("log", "114.06"));
		params.add(new BasicNameValuePair("lat", "22.54"));
		params.add(new BasicNameValuePair("location", "南山区"));
		params.add(new BasicNameValuePair("city", "深圳市"));
		params.add(new BasicNameValuePair("content", content));
		// Each photo is sent as its own "picture" parameter holding a file path; zero photos sends
		// none.
		for (int i = 0; i < photos; i++) {
			params.add(new BasicNameValuePair("picture", imageFile().getAbsolutePath()));
		}
		String reply = UploadUtil.post(Contant.uri + Contant.addPost, params, token, new Handler(Looper.getMainLooper()));
		// The server reports success with errcode 200 inside the JSON reply; any other value fails
		// the test at once.
		assertEquals(200, new JSONObject(reply).getInt("errcode"));
		return content;
	}

	private static File imageFile() throws Exception {
		// A small 8 by 8 PNG file is enough for upload and for decoding.
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Waits until the feed request has answered (the loading dialog is gone). */
	private void waitForLoaded() {
		TestUtil.waitFor(() -> {
			android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			// A missing dialog also counts as loaded, as does a dialog that is no longer showing.
			return dialog == null || !dialog.isShowing();
		});
	}

	private int waitForPost(String content) {
		// The post may arrive on a later main-looper pass, so the test polls before taking its
		// index.
		TestUtil.waitFor(() -> indexOf(content) >= 0);
		return indexOf(content);
	}

	/**
	 * A linear scan of the fragment's list that returns the first post with exactly this text, or
	 * -1 when no post matches.
	 */
	private int indexOf(String content) {
		for (int i = 0; i < fragment.dynamicList.size(); i++) {
			if (content.equals(fragment.dynamicList.get(i).getContent())) {
				return i;
			}
		}
		return -1;
	}

	/** The row view shown for this post, after a layout pass. */
	private View row(int index) {
		ListView list = ((PullToRefreshListView) fragment.getView()
				.findViewById(R.id.dynamic_listview)).getRefreshableView();
		// The list is scrolled to the post, and the main looper is idled so that a layout pass
		// creates its row.
		list.setSelection(index);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child positions count only visible rows, and the header rows come first; for example
		// index 5 with one header and first visible position 4 gives child 2.
		View row = list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertNotNull(row);
		return row;
	}

	/** Drags the list down from its top and lets it go, as a finger would. */
	private void pullDown() {
		View list = fragment.getView().findViewById(R.id.dynamic_listview);
		long now = SystemClock.uptimeMillis();
		// The finger goes down at y=20 and moves to y=600 in 29 steps of 20 px, far enough past
		// the list's top to start a refresh on release.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int y = 40; y <= 600; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 50, 600, 0));
		// Idling for one second lets the release animation run and the refresh request go out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	private static ListAdapter wrapped(ListView list) {
		// The list's adapter is a HeaderViewListAdapter because the list has header rows; the
		// inner adapter holds the real items.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String name(ListView list, int position) {
		// Items in the area picker are CountryAndCityInfo, for provinces and for cities alike.
		return ((com.drarinor.domain.CountryAndCityInfo) list.getAdapter().getItem(position)).getName();
	}
}
