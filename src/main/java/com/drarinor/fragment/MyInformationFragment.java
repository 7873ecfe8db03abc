/*
 * Shows the header (avatar, nickname, gender) of the user whose id, token and profile are kept in
 * Preferences, above two switchable lists: a fixed four-entry menu and a paged list of the user's
 * own posts loaded from the server. getHttpData sends a GET for the current pageIndex, and
 * myDynamicHandler parses the reply into DynamicInfo objects appended to diaryList. The inner
 * MyDiaryAdapter holds that same list object, so each clear or append is followed by
 * notifyDataSetChanged. The adapter also runs inline video playback through fragment fields
 * (currentIndex, mVideoView, playPosition, isPaused, isPlaying) that getView, the scroll listener
 * and the player callbacks all read and write. A delete goes from the adapter's request to
 * deleteDynamicHandler, which passes the row index to the fragment's deleteHandler; a like goes
 * through setIsList and mListener.
 */
package com.drarinor.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.drarinor.activity.BbsActivity;
import com.drarinor.activity.BidVideoActivity;
import com.drarinor.activity.DynamicCommentActiivty;
import com.drarinor.activity.EditInformationActivity;
import com.drarinor.activity.FindJobActivity;
import com.drarinor.activity.MainActivity;
import com.drarinor.activity.SettingActivity;
import com.drarinor.adapter.AddPostPhotoGalleryAdapter;
import com.drarinor.adapter.DynamicGalleryAdapter;
import com.drarinor.adapter.MyInformationListviewAdapter;
import com.drarinor.browseimage.ImagePagerActivity;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.DynamicInfo;
import com.drarinor.domain.MyInformationInfo;
import com.drarinor.http.HttpRequest;
import com.drarinor.http.HttpRequestThread;
import com.drarinor.untils.ImageItem;
import com.drarinor.untils.ImageUtils;
import com.drarinor.untils.TimeFromatUtils;
import com.drarinor.widget.CircleImageView;
import com.drarinor.widget.SpaceItemDecoration;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的信息界面
 */
@SuppressLint("NewApi")
public class MyInformationFragment extends Fragment implements View.OnClickListener {

	private ImageView moneyImage;
	private ImageView setImage;
	private CircleImageView editInformationImage;
	private ImageView sexInformationImage;
	private TextView nickNameText;
	private ImageView diaryImage;
	private ImageView findImage;

	private ListView findListview = null; // 求职列表
	private ListView diaryListView = null; // 日记列表
	private MyInformationListviewAdapter informationAdapter = null; // 求职适配器
	private ArrayList<MyInformationInfo> informationList; // 求职列表数据源
	private ArrayList<DynamicInfo> diaryList; // 日记列表数据源

	private PullToRefreshListView diaryPulltoRefreshListview = null; // 日记下拉刷新listview
	private MyDiaryAdapter diaryAdapter = null; // 日记适配器
	private ImageLoader imageLoader; // 下载图片信息
	private DisplayImageOptions options; // 下载图片信息

	/**
	 * 1-based page that getHttpData requests; pull-down resets it to 1 and pull-up moves it
	 * forward.
	 */
	private int pageIndex = 1;
	/**
	 * Page count from the last successful reply, which pull-up compares pageIndex against. It
	 * stays 0 until a reply arrives, so a pull-up before then takes the last-page branch and sets
	 * pageIndex to 1.
	 */
	private int totalPage; // 保存总页数
	/**
	 * Root view from onCreateView; initView finds every child through it, so it must be set before
	 * initView runs.
	 */
	private View view;

	private Preferences preferences; // 个人信息sharepreferences
	/**
	 * The single VideoView in use, taken from the row at currentIndex when that row is bound; null
	 * until the first play.
	 */
	private VideoView mVideoView;
	// 视频控制条
	MediaController mMediaCtrl;

	/**
	 * Playback offset in milliseconds, saved when the playing row scrolls out of sight; -1 means
	 * start from the beginning.
	 */
	private int playPosition = -1;
	private boolean isPaused = false;// 是否是暂停
	/**
	 * True from the moment a row's player is set up until it is paused by scrolling, recycled or
	 * finished.
	 */
	private boolean isPlaying = false;

	/**
	 * Adapter position of the row chosen for playback, or -1 when none; the play button sets it
	 * and completion clears it.
	 */
	private int currentIndex = -1;
	/**
	 * Touch-down coordinates, compared on touch-up to tell a tap from a drag.
	 */
	private float xInView;
	private float yInView;

