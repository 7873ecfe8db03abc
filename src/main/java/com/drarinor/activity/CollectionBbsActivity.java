/*
 * Shows the user's collected forum posts in a list loaded from the server, with a local title
 * filter. initView builds the two lists and the adapter, then, when online, shows a loading dialog
 * and calls getHttpData, whose asynchronous GET reports back to collectBbsHandler; the handler
 * dismisses the dialog, parses the JSON into BbsInfo items, appends them to collectBbsList and
 * hands that list to the adapter. The search icon swaps the title bar for a search bar, Enter
 * filters collectBbsList by title into searchBbsList, and cancel restores the title bar and
 * reloads. Tapping a row opens BbsInformationActivity for the shown item.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.adapter.AdapterCollectBbs;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.BbsInfo;
import com.drarinor.http.HttpRequest;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionBbsActivity extends BaseActivity implements View.OnClickListener {

	//返回按钮
	private ImageView backImage;
	//查询按钮
	private ImageView searchImage;
	//收藏论坛列表
	private ListView collectionListView;
	//头部相对布局
	private RelativeLayout titleLayout;
	//查询相对布局
	private RelativeLayout searchLayout;
	//查询信息编辑框
	private EditText searchEdit;
	//取消按钮
	private TextView cancelText;
	//不跳转BbsActivity界面的标示
	public static String COLLECTION_BBS_ACTIVITY_STRING = "collectionBbsActivity";
	//跳转到CollectionBbsActivity界面结果的标示
	public final static int COLLECTION_BBS_RESULT_CODE = 602;
	//查询结果论坛类别的集合
	private ArrayList<BbsInfo> searchBbsList;
	//收藏论坛类别的集合
	private ArrayList<BbsInfo> collectBbsList;
	//论坛适配器
	private AdapterCollectBbs adapter;
	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_collection_bbs);
	}

	@Override
	public void initView() {
		//初始化控件
		backImage=(ImageView) findViewById(R.id.collect_bbs_arrows);
		searchImage=(ImageView) findViewById(R.id.collect_bbs_search);
		collectionListView=(ListView) findViewById(R.id.collect_bbs_listView);
		titleLayout=(RelativeLayout) findViewById(R.id.collect_bbs_title_linearLayout);
		searchLayout=(RelativeLayout) findViewById(R.id.collection_search_linearLayout);
		searchEdit=(EditText) findViewById(R.id.collection_search_edit);
		cancelText=(TextView) findViewById(R.id.collection_search_cancel);
		//初始化查询结果论坛类别
		searchBbsList=new ArrayList<BbsInfo>();
		collectBbsList=new ArrayList<BbsInfo>();
		// The adapter starts on collectBbsList itself, so the lists must exist before any fetch:
		// the handler appends to collectBbsList and then passes it back to the adapter.
		adapter=new AdapterCollectBbs(this, collectBbsList);
		//设置适配器
		collectionListView.setAdapter(adapter);
		//判断网络是否访问
		if (HttpRequest.isConnectedInternet(this)) {
			//显示对话框
			ShowDialog.getInstance().showDialog(this, getResources().getString(R.string.Loading));
			//获取网络数据
			getHttpData();
		}else {
			//提示网络异常
			Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setListener() {
		//设置监听器
		backImage.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		searchEdit.setOnKeyListener(keyListener);
		//列表项的点击监听器
		collectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(CollectionBbsActivity.this, BbsInformationActivity.class);
				// The adapter holds the list shown (the search result after a search).
				BbsInfo info=(BbsInfo) adapter.getItem(position);
				intent.putExtra("bbsId", info.getBbsId());
				intent.putExtra("bbsContent", info.getContent());
				// This tags the launch as coming from this screen, under BbsActivity's key, which
				// BbsInformationActivity reads.
				intent.putExtra(BbsActivity.BBS_ACTIVITY_STRING, COLLECTION_BBS_ACTIVITY_STRING);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_bbs_arrows:
			//返回上一个界面
			finish();
			break;
		// Hiding the title with INVISIBLE rather than GONE keeps its space in the layout while the
		// search bar is shown.
		case R.id.collect_bbs_search:
			//隐藏头部
			titleLayout.setVisibility(View.INVISIBLE);
			//显示查询
			searchLayout.setVisibility(View.VISIBLE);
			break;
		// Both lists are cleared before the reload because the handler only appends; without the
		// clear every collected post would appear twice after a cancel.
		case R.id.collection_search_cancel:
			//显示头部
			titleLayout.setVisibility(View.VISIBLE);
			//隐藏查询
			searchLayout.setVisibility(View.GONE);
			//清空编辑框
			searchEdit.setText("");
			//清空查询论坛列表
			searchBbsList.clear();
			//清空收藏论坛列表
			collectBbsList.clear();
			//判断网络
			if (HttpRequest.isConnectedInternet(this)) {
				//显示对话框
				ShowDialog.getInstance().showDialog(this, getResources().getString(R.string.Loading));
				//获取网络数据
				getHttpData();
			}else {
				//提示网络异常
				Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both lists are emptied and the dialog is shown first, but the fetch runs only while the
		// search bar is GONE, the state that cancel leaves it in.
		if (HttpRequest.isConnectedInternet(this)) {
			//清空收藏论坛结合
			collectBbsList.clear();
			//清空查询论坛集合
			searchBbsList.clear();
			//显示对话框
			ShowDialog.getInstance().showDialog(this, getResources().getString(R.string.Loading));
			//如果不是点击查询按钮所得到的结果，那么下方的查询编辑框应该是隐藏的
			if (searchLayout.getVisibility()==View.GONE) {
				//获取网络数据
				getHttpData();
			}
		}else {
			//提示网络异常
			Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * 获取收藏论坛的网络数据
	 */
	private void getHttpData() {
		// The request has no body and carries the token saved in Preferences, or "" when none is
		// stored; its reply arrives as a Message on collectBbsHandler.
		HttpRequest asynHttp=new HttpRequest(Contant.uri+Contant.getCollectBBS, null, collectBbsHandler, HttpRequest.GET, Preferences.getInstance(this).getStringPreference(Contant.TOKEN, ""));
		asynHttp.execute();
	}
	/**
	 * 
	 * 软键盘回车搜索的监听器
	 */
	private View.OnKeyListener keyListener=new View.OnKeyListener() {
		
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean keyClick=false;
			// Only the key-down of Enter is handled and consumed by returning true; every other
			// key, and Enter's key-up, returns false so the EditText still receives normal typing.
			if (keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN) {
				//隐藏软键盘
				InputMethodManager inputManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (inputManager.isActive()) {
					inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				if (searchBbsList!=null) {
					//清空查询集合
					searchBbsList.clear();
				}
				//遍历收藏论坛集合
				for (int i = 0; i < collectBbsList.size(); i++) {
					//对论坛标题进行查询
					if (collectBbsList.get(i).getTitle().contains(searchEdit.getText().toString())) {
						//查询到的类别加入集合
						searchBbsList.add(collectBbsList.get(i));
					}
				}
				//给列表适配器传数据
				adapter.setUpdata(searchBbsList);
				keyClick=true;
			}
			return keyClick;
		}
	};
	/**
	 * 获取网络数据的回调接口
	 */
	private Handler collectBbsHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The Handler is created with the activity on the main thread, so this runs on the UI
			// thread and may touch views and show toasts directly.
			super.handleMessage(msg);
			//隐藏对话框
			ShowDialog.getInstance().dismissDialog();
			// A what of 1 means the request returned a body in obj; any other value is reported as
			// a connection timeout.
			if (msg.what==1) {
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					try {
						JSONObject object=new JSONObject(msg.obj.toString());
						if (object.getInt("errcode")==200) {
							JSONObject collectObject=object.getJSONObject("msg");
							// The array is parsed when totalRecoder is missing, null or nonzero;
							// for example 3 parses collect_bbs as an array, while 0 means
							// collect_bbs holds a text message that is shown instead.
							if (collectObject.isNull("totalRecoder")||collectObject.getInt("totalRecoder")!=0) {
								JSONArray array=collectObject.getJSONArray("collect_bbs");
								for (int i = 0; i < array.length(); i++) {
									BbsInfo info=new BbsInfo();
									// Each field other than reply_num is read with getInt or
									// getString, which throw JSONException when the key is
									// missing, ending the loop in the catch before the adapter is
									// updated.
									JSONObject bbsObject=array.getJSONObject(i);
									//论坛创建的时间
									info.setTime(bbsObject.getInt("bbs_create_time"));
									//论坛ID
									info.setBbsId(bbsObject.getInt("bbs_id"));
									//论坛的昵称
									info.setNickName(bbsObject.getString("nickname"));
									//论坛的点赞状态
									info.setFavourState(bbsObject.getString("favor_state"));
									//论坛的评论的个数
									if (bbsObject.isNull("reply_num")) {
										// isNull is true both for a missing key and for JSON null,
										// so either case gives a reply count of 0.
										info.setPostNumber(0);
									}else {
										info.setPostNumber(bbsObject.getInt("reply_num"));
									}
									//论坛所属类别
									info.setType(bbsObject.getString("type"));
									//论坛图片地址
									info.setPicUrl(bbsObject.getString("pic_url"));
									//论坛内容
									info.setContent(bbsObject.getString("content"));
									//论坛标题
									info.setTitle(bbsObject.getString("title"));
									//论坛加入的视频的地址
									info.setVideoUrl(bbsObject.getString("video_url"));
									//论坛的子类类别ID
									info.setSubType(bbsObject.getInt("subtype"));
									//论坛所属主类型名称
									info.setTypeName(bbsObject.getString("type_name"));
									//论坛所属子类型的名称
									info.setSubTypeName(bbsObject.getString("subtype_name"));
									//论坛所属的用户ID
									info.setUserId(bbsObject.getInt("user_id"));
									//发表论坛用户的头像地址
									info.setHead(bbsObject.getString("head"));
									//将论坛信息加入收藏论坛集合
									collectBbsList.add(info);
								}
								//给适配器传集合数据
								adapter.setUpdata(collectBbsList);
							}else {
								//提示没有收藏论坛
								Toast.makeText(CollectionBbsActivity.this, collectObject.getString("collect_bbs"), Toast.LENGTH_SHORT).show();
							}
						}else {
							// For any errcode other than 200, msg is read as a plain error string
							// rather than an object.
							Toast.makeText(CollectionBbsActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
						}					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else {
				//提示网络异常
				Toast.makeText(CollectionBbsActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		};
	};
}
