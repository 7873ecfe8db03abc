package com.drarinor.fragment;

import static com.drarinor.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravonor.codemonkey.R;
import com.drarinor.ProfileUser;
import com.drarinor.activity.BbsActivity;
import com.drarinor.activity.DynamicCommentActiivty;
import com.drarinor.activity.FindJobActivity;
import com.drarinor.activity.MainActivity;
import com.drarinor.contants.Contant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyInformationFragmentTest {

	private ActivityController<MainActivity> main;

	@After
	public void close() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	@Test
	public void headerShowsMeAndFindRowsOpenJobsAndForum() throws Exception {
		ProfileUser.login("码农小张", 1);
		main = ProfileUser.openMyTab();
		MainActivity activity = main.get();

		assertEquals("码农小张", ((TextView) activity.findViewById(R.id.my_information_nickname)).getText().toString());
		ImageView sex = (ImageView) activity.findViewById(R.id.my_information_sex);
		assertEquals(R.drawable.my_information_sex_men, shadowOf(sex.getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.my_information_find).performClick();
		ListView find = (ListView) activity.findViewById(R.id.my_information_listview);
		assertEquals(View.VISIBLE, find.getVisibility());
		assertEquals(4, find.getAdapter().getCount());
		shadowOf(activity).clearNextStartedActivities();
		find.performItemClick(null, 0, 0);
		assertEquals(FindJobActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent()
				.getClassName());
		find.performItemClick(null, 1, 1);
		assertEquals(BbsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent()
				.getClassName());
		find.performItemClick(null, 3, 3);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void diaryListsMyPostWhichICanLikeCommentAndDelete() throws Exception {
		ProfileUser me = ProfileUser.login("日记作者", 0);
		me.call(Contant.addPost, "content", "今天写完了接口", "location", "无", "city", "深圳市", "log", "114.06", "lat",
				"22.54");
		main = ProfileUser.openMyTab();
		MainActivity activity = main.get();
		final ListView diary = ((PullToRefreshListView) activity.findViewById(R.id.my_information_diary_listview))
				.getRefreshableView();
		waitFor(() -> row(diary) != null);
		assertEquals("今天写完了接口", text(row(diary), R.id.my_diary_content));
		assertEquals("0", text(row(diary), R.id.my_diary_favour_textview));

		row(diary).findViewById(R.id.my_diary_favour_imageview).performClick();
		waitFor(() -> "1".equals(text(row(diary), R.id.my_diary_favour_textview)));

		shadowOf(activity).clearNextStartedActivities();
		row(diary).findViewById(R.id.adapter_my_diary_relativelayout).performClick();
		Intent comment = shadowOf(activity).getNextStartedActivity();
		assertEquals(DynamicCommentActiivty.class.getName(), comment.getComponent().getClassName());
		assertNotNull(comment.getSerializableExtra(DynamicCommentActiivty.COMMENTINFORMATION));

		row(diary).findViewById(R.id.my_diary_cancel).performClick();
		waitFor(() -> row(diary) == null);
		assertEquals(0, me.call(Contant.getUserAllPosts, "user_id", "" + me.id, "pageIndex", "1", "pageSize", "10")
				.getJSONObject("msg").getJSONArray("posts").length());
	}

	/** The first diary row the list shows, or null. */
	private static View row(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.my_diary_content) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
