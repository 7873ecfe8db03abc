/*
 * Shows one user's profile header and a paged, pull-to-refresh list of that user's posts, with
 * inline photo galleries, favour toggling and in-row video playback. initView reads the user id
 * from the launching intent, fills the header from the local user store and a stored background
 * path, then calls getHttpData, whose reply reaches getUserAllDynamicHandler. That handler parses
 * each post into dynamicList and binds it through MyDynamicAdapter. Pull-down and a returning
 * comment screen reset pageIndex to 1 and clear the list before reloading, because the handler
 * only appends. Video state (currentIndex, playPosition, isPaused, isPlaying, mVideoView) is
 * shared between the adapter's rows and the scroll listener, which pauses a video whose row leaves
 * the screen.
 */
package com.drarinor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import com.drarinor.adapter.AddPostPhotoGalleryAdapter;
import com.drarinor.adapter.DynamicGalleryAdapter;
import com.drarinor.browseimage.ImagePagerActivity;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.db.UserDao;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.DynamicInfo;
import com.drarinor.domain.User;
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
import com.umeng.fb.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setContent_view loads preferences, which setText and getHttpData read, so it has to run before
 * initView; setListener uses listview, which initView assigns.
 */
public class MyDynamicActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * 背景图片
	 */
	private ImageView myDynamicBg;
	
	/**
	 * 返回
	 */
	private ImageView backImage;
	
	/**
	 * 聊天
	 */
	private ImageView chatImage;
	
	/**
	 * 头像
	 */
	private CircleImageView avaterImage;
	
	/**
	 * 昵称
	 */
	private TextView nickNameText;
	
	/**
	 * 宣言
	 */
	private TextView speakText;
	
	/**
	 * 用户ID
	 */
	private String userId = "";
	
	/**
	 * 用户的信息
	 */
	private User user = null;
	
	/**
	 * 关于用户的动态列表
	 */
	private PullToRefreshListView pullToRefershListView;
	
	/**
	 * 关于用户的动态列表
	 */
	private ListView listview;
	
	/**
	 * 关于用户的动态信息的列表
	 */
	private ArrayList<DynamicInfo> dynamicList;
	
	/**
	 * 关于用户的动态列表的适配器
	 */
	private MyDynamicAdapter dynamicAdapter;
	
	/**
	 * 显示动态时的图片的路径(服务器返回过来的有可能是多个
	 */
	private String photoPath = null;
	
	/**
	 * 将笨的photoPath分解为多个图片
	 */
	private String[] photoPathString;
	
	/**
	 * 数据库
	 */
	private UserDao userDao;
	
	/**
	 *  xml存储
	 */
	private Preferences preferences;


	/**
	 * The one VideoView playing or last played; it belongs to whichever row matched currentIndex
	 * at its last bind, and is stopped before another row's view takes its place.
	 */
	private VideoView mVideoView;

	/**
	 * Milliseconds reached when the scroll listener paused playback; -1 means no saved position,
	 * so the next bind of the playing row sets the path again instead of resuming.
	 */
	private int playPosition = -1;

	/**
	 * isPaused is set only by the scroll listener's pause, isPlaying whenever a row starts or
	 * resumes playback; the completion listener clears both.
	 */
	private boolean isPaused = false;
	private boolean isPlaying = false;
	/**
	 * Recreated on every bind of a video row and attached only to the row that is playing.
	 */
	MediaController mMediaCtrl;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_my_dynamic);
		preferences = Preferences.getInstance(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
		// The null check is needed because mVideoView stays null until some row has started a
		// video; suspend releases its player while the screen is hidden.
		if(mVideoView!=null){
			mVideoView.suspend();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the images held by the header buttons and the three decoration views looked up by
		// id.
		ImageUtils.releaseImageView(chatImage);
		ImageUtils.releaseImageView(backImage);
		ImageUtils.releaseImageView((ImageView)findViewById(R.id.my_dynamic_flowers_1));
		ImageUtils.releaseImageView((ImageView)findViewById(R.id.my_dynamic_flowers_2));
		ImageUtils.releaseImageView((ImageView)findViewById(R.id.my_dynamic_flowers_3));
	}

	@Override
	public void initView() {
		//初始化加载图片的相关参数
		initImageLoader();
		// Without a userId extra, userId stays empty and user stays null, so the header shows no
		// avatar or nickname and requests go out with an empty user_id.
		if(getIntent().getStringExtra("userId") != null){
			userId = getIntent().getStringExtra("userId");
			//得到用户所有信息
			userDao = new UserDao(this);
			user = userDao.getContact(userId);
		}
		myDynamicBg = (ImageView)findViewById(R.id.my_dynamic_bg);
		backImage = (ImageView)findViewById(R.id.my_dynamic_back);
		chatImage = (ImageView)findViewById(R.id.my_dynamic_chat);
		avaterImage = (CircleImageView)findViewById(R.id.my_dynamic_avatar);
		nickNameText = (TextView)findViewById(R.id.my_dynamic_nickname);
		speakText = (TextView)findViewById(R.id.my_dynamic_speak);
		pullToRefershListView = (PullToRefreshListView)findViewById(R.id.my_dynamic_listview);
		 //设置连接时得到的数据
		setText();
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
		// page, as handled in setListener.
		pullToRefershListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = pullToRefershListView.getRefreshableView();
		dynamicList = new ArrayList<DynamicInfo>();
		//查询得到网络信息
		if(HttpRequest.isConnectedInternet(this) == true){
			ShowDialog.getInstance().showDialog(this, getResources().getString(R.string.Loading));
			getHttpData();
		}else{
			 Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		 }
	}
	
	/**
	 * 设置返回的数据
	 */
	private void setText(){
		if(!TextUtils.isEmpty(preferences.getStringPreference(Contant.BG_URI, ""))){
			File file = new File(preferences.getStringPreference(Contant.BG_URI, ""));
			if(file.exists()){
				imageLoader.displayImage("file://"+preferences.getStringPreference(Contant.BG_URI, ""), myDynamicBg, options);
			}
		}
		// user comes from the UserDao lookup in initView; an empty avatar skips loading, so the
		// view keeps the image its layout gives it.
		if(user != null){
			if(!TextUtils.isEmpty(user.getAvatar())){
				imageLoader.displayImage(user.getAvatar(), avaterImage, options);
			}
			nickNameText.setText(user.getNick());
		}
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		chatImage.setOnClickListener(this);
		//对动态列表的操作
		pullToRefershListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				 if(HttpRequest.isConnectedInternet(MyDynamicActivity.this) == true){
					 // Reset to page 1 and clear the list first: the handler appends each page's
					 // posts, so reloading without clearing would show them twice.
					 pageIndex = 1;
					 dynamicList.clear();
					 if(dynamicAdapter != null) dynamicAdapter.notifyDataSetChanged();
					 getHttpData();
				 }else{
					 Toast.makeText(MyDynamicActivity.this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
					 // No request is made here, so the handler will not end the refresh and it has
					 // to be ended directly.
					 pullToRefershListView.onRefreshComplete();
				 }
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					if(HttpRequest.isConnectedInternet(MyDynamicActivity.this) == true){
					 	// totalPage comes from the latest reply; e.g. with totalPage 3 and
					 	// pageIndex 2 this loads page 3, while at pageIndex 3 the else branch asks
					 	// for page 4 and shows a no-more-data toast.
					 	if(pageIndex < totalPage){
								pageIndex ++;
								getHttpData();
							}else{
								pageIndex = totalPage+1;
								getHttpData();
								Toast.makeText(MyDynamicActivity.this, "没有更多数据。。。", Toast.LENGTH_SHORT).show();
							}
					}else{
						Toast.makeText(MyDynamicActivity.this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
						pullToRefershListView.onRefreshComplete();
					}
				}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// 正在播放的条目滑出可见区域时暂停播放
				if (currentIndex < firstVisibleItem || currentIndex > listview.getLastVisiblePosition()) {
					if (isPlaying) {
						System.out.println("滑动的：" + mVideoView.toString());
						// The position is saved before pausing so that the next bind of this row,
						// seeing isPaused and playPosition above 0, resumes instead of reloading;
						// the controller is detached from the paused view.
						playPosition = mVideoView.getCurrentPosition();
						mVideoView.pause();
						mVideoView.setMediaController(null);
						isPaused = true;
						isPlaying = false;
						System.out.println("视频已经暂停："+playPosition);
					}
				}

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.my_dynamic_back:
			finish();
			break;
		case R.id.my_dynamic_chat:
			// The nickname passed is the text shown in the header, which is empty when user was
			// not found.
			startActivity(new Intent(this, ChatActivity.class).putExtra("userId", userId)
					.putExtra("nickName", nickNameText.getText().toString()));
			break;
		default:
			break;
		}
	}

	/**
	 * 从动态评论界面返回来的数据，来刷新相关动态
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any child screen returning DYNAMIC_COMMENT_RESULT
		// triggers a full reload whatever the request code.
		if (resultCode == DynamicCommentActiivty.DYNAMIC_COMMENT_RESULT) {
			if(HttpRequest.isConnectedInternet(this) == true){
				ShowDialog.getInstance().showDialog(this, getResources().getString(R.string.Loading));
				// The list is cleared because the handler appends, and reloads from page 1.
				pageIndex = 1;
				dynamicList.clear();
				if(dynamicAdapter != null) dynamicAdapter.notifyDataSetChanged();
				getHttpData();
			}else{
				 Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
			 }
		}
	}
	 /**
	  * 连接网络得到相关信息
	  */
	private void getHttpData(){
		HttpRequest asynHttp;
		 // Builds a GET for one page, passing the stored token; e.g. userId 7 and pageIndex 2 give
		 // ?user_id=7&pageSize=10&pageIndex=2. The reply is delivered to getUserAllDynamicHandler.
		 asynHttp = new HttpRequest(Contant.uri+Contant.getUserAllPosts+"?user_id="+userId+"&pageSize="+PAGE_SIZE+"&pageIndex="+pageIndex, null, getUserAllDynamicHandler, HttpRequest.GET, preferences.getStringPreference(Contant.TOKEN, ""));
		 asynHttp.execute();
	}
	/**
	 * 获取用户所有的动态
	 */
	Handler getUserAllDynamicHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			if(msg.what == 1){
				if(msg.obj.toString() != null){
					try {
						Log.e("-----------MyDynamicActivity-------------", msg.obj.toString());
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						//需要解析
						if(jsonObject.getInt("errcode") == 200){
							JSONObject msgObject = jsonObject.getJSONObject("msg");
							// A totalRecoder of 0 means the user has no posts; the list is left as
							// it is.
							if(msgObject.has("totalRecoder") && msgObject.getInt("totalRecoder") ==0){
								Toast.makeText(MyDynamicActivity.this, "无数据。。。", Toast.LENGTH_SHORT).show();
								pullToRefershListView.onRefreshComplete();
							}else{
								JSONObject obj2 = jsonObject.getJSONObject("msg");
								// totalPage is taken from every non-empty reply so the pull-up
								// check in setListener uses the latest count.
								totalPage = obj2.getInt("totalPage");
								JSONArray postsArray = obj2.getJSONArray("posts");
								for(int i=0; i < postsArray.length(); i++){
									ArrayList<ImageItem> photoArraylist = new ArrayList<ImageItem>();
									DynamicInfo dynamicInfo = new DynamicInfo();
									JSONObject json = new JSONObject();
									json = postsArray.getJSONObject(i);
									dynamicInfo.setCityName(json.getString("city_name"));
									dynamicInfo.setLocation(json.getString("location"));
									dynamicInfo.setNickName(json.getString("nickname"));
									// favor_num and reply_num can be JSON null; they default to 0
									// so the row still shows a number.
									if(!json.isNull("favor_num")){
										dynamicInfo.setFavourNumber(json.getInt("favor_num"));
									}else{
										dynamicInfo.setFavourNumber(0);
									}
									if(!json.isNull("reply_num")){
										dynamicInfo.setPostsNumber(json.getInt("reply_num"));
									}else{
										dynamicInfo.setPostsNumber(0);
									}
									dynamicInfo.setPost_id(json.getInt("post_id"));
									dynamicInfo.setLog(json.getDouble("log"));
									dynamicInfo.setCity(json.getString("city"));
									dynamicInfo.setContent(json.getString("content"));
									dynamicInfo.setTime(json.getInt("time"));
									dynamicInfo.setHead(json.getString("head"));
									dynamicInfo.setLag(json.getDouble("lat"));
									dynamicInfo.setVideoPath(json.getString("video_url"));
									// photoPath and photoPathString are activity fields reused as
									// scratch space for each post in turn.
									photoPath = json.getString("pic_url");
									// pic_url is comma separated; e.g. "a.jpg,b.jpg" yields two
									// ImageItems. An empty value or the text null stores no photo
									// list, which hides the row's gallery.
									if(TextUtils.isEmpty(photoPath) || "null".equals(photoPath)){
										dynamicInfo.setPhotoPaht(null);
									}else{
										photoPathString = json.getString("pic_url").split(",");
										for (int m = 0; m < photoPathString.length; m++) {
											ImageItem item = new ImageItem();
											item.imagePath = photoPathString[m];
											photoArraylist.add(item);
										}
										dynamicInfo.setPhotoPaht(photoArraylist);
									}
									dynamicInfo.setFavourState(json.getString("favor_state"));
									dynamicList.add(dynamicInfo);
								}
								// The adapter is created once; later pages pass the same
								// dynamicList reference back through setUpdata, which stores it
								// and redraws.
								if(dynamicAdapter == null){
									dynamicAdapter = new MyDynamicAdapter(MyDynamicActivity.this, dynamicList);
									listview.setAdapter(dynamicAdapter);
								}else{
									dynamicAdapter.setUpdata(dynamicList);
								}
								pullToRefershListView.onRefreshComplete();
							}
						}else{
							Toast.makeText(MyDynamicActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							pullToRefershListView.onRefreshComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					pullToRefershListView.onRefreshComplete();
				}
					
				
			}else{
				Toast.makeText(MyDynamicActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
				pullToRefershListView.onRefreshComplete();
			}
		}
	};
	
	/**
	 * 1-based page requested next; reset to 1 on reload and increased by pull-up.
	 */
	private int pageIndex = 1;
	
	/**
	 * Set from the server's totalPage on each non-empty reply; 0 until the first one arrives.
	 */
	private int totalPage;
	/**
	 * 获得动态时每页的数据条数
	 */
	private int PAGE_SIZE = 10;
	/**
	 * 渲染相关
	 */
	private ImageLoader imageLoader;
	/**
	 * 配置相关
	 */
	private DisplayImageOptions options;
	/**
	 * 初始化加载图片的相关参数
	 */
	private void initImageLoader(){
		imageLoader = ImageLoader.getInstance();
		// Stub, empty-URI and failure images all fall back to default_avatar; RGB_565 uses two
		// bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_avatar) // resource or drawable  
		.showImageOnFail(R.drawable.default_avatar) // resource or drawable
		.showStubImage(R.drawable.default_avatar)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// The shared loader is configured through ImageUtils only if nothing has configured it
		// yet.
		if (!imageLoader.isInited()) {
			ImageUtils.initImageLoader(MyDynamicActivity.this);
		}
	}
	
	/**
	 * 关于动态的适配器
	 */
	public class MyDynamicAdapter extends BaseAdapter{
		
		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			final int mPosition = pos;
			final int postion = pos;
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.adapter_mydynamic_listview_item, null);
				holder.relativeLayout = (RelativeLayout)view.findViewById(R.id.adapter_mydynamic_relativelayout);
				holder.context = (TextView)view.findViewById(R.id.mydynamic_listview_content);
				holder.time = (TextView)view.findViewById(R.id.mydynamic_listview_time);
				holder.postText = (TextView)view.findViewById(R.id.mydynamic_listview_post_textview);
				holder.postImage = (ImageView)view.findViewById(R.id.mydynamic_listview_post_imageview);
				holder.favourText = (TextView)view.findViewById(R.id.mydynamic_listview_favour_text);
				holder.favourImage = (ImageView)view.findViewById(R.id.mydynamic_listview_favour_imageview);
				holder.videoRelative = (RelativeLayout)view.findViewById(R.id.mydynamci_listview_videoview_relativelayout);
				holder.videoImage = (ImageView)view.findViewById(R.id.mydynamci_listview_video_image);
				holder.videoPlayBtn = (ImageButton)view.findViewById(R.id.mydynamci_listview_video_play_btn);
				holder.mProgressBar = (ProgressBar) view.findViewById(R.id.mydynamci_listview_progressbar);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// photoGallery is looked up on every bind and held in an adapter field, so it refers
			// to the row bound most recently.
			photoGallery = (RecyclerView)view.findViewById(R.id.mydynamic_listview_gallery);
			
			holder.context.setText(list.get(pos).getContent());
			holder.favourText.setText(list.get(pos).getFavourNumber() + "");
			holder.postText.setText(list.get(pos).getPostsNumber() + "");
			
			// Only the exact state N draws the gray, unfavoured look; any other value, including
			// null, draws the green favoured look.
			if("N".equals(list.get(pos).getFavourState())){
				holder.favourText.setTextColor(mContext.getResources().getColor(R.color.gray_findjob));
				holder.favourImage.setImageResource(R.drawable.dynamic_favour_normal);
			}else{
				holder.favourText.setTextColor(mContext.getResources().getColor(R.color.green));
				holder.favourImage.setImageResource(R.drawable.dynamic_favour_onclick);
			}
			holder.time.setText(TimeFromatUtils.IntToDate(list.get(pos).getTime()));
			// Opens comments with plain startActivity, unlike the row click below, which uses
			// startActivityForResult so onActivityResult can reload.
			holder.postImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//跳转到动态的评论
					Intent commentIntent = new Intent();
					commentIntent.setClass(mContext, DynamicCommentActiivty.class);
					commentIntent.putExtra(DynamicCommentActiivty.COMMENTINFORMATION, list.get(postion));
					mContext.startActivity(commentIntent);		
				}
			});
			  //显示图片相关
			if(list.get(pos).getPhotoPaht() != null && list.get(pos).getPhotoPaht().size() > 0){
				photoGallery.setVisibility(View.VISIBLE);
			}else{
				photoGallery.setVisibility(View.GONE);
			}
			
			photoGallery.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
			// The decoration is added only when none is present, since a recycled row keeps its
			// earlier decorations and adding one per bind would stack the spacing.
			if (photoGallery.getItemDecorationCount() == 0) photoGallery.addItemDecoration(new SpaceItemDecoration(1));
			// A new gallery adapter is made per bind; a post with no photos passes a null list,
			// with the gallery already hidden above.
			galleryAdapter = new DynamicGalleryAdapter(mContext, list.get(pos).getPhotoPaht());
			photoGallery.setAdapter(galleryAdapter);
			galleryAdapter.setmListener(new AddPostPhotoGalleryAdapter.MyItemClickListener() {
				@Override
				public void onItemClick(View view, int pos) {
					// Here pos is the tapped image's index in the gallery, shadowing the row
					// position; postion still selects the post.
					Intent intent = new Intent(mContext, ImagePagerActivity.class);
					intent.setAction("Dynamic");
					intent.putExtra("image_urls", list.get(postion).getPhotoPaht());
					intent.putExtra("image_index", pos);
						mContext.startActivity(intent);
				}
			});
			// A final copy of holder so the listeners below can reach it.
			final ViewHolder holder1 = holder;
			
			holder.favourImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// postion is captured when the row is bound. The favour request uses that index
					// into list, and its reply updates the tapped post itself.
					setIsList(holder1, list.get(postion), postion);
				}
			});
			// Rows without a video, or whose video_url is the text null, hide the whole video
			// area.
			if(TextUtils.isEmpty(list.get(pos).getVideoPath()) || "null".equals(list.get(pos).getVideoPath())){
				holder.videoRelative.setVisibility(View.GONE);
			}else{ 
				
				
				holder.videoRelative.setVisibility(View.VISIBLE);
				holder.videoPlayBtn.setVisibility(View.VISIBLE);
				holder.videoImage.setVisibility(View.VISIBLE);
				


				mMediaCtrl = new MediaController(MyDynamicActivity.this, false);
				// currentIndex, set by a play button tap, marks the row that gets the live
				// VideoView; other video rows show the thumbnail and play button.
				if (currentIndex == pos) {
					holder.videoPlayBtn.setVisibility(View.INVISIBLE);
					holder.videoImage.setVisibility(View.INVISIBLE);
					// Before taking this row's VideoView, the earlier one is stopped when it is
					// playing or when a fresh start was requested with playPosition -1, so the
					// earlier player does not keep running.
					if (isPlaying||playPosition == -1) {
						if (mVideoView != null) {
							mVideoView.setVisibility(View.GONE);
							mVideoView.stopPlayback();
							holder.mProgressBar.setVisibility(View.GONE);
						}
					}

					mVideoView = (VideoView) view.findViewById(R.id.mydynamci_listview_videoView);
					mVideoView.setVisibility(View.VISIBLE);
					mMediaCtrl.setAnchorView(mVideoView);
					mMediaCtrl.setMediaPlayer(mVideoView);
					mVideoView.setMediaController(mMediaCtrl);
					mVideoView.requestFocus();
					holder.mProgressBar.setVisibility(View.VISIBLE);
					// Resume path, taken only after the scroll listener paused at a position above
					// 0; otherwise the path is set and playback starts in onPrepared once the
					// video is ready.
					if (playPosition > 0 && isPaused) {
						mVideoView.start();
						isPaused = false;
						isPlaying = true;
						holder.mProgressBar.setVisibility(View.GONE);
					} else {
						mVideoView.setVideoPath(list.get(mPosition).getVideoPath());
						isPaused = false;
						isPlaying = true;
						System.out.println("播放新的视频");
					}

					// At the end, currentIndex returns to -1 and the list is redrawn, which puts
					// the thumbnail and play button back on this row.
					mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (mVideoView != null) {
								mVideoView.seekTo(0);
								mVideoView.stopPlayback();
								currentIndex = -1;
								isPaused = false;
								isPlaying = false;
								holder1.mProgressBar.setVisibility(View.GONE);
								dynamicAdapter.notifyDataSetChanged();
							}
						}
					});

					mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer paramMediaPlayer) {
							holder1.mProgressBar.setVisibility(View.GONE);
							mVideoView.start();
						}
					});

					// A touch whose down and up points are within 20 px on both axes counts as a
					// tap and opens the big-video screen with request code 140; returning true
					// consumes every touch on the video.
					mVideoView.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// 轻点视频时进入大视频界面
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									xInView = event.getX();
									yInView = event.getY();
									break;
								case MotionEvent.ACTION_UP:
									if (Math.abs(event.getX() - xInView) <= 20 && Math.abs(event.getY() - yInView) <= 20
											&& !TextUtils.isEmpty(list.get(mPosition).getVideoPath())) {
										Intent intent = new Intent(MyDynamicActivity.this, BidVideoActivity.class);
										intent.putExtra(BidVideoActivity.BIG_VIDEO_STRING, list.get(mPosition).getVideoPath());
										startActivityForResult(intent, 140);
									}
							}
							return true;
						}
					});
				} else {
					holder.videoPlayBtn.setVisibility(View.VISIBLE);
					holder.videoImage.setVisibility(View.VISIBLE);
					holder.mProgressBar.setVisibility(View.GONE);
				}
				// Choosing a row to play: set currentIndex, drop any saved position, and redraw so
				// getView builds the player on that row.
				holder.videoPlayBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						currentIndex = mPosition;
						playPosition = -1;

						dynamicAdapter.notifyDataSetChanged();
					}
				});
			}
			// Opened for result with MYDYNAMIC_REQUESTCODE so a DYNAMIC_COMMENT_RESULT reply
			// reloads the list in onActivityResult.
			holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转到动态的评论
					Intent commentIntent = new Intent();
					commentIntent.setClass(mContext, DynamicCommentActiivty.class);
					commentIntent.putExtra(DynamicCommentActiivty.COMMENTINFORMATION, list.get(postion));
					startActivityForResult(commentIntent, DynamicCommentActiivty.MYDYNAMIC_REQUESTCODE);
				}
			});
			return view;
		}
		@Override
		public int getCount() {
			// A null list counts as empty.
			return (list!=null)? list.size():0;
		}
		@Override
		public Object getItem(int pos) {
			return (list!=null)? list.get(pos):null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private RecyclerView photoGallery;
		
		/**
		 * Fills the adapter's own imageLoader and options lazily with the same settings as the
		 * activity's; called from the constructor and from setUpdata.
		 */
		private void initImageLoader(){
			if(imageLoader == null){
				imageLoader = ImageLoader.getInstance();
			}
			if(options == null){
				options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar) // resource or drawable  
				.showImageOnFail(R.drawable.default_avatar) // resource or drawable
				.showStubImage(R.drawable.default_avatar)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
			}
			if (!imageLoader.isInited()) {
				ImageUtils.initImageLoader(mContext);
			}
		}
		
		private ImageLoader imageLoader = null;
		private DisplayImageOptions options = null;
		/**
		 * 图片显示的适配
		 */
		private DynamicGalleryAdapter galleryAdapter = null;
		
		/**
		 * Replaces the data reference and redraws; the activity passes the same dynamicList it
		 * already holds.
		 */
		public void setUpdata(ArrayList<DynamicInfo> list){
			this.list = list;
			initImageLoader();
			notifyDataSetChanged();
		}
		
		/**
		 * Row views found once when the row is inflated and reused through the row's tag.
		 */
		private class ViewHolder{
			RelativeLayout relativeLayout;
			TextView context;
			TextView time;
			TextView postText;
			ImageView postImage;
			TextView favourText;
			ImageView favourImage;
			RelativeLayout videoRelative;
			ImageView videoImage;
			ImageButton videoPlayBtn;
			ProgressBar mProgressBar;
		}
		/**
		 * The token is read once here; every favour request made later reuses it.
		 */
		public MyDynamicAdapter(Context context, ArrayList<DynamicInfo> list) {
			this.mContext = context;
			this.list = list;
			initImageLoader();
			preferences = Preferences.getInstance(context);
			tokenString = preferences.getStringPreference(Contant.TOKEN, "");
		}
		private Context mContext;
		private ArrayList<DynamicInfo> list;
		
		/**
		 * Carries the tapped post and its row views into the favour request's callback.
		 */
		public class mListener implements HttpRequestThread.OnRequestServerResultListener{

			private TextView favourView;
			private DynamicInfo dynamicInfo;
			private ImageView favourImage;
			
			public mListener(TextView favourView, ImageView favourImage, DynamicInfo dynamicInfo){
				this.favourImage = favourImage;
				this.favourView = favourView;
				this.dynamicInfo = dynamicInfo;
			}
			@Override
			public void onLoadDataSuccess(String object) {
				// The tapped post, not a position: a refresh may have emptied or refilled list since.
				try {
					Log.e("---------Dynamic--favour-------", object);
					JSONObject jsonObject = new JSONObject(object);
					// On success the server's favor_num replaces the count and the state flips
					// between N and Y; e.g. N with favor_num 5 becomes Y, drawn as 5 in green
					// after the redraw.
					if(jsonObject.getInt("errcode") == 200){
						dynamicInfo.setFavourNumber(jsonObject.getJSONObject("msg").getInt("favor_num"));
						if("N".equals(dynamicInfo.getFavourState())){
							dynamicInfo.setFavourState("Y");
						}else{
							dynamicInfo.setFavourState("N");
						}
						notifyDataSetChanged();
					}else{
						Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onLoadDataFailed(String tag) {
				
			}
			
		}
		
		private Preferences preferences;
		private String tokenString;
		/**
		 * 点击点赞时的逻辑处理
		 */
		private void setIsList(ViewHolder holder, DynamicInfo dynamicInfo, int position){
			// Sends the favour request for the post at position in list with the stored token;
			// timeouts go to favourHandler and replies to an mListener holding dynamicInfo.
			if(HttpRequest.isConnectedInternet(mContext) == true){
				HttpRequestThread asynHttp = new HttpRequestThread(Contant.uri+Contant.addFavour+"?post_id="+list.get(position).getPost_id(), null, favourHandler, tokenString, new mListener(holder.favourText, holder.favourImage, dynamicInfo));
				asynHttp.execute();
			}else{
				 Toast.makeText(mContext, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
			 }
		}
		
		Handler favourHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Only a what of 0 is acted on, as a timeout toast; successful replies are handled
				// by mListener.
				if(msg.what == 0){
					Toast.makeText(mContext, "网络连接超时", Toast.LENGTH_SHORT).show();
				}
			};
		};
	}

	/**
	 * Row position chosen for playback, -1 when none; read by getView and the scroll listener,
	 * cleared when a video completes.
	 */
	private int currentIndex = -1;
	// 按下视频时的触点坐标
	private float xInView, yInView;
}
