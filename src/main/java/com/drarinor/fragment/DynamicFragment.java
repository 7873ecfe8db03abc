/*
 * Shows a feed of user posts under three tabs (latest, nearby, friends), loading each page over
 * HTTP and turning the JSON reply into DynamicInfo rows for an inner list adapter. onClick picks
 * the tab in onclickPos, slides the underline and calls getHttpData; the pull-to-refresh listener
 * fetches newer or older pages with the first or last post id as cursor, and dynamicHandler parses
 * every reply into the shared dynamicList. A pull-down moves the current rows into temporaryList,
 * and the handler appends them after the new rows or puts them back when the request fails. When
 * no coordinates are cached, a Baidu LocationClient gets a fix, stores it in preferences and then
 * starts the fetch. The adapter draws each row, lets one row at a time play its video inline, and
 * sends favour toggles whose replies update the tapped post.
 */
package com.drarinor.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.drarinor.activity.AddPostActivity;
import com.drarinor.activity.BidVideoActivity;
import com.drarinor.activity.DynamicCommentActiivty;
import com.drarinor.adapter.AddPostPhotoGalleryAdapter;
import com.drarinor.adapter.DynamicGalleryAdapter;
import com.drarinor.browseimage.ImagePagerActivity;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.DynamicInfo;
import com.drarinor.http.HttpRequest;
import com.drarinor.http.HttpRequestThread;
import com.drarinor.untils.ImageItem;
import com.drarinor.untils.ImageUtils;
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
 * 动态
 */
