/*
 * Shows one post passed in through the launching intent, with its header, favour state and a
 * pull-to-refresh list of its replies, and lets the user toggle a favour and send a reply.
 * initView reads the token and user id, fills the header from the intent's DynamicInfo and starts
 * the first load through getHttpData, while setListener wires the refresh, send and click
 * handlers. getHttpData serves both reloading and replying, choosing by isClickEditPost, and each
 * request is given one of three Handlers. Those Handlers close the loading dialog, parse errcode
 * 200 responses and update the views, and a successful reply clears the list and triggers a
 * reload.
 */
package com.drarinor.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.adapter.DynamicCommentListViewAdapter;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.DynamicCommentInfo;
import com.drarinor.domain.DynamicInfo;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.ImageUtils;
import com.drarinor.untils.TimeFromatUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicCommentActiivty extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Extra key under which the launching intent carries the DynamicInfo that initView reads.
	 */
	public static String COMMENTINFORMATION = "comment_information";
	public static int DYNAMICFRAGMENT_REQUESTCODE = 1;
	public static int MYINFORMATIONFRAMENT_REQUESTCODE = 2;
	public static int MYDYNAMIC_REQUESTCODE = 3;
	/**
	 * Result code set before finishing, both from the back image and from the system back key.
	 */
	public static int DYNAMIC_COMMENT_RESULT = 4;

	@Override
	public void setContent_view() {

		setContentView(R.layout.activity_dynamic_comment);
	}

	private ImageView favourImage;
	private TextView nickNameText;
	private TextView postTimeText;
	private TextView contentText;
	private TextView postNumberText;
	private TextView favourNumberText;
	private ImageView backImage;
	private ImageView avatarImage;
	private ImageView dynamicCommentBgImage;
	/**
	 * Created in initImageLoader, which must run before setEditText because setEditText displays
	 * the avatar with these two objects.
	 */
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Current user's id from preferences, defaulting to 0, handed to the adapter.
	 */
	private int user_id;
	private PullToRefreshListView pulltoRefreshListView;
	private ListView listview;
	private ArrayList<DynamicCommentInfo> commentList;
	private DynamicCommentListViewAdapter adapter;
	private EditText editPostEdit;
	/**
	 * Stays null when the intent has no such extra or reading it throws, and setEditText then
	 * leaves the header as laid out.
	 */
	private DynamicInfo commentInformation = null;
	/**
	 * Picks between reload and reply in getHttpData; the send action and a tap on the input set
	 * it, and a pull-down or a successful reply clears it.
	 */
	private boolean isClickEditPost = false;
	/**
	 * Local copy of the favour state, initialised from the intent and flipped by favourHandler
	 * after each successful toggle, since that response is read only for favor_num.
	 */
	private String isFavourState = "";
	private Preferences preferences;
	/**
	 * Token from preferences, an empty string by default, passed to every HttpRequest this class
	 * creates.
	 */
	private String tokenString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bg and fly images are looked up again by id, so they are released even though only
		// bg is kept in a field.
		ImageUtils.releaseImageView(backImage);
		ImageUtils.releaseImageView(avatarImage);
		ImageUtils.releaseImageView(favourImage);
		ImageUtils.releaseImageView((ImageView) findViewById(R.id.dynamic_comment_bg));
		ImageUtils.releaseImageView((ImageView) findViewById(R.id.dynamic_comment_fly));

	}

	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		preferences = Preferences.getInstance(this);
		tokenString = preferences.getStringPreference(Contant.TOKEN, "");
		commentList = new ArrayList<DynamicCommentInfo>();
		// 获取传递过来的帖子信息
		try {
			// A failed read is only printed, so the screen still opens with commentInformation
			// left null.
			if (getIntent() != null) {
				commentInformation = (DynamicInfo) getIntent()
						.getSerializableExtra(COMMENTINFORMATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		user_id = Preferences.getInstance(this).getIntPreference(
				Contant.USER_ID, 0);
		// Must precede setEditText, which uses imageLoader and options.
		initImageLoader();
		dynamicCommentBgImage = (ImageView) findViewById(R.id.dynamic_comment_bg);
		backImage = (ImageView) findViewById(R.id.dynamic_comment_back);
		avatarImage = (ImageView) findViewById(R.id.dynamic_comment_avatar);
		nickNameText = (TextView) findViewById(R.id.dynamic_comment_nickname);
		postTimeText = (TextView) findViewById(R.id.dynamic_comment_time);
		contentText = (TextView) findViewById(R.id.dynamic_comment_content);
		postNumberText = (TextView) findViewById(R.id.dynamic_comment_post_text);
		favourNumberText = (TextView) findViewById(R.id.dynamic_comment_favoru_text);
		favourImage = (ImageView) findViewById(R.id.dynamic_comment_favoru_image);
		editPostEdit = (EditText) findViewById(R.id.dynamic_comment_editpost);
		pulltoRefreshListView = (PullToRefreshListView) findViewById(R.id.dynamic_comment_listView);
		listview = pulltoRefreshListView.getRefreshableView();
		// The adapter is built on the same commentList that commentHandler appends to and that the
		// refresh and reply paths clear.
		adapter = new DynamicCommentListViewAdapter(commentList, this, user_id);
		listview.setAdapter(adapter);
		setEditText();

		// Without a connection no request runs, so the list stays empty until a pull-down
		// succeeds.
		if (HttpRequest.isConnectedInternet(this)) {
			ShowDialog.getInstance().showDialog(this,
					getResources().getString(R.string.Loading));
			getHttpData();

		} else {
			Toast.makeText(this, R.string.internet_not_connect,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void setEditText() {
		if (commentInformation != null) {
			imageLoader.displayImage(commentInformation.getHead(), avatarImage,
					options);
			nickNameText.setText(commentInformation.getNickName());
			postTimeText.setText(TimeFromatUtils.IntToDate(commentInformation
					.getTime()));
			contentText.setText(commentInformation.getContent());
			postNumberText.setText(commentInformation.getPostsNumber() + "");
			favourNumberText.setText(commentInformation.getFavourNumber() + "");
			isFavourState = commentInformation.getFavourState();
			// Any value other than "N", including null, is shown as favoured with green text.
			if ("N".equals(commentInformation.getFavourState())) {
				favourNumberText.setTextColor(getResources().getColor(
						R.color.gray_findjob));
				favourImage
						.setImageResource(R.drawable.dynamic_favour_normal);
			} else {
				favourNumberText.setTextColor(getResources().getColor(
						R.color.green));
				favourImage
						.setImageResource(R.drawable.dynamic_favour_onclick);
			}
		}

	}

	@Override
	public void setListener() {
		favourImage.setOnClickListener(this);
		pulltoRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Forces reload mode so that an earlier tap on the input box does not turn
						// this refresh into a reply.
						isClickEditPost = false;
						if (HttpRequest
								.isConnectedInternet(DynamicCommentActiivty.this)) {
							// Cleared first because commentHandler appends rather than replaces;
							// skipping this would duplicate every reply.
							commentList.clear();
							adapter.notifyDataSetChanged();
							getHttpData();
						} else {
							Toast.makeText(DynamicCommentActiivty.this,
									R.string.internet_not_connect,
									Toast.LENGTH_SHORT).show();
							// No request will finish the refresh here, so the indicator is stopped
							// directly.
							pulltoRefreshListView.onRefreshComplete();
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up only resets the flag; it loads nothing and does not call
						// onRefreshComplete.
						isClickEditPost = false;

					}

				});
		backImage.setOnClickListener(this);
		editPostEdit.setOnClickListener(this);
		editPostEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(final TextView view, int actionId,
					KeyEvent event) {
				// Only this action id triggers a send. Returning true consumes every
				// editor action, including ones this branch ignores.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
					// The keyboard is hidden before the request so the loading dialog and result
					// are visible.
					if (manager.isActive()) {
						manager.hideSoftInputFromWindow(
								view.getApplicationWindowToken(), 0);
					}
					if (!HttpRequest
							.isConnectedInternet(DynamicCommentActiivty.this)) {
						Toast.makeText(DynamicCommentActiivty.this,
								R.string.internet_not_connect,
								Toast.LENGTH_SHORT).show();
					} else {
						ShowDialog.getInstance().showDialog(
								DynamicCommentActiivty.this,
								getResources().getString(R.string.Loading));
						// Send posts the reply, whether or not a tap on the box came first.
						isClickEditPost = true;
						getHttpData();
					}
				}
				return true;
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dynamic_comment_back:
			setResult(DYNAMIC_COMMENT_RESULT);
			finish();
			break;
		case R.id.dynamic_comment_favoru_image:
			if (!HttpRequest.isConnectedInternet(this)) {
				Toast.makeText(this, R.string.internet_not_connect,
						Toast.LENGTH_SHORT).show();
			} else {
				ShowDialog.getInstance().showDialog(this,
						getResources().getString(R.string.Loading));
				getFavourHttpData();
			}
			break;
		case R.id.dynamic_comment_editpost:
			// Only marks reply mode; the reply itself is sent from the editor's send action.
			isClickEditPost = true;

			break;
		default:
			break;
		}

	}

	private Handler favourHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			// what 1 carries a response body and 0 means a timeout; any other value only dismisses
			// the dialog.
			if (msg.what == 1) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getInt("errcode") == 200) {
						JSONObject msgObject = jsonObject
								.getJSONObject("msg");
						// A null favor_num is shown as 0 rather than throwing from getInt.
						if (!msgObject.isNull("favor_num")) {
							favourNumberText
									.setText(msgObject.getInt("favor_num")
											+ "");
						} else {
							favourNumberText.setText("0");
						}

						// Flips the state locally; for example "N" becomes "Y" with green text and
						// the clicked icon, and the next successful toggle turns it back to "N".
						if ("N".equals(isFavourState)) {
							isFavourState = "Y";
							favourNumberText.setTextColor(getResources()
									.getColor(R.color.green));
							favourImage
									.setImageResource(R.drawable.dynamic_favour_onclick);
						} else {
							isFavourState = "N";
							favourNumberText.setTextColor(getResources()
									.getColor(R.color.gray_findjob));
							favourImage
									.setImageResource(R.drawable.dynamic_favour_normal);
						}

					} else {
						// On a non-200 errcode the state and icon stay as they were and the
						// server's msg text is shown.
						Toast.makeText(DynamicCommentActiivty.this,
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 0) {
				Toast.makeText(DynamicCommentActiivty.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	private void getFavourHttpData() {
		// post_id travels in the query string with a null body, sent as POST with the token.
		HttpRequest asysHttp = new HttpRequest(Contant.uri + Contant.addFavour
				+ "?post_id=" + commentInformation.getPost_id(), null,
				favourHandler, HttpRequest.POST, tokenString);
		asysHttp.execute();

	}

	Handler replyDynamicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("-------replyDynamicHandler-------------", msg.obj.toString());
			ShowDialog.getInstance().dismissDialog();

			if (msg.what == 1) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getInt("errcode") == 200) {
						// The input is emptied only on success, so a failed reply keeps the typed
						// text for another try.
						editPostEdit.setText("");
						// The result is discarded, but a missing msg object throws JSONException
						// and skips the reload and the success toast.
						jsonObject.getJSONObject("msg");
						commentList.clear();
						adapter.notifyDataSetChanged();
						// Reset before getHttpData so the call reloads the detail instead of
						// posting the same reply again.
						isClickEditPost = false;
						getHttpData();
						Toast.makeText(DynamicCommentActiivty.this, "发表评论成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(DynamicCommentActiivty.this,
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			} else {
				Toast.makeText(DynamicCommentActiivty.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	Handler commentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("----------DynamicCommentActivity-------", msg.obj.toString());
			ShowDialog.getInstance().dismissDialog();
			if (msg.what == 1) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getInt("errcode") == 200) {
						JSONObject msgObject = jsonObject.getJSONObject("msg");
						// When reply_post_detail is null nothing updates, including the reply and
						// favour counts.
						if (!msgObject.isNull("reply_post_detail")) {
							JSONArray replyPostDetailArray = msgObject
									.getJSONArray("reply_post_detail");
							// Each array entry becomes one appended item; three entries add three
							// rows after whatever the list already holds.
							for (int i = 0; i < replyPostDetailArray.length(); i++) {
								DynamicCommentInfo commentInfo = new DynamicCommentInfo();
								JSONObject obj = replyPostDetailArray
										.getJSONObject(i);
								commentInfo.setAvatar(obj.getString("head"));
								commentInfo.setContent(obj.getString("content"));
								commentInfo
										.setPost_id(obj.getInt("post_id"));
								commentInfo.setPost_reply_id(obj
										.getInt("post_reply_id"));
								commentInfo.setTime(obj.getInt("time"));
								// user_id is optional and is left at the DynamicCommentInfo
								// default when null.
								if (!obj.isNull("user_id")) {
									commentInfo
											.setUser_id(obj.getInt("user_id"));
								}
								commentList.add(commentInfo);
							}
							JSONObject postDetailObject = msgObject
									.getJSONObject("post_detail");
							postNumberText.setText(postDetailObject
									.getInt("reply_num") + "");
							if (!postDetailObject.isNull("favor_num")) {
								favourNumberText.setText(postDetailObject
										.getInt("favor_num") + "");
							} else {
								favourNumberText.setText("0");
							}
							// Hands the refreshed list to the adapter after the counts are updated
							// from post_detail.
							adapter.setUpdata(commentList);
						}
					} else {
						Toast.makeText(DynamicCommentActiivty.this,
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
					// Runs after both errcode branches, so the pull-down indicator stops whether
					// or not errcode was 200.
					pulltoRefreshListView.onRefreshComplete();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				Toast.makeText(DynamicCommentActiivty.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
				pulltoRefreshListView.onRefreshComplete();
			}
		}
	};

	/**
	 * Either reloads the post detail or sends a reply, depending on isClickEditPost. The flag is
	 * set by the editor's send action (and a tap on the input box), and cleared by pull-down and
	 * after a successful reply.
	 */
	private void getHttpData() {
		if (!isClickEditPost) {
			// Reload mode fetches the post detail by post_id with GET, and commentHandler fills
			// the list.
			HttpRequest asynHttp = new HttpRequest(Contant.uri
					+ Contant.getPostDetail + "?post_id="
					+ commentInformation.getPost_id(), null, commentHandler, HttpRequest.GET,
					tokenString);
			asynHttp.execute();
		} else {
			// An empty input closes the loading dialog opened by the editor action, shows a toast
			// and sends nothing.
			if (TextUtils.isEmpty(editPostEdit.getText().toString())) {
				ShowDialog.getInstance().dismissDialog();
				Toast.makeText(DynamicCommentActiivty.this, "内容不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// The text is URI-encoded into the query string, so "a b" is sent as "a%20b".
				HttpRequest asynHttp = new HttpRequest(Contant.uri
						+ Contant.replyPost + "?post_id="
						+ commentInformation.getPost_id() + "&content="
						+ Uri.encode(editPostEdit.getText().toString()), null,
						replyDynamicHandler, HttpRequest.POST, tokenString);
				asynHttp.execute();
			}
		}
	}

	private void initImageLoader() {
		// Each object is built only once, so calling this again keeps the existing loader and
		// options.
		if (imageLoader == null)
			imageLoader = ImageLoader.getInstance();
		if (options == null)
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_avatar)
					.showImageOnFail(R.drawable.default_avatar)
					.showStubImage(R.drawable.default_avatar).cacheInMemory()
					.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// The global loader is configured through ImageUtils only if no earlier screen has
		// initialised it.
		if (!imageLoader.isInited()) {
			ImageUtils.initImageLoader(this);
		}

	}

	@Override
	public void onBackPressed() {
		// Same result code as the back image, so callers see one code for both ways of leaving.
		setResult(DYNAMIC_COMMENT_RESULT);
		finish();
	}
}