	/**
	 * Counts onStart calls; setUserVisibleHint reloads only while it equals 1.
	 */
	private int isFristIn = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtained before onCreateView, because initView and getHttpData read the user's id, token
		// and profile from it.
		preferences = Preferences.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent. initView has to run before setListener, since setListener
		// attaches to the views that initView finds.
		view = inflater.inflate(R.layout.activity_my_information, null);
		// 初始化
		initView();
		// 设置监听
		setListener();
		return view;
	}

	/**
	 * Runs on every visibility change, visible or not, and marks tab 1 as current each time. A
	 * reload happens only after the first onStart and before the second: a call before the
	 * fragment starts sees isFristIn 0 and does nothing. A reload shows the loading dialog,
	 * empties the list and fetches again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		MainActivity.currentTabIndex = 1;
		if (isFristIn == 1) {
			if (HttpRequest.isConnectedInternet(getActivity())) {
				ShowDialog.getInstance().showDialog(getActivity(),
						getResources().getString(R.string.Loading));
				diaryList.clear();
				diaryAdapter.notifyDataSetChanged();
				getHttpData();
			} else {
				Toast.makeText(getActivity(), R.string.internet_not_connect,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Each start raises the counter, so from the second start on setUserVisibleHint no longer
	 * reloads.
	 */
	@Override
	public void onStart() {
		super.onStart();
		isFristIn++;
	}

	/**
	 * Suspends the player here as well as in onStop, so whichever runs, the video's resources are
	 * let go.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mVideoView != null) {
			mVideoView.suspend();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		if (mVideoView != null) {
			mVideoView.suspend();
		}
	}

	/**
	 * 初始化数据
	 */
	public void initView() {
		// The image loader and the four menu entries must exist before the avatar display and the
		// menu adapter below use them.
		initImageLoader(); // 初始化图片下载信息
		initList(); // 初始化求职数据源

		moneyImage = (ImageView) view.findViewById(R.id.my_information_money);
		setImage = (ImageView) view.findViewById(R.id.my_information_set);
		editInformationImage = (CircleImageView) view
				.findViewById(R.id.my_information_head);
		sexInformationImage = (ImageView) view
				.findViewById(R.id.my_information_sex);
		nickNameText = (TextView) view.findViewById(R.id.my_information_nickname);
		diaryImage = (ImageView) view.findViewById(R.id.my_information_diary);
		findImage = (ImageView) view.findViewById(R.id.my_information_find);
		findListview = (ListView) view.findViewById(R.id.my_information_listview);

		diaryPulltoRefreshListview = (PullToRefreshListView) view
				.findViewById(R.id.my_information_diary_listview);

		findListview.setVisibility(View.GONE); // 不显示求职列表
		informationAdapter = new MyInformationListviewAdapter(getActivity(),
				informationList); // 初始化求职适配器
		findListview.setAdapter(informationAdapter); // 设置求职适配器

		// The adapter keeps this very list, so later clear and add calls on diaryList show once
		// notifyDataSetChanged runs. deleteHandler is passed along so that row removals come back
		// to the fragment.
		diaryList = new ArrayList<DynamicInfo>();
		diaryAdapter = new MyDiaryAdapter(getActivity(), diaryList,
				deleteHandler);
		// BOTH lets the list be pulled down to reload and pulled up for the next page.
		diaryPulltoRefreshListview
				.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		diaryListView = diaryPulltoRefreshListview.getRefreshableView(); // 获取下拉刷新ListView
		diaryListView.setAdapter(diaryAdapter);

		// With no saved avatar the loader shows its empty-URI placeholder; with no saved nickname
		// the text is blank.
		imageLoader.displayImage(
				preferences.getStringPreference(Contant.HEAD, ""),
				editInformationImage, options);
		nickNameText.setText(preferences.getStringPreference(Contant.NICKNAME,
				""));
		// Gender 0, which is also the default when nothing is saved, picks the women icon; any
		// other value picks the men icon.
		if (preferences.getIntPreference(Contant.GENDER, 0) == 0) {
			sexInformationImage.setImageDrawable(getResources().getDrawable(
					(R.drawable.my_information_sex_women)));
		} else {
			sexInformationImage.setImageDrawable(getResources().getDrawable(
					(R.drawable.my_information_sex_men)));
		}
	}

	/**
	 * 设置监听
	 */
	public void setListener() {
		moneyImage.setOnClickListener(this);
		setImage.setOnClickListener(this);
		editInformationImage.setOnClickListener(this);
		diaryImage.setOnClickListener(this);
		findImage.setOnClickListener(this);
		// Only positions 0 and 1 of the four menu entries start an activity; taps on the other two
		// do nothing.
		findListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Intent intent = new Intent();
				switch (pos) {
				case 0:
					intent.setClass(getActivity(), FindJobActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent.setClass(getActivity(), BbsActivity.class);
					startActivity(intent);
					break;
				}
			}
		});
		// 下拉刷新监听事件
		diaryPulltoRefreshListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// Pull-down restarts from page 1 and empties the list before the reply
						// arrives. When offline, the list stays as it was.
						if (HttpRequest
								.isConnectedInternet(getActivity())) {
							pageIndex = 1;
							diaryList.clear();
							diaryAdapter.notifyDataSetChanged();
							getHttpData();
						} else {
							Toast.makeText(getActivity(),
									R.string.internet_not_connect,
									Toast.LENGTH_SHORT).show();
							// Ends the pull indicator here, since no request is sent that could
							// end it.
							diaryPulltoRefreshListview.onRefreshComplete();
						}
					}

					// 上拉加载
					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						if (HttpRequest
								.isConnectedInternet(getActivity())) {
							// Example: with totalPage 3 and pageIndex 2, page 3 is fetched and
							// appended below the rows already shown.
							if (pageIndex < totalPage) { // 判断数据是否已经加载完毕
								pageIndex++;
								getHttpData();
							} else {
								// At or past the last page, pageIndex moves one beyond totalPage
								// and the request is still sent. For example, totalPage 3 with
								// pageIndex 3 requests page 4, whose response handler ends the
								// pull-up indicator.
								pageIndex = totalPage + 1;
								getHttpData();
								Toast.makeText(getActivity(), "没有更多数据。。。",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(),
									R.string.internet_not_connect,
									Toast.LENGTH_SHORT).show();
							diaryPulltoRefreshListview.onRefreshComplete();
						}
					}
				});

		// 列表滚动时，正在播放的视频移出可见范围则暂停
		diaryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The playing row counts as gone once it lies above the first or below the last
				// visible position. The offset is saved and the pause flag set so that the next
				// bind of that row calls start() instead of loading the path again.
				if ((currentIndex < firstVisibleItem || currentIndex > diaryListView
						.getLastVisiblePosition()) && isPlaying) {
					System.out.println("滑动的：" + mVideoView.toString());
					playPosition = mVideoView.getCurrentPosition();
					mVideoView.pause();
					mVideoView.setMediaController(null);
					isPaused = true;
					isPlaying = false;
					System.out.println("视频已经暂停：" + playPosition);
				}
			}
		});
	}

	/**
	 * 功能：初始化数据
	 */
	private void initList() {
		// Four menu entries that share one content string and differ in title and icon; their
		// order fixes the positions the menu click listener switches on.
		informationList = new ArrayList<MyInformationInfo>();
		informationList.add(new MyInformationInfo(getResources().getString(
				R.string.my_information_job_title), getResources().getString(
				R.string.my_information_job_content),
				R.drawable.my_information_job));
		informationList.add(new MyInformationInfo(getResources().getString(
				R.string.my_information_forum_title), getResources().getString(
				R.string.my_information_job_content),
				R.drawable.my_information_forum));
		informationList
				.add(new MyInformationInfo(
						getResources().getString(
								R.string.my_information_cool_knowable_title),
						getResources().getString(
								R.string.my_information_job_content),
						R.drawable.my_information_cool_knowledge));
		informationList.add(new MyInformationInfo(getResources().getString(
				R.string.my_information_joke), getResources().getString(
				R.string.my_information_job_content),
				R.drawable.my_information_joke));
	}

	// 监听事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.my_information_money:
			Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.my_information_head:
			Intent editIntent = new Intent();
			editIntent.setAction("com.drarinor.fragment.MyInformationFragment");
			editIntent.setClass(getActivity(), EditInformationActivity.class);
			startActivity(editIntent);
			break;
		case R.id.my_information_set:
			Intent setIntent = new Intent();
			setIntent.setClass(getActivity(), SettingActivity.class);
			startActivity(setIntent);
			break;
		// Showing the post list always fetches afresh and replaces the rows; when offline, the old
		// rows stay.
		case R.id.my_information_diary:
			findListview.setVisibility(View.GONE);
			diaryPulltoRefreshListview.setVisibility(View.VISIBLE);
			diaryImage.setImageDrawable(getResources().getDrawable(
					(R.drawable.my_information_diary_1)));
			findImage.setImageDrawable(getResources().getDrawable(
					(R.drawable.my_information_find_2)));

			if (HttpRequest
					.isConnectedInternet(getActivity())) {
				ShowDialog.getInstance().showDialog(getActivity(),
						getResources().getString(R.string.Loading));
				diaryList.clear();
				diaryAdapter.notifyDataSetChanged();
				getHttpData();
			} else {
				Toast.makeText(getActivity(), R.string.internet_not_connect,
						Toast.LENGTH_SHORT).show();
			}

			break;
		// The menu list needs no fetch, because initList built its entries.
		case R.id.my_information_find:
			findListview.setVisibility(View.VISIBLE);
			diaryPulltoRefreshListview.setVisibility(View.GONE);
			diaryImage.setImageDrawable(getResources().getDrawable(
					(R.drawable.my_information_diary_2)));
			findImage.setImageDrawable(getResources().getDrawable(
					(R.drawable.my_information_find_1)));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any child screen that returns DYNAMIC_COMMENT_RESULT
		// triggers a reload, whatever the request code.
		if (resultCode == DynamicCommentActiivty.DYNAMIC_COMMENT_RESULT) {
			if (HttpRequest.isConnectedInternet(getActivity())) {
				ShowDialog.getInstance().showDialog(getActivity(),
						getResources().getString(R.string.Loading));
				diaryList.clear();
				diaryAdapter.notifyDataSetChanged();
				getHttpData();
			} else {
				Toast.makeText(getActivity(), R.string.internet_not_connect,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 功能：删除动态
	 */
	Handler deleteHandler = new Handler() {
		// msg.what carries the adapter position to remove and obj the server reply; for example,
		// what 2 removes the third row. A message without obj, such as the empty one sent after a
		// failed delete, changes nothing.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				diaryList.remove(msg.what);
				// setUpdata gets the same list back and redraws it.
				diaryAdapter.setUpdata(diaryList, deleteHandler);
			}
		};
	};

	private void getHttpData() {
		// Example: user id 42 on page 2 gives ...?user_id=42&pageSize=10&pageIndex=2; a missing id
		// is sent as 0 and a missing token as an empty string. The reply goes to myDynamicHandler.
		HttpRequest asynHttp = new HttpRequest(Contant.uri
				+ Contant.getUserAllPosts + "?user_id="
				+ preferences.getIntPreference(Contant.USER_ID, 0)
				+ "&pageSize=10&pageIndex=" + pageIndex, null, myDynamicHandler,
				HttpRequest.GET, preferences.getStringPreference(Contant.TOKEN,
						""));
		asynHttp.execute();
	}

	/**
	 * Working values that myDynamicHandler reuses for each post's picture list.
	 */
	private String[] photoPathString;
	private String photoPath = null;
	/**
	 * what 1 means a reply arrived and any other value means the request failed. The loading
	 * dialog is dismissed first, whatever the outcome.
	 */
	private Handler myDynamicHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			if (msg.what == 1) {
				if (msg.obj.toString() != null) {
					try {
						Log.e("-----------MyInformationFragment-------------",
								msg.obj.toString());
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						if (jsonObject.getInt("errcode") == 200) {
							JSONObject msgObject = jsonObject
									.getJSONObject("msg");
							// A total of 0 stops here with a notice and leaves the list as it is,
							// which after a refresh is already empty.
							if (msgObject.has("totalRecoder")) {
								if (msgObject.getInt("totalRecoder") == 0) {
									Toast.makeText(getActivity(),
											"无数据。。。",
											Toast.LENGTH_SHORT).show();
									diaryPulltoRefreshListview
											.onRefreshComplete();
									return;
								}
							}
							JSONObject obj2 = jsonObject.getJSONObject("msg");
							// totalPage is read again from every page, so pull-up always compares
							// against the latest count.
							totalPage = obj2.getInt("totalPage");
							JSONArray postsArray = obj2
									.getJSONArray("posts");
							// Posts are appended, so successive pages build up in order; a refresh
							// empties the list before sending its request.
							for (int i = 0; i < postsArray.length(); i++) {
								ArrayList<ImageItem> photoArraylist = new ArrayList<ImageItem>();
								DynamicInfo dynamicInfo = new DynamicInfo();
								JSONObject postObject = new JSONObject();
								postObject = postsArray.getJSONObject(i);
								dynamicInfo.setLocation(postObject
										.getString("location"));
								dynamicInfo
										.setNickName(postObject.getString("nickname"));
								// Nullable numbers fall back to 0, and a null video_url becomes an
								// empty string, which getView treats as no video.
								if (!postObject.isNull("favor_num")) {
									dynamicInfo.setFavourNumber(postObject
											.getInt("favor_num"));
								} else {
									dynamicInfo.setFavourNumber(0);
								}
								if (!postObject.isNull("reply_num")) {
									dynamicInfo.setPostsNumber(postObject
											.getInt("reply_num"));
								} else {
									dynamicInfo.setPostsNumber(0);
								}
								dynamicInfo.setPost_id(postObject.getInt("post_id"));
								if (!postObject.isNull("log")) {
									dynamicInfo.setLog(postObject.getDouble("log"));
								} else {
									dynamicInfo.setLog(0);
								}
								if (!postObject.isNull("lat")) {
									dynamicInfo.setLag(postObject.getDouble("lat"));
								} else {
									dynamicInfo.setLag(0);
								}
								dynamicInfo.setCity(postObject.getString("city"));
								dynamicInfo
										.setCityName(postObject.getString("city_id"));
								dynamicInfo
										.setContent(postObject.getString("content"));
								dynamicInfo.setTime(postObject.getInt("time"));
								// head is set only when present; otherwise DynamicInfo keeps
								// whatever default it has.
								if (!postObject.isNull("head")) {
									dynamicInfo.setHead(postObject.getString("head"));
								}
								if (!postObject.isNull("video_url")) {
									dynamicInfo.setVideoPath(postObject
											.getString("video_url"));
								} else {
									dynamicInfo.setVideoPath("");
								}

								if (!postObject.isNull("pic_url")) {
									photoPath = postObject.getString("pic_url");
								} else {
									photoPath = "";
								}
								// pic_url is a comma-separated list: "a.jpg,b.jpg" gives two
								// ImageItems in that order. An empty value or the text "null"
								// leaves the photo list null, which hides the row's gallery.
								if (!TextUtils.isEmpty(photoPath)
										&& !"null".equals(photoPath)) {
									photoPathString = postObject.getString("pic_url")
											.split(",");
									for (int m = 0; m < photoPathString.length; m++) {
										ImageItem item = new ImageItem();
										item.imagePath = photoPathString[m];
										photoArraylist.add(item);
									}
									dynamicInfo
											.setPhotoPaht(photoArraylist); // 保存图片
								} else {
									dynamicInfo.setPhotoPaht(null);
								}
								// favor_state is kept as text; the adapter treats "N" as not liked
								// and any other value as liked.
								dynamicInfo.setFavourState(postObject
										.getString("favor_state"));
								diaryList.add(dynamicInfo);
							}
							diaryAdapter.notifyDataSetChanged();
							diaryPulltoRefreshListview.onRefreshComplete();
						} else {
							// For other codes, msg holds error text, which is shown as it is.
							Toast.makeText(getActivity(),
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
							diaryPulltoRefreshListview.onRefreshComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					diaryPulltoRefreshListview.onRefreshComplete();
				}
			} else {
				Toast.makeText(getActivity(), "网络连接超时",
						Toast.LENGTH_SHORT).show();
				diaryPulltoRefreshListview.onRefreshComplete();
			}
		}
	};

	/**
	 * 日记适配器
	 */
	public class MyDiaryAdapter extends BaseAdapter {

		/**
		 * This is an inner class so that rows can read and change the fragment's playback fields
		 * and call the fragment's startActivityForResult; the list it holds is the fragment's
		 * diaryList.
		 */
		private ImageLoader imageLoader = null;
		private DisplayImageOptions options = null;
		/**
		 * Shared by all rows and reassigned on every getView, so it refers to the row bound most
		 * recently.
		 */
		private RecyclerView photoGallery;
		private DynamicGalleryAdapter galleryAdapter = null;
		private Context mContext;
		private String tokenString;
		private Preferences preferences;
		private ProgressDialog pd;

		private ArrayList<DynamicInfo> list;
		private Handler deleteHandler;

		/**
		 * The token is read once here, so later requests from this adapter keep using that value.
		 */
		public MyDiaryAdapter(Context context, ArrayList<DynamicInfo> list,
				Handler handler) {
			this.mContext = context;
			this.list = list;
			this.deleteHandler = handler;
			initImageLoader();
			preferences = Preferences.getInstance(context);
			tokenString = preferences.getStringPreference(Contant.TOKEN, "");
		}

		/**
		 * Replaces the list and handler, then redraws; the fragment passes back the list it
		 * already shares.
		 */
		public void setUpdata(ArrayList<DynamicInfo> list, Handler handler) {
			this.list = list;
			this.deleteHandler = handler;
			initImageLoader();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty rather than failing.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int pos) {
			return list != null ? list.get(pos) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			ViewHolder holder;
			final int mPosition = pos;
			final int postion = pos;
			// Child views are found once per inflated row and kept in the ViewHolder; the gallery
			// is looked up again on every bind instead.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_my_diary, null);
				holder.relativeLayout = (RelativeLayout) view
						.findViewById(R.id.adapter_my_diary_relativelayout);
				holder.monthBg = (ImageView) view
						.findViewById(R.id.my_diary_month_bg);
				holder.monthText = (TextView) view
						.findViewById(R.id.my_diary_month);
				holder.dayText = (TextView) view.findViewById(R.id.my_diary_day);
				holder.timeText = (TextView) view
						.findViewById(R.id.my_diary_time);
				holder.contextText = (TextView) view
						.findViewById(R.id.my_diary_content);
				holder.locationText = (TextView) view
						.findViewById(R.id.my_diary_location);
				holder.cancelText = (TextView) view
						.findViewById(R.id.my_diary_cancel);
				holder.favourText = (TextView) view
						.findViewById(R.id.my_diary_favour_textview);
				holder.postText = (TextView) view
						.findViewById(R.id.my_diary_post_textview);
				holder.favourImage = (ImageView) view
						.findViewById(R.id.my_diary_favour_imageview);
				holder.postImage = (ImageView) view
						.findViewById(R.id.my_diary_post_imageview);
				holder.videoRelative = (RelativeLayout) view
						.findViewById(R.id.my_diary_videoview_relativelayout);
				holder.videoImage = (ImageView) view
						.findViewById(R.id.my_diary_video_image);
				holder.videoPlayBtn = (ImageButton) view
						.findViewById(R.id.my_diary_video_play_btn);
				holder.mProgressBar = (ProgressBar) view
						.findViewById(R.id.my_diary_progressbar);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			photoGallery = (RecyclerView) view
					.findViewById(R.id.my_diary_gallery);
			final ViewHolder capturedHolder = holder;
			holder.contextText.setText(list.get(pos).getContent());
			// The location line is rebuilt from empty on each bind: city, then city name, then "·"
			// and the place. Empty parts and the text "null" are skipped, and so is a place of
			// "无". For example, city "A", an empty city name and place "B" give "A·B".
			holder.locationText.setText("");
			if (!TextUtils.isEmpty(list.get(pos).getCity()) && !"null".equals(list.get(pos).getCity())) {
				holder.locationText.append(list.get(pos).getCity());
			}
			if (!TextUtils.isEmpty(list.get(pos).getCityName()) && !"null".equals(list.get(pos).getCityName())) {
				holder.locationText.append(list.get(pos).getCityName());
			}
			if (!TextUtils.isEmpty(list.get(pos).getLocation()) && !"无".equals(list.get(pos).getLocation())) {
				holder.locationText.append("·" + list.get(pos).getLocation());
			}
			holder.favourText.setText(list.get(pos).getFavourNumber() + "");
			holder.postText.setText(list.get(pos).getPostsNumber() + "");
			// Only exactly "N" gives the not-liked style; any other value, null included, shows
			// the liked style.
			if ("N".equals(list.get(pos).getFavourState())) {
				holder.favourText.setTextColor(mContext.getResources().getColor(
						R.color.gray_findjob));
				holder.favourImage
						.setImageResource(R.drawable.dynamic_favour_normal);
			} else {
				holder.favourText.setTextColor(mContext.getResources().getColor(
						R.color.green));
				holder.favourImage
						.setImageResource(R.drawable.dynamic_favour_onclick);
			}
			// The text from IntToDate is split on "-": part 1 is the month, and part 2 starts with
			// the day and holds the time at characters 3 to 8. Only the month part is compared
			// with the previous row, so consecutive posts from the same month share one header.
			timeString = TimeFromatUtils.IntToDate(list.get(pos).getTime());
			timeBuffer = timeString.split("-");
			if (pos > 0) { // 当position大于0的时候，获取上一条数据中的月份，和上一条数据中的月份比较
				if (timeBuffer[1].equals(TimeFromatUtils.IntToDate(
						list.get(pos - 1).getTime()).split("-")[1])) { // 判断当前的月份和上一个月份是否相等
																		// 相等则隐藏月份
					holder.monthText.setVisibility(View.GONE);
					holder.monthBg.setVisibility(View.GONE);
				} else { // 否则显示月份
					holder.monthText.setVisibility(View.VISIBLE);
					holder.monthBg.setVisibility(View.VISIBLE);
				}
			} else { // position为0的时候显示月份
				holder.monthText.setVisibility(View.VISIBLE);
				holder.monthBg.setVisibility(View.VISIBLE);
			}
			// Example: month "08" is shown as "8".
			if (timeBuffer[1].startsWith("0")) {
				timeBuffer[1] = timeBuffer[1].substring(1); // 去掉月份首位0
			}
			holder.monthText.setText(timeBuffer[1]);
			// The time is taken before the day is trimmed, because trimming shortens the part. For
			// a part such as "05 14:30", the time is "14:30" and the day is "5".
			holder.timeText.setText(timeBuffer[2].substring(3, 8));
			if (timeBuffer[2].startsWith("0")) {
				timeBuffer[2] = timeBuffer[2].substring(1, 2); // 去掉日期首位0
			} else {
				timeBuffer[2] = timeBuffer[2].substring(0, 2); // 取日期
			}
			holder.dayText.setText(timeBuffer[2]);
			// The holder and the item captured at bind time are passed on, so the reply updates
			// that post object.
			holder.favourImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setIsList(capturedHolder, list.get(postion), postion);
				}
			});
			// Opens the comments without asking for a result, unlike the row click below, so
			// coming back from here does not reload the list.
			holder.postImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent commentIntent = new Intent();
					commentIntent.setClass(mContext,
							DynamicCommentActiivty.class);
					commentIntent.putExtra(
							DynamicCommentActiivty.COMMENTINFORMATION,
							list.get(postion));
					mContext.startActivity(commentIntent);
				}
			});
			if (list.get(pos).getPhotoPaht() != null && list.get(pos).getPhotoPaht().size()>0) { // 有图片时显示图片列表
				photoGallery.setVisibility(View.VISIBLE);
			} else {
				photoGallery.setVisibility(View.GONE);
			}
			// A new layout manager and gallery adapter are set on every bind. The spacing
			// decoration is added only when none is present, so gaps do not pile up on a recycled
			// view.
			photoGallery.setLayoutManager(new LinearLayoutManager(
					mContext, LinearLayoutManager.HORIZONTAL, false));
			if (photoGallery.getItemDecorationCount() == 0) photoGallery.addItemDecoration(new SpaceItemDecoration(1)); // 增加间距
			galleryAdapter = new DynamicGalleryAdapter(mContext,
					list.get(pos).getPhotoPaht());
			photoGallery.setAdapter(galleryAdapter);
			// The pager gets the post's full photo list along with the index of the tapped image.
			galleryAdapter
					.setmListener(new AddPostPhotoGalleryAdapter.MyItemClickListener() {
						@Override
						public void onItemClick(View view, int pos) {
							Intent intent = new Intent(mContext,
									ImagePagerActivity.class);
							intent.setAction("Dynamic");
							intent.putExtra("image_urls", list.get(postion)
									.getPhotoPaht());
							intent.putExtra("image_index", pos);
							mContext.startActivity(intent);
						}
					});
			holder.cancelText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (HttpRequest.isConnectedInternet(mContext)) {
						// One position shared by all rows; deleteDynamicHandler reads it when the
						// reply arrives, to tell the fragment which row to drop.
						currOnclickPos = postion; // 记录要删除的位置
						String deletingMessage = mContext.getResources().getString(
								R.string.deleting);
						pd = new ProgressDialog(mContext);
						pd.setMessage(deletingMessage);
						pd.setCanceledOnTouchOutside(false);
						pd.show();
						// Sent as a PUT carrying the post id; the reply goes to
						// deleteDynamicHandler.
						HttpRequest asynHttp = new HttpRequest(Contant.uri
								+ Contant.deleteUserPost + "?post_id="
								+ list.get(postion).getPost_id(), null,
								deleteDynamicHandler, HttpRequest.PUT,
								tokenString);
						asynHttp.execute();
					} else {
						Toast.makeText(mContext, R.string.internet_not_connect,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			// Goes through the fragment's startActivityForResult, so onActivityResult can reload
			// the list when the comment screen returns DYNAMIC_COMMENT_RESULT.
			holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent commentIntent = new Intent();
					commentIntent.setClass(mContext,
							DynamicCommentActiivty.class);
					commentIntent.putExtra(
							DynamicCommentActiivty.COMMENTINFORMATION,
							list.get(postion));
					startActivityForResult(commentIntent,
							DynamicCommentActiivty.MYINFORMATIONFRAMENT_REQUESTCODE);
				}
			});

			// A view recycled from the playing row: its video stops and hides, and that row starts
			// it afresh when it is bound again.
			if (currentIndex != pos && mVideoView == view.findViewById(R.id.my_diary_videoView)) {
				mVideoView.stopPlayback();
				mVideoView.setVisibility(View.GONE);
				playPosition = -1;
				isPaused = false;
				isPlaying = false;
			}
			// An empty path or the text "null" means no video, and the whole video area is hidden.
			if (!TextUtils.isEmpty(list.get(pos).getVideoPath()) && !"null".equals(list.get(pos).getVideoPath())) {
				holder.videoRelative.setVisibility(View.VISIBLE);
				holder.videoPlayBtn.setVisibility(View.VISIBLE); // 开始是显示播放按钮
				holder.videoImage.setVisibility(View.VISIBLE);
				// A new controller is made for every video row that is bound; only the row chosen
				// for playback attaches it.
				mMediaCtrl = new MediaController(getActivity(), false);
				// Only the row chosen with the play button gets the live player; other video rows
				// show the thumbnail and the play button.
				if (currentIndex == pos) {

					holder.videoPlayBtn.setVisibility(View.INVISIBLE); // 播放按钮隐藏
					holder.videoImage.setVisibility(View.INVISIBLE);

					// Before this row's VideoView is taken over, a player that is still running,
					// or that has no saved position, is stopped and hidden.
					if (isPlaying || playPosition == -1) {
						if (mVideoView != null) {
							mVideoView.setVisibility(View.GONE);
							mVideoView.stopPlayback();
							holder.mProgressBar.setVisibility(View.GONE);
						}
					}
					// 初始化视频控件
					mVideoView = (VideoView) view
							.findViewById(R.id.my_diary_videoView); // 显示视频
					mVideoView.setVisibility(View.VISIBLE);
					mMediaCtrl.setAnchorView(mVideoView); // 控制条居于显示视频后的图层之上
					mMediaCtrl.setMediaPlayer(mVideoView);
					mVideoView.setMediaController(mMediaCtrl);
					mVideoView.requestFocus();
					holder.mProgressBar.setVisibility(View.VISIBLE);
					// A position saved by the scroll listener, with the pause flag set, leads to
					// start() without loading the path again. Otherwise the path is set and
					// onPrepared starts playback.
					if (playPosition > 0 && isPaused) {
						mVideoView.start();
						isPaused = false;
						isPlaying = true;
						holder.mProgressBar.setVisibility(View.GONE);
					} else {
						mVideoView.setVideoPath(list.get(mPosition)
								.getVideoPath());
						isPaused = false;
						isPlaying = true;
						System.out.println("播放新的视频");
					}
					// When the video ends, the row stops being current and the list is redrawn, so
					// the row goes back to its thumbnail and play button.
					mVideoView
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									if (mVideoView != null) {
										mVideoView.seekTo(0);
										mVideoView.stopPlayback();
										
										currentIndex = -1;
										isPaused = false;
										isPlaying = false;
										capturedHolder.mProgressBar
												.setVisibility(View.GONE);
										diaryAdapter.notifyDataSetChanged();
									}
								}
							});
					// The spinner shown above stays until the video is ready; then playback
					// starts.
					mVideoView
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									capturedHolder.mProgressBar
											.setVisibility(View.GONE);
									mVideoView.start();
								}
							});
					// A tap that moves 20 pixels or less on both axes opens the full-screen player
					// with request code 140. Every touch is consumed, so the VideoView's own touch
					// handling is skipped.
					mVideoView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								xInView = event.getX();
								yInView = event.getY();
								break;
							case MotionEvent.ACTION_MOVE:
								break;
							case MotionEvent.ACTION_UP:
								if (Math.abs(event.getX() - xInView) <= 20
										&& Math.abs(event.getY() - yInView) <= 20) { // 判断触摸动作是否为短按
									if (!TextUtils.isEmpty(list.get(mPosition)
											.getVideoPath())) {
										Intent intent = new Intent(
												getActivity(),
												BidVideoActivity.class);
										intent.putExtra(
												BidVideoActivity.BIG_VIDEO_STRING,
												list.get(mPosition)
														.getVideoPath());
										startActivityForResult(intent, 140);
									}
								}
								break;
							case MotionEvent.ACTION_CANCEL:
								break;
							default:
								break;
							}
							return true;
						}
					});
				} else { // 如果不是当前选中的需要隐藏videoview,显示缩略图和播放按钮
					holder.videoPlayBtn.setVisibility(View.VISIBLE);
					holder.videoImage.setVisibility(View.VISIBLE);
					holder.mProgressBar.setVisibility(View.GONE);
				}
				// Choosing a row clears the saved position and redraws the list, and the bind of
				// that row creates the player. Choosing a different row moves playback there.
				holder.videoPlayBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentIndex = mPosition;
						playPosition = -1;
						diaryAdapter.notifyDataSetChanged();
					}
				});
			} else {
				holder.videoRelative.setVisibility(View.GONE);
			}
			return view;
		}

		/**
		 * Receives the like reply for one post; it holds that DynamicInfo itself rather than a
		 * position.
		 */
		public class mListener implements
				HttpRequestThread.OnRequestServerResultListener {

			private TextView favourView;
			private ImageView favourImage;
			private DynamicInfo dynamicInfo;

			public mListener(TextView favourView, ImageView favourImage, DynamicInfo dynamicInfo) {
				this.favourImage = favourImage;
				this.favourView = favourView;
				this.dynamicInfo = dynamicInfo;
			}

			@Override
			public void onLoadDataSuccess(String object) {
				// The tapped post itself: a refresh may have emptied or refilled the list since.
				try {
					Log.e("---------Dynamic--favour-------", object);
					JSONObject jsonObject = new JSONObject(object);
					// On success, the server's count replaces the local one and the state flips:
					// "N" becomes "Y", and any other value becomes "N".
					if (jsonObject.getInt("errcode") == 200) {
						dynamicInfo
								.setFavourNumber(jsonObject.getJSONObject(
										"msg").getInt("favor_num"));// 设置点赞数
						if ("N".equals(dynamicInfo.getFavourState())) {
							dynamicInfo.setFavourState("Y");
						} else {
							dynamicInfo.setFavourState("N");
						}
						notifyDataSetChanged();
					} else {
						Toast.makeText(mContext, jsonObject.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoadDataFailed(String tag) {

			}
		}

		/**
		 * Child views of one row layout, found once when the row is inflated and stored in the
		 * row's tag.
		 */
		private class ViewHolder {
			RelativeLayout relativeLayout;
			ImageView monthBg;
			TextView monthText;
			TextView dayText;
			TextView timeText;
			TextView contextText;
			TextView locationText;
			TextView cancelText;
			TextView favourText;
			TextView postText;
			ImageView favourImage;
			ImageView postImage;
			RelativeLayout videoRelative;
			ImageView videoImage;
			ImageButton videoPlayBtn;
			ProgressBar mProgressBar;
		}

		/**
		 * Position of the delete tapped most recently, a single value for the whole adapter.
		 */
		int currOnclickPos = 0;
		Handler deleteDynamicHandler = new Handler() {
			// The progress dialog closes first. With errcode 200, the fragment's handler gets a
			// message whose obj is the reply and whose what is the position. A what of 0 is passed
			// on as an empty message, which the fragment ignores.
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (pd != null)
					pd.dismiss();
				if (msg.what == 1) {
					try {
						Log.e("----------MyDiaryAdapter--------------",
								msg.obj.toString());
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						if (jsonObject.getInt("errcode") == 200) {
							Message deleteMsg = deleteHandler.obtainMessage();
							deleteMsg.obj = msg.obj;
							deleteMsg.what = currOnclickPos;
							deleteHandler.sendMessage(deleteMsg);
							Log.e("----------MyDiaryAdapter------deleteDynamicHandler--------",
									"currOnclickPos=" + currOnclickPos);
						} else {
							Toast.makeText(mContext,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == 0) {
					deleteHandler.sendEmptyMessage(0);
				}
			}
		};

		Handler favourHandler = new Handler() {
			// Only what 0 shows a timeout notice; the like reply's content is read in mListener.
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {

				} else if (msg.what == 0) {
					Toast.makeText(mContext, "网络连接超时", Toast.LENGTH_SHORT).show();
				}
			}
		};

		/**
		 * The post id comes from the list at position, while the reply updates the DynamicInfo
		 * passed in; the holder's views are handed to mListener as well.
		 */
		private void setIsList(ViewHolder holder, DynamicInfo dynamicInfo,
				int position) {
			if (HttpRequest.isConnectedInternet(mContext)) {
				HttpRequestThread asynHttp = new HttpRequestThread(Contant.uri
						+ Contant.addFavour + "?post_id="
						+ list.get(position).getPost_id(), null,
						favourHandler, tokenString, new mListener(
								holder.favourText, holder.favourImage, dynamicInfo));
				asynHttp.execute();
			} else {
				Toast.makeText(mContext, R.string.internet_not_connect,
						Toast.LENGTH_SHORT).show();
			}
		}

		private String[] timeBuffer;
		private String timeString;

		/**
		 * Each piece is created only if it is missing, so repeated setUpdata calls reuse the
		 * loader and options; the shared loader is set up only if it has not been already.
		 */
		private void initImageLoader() {
			if (imageLoader == null) {
				imageLoader = ImageLoader.getInstance();
			}
			if (options == null) {// 判断是否存在相同参数对象，避免重复创建相同参数对象
				options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.default_avatar)
						.showImageOnFail(R.drawable.default_avatar)
						.showStubImage(R.drawable.default_avatar)
						.cacheInMemory().cacheOnDisc()
						.bitmapConfig(Bitmap.Config.RGB_565).build();
			}
			if (!imageLoader.isInited()) {
				ImageUtils.initImageLoader(mContext);
			}
		}

	}

	/**
	 * Builds new options on every call, but the shared loader instance is initialised only if it
	 * has not been already.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.showStubImage(R.drawable.default_avatar).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		if (!imageLoader.isInited()) {
			ImageUtils.initImageLoader(getActivity());
		}
	}
}