@SuppressLint("NewApi")
public class DynamicFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initView and initHomeLine look up every child through
     * it, so it must be set before either runs.
     */
    private View view;
    //标题新鲜事和附近
    private TextView newDynamic, nearbyDynamic, friendDynamic;
    /**
     * Tab underline, sized to one third of the screen width in initHomeLine and slid between tabs
     * by the TranslateAnimation started in onClick.
     */
    private ImageView lineDynamic;
    private ImageView addPostDynamic;
    private PullToRefreshListView listviewDynamic;
    private ListView listview;
    /**
     * Adapter built over the same dynamicList instance, so clearing or filling that list shows on
     * screen after notifyDataSetChanged or setUpdata.
     */
    private DynamicListViewAdapter dynamicAdaper;

    /**
     * VideoView of the row now chosen for playback; getView reassigns it when it binds the row at
     * currentIndex, the scroll listener pauses it, and onStop suspends it.
     */
    private VideoView mVideoView;
    /**
     * Rows on screen, in display order. The handler appends parsed posts to it, the pull listeners
     * read its first and last entries as cursors, and each tab switch empties it.
     */
    public ArrayList<DynamicInfo> dynamicList;//存储动态列表
    private Preferences preference;
    /**
     * Width in pixels of the decoded underline drawable, used to work out offset and one.
     */
    private int bmpW;// 横线图片宽度
    /**
     * Longitude and latitude, read from preferences or set by the location listener; both equal to
     * zero is taken to mean no fix, which sends tab loads through the location client.
     */
    private float log, lat;
    /**
     * City name sent as the city parameter of the latest-posts request; comes from preferences or
     * from the location listener after its last character is removed.
     */
    private String cityString;
    /**
     * Created only by initMap, so it stays null when FristLoadData found cached coordinates; the
     * tab handlers check for null before restarting it.
     */
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener = null;
    /**
     * Selected tab: NEWDYNAMIC (0), NEARBYDYNAMIC (1) or 2 for friends. It picks the URL in
     * getHttpData, the branch in both pull callbacks, and the start x of the underline animation
     * (one * onclickPos).
     */
    private int onclickPos = 0;

    /**
     * Rows taken off the screen by a pull-down. dynamicHandler adds them back after the new rows
     * (not on the nearby tab), and it is cleared after each handled reply and on each tab switch.
     */
    private ArrayList<DynamicInfo> temporaryList = new ArrayList<DynamicInfo>();
    private Button refershBtn;
    /**
     * True for a pull-down and for first loads, false for a pull-up; the handler only restores
     * temporaryList while it is true, so rows fetched by a pull-up land after the rows already
     * shown.
     */
    private boolean isPullDownToRefresh = true;
    //标题判断
    private final static int NEWDYNAMIC = 0;
    private final static int NEARBYDYNAMIC = 1;
    /**
     * Equals screenW / 3 - bmpW. For example, a 1080 px wide screen and a 60 px drawable give 360
     * - 60 = 300.
     */
    private int offset = 0;// 动画图片偏移量
    /**
     * offset + bmpW, which works out to screenW / 3, so tab n sits at one * n. With one = 360, the
     * friends tab is at 720 and switching from it to latest animates from 720 to 0.
     */
    private int one = 0;// 单个水平动画位移

    /**
     * Recreated on every bind of a row that has a video; only the one attached to mVideoView in
     * the current row is used.
     */
    MediaController mMediaCtrl;// 播放器控制器
    /**
     * Playback position in milliseconds saved when the playing row scrolls away; -1, set by the
     * play button, makes getView load the video fresh instead of resuming.
     */
    private int playPosition = -1;
    private boolean isPaused = false;
    private boolean isPlaying = false;
    /**
     * List position of the row whose video is playing, or -1 for none; getView compares each pos
     * against it to decide which row hosts the VideoView.
     */
    private int currentIndex = -1;
    private String[] photoPathString;

    /**
     * Scratch holder for the pic_url of the JSON entry being parsed; it is overwritten for each
     * entry.
     */
    private String photoPath = null;
    //字符串
    private String tokenString;

    /**
     * Receives replies from HttpRequest on the thread that created the fragment: what 1 carries
     * the reply text in obj, what 0 is a timeout. Each message first closes the loading dialog
     * opened before the request.
     */
    private Handler dynamicHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowDialog.getInstance().dismissDialog();
            if (msg.what == 1) {
                if (msg.obj.toString() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // errcode 200 marks success; any other code goes to the else branch, which
                        // restores the stash and shows the server's msg text.
                        if (jsonObject.getInt("errcode") == 200) {
                            Log.e("----------DynamicFramgent-------------", msg.obj.toString());
                            JSONObject msgObject = jsonObject.getJSONObject("msg");
                            // Replies carrying totalRecoder are checked for an empty result first;
                            // replies without it go straight to parsing the array in the else
                            // branch below.
                            if (msgObject.has("totalRecoder")) {
                                // With zero records dynamicList is left as it is; temporaryList is
                                // not added back here and is emptied by the clear after this
                                // branch.
                                if (msgObject.getInt("totalRecoder") == 0) {
                                    Toast.makeText(getActivity(), "无数据。。。", Toast.LENGTH_SHORT).show();
                                    // 不需要在请求数据
                                } else {
                                    // The post array may come under either the posts or the
                                    // dynamic key.
                                    JSONArray postsArray = null;
                                    if (msgObject.has("posts")) {
                                        postsArray = msgObject.getJSONArray("posts");
                                    } else if (msgObject.has("dynamic")) {
                                        postsArray = msgObject.getJSONArray("dynamic");
                                    }
                                    // Each entry becomes one DynamicInfo. Optional fields that are
                                    // JSON null get 0 or an empty string; content, location,
                                    // user_id, post_id, nickname and favor_state are read with
                                    // getString or getInt, which throw JSONException when the key
                                    // is missing, ending the parse in the catch below.
                                    for (int i = 0; i < postsArray.length(); i++) {
                                        // A new list for each entry, so posts never share photo
                                        // items.
                                        ArrayList<ImageItem> photoArraylist = new ArrayList<ImageItem>();
                                        JSONObject obj = postsArray.getJSONObject(i);
                                        DynamicInfo dynamicInfo = new DynamicInfo();
                                        dynamicInfo.setContent(obj.getString("content"));
                                        if (!obj.isNull("time")) {
                                            dynamicInfo.setTime(obj.getInt("time"));
                                        } else {
                                            dynamicInfo.setTime(0);
                                        }
                                        if (obj.isNull("head")) {
                                            dynamicInfo.setHead("");
                                        } else {
                                            dynamicInfo.setHead(obj.getString("head"));
                                        }

                                        dynamicInfo.setLocation(obj.getString("location"));
                                        dynamicInfo.setUser_id(obj.getInt("user_id"));
                                        dynamicInfo.setPost_id(obj.getInt("post_id"));
                                        //城市
                                        if (obj.isNull("city")) {
                                            dynamicInfo.setCity("");
                                        } else {
                                            dynamicInfo.setCity(obj.getString("city"));
                                        }
                                        //经度
                                        if (obj.isNull("log")) {
                                            dynamicInfo.setLog(0);
                                        } else {
                                            dynamicInfo.setLog(obj.getDouble("log"));
                                        }
                                        //纬度
                                        if (obj.isNull("lat")) {
                                            dynamicInfo.setLag(0);
                                        } else {
                                            dynamicInfo.setLag(obj.getDouble("lat"));
                                        }
                                        //视频路径
                                        if (obj.isNull("video_url")) {
                                            dynamicInfo.setVideoPath("");
                                        } else {
                                            dynamicInfo.setVideoPath(obj.getString("video_url"));
                                        }

                                        if (!obj.isNull("pic_url")) {
                                            photoPath = obj.getString("pic_url");
                                        } else {
                                            photoPath = "";
                                        }


                                        //图片路径
                                        if (!TextUtils.isEmpty(photoPath) && !"null".equals(photoPath)) {
                                            photoPathString = obj.getString("pic_url").split(",");
                                            for (int m = 0; m < photoPathString.length; m++) {
                                                ImageItem item = new ImageItem();
                                                item.imagePath = photoPathString[m];
                                                photoArraylist.add(item);
                                            }
                                            dynamicInfo.setPhotoPaht(photoArraylist);
                                        } else {
                                            dynamicInfo.setPhotoPaht(null);
                                        }
                                        //昵称
                                        dynamicInfo.setNickName(obj.getString("nickname"));
                                        if (!obj.isNull("favor_num")) {
                                            dynamicInfo.setFavourNumber(obj.getInt("favor_num"));
                                        } else {
                                            dynamicInfo.setFavourNumber(0);
                                        }
                                        if (!obj.isNull("reply_num")) {
                                            dynamicInfo.setPostsNumber(obj.getInt("reply_num"));
                                        } else {
                                            dynamicInfo.setPostsNumber(0);
                                        }

                                        dynamicInfo.setFavourState(obj.getString("favor_state"));
                                        // Posts are appended in the order the server sent them.
                                        dynamicList.add(dynamicInfo);
                                    }
                                    // A pull-down puts the stashed older rows back after the new
                                    // ones: with 10, 9, 8 shown and 12, 11 returned, the list
                                    // becomes 12, 11, 10, 9, 8. The nearby tab skips this because
                                    // its pull-down reloads the whole set.
                                    if (isPullDownToRefresh) {
                                        if (onclickPos != NEARBYDYNAMIC) {
                                            dynamicList.addAll(temporaryList);
                                        }
                                    }
                                    // Hands the same list back to the adapter and redraws;
                                    // onclickPos is passed along but the list is what changes.
                                    dynamicAdaper.setUpdata(dynamicList, onclickPos);
                                }
                            } else {
                                // Same per-entry mapping and stash handling as the totalRecoder
                                // branch above, for replies that carry no record count.
                                JSONArray postsArray = null;
                                if (msgObject.has("posts")) {
                                    postsArray = msgObject.getJSONArray("posts");
                                } else if (msgObject.has("dynamic")) {
                                    postsArray = msgObject.getJSONArray("dynamic");
                                }
                                for (int i = 0; i < postsArray.length(); i++) {
                                    ArrayList<ImageItem> photoArraylist = new ArrayList<ImageItem>();
                                    JSONObject obj = postsArray.getJSONObject(i);
                                    DynamicInfo dynamicInfo = new DynamicInfo();
                                    dynamicInfo.setContent(obj.getString("content"));
                                    if (!obj.isNull("time")) {
                                        dynamicInfo.setTime(obj.getInt("time"));
                                    } else {
                                        dynamicInfo.setTime(0);
                                    }
                                    if (obj.isNull("head")) {
                                        dynamicInfo.setHead("");
                                    } else {
                                        dynamicInfo.setHead(obj.getString("head"));
                                    }

                                    dynamicInfo.setLocation(obj.getString("location"));
                                    dynamicInfo.setUser_id(obj.getInt("user_id"));
                                    dynamicInfo.setPost_id(obj.getInt("post_id"));
                                    //城市
                                    if (obj.isNull("city")) {
                                        dynamicInfo.setCity("");
                                    } else {
                                        dynamicInfo.setCity(obj.getString("city"));
                                    }
                                    //经度
                                    if (obj.isNull("log")) {
                                        dynamicInfo.setLog(0);
                                    } else {
                                        dynamicInfo.setLog(obj.getDouble("log"));
                                    }
                                    //纬度
                                    if (obj.isNull("lat")) {
                                        dynamicInfo.setLag(0);
                                    } else {
                                        dynamicInfo.setLag(obj.getDouble("lat"));
                                    }
                                    //视频路径
                                    if (obj.isNull("video_url")) {
                                        dynamicInfo.setVideoPath("");
                                    } else {
                                        dynamicInfo.setVideoPath(obj.getString("video_url"));
                                    }

                                    if (!obj.isNull("pic_url")) {
                                        photoPath = obj.getString("pic_url");
                                    } else {
                                        photoPath = "";
                                    }


                                    //图片路径
                                    if (!TextUtils.isEmpty(photoPath) && !"null".equals(photoPath)) {
                                        photoPathString = obj.getString("pic_url").split(",");
                                        for (int m = 0; m < photoPathString.length; m++) {
                                            ImageItem item = new ImageItem();
                                            item.imagePath = photoPathString[m];
                                            photoArraylist.add(item);
                                        }
                                        dynamicInfo.setPhotoPaht(photoArraylist);
                                    } else {
                                        dynamicInfo.setPhotoPaht(null);
                                    }
                                    //昵称
                                    dynamicInfo.setNickName(obj.getString("nickname"));
                                    if (!obj.isNull("favor_num")) {
                                        dynamicInfo.setFavourNumber(obj.getInt("favor_num"));
                                    } else {
                                        dynamicInfo.setFavourNumber(0);
                                    }
                                    if (!obj.isNull("reply_num")) {
                                        dynamicInfo.setPostsNumber(obj.getInt("reply_num"));
                                    } else {
                                        dynamicInfo.setPostsNumber(0);
                                    }

                                    dynamicInfo.setFavourState(obj.getString("favor_state"));
                                    dynamicList.add(dynamicInfo);
                                }
                                if (isPullDownToRefresh) {
                                    if (onclickPos != NEARBYDYNAMIC) {
                                        dynamicList.addAll(temporaryList);
                                    }
                                }
                                dynamicAdaper.setUpdata(dynamicList, onclickPos);
                            }
                        } else {
                            // On a server error the stash goes back, so a failed pull-down does
                            // not leave the list empty.
                            if (isPullDownToRefresh) {
                                if (onclickPos != NEARBYDYNAMIC) {
                                    dynamicList.addAll(temporaryList);
                                }
                            }
                            dynamicAdaper.setUpdata(dynamicList, onclickPos);
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        // Stops the pull header or footer spinner and empties the stash, so the
                        // next pull starts from an empty temporaryList.
                        listviewDynamic.onRefreshComplete();
                        temporaryList.clear();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    listviewDynamic.onRefreshComplete();
                }
            } else if (msg.what == 0) {
                // A timeout puts back the stash whatever direction the pull was, then redraws and
                // ends the spinner.
                Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_SHORT).show();
                // A timed-out pull-down puts back the rows it took off the screen.
                dynamicList.addAll(temporaryList);
                temporaryList.clear();
                dynamicAdaper.notifyDataSetChanged();
                listviewDynamic.onRefreshComplete();
            }
        }
    };


    /**
     * Posted to from the location listener when a fix has no city; handling it on this Handler
     * closes the dialog and shows the message from the thread that created the fragment, and the
     * message code is not read.
     */
    Handler notLocationHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowDialog.getInstance().dismissDialog();
            Toast.makeText(getActivity(), R.string.not_location, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token is read once here and sent with every request this fragment makes, including
        // those from the adapter, which reads its own copy.
        preference = Preferences.getInstance(getActivity());
        tokenString = preference.getStringPreference(Contant.TOKEN, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initView must run before setListener because setListener
        // attaches listeners to the views initView finds.
        view = inflater.inflate(R.layout.fragment_dynamic, null);
        initView();
        setListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // myListener is set only in initMap, right after mLocationClient is created there, so a
        // non-null listener means the client exists.
        if (myListener != null) {
            mLocationClient.unRegisterLocationListener(myListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Suspending releases the player's resources when the fragment leaves the screen; playback
        // state flags are left unchanged.
        if (mVideoView != null)
            mVideoView.suspend();
    }

    private void initView() {
        //寻找视图组件
        initHomeLine();
        listviewDynamic = (PullToRefreshListView) view.findViewById(R.id.dynamic_listview);
        newDynamic = (TextView) view.findViewById(R.id.dynamic_new);
        nearbyDynamic = (TextView) view.findViewById(R.id.dynamic_nearby);
        friendDynamic = (TextView) view.findViewById(R.id.dynamic_friend);
        addPostDynamic = (ImageView) view.findViewById(R.id.dynamic_addpost);
        refershBtn = (Button) view.findViewById(R.id.dynamic_refersh);
        // A fresh list and adapter are created on each view creation, so rows from an earlier view
        // are not carried over.
        dynamicList = new ArrayList<DynamicInfo>();
        dynamicAdaper = new DynamicListViewAdapter(getActivity(), dynamicList, onclickPos);
        // BOTH enables both onPullDownToRefresh and onPullUpToRefresh below.
        listviewDynamic.setMode(PullToRefreshBase.Mode.BOTH);
        // The inner ListView holds the adapter and receives the scroll listener that pauses
        // off-screen video.
        listview = listviewDynamic.getRefreshableView();
        listview.setAdapter(dynamicAdaper);

    }

    private void initHomeLine() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        lineDynamic = (ImageView) view.findViewById(R.id.dynamic_line);
        // Sizes the underline to one tab: a third of the screen width and 3 dp high.
        lineDynamic.setLayoutParams(new RelativeLayout.LayoutParams(screenW / 3,
                Contant.dip2px(getActivity(), 3)));
        // Decodes the drawable only to read its width for the offset maths.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.viewpager_blow_line).getWidth();// 获取图片宽度
        offset = (screenW / 3 - bmpW);// 计算偏移量
        Matrix matrix = new Matrix();
        // Shifts the underline image by offset inside its view as the starting position under the
        // first tab.
        matrix.postTranslate(offset, 0);
        lineDynamic.setImageMatrix(matrix);// 设置动画初始位置
        one = offset + bmpW;// 单个水平动画位移
    }

    /**
     * 第一次请求数据
     */
    public void FristLoadData() {
        // Coordinates cached by an earlier fix; 0 is the default, and both being zero means no fix
        // was ever stored, so locating must finish before any fetch.
        log = preference.getFloatPreference(Contant.LOG, 0l);
        lat = preference.getFloatPreference(Contant.LAT, 0l);
        if (log == 0 && lat == 0) {
            //定位失败请求
            //判断是否打开定位
            if (Contant.isLocationOPen(getActivity())) {
                // This dialog is closed later by dynamicHandler, by notLocationHandler, or by the
                // no-network branch of the location listener, depending on how the fix ends.
                ShowDialog.getInstance().showDialog(getActivity(), getResources().getString(R.string.Loading));
                // The fetch is not made here; the location listener calls getHttpData once a fix
                // with a city arrives.
                initMap();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.not_open_gps), Toast.LENGTH_SHORT).show();
            }
        } else {
            //已有定位结果
            cityString = preference.getStringPreference(Contant.CITY, "");
            if (HttpRequest.isConnectedInternet(getActivity())) {
                ShowDialog.getInstance().showDialog(getActivity(), getResources().getString(R.string.Loading));
                getHttpData();
            } else {
                Toast.makeText(getActivity(), R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 定位
     */
    public void initMap() {
        // Each call builds a new client and registers a new listener; onDestroy unregisters the
        // listener held in myListener.
        mLocationClient = new LocationClient(getActivity());
        myListener = new BaiduLocationListener();
        mLocationClient.registerLocationListener(myListener);
        initLocation();

    }

    /**
     * 初始化定位参数
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
        // A 1000 ms span asks for repeated fixes; the listener stops the client after the first
        // result, so in practice one fix is used per start.
        option.setScanSpan(1000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);// 可选，默认false,设置是否使用gps
        option.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
        option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        mLocationClient.setLocOption(option);
        // Starts only a stopped client; onClick later restarts it the same way when coordinates
        // are still zero.
        if (!mLocationClient.isStarted())
            mLocationClient.start();
    }

    private void setListener() {
        newDynamic.setOnClickListener(this);
        nearbyDynamic.setOnClickListener(this);
        friendDynamic.setOnClickListener(this);
        addPostDynamic.setOnClickListener(this);
        refershBtn.setOnClickListener(this);
        listviewDynamic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Marks this as a pull-down so the reply handler restores the stash after the new
                // rows.
                isPullDownToRefresh = true;
                DynamicInfo dynamicInfo = null;
                // The first row is the newest post; its post_id is the cursor for asking what came
                // after it.
                if (dynamicList.size() > 0) {
                    dynamicInfo = dynamicList.get(0);
                }

                // Moves the shown rows into the stash and empties the screen; dynamicHandler or
                // the failure paths below put them back.
                temporaryList.addAll(dynamicList);
                dynamicList.clear();
                dynamicAdaper.notifyDataSetChanged();
                if (HttpRequest.isConnectedInternet(getActivity())) {
                    if (onclickPos == NEWDYNAMIC) {
                        if (dynamicInfo != null) {
                            // Latest tab asks for posts newer than the top one. With no rows there
                            // is no cursor, so the spinner just stops and no request is sent.
                            getRefershHttpData(Contant.getLastestDynamic + "?dynamic_id=" + dynamicInfo.getPost_id());
                        } else {
                            listviewDynamic.onRefreshComplete();
                        }

                    } else if (onclickPos == NEARBYDYNAMIC) {
                        // Nearby has no cursor; it reloads the whole area, and the handler skips
                        // restoring the stash for this tab so rows are not doubled.
                        getHttpData();
                    } else if (onclickPos == 2) {
                        if (dynamicInfo != null) {
                            // Friends tab uses the same cursor idea but names the parameter
                            // post_id.
                            getRefershHttpData(Contant.getFriendLastedDynamic + "?post_id=" + dynamicInfo.getPost_id());
                        } else {
                            listviewDynamic.onRefreshComplete();
                        }

                    }
                } else {
                    // Offline: the stash goes straight back and the spinner stops, leaving the
                    // list as it was.
                    Toast.makeText(getActivity(), R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
                    dynamicList.addAll(temporaryList);
                    temporaryList.clear();
                    dynamicAdaper.notifyDataSetChanged();
                    listviewDynamic.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Marks this as a pull-up so the handler appends the older rows after the current
                // list without touching the stash.
                isPullDownToRefresh = false;
                DynamicInfo dynamicInfo = null;
                if (dynamicList.size() > 0) {
                    // The last row is the oldest post; its post_id is the cursor, and each pull-up
                    // asks for 10 more before it.
                    dynamicInfo = dynamicList.get(dynamicList.size() - 1);
                }
                if (HttpRequest.isConnectedInternet(getActivity())) {
                    if (onclickPos == NEARBYDYNAMIC) {
                        // Nearby has no paging, so a pull-up clears the list and reloads the whole
                        // area instead of appending.
                        dynamicList.clear();
                        dynamicAdaper.notifyDataSetChanged();
                        getHttpData();
                    } else if (onclickPos == NEWDYNAMIC) {
                        if (dynamicInfo != null) {
                            getRefershHttpData(Contant.getPreDynamic + "?dynamic_id=" + dynamicInfo.getPost_id() + "&pageSize=" + 10);
                        } else {
                            listviewDynamic.onRefreshComplete();
                        }

                    } else if (onclickPos == 2) {
                        //获取好友后面的数据
                        if (dynamicInfo != null) {
                            getRefershHttpData(Contant.getFriendPreDynamic + "?post_id=" + dynamicInfo.getPost_id() + "&pageSize=" + 10);
                        } else {
                            listviewDynamic.onRefreshComplete();
                        }

                    }
                } else {
                    Toast.makeText(getActivity(), R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
                    listviewDynamic.onRefreshComplete();
                }
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 正在播放的条目滑出屏幕时暂停播放
                if (currentIndex < firstVisibleItem || currentIndex > listview.getLastVisiblePosition()) {
                    if (isPlaying) {
                        System.out.println("滑动的：" + mVideoView.toString());
                        // The saved position lets getView resume with start() instead of reloading
                        // when the row comes back.
                        playPosition = mVideoView.getCurrentPosition();
                        mVideoView.pause();
                        // Detaching the controller keeps its overlay from staying on screen over
                        // other rows.
                        mVideoView.setMediaController(null);
                        isPaused = true;
                        isPlaying = false;
                        System.out.println("视频已经暂停：" + playPosition);
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dynamic_new:
                //进行动画位移
                Animation animation = new TranslateAnimation(one * onclickPos, 0, 0, 0);
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(300);
                lineDynamic.startAnimation(animation);
                onclickPos = NEWDYNAMIC;
                nearbyDynamic.setTextColor(getResources().getColor(R.color.gray_home));
                friendDynamic.setTextColor(getResources().getColor(R.color.gray_home));
                newDynamic.setTextColor(getResources().getColor(R.color.black));
                // Both lists are emptied so rows or a stash from the previous tab do not mix into
                // the new one.
                dynamicList.clear();
                temporaryList.clear();
                dynamicAdaper.notifyDataSetChanged();

                // Without coordinates, a stopped client is restarted and its listener fetches for
                // the new tab. If initMap never ran the client is null, and nothing is fetched on
                // this path.
                if (log == 0 && lat == 0) {
                    if (Contant.isLocationOPen(getActivity())) {
                        if (mLocationClient != null) {
                            if (!mLocationClient.isStarted()) {
                                ShowDialog.getInstance().showDialog(getActivity(), getResources().getString(R.string.Loading));
                                mLocationClient.start();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.not_open_gps), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //直接请求数据
                    if (HttpRequest.isConnectedInternet(getActivity())) {
                        ShowDialog.getInstance().showDialog(getActivity(), getResources().getString(R.string.Loading));
                        getHttpData();
                    } else {
                        Toast.makeText(getActivity(), R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.dynamic_nearby:
                // Moves the underline from the current tab to the second slot at x = one.
                Animation animation2 = new TranslateAnimation(one * onclickPos, one * 1, 0, 0);
                animation2.setFillAfter(true);// True:图片停在动画结束位置
                animation2.setDuration(300);
                lineDynamic.startAnimation(animation2);
                // The nearby tab follows the same location check as the latest tab because its URL
                // carries log and lat.
                onclickPos = NEARBYDYNAMIC;
                newDynamic.setTextColor(getResources().getColor(R.color.gray_home));
                friendDynamic.setTextColor(getResources().getColor(R.color.gray_home));
                nearbyDynamic.setTextColor(getResources().getColor(R.color.black));
                dynamicList.clear();
                temporaryList.clear();
                dynamicAdaper.notifyDataSetChanged();

                if (log == 0 && lat == 0) {
                    if (Contant.isLocationOPen(getActivity())) {
                        if (mLocationClient != null) {
                            if (!mLocationClient.isStarted()) {
                                ShowDialog.getInstance().showDialog(getActivity(), getResources().getString(R.string.Loading));
                                mLocationClient.start();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.not_open_gps), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //直接请求数据
                    if (HttpRequest.isConnectedInternet(getActivity())) {
                        ShowDialog.getInstance().showDialog(getActivity(), getResources().getString(R.string.Loading));
                        getHttpData();
                    } else {
                        Toast.makeText(getActivity(), R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.dynamic_friend:
                // Moves the underline from the current tab to the third slot at x = one * 2.
                Animation animation3 = new TranslateAnimation(one * onclickPos, one * 2, 0, 0);
                animation3.setFillAfter(true);// True:图片停在动画结束位置
                animation3.setDuration(300);
                lineDynamic.startAnimation(animation3);
                onclickPos = 2;
                newDynamic.setTextColor(getResources().getColor(R.color.gray_home));
                nearbyDynamic.setTextColor(getResources().getColor(R.color.gray_home));
                friendDynamic.setTextColor(getResources().getColor(R.color.black));
                dynamicList.clear();
                temporaryList.clear();
                dynamicAdaper.notifyDataSetChanged();

                // 更新动态
                if (HttpRequest.isConnectedInternet(getActivity())) {
                    ShowDialog.getInstance().showDialog(getActivity(), getResources().getString(R.string.Loading));
                    getHttpData();
                } else {
                    Toast.makeText(getActivity(), R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.dynamic_refersh:
                // 刷新: the shown tab's own tap reloads it
                onClick(onclickPos == NEWDYNAMIC ? newDynamic : onclickPos == NEARBYDYNAMIC ? nearbyDynamic : friendDynamic);
                break;
            case R.id.dynamic_addpost:
                // Opened without a request code, so returning from it does not reload the feed.
                startActivity(new Intent(getActivity(), AddPostActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Loads page 1 of the selected tab and sends the reply to dynamicHandler. A value of
     * onclickPos outside 0 to 2 sends no request.
     */
    private void getHttpData() {
        if (onclickPos == NEWDYNAMIC) {
            // The latest tab asks for 7 posts filtered by cityString.
            HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.getPost + "?pageIndex=1&pageSize=7"+"&city="+cityString, null, dynamicHandler,
                    HttpRequest.GET, tokenString);
            asynHttp.execute();
        } else if (onclickPos == NEARBYDYNAMIC) {
            // Nearby sends the coordinates and a 5 km scope; float concatenation writes the scope
            // as "5.0" and a longitude of 116.4f as "116.4".
            HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.getNearPost + "?log=" + log + "&lat=" + lat + "&scope=" + 5f,
                    null, dynamicHandler, HttpRequest.GET, tokenString);
            asynHttp.execute();
        } else if (onclickPos == 2) {
            // 好友动态
            HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.getFriendPost + "?pageIndex=1&pageSize=10", null,
                    dynamicHandler, HttpRequest.GET, tokenString);
            asynHttp.execute();
        }

    }

    /**
     * 刷新获取数据
     */
    private void getRefershHttpData(String uri) {
        // The cursor path is appended to the base Contant.uri; the reply goes through
        // dynamicHandler like a full load, and isPullDownToRefresh decides whether the stash is
        // restored.
        HttpRequest asynHttp = new HttpRequest(Contant.uri + uri, null, dynamicHandler,
                HttpRequest.GET, tokenString);
        asynHttp.execute();
    }


    /**
     * 获取回调数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any screen that returns DYNAMIC_COMMENT_RESULT
        // triggers a full reload of the current tab from page 1.
        if (resultCode == DynamicCommentActiivty.DYNAMIC_COMMENT_RESULT) {
            // 更新动态
            if (HttpRequest.isConnectedInternet(getActivity())) {
                ShowDialog.getInstance().showDialog(getActivity(), getResources().getString(R.string.Loading));
                // Lists are emptied before the reload because getHttpData fetches page 1 again and
                // the handler appends.
                dynamicList.clear();
                temporaryList.clear();
                dynamicAdaper.notifyDataSetChanged();
                getHttpData();
            } else {
                Toast.makeText(getActivity(), R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 百度地图的监听
     */
    class BaiduLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The fix is read before any check, so log and lat change in memory even when the city
            // turns out empty.
            cityString = location.getCity();
            log = (float) location.getLongitude();
            lat = (float) location.getLatitude();
            if (!TextUtils.isEmpty(cityString)) {
                // Drops the final character of the city name, so a name of n characters is sent
                // with n - 1.
                cityString = cityString.substring(0, cityString.length() - 1);
            }
            // With no city the fix counts as failed: the client stops, and a Handler bound to the
            // thread that created this fragment closes the loading dialog and shows the toast.
            if (TextUtils.isEmpty(cityString)) {
                mLocationClient.stop();
                notLocationHandler.sendEmptyMessage(0);
            } else {
                // Caching the fix lets later FristLoadData calls skip locating and fetch at once.
                preference.setFloatPreference(Contant.LOG, (float) location.getLongitude());
                preference.setFloatPreference(Contant.LAT, (float) location.getLatitude());
                preference.setStringPreference(Contant.CITY, cityString);
                preference.setStringPreference(Contant.LOCATION, location.getAddrStr());
                // Each tab branch calls getHttpData, which picks its own URL by onclickPos.
                if (HttpRequest.isConnectedInternet(getActivity())) {
                    // 刷新数据
                    if (onclickPos == NEWDYNAMIC) {
                        getHttpData();
                    } else if (onclickPos == NEARBYDYNAMIC) {
                        getHttpData();
                    } else if (onclickPos == 2) {
                        getHttpData();
                    }
                } else {
                    ShowDialog.getInstance().dismissDialog();
                    Toast.makeText(getActivity(), R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
                }
                // Stops after the first fix that has a city, even though the scan span would keep
                // sending fixes.
                mLocationClient.stop();
            }

        }
    }


    /**
     * 动态界面的控制器
     */
    @SuppressLint("NewApi")
    public class DynamicListViewAdapter extends BaseAdapter {
        //属性
        private Context mContext;
        /**
         * Usually the fragment's dynamicList; setUpdata may replace the reference, and every row
         * reads its data from here by position.
         */
        private ArrayList<DynamicInfo> list;
        private ArrayList<ImageItem> photoList;
        //动态照片
        private ImageLoader imageLoader = null;
        /**
         * Shows the default avatar for an empty URI, a failed load and while loading, keeping
         * images in memory and on disk; RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888.
         */
        DisplayImageOptions options = null;
        /**
         * Replaced by a new adapter on every getView call, one for each bound row.
         */
        private DynamicGalleryAdapter galleryAdapter = null;
        /**
         * Overwritten in each getView with the gallery of the row being bound.
         */
        RecyclerView photoGallery;
        String[] photoPath;
        private Preferences preferences;
        int lastFavourNumber = 0;
        //手指位置
        float xInView, yInView;
        //字符串
        private String tokenString;

        /**
         * 初始化
         */
        public DynamicListViewAdapter(Context context, ArrayList<DynamicInfo> list, int clickPos) {
            // The clickPos argument is not stored; the adapter only needs the context and the
            // list.
            this.mContext = context;
            this.list = list;

            if (photoList == null) {
                photoList = new ArrayList<ImageItem>();
            }
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
            if (options == null) {
                options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.default_avatar) // 照片加载路径为空的时候显示的图片
                        .showImageOnFail(R.drawable.default_avatar) // 请求失败时显示的图片
                        .showStubImage(R.drawable.default_avatar) // 请求网络时默认显示的图片
                        .cacheInMemory().cacheOnDisc()// 开启内存缓存和硬盘缓存
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
            }

            // The loader is set up once for the process before any displayImage call in getView.
            if (!imageLoader.isInited()) {
                ImageUtils.initImageLoader(mContext);
            }
            preferences = Preferences.getInstance(context);
            // The adapter reads its own token copy for favour requests; like the fragment's, it is
            // fixed at construction.
            tokenString = preferences.getStringPreference(Contant.TOKEN, "");
        }

        public void setUpdata(ArrayList<DynamicInfo> list, int clickPos) {
            this.list = list;
            if (photoList == null) {
                photoList = new ArrayList<ImageItem>();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows no rows instead of failing.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            return list != null ? list.get(pos) : null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup arg2) {
            final ViewHolder holder;
            final int mPosition = pos;
            final int postion = pos;
            // New rows are inflated and their views cached in a ViewHolder; recycled rows reuse
            // the holder, but every listener below is set again because each one captures this
            // row's position.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.adapter_dynamic_listview_item, null);
                holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.adapter_dynamic_item_relativelayout);
                holder.araver = (ImageView) view.findViewById(R.id.dynamic_listiview_avatar);
                holder.content = (TextView) view.findViewById(R.id.dynamic_listivew_content);
                holder.location = (TextView) view.findViewById(R.id.dynamic_listview_location);
                holder.postText = (TextView) view.findViewById(R.id.dynamic_listview_post_textview);
                holder.postImage = (ImageView) view.findViewById(R.id.dynamic_listview_post_imageview);
                holder.favourText = (TextView) view.findViewById(R.id.dynamic_listview_favour_textview);
                holder.favourImage = (ImageView) view.findViewById(R.id.dynamic_listview_favour_imageview);
                //视频

                holder.videoRelative = (RelativeLayout) view
                        .findViewById(R.id.dynamci_listview_videoview_relativelayout);
                holder.videoImage = (ImageView) view.findViewById(R.id.dynamci_listview_video_image);
                //开始播放
                holder.videoPlayBtn = (ImageButton) view.findViewById(R.id.dynamci_listview_video_play_btn);
                holder.mProgressBar = (ProgressBar) view.findViewById(R.id.dynamci_listview_progressbar);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The gallery is looked up on every bind instead of being cached in the holder.
            photoGallery = (RecyclerView) view.findViewById(R.id.dynamic_listivew_photogallery);
            //设置头像
            if (!"".equals(list.get(pos).getHead())) {
                imageLoader.displayImage(list.get(pos).getHead(), holder.araver, options);
            } else {
                holder.araver.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
            }
            holder.content.setText(list.get(pos).getContent());
            // Location text is cleared first because recycled rows keep old text, then built from
            // city and place: city "A" with place "B" gives "A·B", and no city with place "B"
            // gives "·B".
            holder.location.setText("");
            if (!TextUtils.isEmpty(list.get(pos).getCity()) && !("null").equals(list.get(pos).getCity())) {
                holder.location.append(list.get(pos).getCity());
            }
            if (!TextUtils.isEmpty(list.get(pos).getLocation()) && !"无".equals(list.get(pos).getLocation())) {
                holder.location.append("·" + list.get(pos).getLocation());
            }

            holder.favourText.setText(list.get(pos).getFavourNumber() + "");
            holder.postText.setText(list.get(pos).getPostsNumber() + "");
            // "N" means the current user has not favoured the post; any other value gets the
            // favoured colour and icon.
            if ("N".equals(list.get(pos).getFavourState())) {
                //没有点赞
                holder.favourText.setTextColor(mContext.getResources().getColor(R.color.gray_findjob));
                holder.favourImage.setImageResource(R.drawable.dynamic_favour_normal);
            } else {
                holder.favourText.setTextColor(mContext.getResources().getColor(R.color.green));
                holder.favourImage.setImageResource(R.drawable.dynamic_favour_onclick);
            }
            //点赞图标点击事件
            holder.favourImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    //进行点赞情况下判断
                    setIsList(holder, list.get(postion), postion);
                }
            });

            // Started with mContext.startActivity, so unlike a row tap no result comes back to
            // onActivityResult.
            holder.postImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // 进入评论界面
                    Intent commentIntent = new Intent();
                    commentIntent.setClass(mContext, DynamicCommentActiivty.class);
                    commentIntent.putExtra(DynamicCommentActiivty.COMMENTINFORMATION, list.get(postion));
                    mContext.startActivity(commentIntent);
                }
            });

            //设置照片
            if (list.get(pos).getPhotoPaht() != null && list.get(pos).getPhotoPaht().size() > 0) {
                photoGallery.setVisibility(View.VISIBLE);
            } else {
                photoGallery.setVisibility(View.GONE);
            }

            // A new horizontal layout manager is set on each bind; the spacing decoration is added
            // once per RecyclerView so recycled rows do not stack extra spacing.
            LinearLayoutManager linearlayoutManager = new LinearLayoutManager(mContext);
            linearlayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            photoGallery.setLayoutManager(linearlayoutManager);
            if (photoGallery.getItemDecorationCount() == 0) photoGallery.addItemDecoration(new SpaceItemDecoration(1));
            galleryAdapter = new DynamicGalleryAdapter(mContext, list.get(pos).getPhotoPaht());
            photoGallery.setAdapter(galleryAdapter);
            galleryAdapter.setmListener(new AddPostPhotoGalleryAdapter.MyItemClickListener() {

                @Override
                public void onItemClick(View view, int pos) {
                    // The inner pos is the tapped photo's index, while postion still names the row
                    // whose photo list is opened.
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.setAction("Dynamic");
                    intent.putExtra("image_urls", list.get(postion).getPhotoPaht());
                    intent.putExtra("image_index", pos);
                    mContext.startActivity(intent);
                }
            });
            //设置播放控制器
            if (!TextUtils.isEmpty(list.get(pos).getVideoPath()) && !("null").equals(list.get(pos).getVideoPath())) {
                holder.videoRelative.setVisibility(View.VISIBLE);
                holder.videoPlayBtn.setVisibility(View.VISIBLE);
                holder.videoImage.setVisibility(View.VISIBLE);
                mMediaCtrl = new MediaController(getActivity(), false);

                if (currentIndex == pos) {
                    holder.videoPlayBtn.setVisibility(View.INVISIBLE);
                    holder.videoImage.setVisibility(View.INVISIBLE);
                    // Playback held by mVideoView is stopped when starting fresh or while already
                    // playing, so a rebind of the playing row, such as after a favour update,
                    // reloads the video from its start.
                    if (isPlaying || playPosition == -1) {
                        if (mVideoView != null) {
                            mVideoView.setVisibility(View.GONE);
                            mVideoView.stopPlayback();
                            holder.mProgressBar.setVisibility(View.GONE);
                        }

                    }
                    // From here mVideoView points at this row's player, which the scroll listener
                    // and onStop act on.
                    mVideoView = (VideoView) view.findViewById(R.id.dynamci_listview_videoview);
                    mVideoView.setVisibility(View.VISIBLE);
                    mMediaCtrl.setAnchorView(mVideoView);
                    mMediaCtrl.setMediaPlayer(mVideoView);
                    mVideoView.setMediaController(mMediaCtrl);
                    mVideoView.requestFocus();
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    //进行播放
                    if (playPosition > 0 && isPaused) {
                        mVideoView.start();
                        isPaused = false;
                        isPlaying = true;
                        holder.mProgressBar.setVisibility(View.GONE);
                    } else {
                        // Setting the path starts loading; the progress bar stays visible until
                        // onPrepared.
                        mVideoView.setVideoPath(list.get(mPosition).getVideoPath());
                        isPaused = false;
                        isPlaying = true;
                        System.out.println("播放新的视频");
                    }
                    // When a video ends the row resets to no current player and the redraw brings
                    // back the thumbnail and play button.
                    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mVideoView != null) {
                                mVideoView.seekTo(0);
                                mVideoView.stopPlayback();
                                currentIndex = -1;
                                isPaused = false;
                                isPlaying = false;
                                holder.mProgressBar.setVisibility(View.GONE);
                                dynamicAdaper.notifyDataSetChanged();
                            }
                        }
                    });
                    mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            if (mVideoView != null) {
                                mVideoView.seekTo(0);
                                mVideoView.stopPlayback();
                                currentIndex = -1;
                                isPaused = false;
                                isPlaying = false;
                                holder.mProgressBar.setVisibility(View.GONE);
                                dynamicAdaper.notifyDataSetChanged();
                            }

                            // Returning false leaves the error to the VideoView's own handling
                            // after the reset above.
                            return false;
                        }

                    });
                    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Playback starts only once the source is prepared, so a fresh video
                            // begins after it has loaded.
                            holder.mProgressBar.setVisibility(View.GONE);
                            mVideoView.start();
                        }
                    });
                    //判断触摸位置
                    mVideoView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                //手指按到屏幕的动作
                                case MotionEvent.ACTION_DOWN:
                                    xInView = event.getX();
                                    yInView = event.getY();
                                    break;
                                //手指离开屏幕时的动作
                                case MotionEvent.ACTION_UP:
                                    // A tap is a release within 20 px of the press on both axes:
                                    // down at (100, 100) and up at (115, 90) gives 15 and 10,
                                    // which counts.
                                    if (Math.abs(event.getX() - xInView) <= 20
                                            && Math.abs(event.getY() - yInView) <= 20) {
                                        // 跳转到全屏界面
                                        if (!TextUtils.isEmpty(list.get(mPosition).getVideoPath())) {
                                            Intent intent = new Intent(getActivity(), BidVideoActivity.class);
                                            intent.putExtra(BidVideoActivity.BIG_VIDEO_STRING,
                                                    list.get(mPosition).getVideoPath());
                                            // Request code 140 is not matched in onActivityResult,
                                            // which checks only the result code.
                                            startActivityForResult(intent, 140);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    });

                } else {
                    // Rows that are not current show the thumbnail and play button with no
                    // spinner, even when recycled from the playing row.
                    holder.videoPlayBtn.setVisibility(View.VISIBLE);
                    holder.videoImage.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setVisibility(View.GONE);
                }

                // Tapping play makes this row current with a fresh start (-1) and redraws every
                // row, so the previous player row falls back to its thumbnail.
                holder.videoPlayBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentIndex = mPosition;
                        playPosition = -1;
                        dynamicAdaper.notifyDataSetChanged();
                    }
                });
            } else {
                // Rows without a video hide the whole video area.
                holder.videoRelative.setVisibility(View.GONE);
            }

            // A row tap opens the comment screen for a result; when it returns
            // DYNAMIC_COMMENT_RESULT, onActivityResult reloads the tab.
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // 进入评论界面
                    Intent commentIntent = new Intent();
                    commentIntent.setClass(mContext, DynamicCommentActiivty.class);
                    commentIntent.putExtra(DynamicCommentActiivty.COMMENTINFORMATION, list.get(postion));
                    startActivityForResult(commentIntent, DynamicCommentActiivty.DYNAMICFRAGMENT_REQUESTCODE);
                }
            });

            return view;
        }

        /**
         * 设置点赞情况
         */
        private void setIsList(final ViewHolder holder, DynamicInfo dynamicInfo, int position) {
            // The post id comes from the row's position and the reply updates the DynamicInfo
            // object captured at tap time.
            if (HttpRequest.isConnectedInternet(mContext)) {
                HttpRequestThread asynHttp = new HttpRequestThread(Contant.uri + Contant.addFavour
                        + "?post_id=" + list.get(position).getPost_id(), null, favourHandler, tokenString, new mListener(holder.favourText, holder.favourImage, dynamicInfo));
                asynHttp.execute();
            } else {
                Toast.makeText(mContext, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 设置点赞数量监听器
         */
        public class mListener implements HttpRequestThread.OnRequestServerResultListener {
            /**
             * The views and post captured when the favour icon was tapped.
             */
            private ImageView favourImage;
            private TextView favourView;
            private DynamicInfo dynamicInfo;

            public mListener(TextView favourView, ImageView favourImage, DynamicInfo dynamicInfo) {
                this.favourImage = favourImage;
                this.favourView = favourView;
                this.dynamicInfo = dynamicInfo;
            }

            @Override
            public void onLoadDataSuccess(String object) {
                // The update goes to the tapped post itself: a refresh may have emptied or refilled
                // the list since.
                try {
                    Log.e("---------Dynamic--favour-------", object);
                    JSONObject jsonObject = new JSONObject(object);
                    if (jsonObject.getInt("errcode") == 200) {
                        // Takes the count from the server and flips the state: a post in "N" with
                        // favor_num 5 in the reply becomes "Y" and shows 5 in green after the
                        // redraw.
                        dynamicInfo.setFavourNumber(jsonObject.getJSONObject("msg").getInt("favor_num"));
                        if ("N".equals(dynamicInfo.getFavourState())) {
                            dynamicInfo.setFavourState("Y");
                        } else {
                            dynamicInfo.setFavourState("N");
                        }
                        notifyDataSetChanged();
                    } else {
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

        /**
         * 点赞的网络处理
         */
        Handler favourHandler = new Handler() {
            // Only what 0 is acted on, as a timeout message; the favour result itself is applied
            // through mListener.
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {

                } else if (msg.what == 0) {
                    Toast.makeText(mContext, "网络连接超时", Toast.LENGTH_SHORT).show();
                }
            }
        };


        /**
         * Caches the child views of one inflated row so recycled rows skip findViewById; the photo
         * gallery and VideoView are still looked up from the row view in getView.
         */
        private class ViewHolder {
            //相对布局
            RelativeLayout relativeLayout;
            //头像
            ImageView araver;
            //内容
            TextView content;
            //位置
            TextView location;
            //评论数量
            TextView postText;
            //评论图片
            ImageView postImage;
            //点赞数量
            TextView favourText;
            ImageView favourImage;
            //视频控件
            RelativeLayout videoRelative;
            ImageView videoImage;
            ImageButton videoPlayBtn;
            ProgressBar mProgressBar;
        }
    }
}
