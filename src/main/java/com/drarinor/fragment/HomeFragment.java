/*
 * Builds the home screen: a pager of weekly highlights (a person, an activity, a job and a post)
 * with a sliding underline below its tab row, and a pull-to-refresh list of people shown either by
 * match score or by distance. Requests go out as HttpRequest tasks, and their replies arrive at
 * the Handler fields, which parse the JSON and update views and adapters. The page counters, the
 * list mode flag matchORnearby, the gender filter flags and the cached coordinates are shared by
 * the click handler, the refresh listener, the location listener and getHttpData. Every handler
 * relies on the views, lists and adapters that initView creates when the view is made.
 */
package com.drarinor.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.drarinor.activity.BbsActivity;
import com.drarinor.activity.BbsInformationActivity;
import com.drarinor.activity.ChatActivity;
import com.drarinor.activity.UserDetailActivity;
import com.drarinor.adapter.HomeListViewAdapter;
import com.drarinor.adapter.HomeViewPagerAdapter;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.ActivityInfo;
import com.drarinor.domain.BbsInfo;
import com.drarinor.domain.FindJobsInfo;
import com.drarinor.domain.HomePersonInfo;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.ImageUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class HomeFragment extends Fragment implements View.OnClickListener {
	private View view; // Fragment的主View
	private int screenW; // 手机的宽
	private ImageView homeLine;
	// Where the underline bitmap starts inside its slot: the slot width minus the bitmap width. It
	// is computed for four slots in initHomeLine and recomputed for the real item count in
	// weekGodsHandler.
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	// Distance the underline moves per page. offset + bmpW reduces to the slot width screenW / n;
	// for example, 1080 px with 4 slots gives 270.
	private int one = 0; // 单个水平动画位移
	private ViewPager homeViewPager; // 最受欢迎Viewpager
	private TextView weekGods; // 本周男神女神
	private TextView weekActivity; // 本周活动
	private TextView weekJob; // 本周招聘
	private TextView weekPosts; // 本周帖子
	private TextView homeNearby, homeMatching, homeManGods, homeWomenGods; // 在附近、匹配、男神、女神
	private PullToRefreshListView homeWaterDropListView; // 瀑布流
	private LinearLayout homeLinearLayout;
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = null;

	// One-based page number sent with the next list request. Every path that clears personList
	// resets it to 1.
	private int pageIndex = 1;
	private int pageSize = 10;
	// Page count taken from the last list reply. onPullUpToRefresh compares pageIndex with it
	// before asking for another page.
	private int totalPage = 1;
	// Together with longitude, a value of 0 means no fix is known. The nearby click checks both to
	// decide whether to start locating first.
	private float latitude = 0;
	private float longitude = 0;
	private String tokenString;
	// Value of the gender query parameter. getHttpData sends it only in nearby mode and only when
	// exactly one of the two filter buttons is selected.
	private int gender = 2;
	// True for the match-score list and false for the nearby list. It picks the endpoint on
	// refresh, the JSON keys parsed per person and the mode passed to the adapter.
	private boolean matchORnearby = true;
	// These two flags toggle on the home_mangod and home_womangod clicks, and the nearby click
	// clears both.
	private boolean selectedManGods = false;
	private boolean selectedWomanGods = false;

	private Preferences preferences;
	private HomeViewPagerAdapter viewPagerAdapter; // 图片pagerAdapter
	private List<View> viewPagerList; // 图片View集合
	private View weekGodView, weekActivityView, weekJobView, weekPostsView; // 本周嘉宾、活动、招聘、热贴view
	private ImageView weekGodImage, weekActivityImage, weekJobImageView,
			weekPostsImageView;

	private ListView listview; // 内容ListView
	private HomeListViewAdapter waterDropAdapter; // 内容ListViewAdapter
	// Backing list for waterDropAdapter. Each reply appends one page of people to it, and it is
	// cleared before page 1 is loaded.
	private ArrayList<HomePersonInfo> personList; // 人员信息列表
	// Tabs whose colours follow the pager: on page selection, entry i turns black when i is the
	// selected index and gray otherwise.
	private ArrayList<TextView> textViewList; // 字体集合
	// These four info objects stay null until a non-empty weekly reply arrives, which is why the
	// image click cases check for null.
	private HomePersonInfo homePersonInfo; // 实体类
	private FindJobsInfo findJobsInfo; // 工作信息
	private ActivityInfo activityInfo;
	private BbsInfo bbsInfo; // 帖子
	private String cityString;

	// Shared global loader; initImageLoader fetches it and sets it up only if it has not been set
	// up yet.
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	// 获取本周最受欢迎男女的handler
	private Handler weekGodsHandler = new Handler() {
		// A what of 1 carries the reply body in obj; any other value is treated as a timeout and
		// only shows a toast.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// errcode 200 marks success; any other code shows the server's msg text
					// instead.
					if (jsonObject.getInt("errcode") == 200) {
						Log.e("-----------weekGodsHandler---------------",
								msg.obj.toString());
						JSONObject msgJson = jsonObject.getJSONObject("msg");
						// A null list and an empty list are treated alike: the pager, the
						// underline and the tab row are hidden.
						if (msgJson.isNull("list_result")) {
							homeViewPager.setVisibility(View.GONE);
							homeLine.setVisibility(View.GONE);
							homeLinearLayout.setVisibility(View.GONE);
							Toast.makeText(getActivity(), "没有获取到本周女神数据",
									Toast.LENGTH_SHORT).show();
						} else {
							JSONArray weekArray = msgJson
									.getJSONArray("list_result");
							if (weekArray.length() == 0) {
								homeViewPager.setVisibility(View.GONE);
								homeLine.setVisibility(View.GONE);
								homeLinearLayout.setVisibility(View.GONE);
								Toast.makeText(getActivity(), "没有获取到本周女神数据",
										Toast.LENGTH_SHORT).show();
							} else {
								// The pages are rebuilt from scratch: all four tabs are hidden,
								// and each one is shown again only when an item of its type is
								// present.
								viewPagerList.clear();
								weekGods.setVisibility(View.GONE);
								weekActivity.setVisibility(View.GONE);
								weekJob.setVisibility(View.GONE);
								weekPosts.setVisibility(View.GONE);
								// One fresh object per type. A second item of the same type
								// overwrites the fields written by the first.
								homePersonInfo = new HomePersonInfo();
								activityInfo = new ActivityInfo();
								findJobsInfo = new FindJobsInfo();
								bbsInfo = new BbsInfo();

								// weekArray.length() is at least 1 on this branch, because the
								// empty case is handled above, so the division cannot be by zero.
								homeLine.setLayoutParams(new RelativeLayout.LayoutParams(
										(screenW / weekArray.length()),
										Contant.dip2px(getActivity(), 3)));
								// The underline slot is resized to the item count. For example, 3
								// items on a 1080 px screen give a 360 px slot, and one = (360 -
								// bmpW) + bmpW = 360.
								bmpW = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.viewpager_blow_line)
										.getWidth();
								offset = (screenW / weekArray.length()) - bmpW;
								one = offset + bmpW;
								for (int i = 0; i < weekArray.length(); i++) {
									JSONObject weekItem = weekArray.getJSONObject(i);
									// The type string picks which prebuilt page is appended, so
									// pages follow the order of the reply array.
									if (weekItem.getString("type").equals("god")) {
										weekGods.setVisibility(View.VISIBLE);
										viewPagerList.add(weekGodView);
										Log.e("-------------HomeFragment---weekGod-----------",
												"-------weekGodview---------------");
										homePersonInfo.setTitle(weekItem
												.getString("title"));
										homePersonInfo.setNickname(weekItem
												.getString("nickname"));
										homePersonInfo.setGender(weekItem
												.getInt("gender"));
										homePersonInfo.setUser_id(weekItem
												.getInt("user_id"));
										homePersonInfo.setComment(weekItem
												.getString("comment"));
										homePersonInfo.setHead(weekItem
												.getString("head"));
										homePersonInfo.setType(weekItem
												.getString("type"));
										// A null or empty picture name becomes "", which the
										// loader shows as the placeholder set through
										// showImageForEmptyUri in initImageLoader.
										if (weekItem.isNull("user_pic")
												|| TextUtils.isEmpty(weekItem
														.getString("user_pic"))) {
											homePersonInfo.setUserPic("");
										} else {
											homePersonInfo
													.setUserPic(Contant.picUri
															+ weekItem.getString("user_pic"));
										}
										imageLoader.displayImage(
												homePersonInfo.getUserPic(),
												weekGodImage, options);
									} else if (weekItem.getString("type").equals(
											"activity")) {
										weekActivity
												.setVisibility(View.VISIBLE);
										viewPagerList.add(weekActivityView);
										Log.e("-------------HomeFragment---weekGod-----------",
												"-------weekActivityView---------------");
										activityInfo.setsEndTime(weekItem
												.getInt("s_end_time"));
										activityInfo.setPosition(weekItem
												.getString("position"));
										activityInfo.setaStartTime(weekItem
												.getInt("a_start_time"));
										activityInfo.setsStartTime(weekItem
												.getInt("s_start_time"));
										activityInfo.setForwardUri(weekItem
												.getString("forward_url"));
										activityInfo.setActivityId(weekItem
												.getInt("activity_id"));
										activityInfo.setType(weekItem
												.getString("type"));
										activityInfo.setaEndTime(weekItem
												.getInt("a_end_time"));
										activityInfo.setContent(weekItem
												.getString("content"));
										activityInfo.setTitle(weekItem
												.getString("title"));
										activityInfo.setaCreateTime(weekItem
												.getInt("a_create_time"));
										activityInfo.setPoster(weekItem
												.getString("poster"));
										activityInfo.setUserId(weekItem
												.getInt("user_id"));
										activityInfo.setComment(weekItem
												.getString("comment"));
										if (weekItem.isNull("pic_url")
												|| TextUtils.isEmpty(weekItem
														.getString("pic_url"))) {
											activityInfo.setPicUrl("");
										} else {
											activityInfo
													.setPicUrl(Contant.picUri
															+ weekItem.getString("pic_url"));
										}
										imageLoader.displayImage(
												activityInfo.getPicUrl(),
												weekActivityImage, options);
									} else if (weekItem.getString("type").equals(
											"job")) {
										weekJob.setVisibility(View.VISIBLE);
										viewPagerList.add(weekJobView);
										findJobsInfo.setBestJobId(weekItem
												.getInt("best_job_id"));
										findJobsInfo.setTime(weekItem
												.getInt("time"));
										findJobsInfo.setTitle(weekItem
												.getString("title"));
										findJobsInfo.setNickname(weekItem
												.getString("nickname"));
										findJobsInfo.setUser_id(weekItem
												.getInt("user_id"));
										findJobsInfo.setHighlight(weekItem
												.getString("highlight"));
										findJobsInfo.setType(weekItem
												.getString("type"));
										findJobsInfo.setJob_id(weekItem
												.getInt("job_id"));
										if (weekItem.isNull("pic_url")
												|| TextUtils.isEmpty(weekItem
														.getString("pic_url"))) {
											findJobsInfo.setPicUrl("");
										} else {
											findJobsInfo.setPicUrl(Contant.picUri
													+ weekItem.getString("pic_url"));
										}
										imageLoader.displayImage(
												findJobsInfo.getPicUrl(),
												weekJobImageView, options);
									} else if (weekItem.getString("type").equals(
											"bbs")) {
										weekPosts.setVisibility(View.VISIBLE);
										viewPagerList.add(weekPostsView);
										// bbs items use optInt and optString, so missing keys
										// yield 0 or "". The other types use getInt and getString,
										// where a missing key throws JSONException and ends the
										// loop at the catch below.
										bbsInfo.setBbsId(weekItem.optInt("bbs_id"));
										bbsInfo.setContent(weekItem.optString("content"));
										if (weekItem.isNull("pic_url")
												|| TextUtils.isEmpty(weekItem
														.getString("pic_url"))) {
											bbsInfo.setPicUrl("");
										} else {
											bbsInfo.setPicUrl(Contant.picUri
													+ weekItem.getString("pic_url"));
										}
										imageLoader.displayImage(
												bbsInfo.getPicUrl(),
												weekPostsImageView, options);
									}
									// Rebuilt after each item in the fixed order gods, activity,
									// job, posts, whatever order the array has. The first visible
									// tab is coloured black as the selected one.
									textViewList.clear();
									if (weekGods.getVisibility() == View.VISIBLE) {
										textViewList.add(weekGods);
									}
									if (weekActivity.getVisibility() == View.VISIBLE) {
										textViewList.add(weekActivity);
									}
									if (weekJob.getVisibility() == View.VISIBLE) {
										textViewList.add(weekJob);
									}
									if (weekPosts.getVisibility() == View.VISIBLE) {
										textViewList.add(weekPosts);
									}
									
									if (textViewList.size() >= 1) {
										textViewList.get(0)
												.setTextColor(
														getResources()
																.getColor(
																		R.color.black));
									}
									// Tells the pager adapter that viewPagerList changed, so it
									// re-queries its pages.
									viewPagerAdapter.notifyDataSetChanged();
								}
							}
						}
					} else {
						Toast.makeText(getActivity(),
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// A parse error only prints the trace; views keep whatever state the loop had
					// reached.
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	// 获取匹配、附近数据的Handler
	Handler getInformationHandler = new Handler() {
		// Handles both list modes. The loading dialog is dismissed for every reply, and each
		// success appends the people parsed from one page to personList.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			if (msg.what == 1) {// 请求成功
				if (msg.obj.toString() != null) {
					try {
						Log.e("-------HomeFragment---------", msg.obj.toString());
						JSONObject jsonObject = new JSONObject(
								msg.obj.toString());
						if (jsonObject.getInt("errcode") == 200) {
							JSONObject msgObject = jsonObject
									.getJSONObject("msg");
							// A totalPage of 0 means there is nothing to show: the refresh spinner
							// stops and personList stays as it is.
							totalPage = msgObject.getInt("totalPage");
							if (totalPage == 0) {
								homeWaterDropListView.onRefreshComplete();
								return;
							}
							JSONArray usersArray = msgObject
									.getJSONArray("users");
							// Appends rather than replaces; callers clear personList before
							// requesting page 1, so later pages accumulate below earlier ones.
							for (int i = 0; i < usersArray.length(); i++) {
								HomePersonInfo person = new HomePersonInfo();
								JSONObject userObject = new JSONObject();
								userObject = usersArray.getJSONObject(i);
								person.setUser_id(userObject.getInt("user_id"));
								// Optional fields are set only when present and non-null, so
								// absent values keep the HomePersonInfo defaults.
								if (!userObject.isNull("city_name")) {
									person.setCity_name(userObject
											.getString("city_name"));
								}
								if (!userObject.isNull("country_name")) {
									person.setCountry_name(userObject
											.getString("country_name"));
								}
								if (!userObject.isNull("gender")) {
									person.setGender(userObject.getInt("gender"));
								}
								if (!userObject.isNull("head")) {
									person.setHead(userObject.getString("head"));
								}
								if (!userObject.isNull("horoscope")) {
									person.setHoroscope(userObject
											.getInt("horoscope"));
								}
								if (!userObject.isNull("nickname")) {
									person.setNickname(userObject
											.getString("nickname"));
								}
								if (!userObject.isNull("profession")) {
									person.setProfession(userObject
											.getString("profession"));
								}

								if (!userObject.isNull("ta_profession")) {
									person.setTaProfession(userObject
											.getString("ta_profession"));
								}
								if (!userObject.isNull("province_name")) {
									person.setProvince_name(userObject
											.getString("province_name"));
								}
								if (!userObject.isNull("year")) {
									person.setYear(userObject.getString("year"));
								}
								if (!userObject.isNull("marital_status")) {
									person.setMaritalStatus(userObject
											.getString("marital_status"));
								}
								if (!userObject.isNull("accepted_dating")) {
									person.setAcceptedDating(userObject
											.getString("accepted_dating"));
								}
								// The parsed keys must match the requested endpoint: match mode
								// reads matching, nearby mode reads distance, long_ago and
								// last_time. getDouble and getInt throw when a key is absent.
								if (matchORnearby) {
									person.setMatching(userObject
											.getDouble("matching"));
								} else {
									person.setDistance(userObject
											.getInt("distance"));
									person.setLong_ago(userObject
											.getInt("long_ago"));
									person.setLastTime(userObject
											.getInt("last_time"));
								}
								personList.add(person);
							}
							// Passes the grown list and the current mode to the adapter so the
							// rows are redrawn.
							waterDropAdapter.setUpdate(personList, matchORnearby);
						} else {
							Toast.makeText(getActivity(),
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
						// Stops the pull-to-refresh spinner after both a parsed page and a server
						// error toast.
						homeWaterDropListView.onRefreshComplete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					homeWaterDropListView.onRefreshComplete();
				}
			} else if (msg.what == 0) {// 请求失败
				Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_SHORT)
						.show();
				homeWaterDropListView.onRefreshComplete();
			}
		}
	};

	/** 没有获取到定位 ***/
	Handler notLocationHandler = new Handler() {
		// Reached from the location listener when a fix comes back without a city name; it closes
		// the loading dialog and shows a toast.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			Toast.makeText(getActivity(), R.string.not_location,
					Toast.LENGTH_SHORT).show();
		}
	};

	// The token is read once here, with "" as the default when none is saved, and every request in
	// this fragment sends it.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = Preferences.getInstance(getActivity());
		tokenString = preferences.getStringPreference(Contant.TOKEN, "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. initView reads from this view, so the view must be assigned
		// before initView runs.
		view = inflater.inflate(R.layout.fragment_home, null);
		initView();
		return view;
	}

	// Detaches the listener registered in initMap. mLocationClient stays null when initMap never
	// ran, hence the check.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// initHomeLine needs view and sets screenW and the underline geometry. initImageLoader
		// must run before any displayImage call in the handlers.
		initHomeLine(); // 初始化动画lineImageView
		initImageLoader(); // ImageLoader配置
		weekGods = (TextView) view.findViewById(R.id.home_week_goddess); // 本周男神女神
		weekActivity = (TextView) view.findViewById(R.id.home_week_activity); // 本周活动
		weekJob = (TextView) view.findViewById(R.id.home_week_job_recommend); // 本周招聘
		weekPosts = (TextView) view.findViewById(R.id.home_week_hot_card); // 本周热帖
		homeViewPager = (ViewPager) view.findViewById(R.id.home_viewpager); // Viewpager
		homeWaterDropListView = (PullToRefreshListView) view
				.findViewById(R.id.home_waterdrop_listview); // 下拉刷新列表
		homeNearby = (TextView) view.findViewById(R.id.home_nearby); // 在附近
		homeMatching = (TextView) view.findViewById(R.id.home_matching); // 匹配
		homeManGods = (TextView) view.findViewById(R.id.home_mangod); // 男神
		homeWomenGods = (TextView) view.findViewById(R.id.home_womangod); // 女神
		homeLinearLayout = (LinearLayout) view
				.findViewById(R.id.home_linearlayout);

		// The four tabs start in header order; weekGodsHandler later replaces this list with only
		// the tabs that have data.
		textViewList = new ArrayList<TextView>();
		textViewList.add(weekGods);
		textViewList.add(weekActivity);
		textViewList.add(weekJob);
		textViewList.add(weekPosts);

		viewPagerList = new ArrayList<View>();
		// Each page view is inflated once and reused. weekGodsHandler appends only the ones whose
		// type appears in the reply.
		weekGodView = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_viewpager_weekgod, null);
		weekActivityView = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_viewpager_weekactivity, null);
		weekJobView = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_viewpager_weekjob, null);
		weekPostsView = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_viewpager_weekposts, null);

		weekGodImage = (ImageView) weekGodView
				.findViewById(R.id.weekgod_imageview); // 本周人物点击图片
		weekActivityImage = (ImageView) weekActivityView
				.findViewById(R.id.weekactivity_imageview);// 本周活动点击图片
		weekJobImageView = (ImageView) weekJobView
				.findViewById(R.id.weekjob_imageview);// 本周招聘点击图片
		weekPostsImageView = (ImageView) weekPostsView
				.findViewById(R.id.weekposts_imageview);// 本周热帖点击图片

		viewPagerAdapter = new HomeViewPagerAdapter(viewPagerList);
		homeViewPager.setAdapter(viewPagerAdapter);
		homeViewPager.setCurrentItem(0);
		homeViewPager.setOnPageChangeListener(new LineOnPagerChangeListener());
		personList = new ArrayList<HomePersonInfo>();
		waterDropAdapter = new HomeListViewAdapter(getActivity(), personList,
				matchORnearby); // 匹配、附近适配器
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		homeWaterDropListView.setMode(PullToRefreshBase.Mode.BOTH); // 既下拉，又上拉
		listview = homeWaterDropListView.getRefreshableView();
		listview.setAdapter(waterDropAdapter);
		// Coordinates saved by an earlier fix. A longitude of 0 means none is saved, so the
		// location client is set up here, but start() is left to the nearby click.
		longitude = preferences.getFloatPreference(Contant.LOG, 0);
		latitude = preferences.getFloatPreference(Contant.LAT, 0);
		if (longitude == 0) {
			if (Contant.isLocationOPen(getActivity())) {

				initMap();
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.not_open_gps),
						Toast.LENGTH_SHORT).show();
			}
		}
		// The first load is the match list. The dialog shown here is dismissed by
		// getInformationHandler when the reply arrives.
		if(HttpRequest.isConnectedInternet(getActivity())){
			ShowDialog.getInstance().showDialog(getActivity(),
					getResources().getString(R.string.Loading));
			getHttpData(Contant.matchingPerson);	// 获取匹配数据
		}else{
			Toast.makeText(getActivity(), R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		}

		// Listeners are attached last, after every view and adapter they touch exists.
		setListener();
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// Replaces the page listener set in initView with a new instance of the same class.
		homeViewPager.setOnPageChangeListener(new LineOnPagerChangeListener()); // viewpager滚动监听
		homeNearby.setOnClickListener(this); // 在附近
		homeMatching.setOnClickListener(this); // 匹配
		homeManGods.setOnClickListener(this); // 男神
		homeWomenGods.setOnClickListener(this); // 女神
		weekGodImage.setOnClickListener(this); // 本周人物
		weekActivityImage.setOnClickListener(this); // 本周活动
		weekJobImageView.setOnClickListener(this); // 本周招聘
		weekPostsImageView.setOnClickListener(this); // 本周热贴

		homeWaterDropListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					/****
					 * 下啦 刷新
					 *****/
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts paging: page 1, an empty list, and a request to the
						// endpoint of the current mode.
						if (HttpRequest.isConnectedInternet(getActivity())) {
							pageIndex = 1;
							personList.clear();
							waterDropAdapter.notifyDataSetChanged();
							if (matchORnearby) {
								getHttpData(Contant.matchingPerson);
							}else{
								getHttpData(Contant.nearbyPerson);
							}
						} else {
							Toast.makeText(getActivity(),
									R.string.internet_not_connect,
									Toast.LENGTH_SHORT).show();
							homeWaterDropListView.onRefreshComplete();
						}
					}

					/***
					 * 上拉刷新
					 *****/
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Advances only while pages remain. For example, pageIndex 2 with
						// totalPage 3 requests page 3.
						if (pageIndex < totalPage) {
							pageIndex++;
							if (HttpRequest.isConnectedInternet(getActivity())) {
								if (matchORnearby) {
									// 获取匹配数据
									getHttpData(Contant.matchingPerson);
								}else{
									// 获取附近数据
									getHttpData(Contant.nearbyPerson);
								}
							} else {
								pageIndex--; // that page is still to come
								Toast.makeText(getActivity(),
										R.string.internet_not_connect,
										Toast.LENGTH_SHORT).show();
								homeWaterDropListView.onRefreshComplete();
							}
						} else {
							pageIndex = totalPage+1;
							if (HttpRequest.isConnectedInternet(getActivity())) {
								if (matchORnearby) {
									// 获取匹配数据
									getHttpData(Contant.matchingPerson);
								}else{
									// 获取附近数据
									getHttpData(Contant.nearbyPerson);
								}
							} else {
								Toast.makeText(getActivity(),
										R.string.internet_not_connect,
										Toast.LENGTH_SHORT).show();
								homeWaterDropListView.onRefreshComplete();
							}
						}
					}
				});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ListView positions count the header row added by the pull-to-refresh list, so
				// position - 1 gives the personList index.
				Intent intent = new Intent(getActivity(),
						UserDetailActivity.class);
				intent.putExtra("userId",
						String.valueOf(personList.get(position - 1).getUser_id()));
				intent.putExtra("nickName",
						String.valueOf(personList.get(position - 1).getNickname()));
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化动画View
	 */
	private void initHomeLine() {
		// Sets up the underline for four slots until the weekly reply gives the real count. For
		// example, 1080 px with a 200 px bitmap gives an offset of 70 and one of 270; the matrix
		// shifts the drawn bitmap right by the offset.
		DisplayMetrics dm = new DisplayMetrics(); // 获取手机屏幕参数
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		homeLine = (ImageView) view.findViewById(R.id.home_line);
		homeLine.setLayoutParams(new RelativeLayout.LayoutParams(
				(screenW / 4), Contant.dip2px(getActivity(), 3)));
		bmpW = BitmapFactory
				.decodeResource(getResources(), R.drawable.viewpager_blow_line)
				.getWidth();// 获取图片宽度
		offset = (screenW / 4) - bmpW;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);

		homeLine.setImageMatrix(matrix);
		one = offset + bmpW;// 设置动画偏移量
	}

	/**
	 * 百度地图初始化
	 */
	public void initMap() {
		// 定位初始化
		mLocationClient = new LocationClient(getActivity());
		// Creates the client and attaches BaiduLocationListener, but does not start locating; the
		// nearby branch of onClick calls start().
		myListener = new BaiduLocationListener();
		mLocationClient.registerLocationListener(myListener);
		initLocation();
	}

	/**
	 * 设置相关参数
	 */
	private void initLocation() {
		// The 1000 ms scan span makes the client report repeatedly, which is why onReceiveLocation
		// calls stop() after its first result.
		LocationClientOption option = new LocationClientOption();
		// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 可选，默认gcj02，设置返回的定位结果坐标系
		option.setCoorType("bd09ll");
		// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		// A span of 1000 ms or more makes the client repeat requests at that interval until stop()
		// is called.
		option.setScanSpan(1000);
		// 可选，设置是否需要地址信息，默认不需要
		option.setIsNeedAddress(true);
		// 可选，默认false,设置是否使用gps
		option.setOpenGps(true);
		// 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setLocationNotify(true);
		// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationDescribe(true);
		// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		// 可选，默认false，设置是否EnableSimulateGps
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// One Intent serves every detail case; only the class and extras differ per case.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home_matching: // 匹配
			// Switching to match mode clears the list, resets paging, sets gender back to 2 and
			// hides the two gender filter buttons, which only apply to the nearby list.
			personList.clear();
			pageIndex = 1;
			waterDropAdapter.notifyDataSetChanged();
			matchORnearby = true;
			gender = 2;
			homeWomenGods.setVisibility(View.INVISIBLE);
			homeManGods.setVisibility(View.INVISIBLE);
			homeMatching.setTextColor(getResources().getColor(R.color.green));
			homeNearby.setTextColor(getResources().getColor(R.color.black));
			if(HttpRequest.isConnectedInternet(getActivity())){
				ShowDialog.getInstance().showDialog(getActivity(),
						getResources().getString(R.string.Loading));
				getHttpData(Contant.matchingPerson); // 获取匹配数据
			}else{
				Toast.makeText(getActivity(), R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.home_nearby: // 在附近
			personList.clear();
			pageIndex = 1;
			waterDropAdapter.notifyDataSetChanged();
			matchORnearby = false;
			homeManGods.setTextColor(getResources().getColor(R.color.black));
			homeWomenGods.setTextColor(getResources().getColor(R.color.black));
			// The filters are cleared on entering nearby mode, so the first nearby request carries
			// no gender parameter.
			selectedManGods = false;
			selectedWomanGods = false;
			homeWomenGods.setVisibility(View.VISIBLE);
			homeManGods.setVisibility(View.VISIBLE);
			homeMatching.setTextColor(getResources().getColor(R.color.black));
			homeNearby.setTextColor(getResources().getColor(R.color.green));
			// Without known coordinates, the location client is started and its listener sends the
			// nearby request once a fix arrives. The client is created first if initMap never ran.
			if (longitude == 0 && latitude == 0) {
				if (Contant.isLocationOPen(getActivity())) {
					ShowDialog.getInstance().showDialog(getActivity(),
							getResources().getString(R.string.Loading));
					if (mLocationClient != null) {
						if(!mLocationClient.isStarted()){
							mLocationClient.start();
						}
					} else {
						initMap();
						mLocationClient.start();
					}
				} else {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.not_open_gps),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Coordinates are already known, so the nearby list is requested at once.
				ShowDialog.getInstance().showDialog(getActivity(),
						getResources().getString(R.string.Loading));
				getHttpData(Contant.nearbyPerson); // 获取附近数据
			}
			break;
		// Toggles the first filter: selected sets gender to 1 and deselected sets it to 0. For
		// example, select this (only it is on, &gender=1), then the other (both on, no parameter),
		// then deselect this (only the other is on, gender is 0, &gender=0).
		case R.id.home_mangod: // 男神
			personList.clear();
			waterDropAdapter.notifyDataSetChanged();
			pageIndex = 1;
			if (selectedManGods) {
				selectedManGods = false;
				homeManGods.setTextColor(getResources().getColor(R.color.black));
				gender = 0;
			}else{
				selectedManGods = true;
				homeManGods.setTextColor(getResources().getColor(R.color.green));
				gender = 1;
			}
			if(HttpRequest.isConnectedInternet(getActivity())){
				ShowDialog.getInstance().showDialog(getActivity(),
						getResources().getString(R.string.Loading));
				getHttpData(Contant.nearbyPerson); // 获取附近数据
			}else{
				Toast.makeText(getActivity(), R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.home_womangod: // 女神
			personList.clear();
			waterDropAdapter.notifyDataSetChanged();
			pageIndex = 1;
			// Mirror of the case above: selecting sets gender to 0 and deselecting sets it to 1,
			// so the value always belongs to whichever button remains selected.
			if (selectedWomanGods) {
				selectedWomanGods = false;
				homeWomenGods.setTextColor(getResources().getColor(R.color.black));
				gender = 1;
			}else{
				selectedWomanGods = true;
				homeWomenGods.setTextColor(getResources().getColor(R.color.green));
				gender = 0;
			}
			if(HttpRequest.isConnectedInternet(getActivity())){
				ShowDialog.getInstance().showDialog(getActivity(),
						getResources().getString(R.string.Loading));
				getHttpData(Contant.nearbyPerson); // 获取附近数据
			}else{
				Toast.makeText(getActivity(), R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.weekgod_imageview: // 查看本周人物详情
			// homePersonInfo becomes non-null once any non-empty weekly reply has arrived.
			if (homePersonInfo != null) {
				intent.setClass(getActivity(), UserDetailActivity.class);
				intent.putExtra("userId", homePersonInfo.getUser_id() + "");
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "没有加载到数据", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case R.id.weekjob_imageview: // 本周招聘查看详情
			if (findJobsInfo != null) {
				intent.setClass(getActivity(), ChatActivity.class);
				intent.putExtra("userId", findJobsInfo.getUser_id() + "");
				intent.putExtra("nickName", findJobsInfo.getNickname());
				getActivity().startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "没有加载到数据", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.weekposts_imageview: // 本周热贴查看详情
			// The post id, the content and the name of this fragment are passed to the post detail
			// screen as extras.
			if (bbsInfo != null) {
				intent.setClass(getActivity(), BbsInformationActivity.class);
				intent.putExtra("bbsId", bbsInfo.getBbsId());
				intent.putExtra("bbsContent", bbsInfo.getContent());
				intent.putExtra(BbsActivity.BBS_ACTIVITY_STRING, "HomeFragment");
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "没有加载到数据", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 向后台发送获取本周最受欢迎男女的请求
	 */
	public void getWeekHttpData() {
		// Requests the weekly list with the saved token; weekGodsHandler receives the reply.
		HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.getWeekGods,
				null, weekGodsHandler, HttpRequest.GET, tokenString);
		asynHttp.execute();
	}

	/**
	 * 向后台发送获取匹配、附近数据的请求
	 */
	private void getHttpData(String uri) {
		// The uri argument chooses the endpoint. Match mode sends only paging, for example
		// "?pageIndex=2&pageSize=10"; nearby mode adds &lon and &lat from the float fields.
		if(matchORnearby){		// 是否是匹配
			HttpRequest asynHttp = new HttpRequest(Contant.uri + uri + "?pageIndex="
					+ pageIndex + "&pageSize=" + pageSize, null,
					getInformationHandler, HttpRequest.GET, tokenString);
			asynHttp.execute();
			if (asynHttp.getStatus() == AsyncTask.Status.RUNNING) {
			}
		}else{
			// When both filters or neither filter is selected, no gender filter is applied, so the
			// gender parameter is left off.
			if((selectedManGods && selectedWomanGods) || (!selectedManGods && !selectedWomanGods)){
				HttpRequest asynHttp = new HttpRequest(Contant.uri + uri + "?pageIndex="
						+ pageIndex + "&pageSize=" + pageSize + "&lon=" + longitude
						+ "&lat=" + latitude, null, getInformationHandler, HttpRequest.GET, tokenString);
				asynHttp.execute();
				if (asynHttp.getStatus() == AsyncTask.Status.RUNNING) {
				}
			}else{
				// gender is 1 after selecting home_mangod and 0 after selecting home_womangod.
				// Deselecting one sets the other's value, which is the one left on here.
				HttpRequest asynHttp = new HttpRequest(Contant.uri + uri + "?pageIndex="
						+ pageIndex + "&pageSize=" + pageSize + "&lon=" + longitude
						+ "&lat=" + latitude +"&gender=" + gender, null, getInformationHandler, HttpRequest.GET, tokenString);
				asynHttp.execute();
				if (asynHttp.getStatus() == AsyncTask.Status.RUNNING) {
				}
			}
		}
	}


	/**
	 * 百度地图定位回调监听
	 */
	class BaiduLocationListener implements BDLocationListener {
		/**
		 * Each fix updates the coordinate fields, even when no city is returned.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			latitude = (float) location.getLatitude();
			longitude = (float) location.getLongitude();
			cityString = location.getCity();
			if(!TextUtils.isEmpty(cityString)){
				// 去掉城市名最后的“市”字
				cityString = cityString.substring(0,cityString.length()-1);
				// Saving the fix lets a later initView skip locating, because it then reads a
				// non-zero longitude.
				preferences.setFloatPreference(Contant.LOG,
						(float) location.getLongitude());
				preferences.setFloatPreference(Contant.LAT,
						(float) location.getLatitude());
				preferences.setStringPreference(Contant.CITY, cityString);
				preferences.setStringPreference(Contant.LOCATION,
						location.getAddrStr());
				// Uses the current mode. In this file start() is called only from the nearby
				// branch of onClick, where matchORnearby has just been set to false.
				if(HttpRequest.isConnectedInternet(getActivity())){
					getHttpData(Contant.nearbyPerson); // 获取附近数据
				}else{
					ShowDialog.getInstance().dismissDialog();
					Toast.makeText(getActivity(), R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
				}
				// Stops the repeating 1000 ms scan after the first fix with a city name.
				mLocationClient.stop();
			}else{		// 没有获取到地址
				mLocationClient.stop();
				notLocationHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * viewpager监听
	 */
	class LineOnPagerChangeListener implements ViewPager.OnPageChangeListener {
		// 页卡滑动时触发
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Only onPageSelected reacts; the scroll callbacks are left empty.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		/**
		 * 页卡滑动到某页卡时触发
		 */
		@Override
		@SuppressLint("ResourceAsColor")
		public void onPageSelected(int index) {
			// Moves the underline from slot currIndex to slot index. For example, with one = 270,
			// going from page 1 to page 3 animates from 270 to 810; fillAfter keeps the line at
			// the end point.
			Animation animation = new TranslateAnimation(currIndex * one, one
					* index, 0, 0);
			currIndex = index;
			animation.setFillAfter(true);
			animation.setDuration(300);
			homeLine.startAnimation(animation);
			// Colours the tab at the selected index black and every other tab gray, matching by
			// position in textViewList.
			for (int i = 0; i < textViewList.size(); i++) {
				if (i == index) {
					textViewList.get(i).setTextColor(
							getResources().getColor(R.color.black));
				} else {
					textViewList.get(i).setTextColor(
							getResources().getColor(R.color.gray_home));
				}
			}
		}
	}

	/**
	 * 
	 * 初始化Image配置
	 */
	private void initImageLoader() {
		// 获取imageloader的实例
		imageLoader = ImageLoader.getInstance();
		// 配置imageLoder
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.home_view_pager)
				.showImageOnFail(R.drawable.home_view_pager)
				.showStubImage(R.drawable.home_view_pager)
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 创建配置过得DisplayImageOption对象
		// The loader is set up globally only once, through ImageUtils. The same placeholder is
		// used for empty URIs, failed loads and images still loading, which covers the "" picture
		// URLs set in weekGodsHandler.
		if (!imageLoader.isInited()) {
			ImageUtils.initImageLoader(getActivity());
		}
	}
}
