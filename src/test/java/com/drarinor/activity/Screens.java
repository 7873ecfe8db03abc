package com.drarinor.activity;

import static com.drarinor.TestUtil.text;
import static com.drarinor.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravonor.codemonkey.R;
import com.drarinor.domain.HomePersonInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper for the screens: moves from screen to screen as the app does. */
public class Screens {

	/** Waits for the next activity that from starts, checks its class and creates it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = started(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the view and creates the activity it starts. */
	public static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		click(from, id);
		return next(from, type);
	}

	/** Waits for the next intent that from starts and takes it. */
	public static Intent started(final Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Clicks and waits for the toast it leads to; returns its text. */
	public static String clickForToast(Activity activity, int id) {
		final int shown = ShadowToast.shownToastCount();
		click(activity, id);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Hands a picture to the screen's avatar request and waits for the upload: one waiting dialog, closed after it. */
	public static void upload(Activity activity, Intent request, Intent picture) {
		final int dialogs = ShadowDialog.getShownDialogs().size(), toasts = ShadowToast.shownToastCount();
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, picture);
		waitFor(() -> ShadowToast.shownToastCount() > toasts && "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	public static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	public static String newEmail() {
		return "u" + System.nanoTime() + "@mail.example";
	}

	/** Logs in on Login_Main as the user types it and returns the intent for MainActivity. */
	public static Intent login(String name, String password) {
		Login_Main login = Robolectric.buildActivity(Login_Main.class).setup().get();
		type(login, R.id.login_username, name);
		type(login, R.id.login_password, password);
		click(login, R.id.login_btn);
		Intent intent = started(login);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The rows the Home tab's list adapter holds now. */
	public static List<HomePersonInfo> rows(Activity main) {
		ListAdapter adapter = ((PullToRefreshListView) main.findViewById(R.id.home_waterdrop_listview))
				.getRefreshableView().getAdapter();
		List<HomePersonInfo> out = new ArrayList<HomePersonInfo>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof HomePersonInfo) {
				out.add((HomePersonInfo) adapter.getItem(i));
			}
		}
		return out;
	}

	/** Opens the user detail screen from row i of the Home tab's list, once it has loaded. */
	public static UserDetailActivity openFromHome(Activity main, int i) {
		waitFor(() -> rows(main).size() > i);
		((PullToRefreshListView) main.findViewById(R.id.home_waterdrop_listview)).getRefreshableView()
				.performItemClick(null, i + 1, i + 1);
		UserDetailActivity detail = next(main, UserDetailActivity.class);
		waitFor(() -> text(detail, R.id.user_detail_nickname).length() > 0);
		return detail;
	}

	/** A pull gesture as the list reports it to the screen's listener. */
	@SuppressWarnings("unchecked")
	public static void pull(Activity activity, int listId, boolean up) throws Exception {
		PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(listId);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
		if (up) {
			l.onPullUpToRefresh(list);
		} else {
			l.onPullDownToRefresh(list);
		}
	}

	/** The root of the view a popup was shown at (PopupWindow keeps it in mParentRootView). */
	@SuppressWarnings("unchecked")
	public static View anchorRoot(PopupWindow pop) throws Exception {
		Field field = PopupWindow.class.getDeclaredField("mParentRootView");
		field.setAccessible(true);
		return ((WeakReference<View>) field.get(pop)).get();
	}

	/** The editor of my profile, from main's My tab avatar, once its data has come. */
	public static EditInformationActivity openEditor(Activity main) {
		shadowOf(main).clearNextStartedActivities();
		EditInformationActivity edit = open(main, R.id.my_information_head, EditInformationActivity.class);
		assertEquals(EditInformationActivity.myInformationAction, edit.getIntent().getAction());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return edit;
	}
}
