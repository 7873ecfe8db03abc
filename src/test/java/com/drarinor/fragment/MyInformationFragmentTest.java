/*
 * Robolectric tests that open MainActivity on its my tab with openMyTab and check the profile
 * header, the find list, and the diary list with its like, comment, delete, pull-to-refresh and
 * video rows. Each test first makes a user with appUser. Where a test needs data, it posts through
 * call before the screen opens, so the diary loads that data. The diary fills asynchronously, so
 * its assertions wait with waitFor. The controller kept in main is torn down after every test, and
 * the row and adapter helpers reach the diary rows inside the pull-to-refresh list.
 */
package com.drarinor.fragment;

import static com.drarinor.TestUtil.appUser;
import static com.drarinor.TestUtil.call;
import static com.drarinor.TestUtil.openMyTab;
import static com.drarinor.TestUtil.text;
import static com.drarinor.TestUtil.waitFor;
import static com.drarinor.TestUtil.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravonor.codemonkey.R;
import com.drarinor.TestUtil.Account;
import com.drarinor.activity.DynamicCommentActiivty;
import com.drarinor.activity.MainActivity;
import com.drarinor.activity.Screens;
import com.drarinor.contants.Contant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyInformationFragmentTest {

	/**
	 * Each test sets this from openMyTab, and close reads it to end the activity's lifecycle.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void close() {
		// main is still null when a test throws before openMyTab returns, so the teardown is
		// skipped then.
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	@Test
	public void headerShowsMeAndFindRowsOpenJobsAndForum() throws Exception {
		// Gender "1" must show the men drawable, as the assertion below checks.
		appUser("码农小张", "gender", "1");
		main = openMyTab();
		MainActivity activity = main.get();

		assertEquals("码农小张", text(activity, R.id.my_information_nickname));
		ImageView sex = (ImageView) activity.findViewById(R.id.my_information_sex);
		// Drawables are compared by the resource they were created from, since the view holds its
		// own drawable instance.
		assertEquals(R.drawable.my_information_sex_men, shadowOf(sex.getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.my_information_find).performClick();
		ListView find = (ListView) activity.findViewById(R.id.my_information_listview);
		assertEquals(View.VISIBLE, find.getVisibility());
		// The find list shows exactly four rows.
		assertEquals(4, find.getAdapter().getCount());
		// rows 0 and 1 open the jobs and the forum (BbsJobsTest goes that way); row 3 opens nothing
		shadowOf(activity).clearNextStartedActivities();
		// The click goes to position 3 with id 3 and no row view.
		find.performItemClick(null, 3, 3);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void diaryListsMyPostWhichICanLikeCommentAndDelete() throws Exception {
		Account me = appUser("日记作者", "gender", "0");
		call(Contant.addPost, me.token, "content", "今天写完了接口", "location", "无", "city", "深圳市", "log", "114.06", "lat",
				"22.54");
		main = openMyTab();
		MainActivity activity = main.get();
		final ListView diary = ((PullToRefreshListView) activity.findViewById(R.id.my_information_diary_listview))
				.getRefreshableView();
		// The diary loads after the tab opens, so row stays null until the first diary row is laid
		// out.
		waitFor(() -> row(diary) != null);
		assertEquals("今天写完了接口", text(row(diary), R.id.my_diary_content));
		assertEquals("深圳市", text(row(diary), R.id.my_diary_location));
		assertEquals("0", text(row(diary), R.id.my_diary_favour_textview));

		row(diary).findViewById(R.id.my_diary_favour_imageview).performClick();
		// The like goes to the server first, so the count text changes from "0" to "1" only after
		// the reply.
		waitFor(() -> "1".equals(text(row(diary), R.id.my_diary_favour_textview)));

		// Earlier started activities are cleared, so the next started activity is the one from
		// this row click.
		shadowOf(activity).clearNextStartedActivities();
		row(diary).findViewById(R.id.adapter_my_diary_relativelayout).performClick();
		Intent comment = shadowOf(activity).getNextStartedActivity();
		assertEquals(DynamicCommentActiivty.class.getName(), comment.getComponent().getClassName());
		assertNotNull(comment.getSerializableExtra(DynamicCommentActiivty.COMMENTINFORMATION));

		row(diary).findViewById(R.id.my_diary_cancel).performClick();
		waitFor(() -> row(diary) == null);
		// After the row disappears, the server is asked directly for this user's posts, and the
		// first page of ten must be empty.
		assertEquals(0, call(Contant.getUserAllPosts, me.token, "user_id", "" + me.id, "pageIndex", "1", "pageSize", "10")
				.getJSONObject("msg").getJSONArray("posts").length());
	}

	@Test
	public void pullDownWithoutANetworkKeepsTheDiaryAndStopsTheSpinner() throws Exception {
		Account me = appUser("离线作者");
		call(Contant.addPost, me.token, "content", "离线日记", "location", "无", "city", "深圳市");
		main = openMyTab();
		PullToRefreshListView pull = (PullToRefreshListView) main.get().findViewById(R.id.my_information_diary_listview);
		waitFor(() -> row(pull.getRefreshableView()) != null);
		// The network is turned off only after the diary has loaded, so the one row is already in
		// the adapter when the pull happens.
		online(false);
		// a finger let go past the threshold: the list goes refreshing and tells the listener
		pull.setRefreshing(false);
		Screens.pull(main.get(), R.id.my_information_diary_listview, false);
		assertFalse(pull.isRefreshing());
		// The row loaded before going offline must still be there after the failed refresh.
		assertEquals(1, adapter(pull.getRefreshableView()).getCount());
	}

	@Test
	public void aRowRecycledFromThePlayingVideoHidesThatVideo() throws Exception {
		Account me = appUser("视频作者");
		for (String clip : new String[] { "a.mp4", "b.mp4" }) {
			// Two video posts are made, so the adapter has two rows that can each play a video.
			call(Contant.addPost, me.token, "content", clip, "location", "无", "city", "深圳市", "video",
					Contant.picUri + "files/" + clip);
		}
		main = openMyTab();
		ListView diary = ((PullToRefreshListView) main.get().findViewById(R.id.my_information_diary_listview))
				.getRefreshableView();
		BaseAdapter adapter = adapter(diary);
		// The adapter reaches two rows only after the asynchronous load finishes.
		waitFor(() -> adapter.getCount() == 2);
		// getView is called directly with no convertView, so it returns a freshly built row, and
		// play is clicked on row 0.
		adapter.getView(0, null, diary).findViewById(R.id.my_diary_video_play_btn).performClick();
		// A second fresh view for row 0 still shows the video, so the adapter itself remembers
		// which row is playing.
		View playing = adapter.getView(0, null, diary);
		assertEquals(View.VISIBLE, playing.findViewById(R.id.my_diary_videoView).getVisibility());
		// the list hands the playing row's view to the other video row
		adapter.getView(1, playing, diary);
		assertEquals(View.GONE, playing.findViewById(R.id.my_diary_videoView).getVisibility());
	}

	private static BaseAdapter adapter(ListView list) {
		// The list's adapter is expected to be a HeaderViewListAdapter, and the cast fails
		// otherwise. The diary's own BaseAdapter is the one it wraps.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The first diary row the list shows, or null. */
	private static View row(ListView list) {
		// Only the children laid out now are scanned, and any child without my_diary_content, such
		// as a header, is skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.my_diary_content) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

}
