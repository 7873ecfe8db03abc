/*
 * Shows another user's profile page and their latest post. initView binds the views and reads the
 * local contact record, then starts two GET requests, one for the profile and one for the newest
 * post. The two Handler fields below receive the JSON replies on the main thread and fill the
 * views, and both close the same loading dialog. Two copies of the header exist, a fixed one and a
 * floating one; onScroll moves the floating one, and it runs after every layout pass too.
 * setListener uses views bound in initView, so initView must run first.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.adapter.DynamicGalleryAdapter;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.db.UserDao;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.DynamicInfo;
import com.drarinor.domain.User;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.ImageItem;
import com.drarinor.untils.ImageUtils;
import com.drarinor.widget.CircleImageView;
import com.drarinor.widget.MyScrollerView;
import com.drarinor.widget.SpaceItemDecoration;
import com.drarinor.widget.XCFlowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户详细信息界面
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener, MyScrollerView.OnScrollListener {

	/**
	 * Set from the "userId" intent extra. It is appended to both request URLs and passed on to
	 * every activity this screen starts.
	 */
	private String userId = "";  								//需要查看的用户ID
	/**
	 * Each "pop" view lives inside popHeadRelativeLayout, which onScroll moves by hand; each plain
	 * "head" view lives in the fixed header. Both copies receive the same data.
	 */
	private CircleImageView popHeadAvatarImage, headAvatarImage; //弹出的头像和固定的头像
	private TextView popHeadNickNameView, headNickNameView;		 //弹出的昵称和固定的昵称
	private TextView popHeadHoroscopeView, headHoroscopeView; 	 //弹出的星座和固定的星座
	private TextView popHeadAgeView, headAgeView; 				 //年龄
	private TextView popHeadAddressView, headAddressView; 		 //地址
	private TextView distanceView; 								 //距离
	private TextView bodyHeightView; 		 					 //身高
	private TextView bodyTypeView; 								 //体型
	private TextView dynamicTextView; 							 //动态
	private RecyclerView recyclerView; 							 //动态相册
	private ImageView dynamicDetailView; 						 //更多动态
	private TextView spcialSkillView; 						     //特长
	private TextView incomeView; 						         //收入
	private TextView hobbyView; 						         //爱好
	private TextView manMatchingView; 						     //想找的男人
	private TextView womanMatchingView; 						 //想找的女人
	private RelativeLayout popHeadRelativeLayout; //弹出条
	private RelativeLayout headRelativeLayout;    //固定条
	private ImageView popHeadSexView, headSexView;			 	//弹出的性别和固定的性别
	private ImageView backView, setMoreView;
	private ImageView popHeadChatView, headChatView;		 	//弹出的聊天按钮和固定的聊天按钮
	/**
	 * Only handed to xcFlowLayout in initView.
	 */
	private Handler handler = new Handler();
	private MyScrollerView myScrollerView; 				 	//自定义控件
	private TextView marriageView; 						 	//婚姻状况
	private TextView nativePlaceView; 						 //籍贯和家乡
	private TextView workView; 						    	 //工作
	private XCFlowLayout xcFlowLayout; 						 //约会风格
	private RelativeLayout parentRelativelayout;
    private ImageView userDetailBg; 						//背景图片
	/**
	 * Country and then province are appended to this with no separator, and it is never reset. A
	 * second successful profile reply would therefore append to the text from the first.
	 */
	private String addressString = ""; 							
	/**
	 * Current calendar year, used to work out age from the birth year. With year Y and a birth
	 * year of Y-30, the header shows "30岁".
	 */
	private int year; //当前的年份
	private Time time;
	private UserDao userDao;
	private ArrayList<User> friendList;
	/**
	 * One shared set of margins (in pixels) is reused for every dating-style tag added to
	 * xcFlowLayout.
	 */
	private ViewGroup.MarginLayoutParams mlp;
	private Preferences preferences;
	private ImageLoader imageLoader; 
	private DisplayImageOptions options; //设置图片显示的相关参数 
	/**
	 * Holds pic_url of the post being parsed; an absent or JSON-null value becomes "".
	 */
	private String photoPath = null; //动态里面有图片显示时图片的路径
	private String photoPathString[];
	/**
	 * Created on the first reply that has photos and bound to that photo list; later replies only
	 * call notifyDataSetChanged on it.
	 */
	private DynamicGalleryAdapter galleryAdapter = null;
	/**
	 * Stays false until the profile reply arrives, so strangers cannot open the post list before
	 * then.
	 */
	private boolean dairyOpen = false; //是否允许陌生人访问自己的日记
	/**
	 * Local contact record for userId. onClick treats a non-empty username as "already a contact".
	 */
	private User user = null;
	
	/**
	 * Receives the latest-post reply. what == 1 means the request completed; any other value shows
	 * a timeout toast.
	 */
	Handler getUserAllDynamicHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Both request handlers dismiss the same shared dialog, so whichever reply arrives
			// first closes it.
			ShowDialog.getInstance().dismissDialog();
			if(msg.what==1) {
				if(msg.obj.toString()!=null) {
					try {
						Log.e("-----------UserDetailActivity-------------", msg.obj.toString());
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						if(jsonObject.getInt("errcode")==200) {
							
							JSONObject msgObject = jsonObject.getJSONObject("msg");
							// A total of zero shows a toast and returns, leaving the post text and
							// gallery as they were.
							if(msgObject.has("totalRecoder")&&msgObject.getInt("totalRecoder")==0) {
								Toast.makeText(UserDetailActivity.this, "没有获取到最新动态...", Toast.LENGTH_SHORT).show();	
								return;
							}
							
							JSONArray postsArray = jsonObject.getJSONObject("msg").getJSONArray("posts");
							
							DynamicInfo dynamicInfo = null;
							// The request asks for pageSize=1, so there is normally a single post.
							// If there are more, dynamicInfo holds the last one after the loop.
							for(int i=0;i<postsArray.length();i++) {
								ArrayList<ImageItem> photoArraylist = new ArrayList<ImageItem>();
								dynamicInfo = new DynamicInfo();
								JSONObject obj = new JSONObject();
								obj = postsArray.getJSONObject(i);
								dynamicInfo.setCityName(obj.getString("city_name"));
								dynamicInfo.setLocation(obj.getString("location"));
								dynamicInfo.setNickName(obj.getString("nickname"));
								// Keys checked with isNull fall back to 0, 0.0 or "". Keys read
								// without a check (city_name, location, nickname, post_id,
								// content, time, favor_state) throw JSONException when missing.
								// The catch below then skips the rest of the update.
								if(!obj.isNull("favor_num")) {
									dynamicInfo.setFavourNumber(obj.getInt("favor_num"));
								}else {
									dynamicInfo.setFavourNumber(0);
								}
								
								if(!obj.isNull("reply_num")) {
									dynamicInfo.setPostsNumber(obj.getInt("reply_num"));
								}else {
									dynamicInfo.setPostsNumber(0);
								}
								
								dynamicInfo.setPost_id(obj.getInt("post_id")); 
								if(!obj.isNull("log")) {
									dynamicInfo.setLog(obj.getDouble("log"));
								}else {
									dynamicInfo.setLog(0.0);
								}
								if(!obj.isNull("lat")) {
									dynamicInfo.setLag(obj.getDouble("lat"));
								}else {
									dynamicInfo.setLag(0.0);
								}
								if(!obj.isNull("city")) {
									dynamicInfo.setCity(obj.getString("city"));
								}else {
									dynamicInfo.setCity("");
								}
								if(!obj.isNull("head")) {
									dynamicInfo.setHead(obj.getString("head"));
								}else {
									dynamicInfo.setHead("");
								}
								if(!obj.isNull("video_url")) {
									dynamicInfo.setVideoPath(obj.getString("video_url"));
								}else {
									dynamicInfo.setVideoPath("");
								}
								if(!obj.isNull("pic_url")) {
									photoPath = obj.getString("pic_url");
								}else {
									photoPath = "";
								}
								dynamicInfo.setContent(obj.getString("content"));
								dynamicInfo.setTime(obj.getInt("time"));
								// Guards against both an empty value and the literal string
								// "null". For example, pic_url "a.jpg,b.jpg" produces two
								// ImageItems in order.
								if(!TextUtils.isEmpty(photoPath)&&!"null".equals(photoPath)) {
									photoPathString = obj.getString("pic_url").split(",");
									for(int m=0;m<photoPathString.length;m++) {
										ImageItem imageItem = new ImageItem();
										imageItem.imagePath = photoPathString[m];
										photoArraylist.add(imageItem);
									}
									dynamicInfo.setPhotoPaht(photoArraylist);
								}else {
									dynamicInfo.setPhotoPaht(null);
								}
								
								dynamicInfo.setFavourState(obj.getString("favor_state"));
							}
							// Only the text of the post parsed last is shown.
							if(dynamicInfo!=null) {
								dynamicTextView.setText(dynamicInfo.getContent());
							}
							
							// The gallery is shown only when that post has at least one photo;
							// otherwise it is hidden completely.
							if(dynamicInfo!=null&&dynamicInfo.getPhotoPaht()!=null&&dynamicInfo.getPhotoPaht().size()>0) {
								recyclerView.setVisibility(View.VISIBLE);
								if(galleryAdapter==null) {
									galleryAdapter = new DynamicGalleryAdapter(UserDetailActivity.this,dynamicInfo.getPhotoPaht());
									recyclerView.setAdapter(galleryAdapter);
								}else {
									galleryAdapter.notifyDataSetChanged();
								}
							}else {
								recyclerView.setVisibility(View.GONE);
							}
							
							
							
							
						}else {
							// When errcode is not 200, "msg" is read as a plain string and shown.
							Toast.makeText(UserDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}catch(JSONException e) {
						e.printStackTrace();
					}
				}
				
			}else {
				Toast.makeText(UserDetailActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_user_detail);
	}
	
	
	@Override
	public void initView() {

		// Must come before the background image below, which uses imageLoader and options.
		initImageLoader();
		preferences = Preferences.getInstance(UserDetailActivity.this);
		friendList = new ArrayList<User>();
		userDao = new UserDao(UserDetailActivity.this);
		time = new Time();
		time.setToNow();
	    year = time.year; 
		
		// userId is null if the extra is missing; it is still used in the URLs and in the contact
		// lookup.
		if(getIntent()!=null) {
			userId = getIntent().getStringExtra("userId");
			
			user = userDao.getContact(userId);
			
			
		}
		
		userDetailBg = (ImageView)findViewById(R.id.user_detail_bg);
		if(!TextUtils.isEmpty(preferences.getStringPreference(Contant.BG_URI, ""))) {
			File file = new File(preferences.getStringPreference(Contant.BG_URI, ""));
            if(file.exists()) {
            	imageLoader.displayImage("file://"+preferences.getStringPreference(Contant.BG_URI, ""), userDetailBg,options);
            }
            
		}
		
		parentRelativelayout = (RelativeLayout)findViewById(R.id.parent_relativelayout);
		myScrollerView = (MyScrollerView)findViewById(R.id.myscrollerview);
		// Both headers contain children with the same ids, so each lookup below is scoped to its
		// header to get the right copy.
		popHeadRelativeLayout = (RelativeLayout)findViewById(R.id.user_detail_head_pop);
		headRelativeLayout = (RelativeLayout)findViewById(R.id.user_detail_head_act);
		popHeadAvatarImage = (CircleImageView)popHeadRelativeLayout.findViewById(R.id.user_detail_avaer);
		headAvatarImage = (CircleImageView)headRelativeLayout.findViewById(R.id.user_detail_avaer);
		popHeadNickNameView = (TextView)popHeadRelativeLayout.findViewById(R.id.user_detail_nickname);
		headNickNameView = (TextView)headRelativeLayout.findViewById(R.id.user_detail_nickname);
		popHeadHoroscopeView = (TextView)popHeadRelativeLayout.findViewById(R.id.user_detail_horoscope);
		headHoroscopeView = (TextView)headRelativeLayout.findViewById(R.id.user_detail_horoscope);
		popHeadAgeView = (TextView)popHeadRelativeLayout.findViewById(R.id.user_detail_age);
		headAgeView = (TextView)headRelativeLayout.findViewById(R.id.user_detail_age);
		popHeadAddressView = (TextView)popHeadRelativeLayout.findViewById(R.id.user_detail_address);
		headAddressView = (TextView)headRelativeLayout.findViewById(R.id.user_detail_address);
		distanceView = (TextView)findViewById(R.id.user_detail_distance);
		bodyHeightView = (TextView)findViewById(R.id.user_detail_body_height);
		bodyTypeView = (TextView)findViewById(R.id.user_detail_body_type);
		dynamicTextView = (TextView)findViewById(R.id.user_detail_dynamic);
		recyclerView = (RecyclerView)findViewById(R.id.user_datail_photoview);
		dynamicDetailView = (ImageView)findViewById(R.id.user_detail_dynamic_detail);
		xcFlowLayout = (XCFlowLayout)findViewById(R.id.appointment_xcflowlayout);
		marriageView = (TextView)findViewById(R.id.user_detail_marriage);
		nativePlaceView = (TextView)findViewById(R.id.user_detail_native_place);
		workView = (TextView)findViewById(R.id.user_detail_work);
		incomeView = (TextView)findViewById(R.id.user_detail_income_section);
		spcialSkillView = (TextView)findViewById(R.id.user_detail_spcial_skill);
		hobbyView = (TextView)findViewById(R.id.user_detail_hobby);
		manMatchingView = (TextView)findViewById(R.id.user_detail_man_matching);
		womanMatchingView = (TextView)findViewById(R.id.user_detail_woman_matching);
		popHeadSexView = (ImageView)popHeadRelativeLayout.findViewById(R.id.user_detail_sex);
		headSexView = (ImageView)headRelativeLayout.findViewById(R.id.user_detail_sex);
		popHeadChatView = (ImageView)popHeadRelativeLayout.findViewById(R.id.user_detail_chat);
		headChatView = (ImageView)headRelativeLayout.findViewById(R.id.user_detail_chat);
		backView = (ImageView)findViewById(R.id.user_detail_back);
		setMoreView = (ImageView)findViewById(R.id.user_detail_more);
		
		// Margins are raw pixel values, not dp.
		xcFlowLayout.setHandler(handler);
		
		mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mlp.leftMargin = 5;
		mlp.rightMargin = 10;
		mlp.topMargin = 15;
		mlp.bottomMargin = 5;
		
		// A horizontal strip shows the post's photos.
		recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
		recyclerView.addItemDecoration(new SpaceItemDecoration(1));
		
		// Rebuilt from the contact map before the requests start.
		getContactList();
		
		// With a connection, the dialog is shown and both requests start at once. Without one,
		// only a toast appears and the profile fields stay at their layout defaults.
		if(HttpRequest.isConnectedInternet(UserDetailActivity.this)) {
			ShowDialog.getInstance().showDialog(UserDetailActivity.this, getResources().getString(R.string.Loading));
			getHttpData();
			getDynamicHttpData();
		}else {
			Toast.makeText(UserDetailActivity.this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
	/**
	 * Every image shown through these options falls back to default_avatar while loading, for an
	 * empty URI and on failure. RGB_565 uses two bytes per pixel instead of four.
	 */
	private void initImageLoader() {
		
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.showStubImage(R.drawable.default_avatar)
			.cacheInMemory()
			.cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		// The shared loader is set up once for the whole app; later activities skip this step.
		if(!imageLoader.isInited()) {
			ImageUtils.initImageLoader(UserDetailActivity.this);
		}
		
		
	}

	@Override
	public void setListener() {

		setMoreView.setOnClickListener(this);
		popHeadChatView.setOnClickListener(this);
		headChatView.setOnClickListener(this);
		backView.setOnClickListener(this);
		dynamicDetailView.setOnClickListener(this);
		myScrollerView.setScrollListener(this);
		// A layout pass puts popHeadRelativeLayout back at the position its layout parameters give
		// it, undoing the manual layout() in onScroll. Running onScroll after every pass puts the
		// floating header back in place.
		parentRelativelayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
	
				onScroll(myScrollerView.getScrollY());
				
			}
		});
	
	}

	@Override
	public void onClick(View v) {

		// The fixed and floating chat buttons share the id user_detail_chat, so one case handles
		// both.
		switch (v.getId()) {
		case R.id.user_detail_more:
			// The static setter is called before the start, so UserDetailSetActivity gets this
			// instance through it.
			UserDetailSetActivity.setUserDetailActivity(UserDetailActivity.this);
			startActivity(new Intent(UserDetailActivity.this,UserDetailSetActivity.class).putExtra("userId", userId));
			break;
			
		case R.id.user_detail_back:
			finish();
			break;
			
		case R.id.user_detail_dynamic_detail:
			//开启一个查看更多动态的活动
			if(!TextUtils.isEmpty(user.getUsername())) {
				startActivity(new Intent(UserDetailActivity.this,MyDynamicActivity.class).putExtra("userId", userId));
			}else {
				if(dairyOpen) {
					startActivity(new Intent(UserDetailActivity.this,MyDynamicActivity.class).putExtra("userId", userId));
				}else {
					Toast.makeText(UserDetailActivity.this, "他(她)不允许陌生人查看日记", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			break;
			
		case R.id.user_detail_chat:
			// Sets the main screen's tab index to 2, then opens the chat and finishes this screen,
			// so going back skips the profile.
			MainActivity.currentTabIndex = 2;
			Intent intent = new Intent(UserDetailActivity.this,ChatActivity.class);
			intent.putExtra("userId", userId);
			// The nickname comes from the header text, which stays at the layout default if the
			// profile reply has not arrived.
			intent.putExtra("nickName", headNickNameView.getText().toString());
			startActivity(intent);
			finish();
			
			break;

		default:
			break;
		}
	
	}
	
	//获取用户的动态信息
	private void getDynamicHttpData() {
		// pageSize=1 and pageIndex=1 ask for only the newest post. The stored token goes with the
		// request, and the reply goes to getUserAllDynamicHandler.
		HttpRequest asynHttp = new HttpRequest(Contant.uri+Contant.getUserAllPosts+"?user_id="+userId+"&pageSize=1&pageIndex=1", null, getUserAllDynamicHandler, HttpRequest.GET,preferences.getStringPreference(Contant.TOKEN, ""));
		asynHttp.execute();
	}

	private void getHttpData() {
		
		// userId is appended straight after the getOther path; the reply goes to
		// getOtherInformationHandler.
		HttpRequest asynHttp = new HttpRequest(Contant.uri+Contant.getOther+userId, null, getOtherInformationHandler,HttpRequest.GET,preferences.getStringPreference(Contant.TOKEN, ""));
		asynHttp.execute();
		
	}
	
	@Override
	public void onScroll(int scrollY) {

		// The floating header sits at the fixed header's top until the scroll offset passes it,
		// then follows the offset. With the fixed header's top at 300: scrollY 100 gives top 300,
		// and scrollY 450 gives top 450.
		int top = Math.max(scrollY, headRelativeLayout.getTop()); 
		// Keeps the floating header the same width and height as the fixed one.
		popHeadRelativeLayout.layout(0, top, headRelativeLayout.getWidth(), top+headRelativeLayout.getHeight());
		
	}
	
	//获取好友数据
	private void getContactList() {
	    // Cleared first so that repeated calls do not add duplicates.
	    friendList.clear();
		Iterator<Map.Entry<String, User>> iterator = userDao.getContactList().entrySet().iterator();
		while (iterator.hasNext()) {
		    Map.Entry<String, User> entry = iterator.next();
		    // Skips the two non-user entries of the contact map.
		    if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups"))
		        friendList.add(entry.getValue());
		}
	}
		
	//获取其他人的信息
	private Handler getOtherInformationHandler = new Handler() {
		
		// Receives the profile reply and fills both headers and the detail fields from msg.user.
		public void handleMessage(android.os.Message msg) {
		
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			
			if(msg.what == 1) {
				if(msg.obj!=null) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						if(jsonObject.getInt("errcode")==200) {
							JSONObject userObject = jsonObject.getJSONObject("msg").getJSONObject("user");
							// getString throws when "head" is absent. An empty value leaves both
							// avatars as they were.
							if(!TextUtils.isEmpty(userObject.getString("head"))) {
								imageLoader.displayImage(userObject.getString("head"), popHeadAvatarImage,options);
								imageLoader.displayImage(userObject.getString("head"), headAvatarImage,options);
							}
							popHeadNickNameView.setText(userObject.getString("nickname"));
							headNickNameView.setText(userObject.getString("nickname"));
							
							//0为女
							if(userObject.getInt("gender")==0) {
								popHeadSexView.setImageDrawable(getResources().getDrawable(R.drawable.my_information_sex_women));
								headSexView.setImageDrawable(getResources().getDrawable(R.drawable.my_information_sex_women));
							}else {  //其余为男
								popHeadSexView.setImageDrawable(getResources().getDrawable(R.drawable.my_information_sex_men));
								headSexView.setImageDrawable(getResources().getDrawable(R.drawable.my_information_sex_men));
							}
							
							// A missing province or country adds nothing, so the address may be
							// one part or empty.
							if(!userObject.isNull("country_id")) {
								addressString += userObject.getString("country_id");
							}
							
							if(!userObject.isNull("province_id")) {
								addressString += userObject.getString("province_id");
							}
							popHeadAddressView.setText(addressString);
							headAddressView.setText(addressString);
							
							// The birth year arrives as a string. It is used only when it is
							// neither JSON null nor empty.
							if(!userObject.isNull("year")&&!TextUtils.isEmpty(userObject.getString("year"))) {
								popHeadAgeView.setText((year - Integer.parseInt(userObject.getString("year")))+"岁");
								headAgeView.setText((year - Integer.parseInt(userObject.getString("year")))+"岁");
							}
							
							if(!userObject.isNull("horoscope")) {
								// The integer is turned into a sign name through getHoroscope; an
								// unknown number shows empty text.
								popHeadHoroscopeView.setText(getHoroscope(userObject.getInt("horoscope")));
								headHoroscopeView.setText(getHoroscope(userObject.getInt("horoscope")));
							}
							
							// The native place is the address text followed by city_id, or the
							// address alone.
							if(!userObject.isNull("city_id")) {
								nativePlaceView.setText(addressString+userObject.getString("city_id"));
							}else {
								nativePlaceView.setText(addressString);
							}
							
							if(!userObject.isNull("height")) {
								bodyHeightView.setText(userObject.getString("height"));
							}
							
							if(!userObject.isNull("shape")) {
								bodyTypeView.setText(userObject.getString("shape"));
							}
							
							if(!userObject.isNull("profession")) {
								workView.setText(userObject.getString("profession"));
							}
							
							if(!userObject.isNull("speciality")) {  //特长
								spcialSkillView.setText(userObject.getString("speciality"));
							}
							if(!userObject.isNull("income")) {    //收入
								incomeView.setText(userObject.getString("income"));
							}
							if(!userObject.isNull("hobby")) {    //爱好
								hobbyView.setText(userObject.getString("hobby"));
							}
							
							if(!userObject.isNull("marital_status")) {   //婚姻状态
								marriageView.setText(userObject.getString("marital_status"));
							}
							
							
							// Saved for the post-detail button in onClick. A missing or null flag
							// means strangers are refused.
							if(!userObject.isNull("dairy_open")) {  //是否允许陌生人查看自己的日记
								dairyOpen = userObject.getBoolean("dairy_open");
							}else {
								dairyOpen = false;
							}
							
							if(!userObject.isNull("accepted_dating")) {
								// Splits on either an ASCII comma or a full-width comma. For
								// example, "a,b，c" becomes three white tags. Tags are added
								// without clearing earlier ones.
								String adString[] = userObject.getString("accepted_dating").split(",|，");
								for(int i=0;i<adString.length;i++) {
									TextView addView = new TextView(UserDetailActivity.this);
									addView.setGravity(Gravity.CENTER);
									addView.setText(adString[i]);
									addView.setTextColor(Color.WHITE);
									addView.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_ad_bg));
									xcFlowLayout.addView(addView,mlp);	
								}
							}
							
							
							
						}else {
							Toast.makeText(UserDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}catch(JSONException e) {
						e.printStackTrace();
					}
				}
			
			}else {
				Toast.makeText(UserDetailActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	//获取星座
	private String getHoroscope(int constellation) {
		String horoscope = "";
		switch (constellation) {
		case 0:
			horoscope = "白羊座";
			break;
		case 1:
			horoscope = "金牛座";
			break;
       case 2:
    	   horoscope = "双子座";
    	   break;
       case 3:
    	   horoscope = "巨蟹座";
    	   break;
       case 4:
    	   horoscope = "狮子座";
    	   break;
       case 5:
    	   horoscope = "处女座";
    	   break;
       case 6:
    	   horoscope = "天秤座";
    	   break;
       case 7:
    	   horoscope = "天蝎座";
    	   break;
       case 8:
    	   horoscope = "射手座";
    	   break;
       case 9:
    	   horoscope = "摩羯座";
    	   break;
       case 10:
    	   horoscope = "水瓶座";
    	   break;
       case 11:
    	   horoscope = "双鱼座";
    	   break;
		default:
			break;
		}
		
		return horoscope;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	
	/**
	 * After super.onDestroy, ImageUtils releases the images held by the fixed chat button and the
	 * back button.
	 */
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
		ImageUtils.releaseImageView(headChatView);  //释放内存
		ImageUtils.releaseImageView(backView);  
	}
	
	

}
