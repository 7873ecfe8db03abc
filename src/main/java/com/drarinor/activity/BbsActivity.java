/*
 * Shows forum posts split into channels, with a horizontal strip of channel chips above a
 * pull-to-refresh list and a keyword search mode that replaces the title bar. On start it fetches
 * the channel types and merges new ones into the local channel cache. It then builds the chip
 * strip from ChannelManage's user channels and loads the first page of the selected channel. Every
 * post request goes through HttpRequest to bbsHandler, which parses the reply into bbsList, the
 * list the adapter shows. State is shared through fields: topType picks the channel in gridList,
 * isSearch and pageIndex drive search paging, and isPullDownToRefresh with temporaryList lets a
 * pull-down put the older posts back under the new ones.
 */
package com.drarinor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.adapter.BbsListviewAdapter;
import com.drarinor.contants.Contant;
import com.drarinor.db.BbsChannelDao;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.BbsChannelInfo;
import com.drarinor.domain.BbsInfo;
import com.drarinor.domain.ChannelManage;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.ImageUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravonor.codemonkey.R;
import com.umeng.fb.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setListener attaches listeners to views and lists that initView finds and creates, so initView
 * has to run first.
 */
@SuppressLint("NewApi")
public class BbsActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout titleLayout, searchLayout;
	private EditText bbsSearchEdit;
	private TextView cancelText;
	private ImageView backImage, searchImage, collectImage, downPullImage;
	private ListView listview;

	private Preferences preferences;
	private String tokenString;
	private BbsChannelDao bbsChannelDao;
	private ArrayList<BbsChannelInfo> channelList;// 本地缓存的频道
	private ArrayList<BbsChannelInfo> gridList;// 顶部显示的频道
	private BbsListviewAdapter bbsListViewAdapter;// bbs列表适配器
	private PullToRefreshListView pulltoRefreshListView;
	private ArrayList<BbsInfo> bbsList;// bbs
	/**
	 * True for the first load, search loads and pull-downs, and a pull-up sets it false until the
	 * next pull-down. bbsHandler restores temporaryList only while it is true, and
	 * getRefreshBbsHttpData adds a page size only while it is false.
	 */
	private boolean isPullDownToRefresh = true;
	/**
	 * Index into both gridList and flagList; it is reset to 0 when the channel picker returns.
	 */
	private int topType = 0;// 当前选中的频道位置
	/**
	 * Holds the posts a pull-down took off the screen until the reply arrives; bbsHandler appends
	 * them below the new posts, and the offline and timeout branches put them straight back.
	 */
	private ArrayList<BbsInfo> temporaryList = new ArrayList<BbsInfo>();
	/**
	 * One highlight flag per chip index, read by onBindViewHolder; the chip count has to stay
	 * below the array's length of 100.
	 */
	private boolean[] flagList = new boolean[100];
	private RecyclerView recyclerView;
	private RecyclerViewAdapter recyclerViewAdapter;
	private int pageIndex = 1;// 搜索界面page
	/**
	 * Set by the search icon and cleared by reloadChannel; while true, the pull handlers page
	 * through search results instead of anchoring on a post id.
	 */
	private boolean isSearch = false;

	/**
	 * Request code for the detail screen; while the search bar shows, onActivityResult reloads
	 * search page 1 only for this code.
	 */
	public static final int BBS_RESULT_CODE = 601;
	/**
	 * Put on the detail intent as both the extra's key and its value.
	 */
	public static String BBS_ACTIVITY_STRING = "bbsActivity";

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_bbs);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each of the four title-bar images is handed to ImageUtils.releaseImageView after the
		// superclass teardown.
		ImageUtils.releaseImageView(backImage);
		ImageUtils.releaseImageView(searchImage);
		ImageUtils.releaseImageView(collectImage);
		ImageUtils.releaseImageView(downPullImage);

	}

	@Override
	public void initView() {
		gridList = new ArrayList<BbsChannelInfo>();
		channelList = new ArrayList<BbsChannelInfo>();
		bbsChannelDao = new BbsChannelDao(this);
		// The empty list made above is replaced by the channels cached in the database.
		channelList = bbsChannelDao.getChannelList();
		preferences = Preferences.getInstance(this);
		// An empty token is used when none is stored, and every HttpRequest below sends this
		// value.
		tokenString = preferences.getStringPreference(Contant.TOKEN, "");
		titleLayout = (RelativeLayout) findViewById(R.id.bbs_title_linearLayout);
		searchLayout = (RelativeLayout) findViewById(R.id.bbs_search_linearLayout);
		bbsSearchEdit = (EditText) findViewById(R.id.bbs_search_edit);
		cancelText = (TextView) findViewById(R.id.bbs_search_cancel);
		backImage = (ImageView) findViewById(R.id.bbs_arrows);
		searchImage = (ImageView) findViewById(R.id.bbs_search);
		collectImage = (ImageView) findViewById(R.id.bbs_collect);
		downPullImage = (ImageView) findViewById(R.id.bbs_downpull);
		recyclerView = (RecyclerView) findViewById(R.id.bbs_top_recyclerview);
		pulltoRefreshListView = (PullToRefreshListView) findViewById(R.id.bbs_listView);
		bbsList = new ArrayList<BbsInfo>();
		// BOTH enables pull-down for newer posts and pull-up for older ones.
		pulltoRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);//上拉下拉
		listview = pulltoRefreshListView.getRefreshableView();
		// bbsList is shared with the adapter, so changes to it only show after
		// notifyDataSetChanged or setUpdata.
		bbsListViewAdapter = new BbsListviewAdapter(this, bbsList, topType);
		pulltoRefreshListView.setAdapter(bbsListViewAdapter);

		// RecyclerView横向布局
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		// The adapter reads gridList and flagList directly; gridList starts empty, so no chips
		// show until the channel types arrive.
		recyclerViewAdapter = new RecyclerViewAdapter();
		recyclerView.setAdapter(recyclerViewAdapter);

		// Offline, no types are fetched and the list stays empty until a later action reloads it.
		if (HttpRequest.isConnectedInternet(this)) {
			ShowDialog.getInstance().showDialog(this, getResources().getString(R.string.Loading));
			getTypeHttpData();
		} else {
			Toast.makeText(this, R.string.internet_not_connect,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		collectImage.setOnClickListener(this);
		downPullImage.setOnClickListener(this);
		bbsSearchEdit.setOnKeyListener(keyListener);
		cancelText.setOnClickListener(this);
		pulltoRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Posts left over from an earlier pull-down are dropped before the current list is
				// saved.
				temporaryList.clear();
				isPullDownToRefresh = true;
				BbsInfo bbsInfo = null;// 下拉刷新拿第一条的id
				// The newest post's id anchors the request; an empty list gives no anchor, and
				// outside search the refresh then just ends.
				if (bbsList.size() > 0) {
					bbsInfo = bbsList.get(0);
				}
				temporaryList.addAll(bbsList);// 先把原来的list存起来，然后再加进去
				bbsList.clear();
				bbsListViewAdapter.notifyDataSetChanged();
				if (HttpRequest.isConnectedInternet(BbsActivity.this)) {
					if (!isSearch && bbsInfo != null && gridList != null
							&& gridList.size() > 0) {
						ShowDialog.getInstance()
								.showDialog(
										BbsActivity.this,
										getResources().getString(
												R.string.Loading));
						// Example: with posts 50, 49, 48 on screen this asks with bbs_id=50;
						// bbsHandler adds the returned posts and then appends 50, 49, 48 below
						// them.
						getRefreshBbsHttpData(Contant.getLastestBBS,
								bbsInfo.getBbsId(),
								gridList.get(topType).getTypeName());
					} else if (isSearch) {
						// A search pull-down starts again from page 1 in place of the saved
						// results, and a search pull-up asks for the next page.
						pageIndex = 1;
						temporaryList.clear();
						ShowDialog.getInstance()
								.showDialog(
										BbsActivity.this,
										getResources().getString(
												R.string.Loading));
						getBbsSearchHttpData(bbsSearchEdit.getText()
								.toString());
					} else {
						// No anchor post or no channels: the spinner stops without a request.
						pulltoRefreshListView.onRefreshComplete();
					}
				} else {
					// Offline, the saved posts go back as they were.
					bbsList.addAll(temporaryList);
					temporaryList.clear();
					bbsListViewAdapter.notifyDataSetChanged();
					pulltoRefreshListView.onRefreshComplete();
					Toast.makeText(BbsActivity.this,
							R.string.internet_not_connect, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-up never touches temporaryList, so the reply is only appended after the
				// posts already shown.
				isPullDownToRefresh = false;
				BbsInfo bbsInfo = null;// 上拉拿最后一条id
				if (bbsList.size() > 0) {
					// The oldest post on screen anchors the request for older ones.
					bbsInfo = bbsList.get(bbsList.size() - 1);
				}
				if (HttpRequest.isConnectedInternet(BbsActivity.this)) {
					if (!isSearch && bbsInfo != null && gridList != null
							&& gridList.size() > 0) {
						ShowDialog.getInstance()
								.showDialog(
										BbsActivity.this,
										getResources().getString(
												R.string.Loading));
						// Example: with posts 50 to 41 shown this asks with bbs_id=41 and
						// pageSize=10, and the reply is appended after post 41.
						getRefreshBbsHttpData(Contant.getPreBBS,
								bbsInfo.getBbsId(),
								gridList.get(topType).getTypeName());
					} else if (isSearch) {
						// Example: after page 1 the first pull-up requests page 2, and its results
						// are appended to the ones already shown.
						pageIndex++;
						ShowDialog.getInstance()
								.showDialog(
										BbsActivity.this,
										getResources().getString(
												R.string.Loading));
						getBbsSearchHttpData(bbsSearchEdit.getText()
								.toString());
					} else {
						pulltoRefreshListView.onRefreshComplete();
					}
				} else {
					pulltoRefreshListView.onRefreshComplete();
					Toast.makeText(BbsActivity.this,
							R.string.internet_not_connect, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// 点击进入详情页
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(BbsActivity.this,
						BbsInformationActivity.class);
				// Position counts one row ahead of the posts, so row 1 maps to bbsList index 0.
				intent.putExtra("bbsId", bbsList.get(position - 1).getBbsId());
				intent.putExtra("bbsContent", bbsList.get(position - 1).getContent());
				intent.putExtra(BBS_ACTIVITY_STRING, BBS_ACTIVITY_STRING);
				// Opened for a result so that onActivityResult reloads the list on return.
				startActivityForResult(intent, BBS_RESULT_CODE);
				// The list is emptied as the detail screen opens. onActivityResult refills it on
				// return: the current channel, or the search's first page while searching.
				bbsList.clear();
				bbsListViewAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bbs_arrows:
			finish();
			break;
		case R.id.bbs_search:
			// Only the bars swap here; the list keeps the channel's posts until a search is
			// submitted from the keyboard.
			titleLayout.setVisibility(View.INVISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			isSearch = true;
			break;
		case R.id.bbs_collect:
			Intent collectBbsIntent = new Intent();
			collectBbsIntent.setClass(this, CollectionBbsActivity.class);
			this.startActivity(collectBbsIntent);
			break;
		case R.id.bbs_search_cancel:
			reloadChannel();
			break;
		case R.id.bbs_downpull:
			Intent typeIntent = new Intent();
			typeIntent.setClass(this, BbsChannelActivity.class);
			// 701 is the request code onActivityResult checks to rebuild the chip strip from the
			// edited channels.
			this.startActivityForResult(typeIntent, 701);
			break;

		}
	}

	// 软键盘搜索
	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		// Only Enter's key-down starts a search and is consumed; the key-up and every other key
		// return false, so the edit box handles them.
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							v.getApplicationWindowToken(), 0);
				}
				// The list is cleared before the network check, so offline it stays empty.
				bbsList.clear();
				bbsListViewAdapter.notifyDataSetChanged();
				if (HttpRequest.isConnectedInternet(BbsActivity.this)) {
					pageIndex = 1;
					ShowDialog.getInstance().showDialog(BbsActivity.this,
							getResources().getString(R.string.Loading));
					getBbsSearchHttpData(bbsSearchEdit.getText().toString());
				} else {
					Toast.makeText(BbsActivity.this,
							R.string.internet_not_connect, Toast.LENGTH_SHORT)
							.show();
				}
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the channel picker rebuilds gridList, highlights the first chip and moves
		// the selection to it.
		if (requestCode == 701) {
			gridList = (ArrayList<BbsChannelInfo>) ChannelManage
					.getManage(this).getUserChannel();

			for (int i = 0; i < gridList.size(); i++) {
				if (i == 0) {
					flagList[i] = true;
				} else {
					flagList[i] = false;
				}
			}
			recyclerViewAdapter.notifyDataSetChanged();
			// topType goes back to 0 to match the highlight just set, so the reload below reads
			// the first channel.
			topType = 0;
		}
		// This runs for every returning screen, not only the channel picker. The reload below
		// reads gridList.get(topType), so gridList must hold that channel here.
		if (searchLayout.getVisibility() == View.GONE) {
			if (HttpRequest.isConnectedInternet(this)) {
				bbsList.clear();
				bbsListViewAdapter.notifyDataSetChanged();
				ShowDialog.getInstance().showDialog(this,
						getResources().getString(R.string.Loading));
				getBbsHttpData(gridList.get(topType).getTypeName());
			} else {
				Toast.makeText(this, R.string.internet_not_connect,
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == BBS_RESULT_CODE
				&& HttpRequest.isConnectedInternet(this)) {
			// The search reply refills the list that onItemClick emptied, starting again from page
			// 1.
			pageIndex = 1;
			ShowDialog.getInstance().showDialog(this,
					getResources().getString(R.string.Loading));
			getBbsSearchHttpData(bbsSearchEdit.getText().toString());
		}
	}

	// 获取频道类型列表
	private void getTypeHttpData() {
		// The reply goes to typeHandler, which then starts the first post load.
		HttpRequest typeAsynHttp = new HttpRequest(Contant.uri
				+ "/getTypes", null, typeHandler,
				HttpRequest.GET, tokenString);
		typeAsynHttp.execute();
	}

	/** Leaves search, empties the list and loads the first page of the selected channel. */
	private void reloadChannel() {
		titleLayout.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		bbsSearchEdit.setText("");
		isSearch = false;
		bbsList.clear();
		// Clearing the backup as well keeps bbsHandler from appending posts saved during an
		// earlier pull-down.
		temporaryList.clear();
		bbsListViewAdapter.notifyDataSetChanged();
		if (HttpRequest.isConnectedInternet(this)) {
			ShowDialog.getInstance().showDialog(this,
					getResources().getString(R.string.Loading));
			// Always page 1 of gridList.get(topType), so gridList must hold at least one channel
			// here.
			getBbsHttpData(gridList.get(topType).getTypeName());
		} else {
			Toast.makeText(this, R.string.internet_not_connect,
					Toast.LENGTH_SHORT).show();
		}
	}

	// 获取bbs;
	private void getBbsHttpData(String topTypeName) {
		// Example: for a channel named a b the URL ends with ?pageIndex=1&pageSize=10&type=a%20b.
		HttpRequest bbsallAsynHttp = new HttpRequest(Contant.uri
				+ Contant.getAllBBS + "?pageIndex=1&pageSize=10&type="
				+ Uri.encode(topTypeName), null, bbsHandler, HttpRequest.GET,
				tokenString);
		bbsallAsynHttp.execute();
	}

	// 刷新bbs
	private void getRefreshBbsHttpData(String uriString, int bbsId,
			String topTypeName) {
		String urlString;
		// A pull-up asks for pageSize=10 older posts; a pull-down sends only the anchor id and the
		// channel, with no page size.
		if (isPullDownToRefresh == false) {
			urlString = Contant.uri + uriString + "?bbs_id=" + bbsId
					+ "&pageSize=10&type=" + Uri.encode(topTypeName);
		} else {
			urlString = Contant.uri + uriString + "?bbs_id=" + bbsId + "&type="
					+ Uri.encode(topTypeName);
		}
		HttpRequest bbsallAsynHttp = new HttpRequest(urlString, null,
				bbsHandler, HttpRequest.GET, tokenString);
		bbsallAsynHttp.execute();
	}

	// 搜索相关bbs
	private void getBbsSearchHttpData(String bbsContent) {
		// pageIndex is set by the pull handlers before this is called. The keyword is taken as
		// typed from the search box and encoded for the URL.
		HttpRequest bbsallAsynHttp = new HttpRequest(Contant.uri
				+ Contant.searchBBSByKeyword + "?pageIndex=" + pageIndex
				+ "&pageSize=10&keyword=" + Uri.encode(bbsContent), null, bbsHandler,
				HttpRequest.GET, tokenString);
		bbsallAsynHttp.execute();
	}

	/**
	 * Created with no Looper argument during construction, so it handles messages on the main
	 * thread and may touch views.
	 */
	private Handler typeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.e("------BbsActivity---type-------", msg.obj.toString());
			// what 1 is the success path, and any other value closes the dialog and shows a
			// timeout toast; an empty body on success does nothing further.
			if (msg.what == 1) {
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					JSONObject object;
					try {
						object = new JSONObject(msg.obj.toString());
						if (object.getInt("errcode") == 200) {
							JSONArray typeArray = object.getJSONObject("msg")
									.getJSONArray("list");
							bbsChannelDao.deleteCache(null, null);
							for (int i = 0; i < typeArray.length(); i++) {
								// channelList is reread on each pass so that the name check below
								// sees channels added in earlier passes.
								channelList.clear();
								channelList = bbsChannelDao.getChannelList();
								JSONObject jsonobject = typeArray.getJSONObject(i);
								BbsChannelInfo typeInfo = new BbsChannelInfo();
								// The first server entry is stored under a fixed name without type
								// ids, and every other entry copies the type and subtype fields
								// from the reply; both get orderId i + 1 and are marked selected.
								if (i == 0) {
									typeInfo.setTypeName("全部");
									typeInfo.setOrderId(i + 1);
									typeInfo.setSelected(1);
								} else {
									typeInfo.setTypeId(jsonobject
											.getInt("type_id"));
									typeInfo.setTypeName(jsonobject
											.getString("type_name"));
									typeInfo.setSubTypeId(jsonobject
											.getInt("subtype_id"));
									typeInfo.setSubTypeName(jsonobject
											.getString("subtype_name"));
									typeInfo.setOrderId(i + 1);
									typeInfo.setSelected(1);
								}
								// 本地缓存中没有的频道才加入
								int j = 0;
								// Linear search for the server's type_name among the cached names,
								// where j reaching getDBLength() means no match. The first entry
								// is checked by its server type_name, not by the fixed name it is
								// stored under.
								for (j = 0; j < bbsChannelDao.getDBLength(); j++) {
									if (jsonobject.getString("type_name")
											.equals(channelList.get(j)
													.getTypeName())) {
										break;
									}
								}
								if (j >= bbsChannelDao.getDBLength()) {
									// Example: with 5 cached rows a new channel is stored with
									// orderId 5 in place of its server position.
									typeInfo.setOrderId(bbsChannelDao
											.getDBLength());
									bbsChannelDao.addCache(typeInfo);
								}
							}
							
							// The chip strip is rebuilt from ChannelManage's user channels, with
							// the first chip highlighted.
							gridList = (ArrayList<BbsChannelInfo>) ChannelManage
									.getManage(BbsActivity.this).getUserChannel();

							for (int i = 0; i < gridList.size(); i++) {
								if (i == 0) {
									flagList[i] = true;
								} else {
									flagList[i] = false;
								}
							}
							recyclerViewAdapter.notifyDataSetChanged();
							
							if (HttpRequest
									.isConnectedInternet(BbsActivity.this)) {
								// The loading dialog opened in initView stays up here; bbsHandler
								// closes it when the posts reply arrives.
								getBbsHttpData(gridList.get(topType).getTypeName());
							} else {
								ShowDialog.getInstance().dismissDialog();
								Toast.makeText(BbsActivity.this,
										R.string.internet_not_connect,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// Any code other than 200 shows the reply's msg field as a toast.
							ShowDialog.getInstance().dismissDialog();
							Toast.makeText(BbsActivity.this,
									object.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				ShowDialog.getInstance().dismissDialog();
				Toast.makeText(BbsActivity.this, "网络连接超时", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Shared by first-page, refresh and search requests. The reply is always appended to bbsList,
	 * so callers that want a fresh page clear it first.
	 */
	private Handler bbsHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The dialog closes before parsing, whatever the outcome.
			ShowDialog.getInstance().dismissDialog();
			if (msg.what == 1) {
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					JSONObject object;
					try {
						object = new JSONObject(msg.obj.toString());
						if (object.getInt("errcode") == 200) {
							Log.e("---------BBSActivity----", msg.obj.toString());
							JSONObject jsonobject = object
									.getJSONObject("msg");
							// A totalRecoder of 0 means no posts; the bbs field then holds text
							// that is shown as a toast instead of an array.
							if (jsonobject.getInt("totalRecoder") == 0) {
								Toast.makeText(BbsActivity.this,
										jsonobject.getString("bbs"),
										Toast.LENGTH_SHORT).show();
							} else {
								JSONArray bbsArray = jsonobject.getJSONArray("bbs");
								for (int i = 0; i < bbsArray.length(); i++) {
									BbsInfo bbsInfo = new BbsInfo();
									JSONObject bbsObject = bbsArray.getJSONObject(i);
									bbsInfo.setTime(bbsObject
											.getInt("bbs_create_time"));
									bbsInfo.setContent(bbsObject
											.getString("content"));
									bbsInfo.setTitle(bbsObject.getString("title"));
									bbsInfo.setBbsId(bbsObject.getInt("bbs_id"));
									bbsInfo.setSubType(bbsObject.getInt("subtype"));
									bbsInfo.setSubTypeName(bbsObject
											.getString("subtype_name"));
									bbsInfo.setUserId(bbsObject.getInt("user_id"));
									bbsInfo.setType(bbsObject.getString("type"));
									bbsInfo.setTypeName(bbsObject
											.getString("type_name"));
									bbsInfo.setNickName(bbsObject
											.getString("nickname"));
									bbsInfo.setPicUrl(bbsObject
											.getString("pic_url"));
									bbsInfo.setVideoUrl(bbsObject
											.getString("video_url"));
									bbsInfo.setHead(bbsObject.getString("head"));
									bbsInfo.setFavourState(bbsObject
											.getString("favor_state"));
									// A null reply_num counts as 0 replies.
									if (bbsObject.isNull("reply_num")) {
										bbsInfo.setPostNumber(0);
									} else {
										bbsInfo.setPostNumber(bbsObject
												.getInt("reply_num"));
									}
									bbsList.add(bbsInfo);
								}
							}

						} else {
							Toast.makeText(BbsActivity.this,
									object.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						}
						// This puts the posts saved before the pull-down back under the newly
						// fetched ones, once: a later load does not add them again.
						if (isPullDownToRefresh == true) {
							bbsList.addAll(temporaryList);// 把下拉前存起来的list加回去
							temporaryList.clear();
						}
						// The adapter gets the merged list and the current channel index before
						// the spinner stops.
						bbsListViewAdapter.setUpdata(bbsList, topType);
						pulltoRefreshListView.onRefreshComplete();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// A timed-out pull-down puts back the posts it took off the screen.
				bbsList.addAll(temporaryList);
				temporaryList.clear();
				bbsListViewAdapter.notifyDataSetChanged();
				pulltoRefreshListView.onRefreshComplete();
				Toast.makeText(BbsActivity.this, "网络连接超时", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Builds one text chip per entry of gridList, and flagList decides which chip is drawn
	 * highlighted.
	 */
	class RecyclerViewAdapter extends
			RecyclerView.Adapter<BbsActivity.ViewHolder> {

		@Override
		public int getItemCount() {
			return gridList.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			// A highlighted chip gets white text on the bbs_btn drawable; the others get gray text
			// on white.
			if (flagList[position]) {
				holder.tv.setTextColor(getResources().getColor(
						R.color.white));
				holder.tv.setBackground(getResources().getDrawable(
						R.drawable.bbs_btn));
			} else {
				holder.tv.setTextColor(getResources().getColor(
						R.color.gray_home));
				holder.tv.setBackgroundColor(getResources().getColor(
						R.color.white));
			}
			holder.tv.setText(gridList.get(position).getTypeName());
			// A new listener is set on each bind and captures that bind's position.
			holder.tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a chip changes topType and the highlight and loads the channel's first
					// page. Later requests read gridList.get(topType) to pick the channel.
					topType = position;
					for (int i = 0; i < gridList.size(); i++) {
						if(i!=position){
						flagList[i] = false;
						}else{
							flagList[i] = true;
						}
					}
					// Rebinding every chip redraws both the old and the new highlight.
					notifyDataSetChanged();
					reloadChannel();
				}
			});

		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewgroup, int viewType) {
			// Inflated with attachToRoot false, because RecyclerView attaches the item view
			// itself.
			return new ViewHolder((LayoutInflater.from(
					BbsActivity.this).inflate(R.layout.bbs_gridview_item,
							viewgroup, false)));
		}

	}

	/**
	 * Holds the chip's TextView so that binding doesn't call findViewById again.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {
		TextView tv;

		public ViewHolder(View itemView) {
			super(itemView);
			tv = (TextView) itemView
					.findViewById(R.id.bbs_gridview_item_tv);
		}
	}

}
