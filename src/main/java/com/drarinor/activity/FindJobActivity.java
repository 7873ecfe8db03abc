/*
 * Shows a list of job postings in three modes held in getJobIndex: 1 for all jobs, 2 for the
 * user's history and 3 for a search by expected job. Every request goes through HttpRequest with
 * the stored token and answers to the same handler. That handler parses the JSON jobs array into
 * jobsList, passes the list to the adapter and stops the pull-to-refresh indicator. Tab and cancel
 * clicks clear both lists and reload. In mode 1 a pull-down fetches jobs newer than the first row
 * and puts them before a saved snapshot, and a pull-up fetches older jobs after the last row.
 */
package com.drarinor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.adapter.FindJobListViewAdapter;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.FindJobsInfo;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.ImageUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravonor.codemonkey.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindJobActivity extends BaseActivity implements
		OnClickListener {

	private ImageView backArrows; // 返回箭头
	private ImageView jobsImage; // 找工作的一排
	private ImageView historyJobsImage;
	private ImageView addJobsImage;
	private ImageView searchImage; // 放大镜搜索

	private ListView listView;
	private PullToRefreshListView jobsListView; // 求职列表
	private ArrayList<FindJobsInfo> jobsList;
	private FindJobListViewAdapter jobsAdapter;

	private LinearLayout getJobLinearlayout; // 找工作的显示
	private RelativeLayout searchJobLinearlayout; // 搜索框界面布局
	private EditText editSearch; // 搜索编辑框
	private TextView cancelText; // 取消
	
	private Preferences preferences;
	private String tokenString;

	/**
	 * Only read in the shown code; sent with mode-1 full loads.
	 */
	private int pageIndex = 1;//分页请求数据的页数
	/**
	 * Sent with mode-1 full loads and with the mode-1 pull-up request for older jobs.
	 */
	private int pageSize = 10;//分页请求数据的条数
	/**
	 * 1 all jobs, 2 history, 3 search. It picks the query built in getHttpData, how each pull
	 * behaves and whether the handler parses nickname.
	 */
	private int getJobIndex = 1;//判断请求的数据 默认为找工作
	
	private int user_id;

	/**
	 * Starts true, so the first mode-1 load also appends temporaryList, which is still empty then.
	 * Only a pull-down sets it back to true after a pull-up.
	 */
	private boolean isPullDownToRefresh = true;//标志是否是下拉刷新
	/**
	 * Filled at pull-down and appended by the handler in mode 1. Tab clicks clear it so a later
	 * reply cannot add old rows again.
	 */
	private ArrayList<FindJobsInfo> temporaryList = new ArrayList<FindJobsInfo>();//暂时list列表 用于保存原有的list数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ImageUtils.releaseImageView(backArrows);
		ImageUtils.releaseImageView(jobsImage);
		ImageUtils.releaseImageView(historyJobsImage);
		ImageUtils.releaseImageView(addJobsImage);
		ImageUtils.releaseImageView(searchImage);
		
	}


	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_findjob);
	}

	@Override
	public void initView() {
		// The token is read once here and sent with every request this screen makes.
		preferences = Preferences.getInstance(this);
		tokenString=preferences.getStringPreference(Contant.TOKEN,"");
		
		getJobLinearlayout = (LinearLayout) findViewById(R.id.findjob_getjob_linearLayout);
		searchJobLinearlayout = (RelativeLayout) findViewById(R.id.findjob_search_linearLayout);
		editSearch = (EditText) findViewById(R.id.findjob_edit);
		cancelText = (TextView) findViewById(R.id.findjob_cancel);

		backArrows = (ImageView) findViewById(R.id.findjob_arrows);
		jobsImage = (ImageView) findViewById(R.id.findjob_hire_jobs);
		historyJobsImage = (ImageView) findViewById(R.id.findjob_hire_historyjobs);
		addJobsImage = (ImageView) findViewById(R.id.findjob_hire_addjobs);
		jobsListView = (PullToRefreshListView) findViewById(R.id.findjob_listView);
		searchImage = (ImageView) findViewById(R.id.findjob_search);

		jobsList = new ArrayList<FindJobsInfo>();
		// The adapter gets this same jobsList and the delete handler. Each mode change is passed
		// on later through setUpdata.
		jobsAdapter = new FindJobListViewAdapter(jobsList, this,getJobIndex,deleteHandler);
		// BOTH enables the pull-down and pull-up callbacks set in setListener.
		jobsListView.setMode(Mode.BOTH);//设置双向刷新
		listView = jobsListView.getRefreshableView();
		listView.setAdapter(jobsAdapter);

		// The first load is mode 1. The loading dialog is dismissed by the handler when any reply
		// message arrives.
		if (HttpRequest.isConnectedInternet(FindJobActivity.this)) {
			ShowDialog.getInstance().showDialog(FindJobActivity.this,
					getResources().getString(R.string.Loading));
			getHttpData(Contant.allJobs);
		} else {
			Toast.makeText(FindJobActivity.this, R.string.internet_not_connect,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setListener() {
		backArrows.setOnClickListener(this);
		jobsImage.setOnClickListener(this);
		historyJobsImage.setOnClickListener(this);
		addJobsImage.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		cancelText.setOnClickListener(this);

		editSearch.setOnKeyListener(keyListener);
		
		jobsListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// The snapshot is rebuilt on each pull-down and jobsList emptied, so the handler
				// can place new jobs in front of the old ones.
				temporaryList.clear();//清空暂时list列表
				isPullDownToRefresh = true;
				
				FindJobsInfo findJobsInfo = null;
				// The first job is taken before clearing, because the mode-1 request asks for jobs
				// newer than its job_id.
				if(jobsList.size()> 0){
					findJobsInfo = jobsList.get(0);//获得下拉刷新的第一条数据的job_id
				}
				
			    temporaryList.addAll(jobsList);
			    jobsList.clear();
			    
				if(HttpRequest.isConnectedInternet(FindJobActivity.this)){
					if(getJobIndex == 1){
						if(findJobsInfo != null){
							getRefreshHttpData(Contant.getLatestJob+"?job_id="+findJobsInfo.getJob_id());
						}else{
							// With an empty list nothing is requested; the snapshot is empty too,
							// so no rows are lost.
							jobsListView.onRefreshComplete();
						}
					}else if(getJobIndex == 2){
						// Modes 2 and 3 reload everything. The handler skips the snapshot here
						// because getJobIndex is not 1.
						getHttpData(Contant.historyJob);	
					}else if(getJobIndex == 3){
						getHttpData(Contant.searchJob);

					}
				}else{
					// Nothing is fetched, so the snapshot is put back as it was.
					jobsList.addAll(temporaryList);
					Toast.makeText(FindJobActivity.this,
							R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
					jobsListView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// jobsList is kept, so the older jobs the server returns are appended after the
				// last row, and the handler does not add the snapshot.
				isPullDownToRefresh = false;
				
				FindJobsInfo findJobsInfo = null;
				if(jobsList.size()> 0){
					findJobsInfo = jobsList.get(jobsList.size()-1);//获得上拉刷新的最后一条数据的job_id
				}
				
				if(HttpRequest.isConnectedInternet(FindJobActivity.this)){
					if(getJobIndex == 1){
						if(findJobsInfo !=null){
							// Example: last job_id 41 and pageSize 10 give getPreJob +
							// "?job_id=41&pageSize=10".
							getRefreshHttpData(Contant.getPreJob+"?job_id="+findJobsInfo.getJob_id()+"&pageSize="+pageSize);

						}else{
							jobsListView.onRefreshComplete();
						}
					}else if(getJobIndex == 2){
						// History and search have no paging here, so a pull-up clears and reloads
						// the whole list.
						jobsList.clear();
						getHttpData(Contant.historyJob);	
					}else if(getJobIndex == 3){
						jobsList.clear();
						getHttpData(Contant.searchJob);

					}
				}else{
					Toast.makeText(FindJobActivity.this,
							R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
					jobsListView.onRefreshComplete();
				}
			
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.findjob_arrows:
			finish();
			break;
		case R.id.findjob_hire_jobs:
			getJobIndex = 1;
			// Both lists are cleared and the adapter told the new mode before the request, so old
			// rows vanish at once and no stale snapshot comes back.
			jobsList.clear();
			temporaryList.clear();
			jobsAdapter.setUpdata(jobsList,getJobIndex);
			jobsImage.setImageResource(R.drawable.hire_jobs_s);
			historyJobsImage.setImageResource(R.drawable.hire_historyjobs_n);
			addJobsImage.setImageResource(R.drawable.hire_addjobs_n);
			// The search icon is offered only in the all-jobs mode.
			searchImage.setVisibility(View.VISIBLE);
			if (HttpRequest.isConnectedInternet(FindJobActivity.this)) {
				ShowDialog.getInstance().showDialog(FindJobActivity.this,
						getResources().getString(R.string.Loading));
				getHttpData(Contant.allJobs);
			} else {
				Toast.makeText(FindJobActivity.this,
						R.string.internet_not_connect, Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.findjob_hire_historyjobs:
			getJobIndex = 2;
			jobsList.clear();
			temporaryList.clear();
			jobsAdapter.setUpdata(jobsList,getJobIndex);
			jobsImage.setImageResource(R.drawable.hire_jobs_n);
			historyJobsImage.setImageResource(R.drawable.hire_historyjobs_s);
			addJobsImage.setImageResource(R.drawable.hire_addjobs_n);
			searchImage.setVisibility(View.INVISIBLE);

			// 历史记录。。。
			if (HttpRequest.isConnectedInternet(FindJobActivity.this)) {
				ShowDialog.getInstance().showDialog(FindJobActivity.this,
						getResources().getString(R.string.Loading));
				getHttpData(Contant.historyJob);
			} else {
				Toast.makeText(FindJobActivity.this,
						R.string.internet_not_connect, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.findjob_hire_addjobs:
			Intent addJobsIntent = new Intent();
			addJobsIntent.setClass(FindJobActivity.this, AddJobsActivity.class);
			FindJobActivity.this.startActivity(addJobsIntent);
			break;
		case R.id.findjob_search:
			// Only the layouts and mode change here. The search request is sent by keyListener
			// when Enter is pressed.
			getJobIndex = 3;
			getJobLinearlayout.setVisibility(View.INVISIBLE);
			searchJobLinearlayout.setVisibility(View.VISIBLE);
			
			editSearch.setText("");
			break;
		case R.id.findjob_cancel:
			getJobLinearlayout.setVisibility(View.VISIBLE);
			searchJobLinearlayout.setVisibility(View.INVISIBLE);
			
			// Cancel returns to mode 1 and reloads the full list.
			getJobIndex = 1;
			
			jobsList.clear();
			temporaryList.clear();
			jobsAdapter.setUpdata(jobsList,getJobIndex);
			if (HttpRequest.isConnectedInternet(FindJobActivity.this)) {
				ShowDialog.getInstance().showDialog(FindJobActivity.this,
						getResources().getString(R.string.Loading));
				getHttpData(Contant.allJobs);
			} else {
				Toast.makeText(FindJobActivity.this,
						R.string.internet_not_connect, Toast.LENGTH_SHORT)
						.show();
			}
			
			break;

		}
	}

	// 从网上获取数据用
	private void getHttpData(String uri) {

		// The uri argument is added to Contant.uri. The query string comes from getJobIndex, not
		// from uri. Example: mode 1 with defaults gives "?pageIndex=1&pageSize=10".
		if (getJobIndex == 1) {//全部求职
			HttpRequest asynHttp = new HttpRequest(Contant.uri + uri
					+ "?pageIndex=" + pageIndex + "&pageSize=" + pageSize, null, handler,
					HttpRequest.GET,tokenString);
			asynHttp.execute();
		} else if (getJobIndex == 2) {//历史记录
			// Read on every history request; 0 when no id is stored.
			user_id = preferences.getIntPreference(Contant.USER_ID, 0);
			
			HttpRequest asynHttp = new HttpRequest(Contant.uri + uri+"?user_id="+user_id, null, handler,
					HttpRequest.GET,tokenString);
			asynHttp.execute();

		} else if(getJobIndex == 3){//搜索
			
			String expectJob = editSearch.getText().toString();
			try {
				// 搜索词编码后再拼入url
				expectJob = URLEncoder.encode(expectJob, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpRequest asynHttp = new HttpRequest(Contant.uri + uri+"?expect_job="+expectJob, null, handler,
					HttpRequest.GET,tokenString);
			asynHttp.execute();
			
			
		}
	}
	
	/**
	 * The caller builds the whole path and query; only the base address is prefixed here.
	 */
	private void getRefreshHttpData(String uri){
		HttpRequest asynHttp = new HttpRequest(Contant.uri + uri, null, handler,
				HttpRequest.GET,tokenString);
		asynHttp.execute();
		
	}

	/**
	 * msg.what is used as a list position, so remove(int) drops that row. Messages with a null obj
	 * are ignored.
	 */
	Handler deleteHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.obj != null) {
				jobsList.remove(msg.what);
				jobsAdapter.setUpdata(jobsList,getJobIndex);
			}
		}
	};
	
	/**
	 * what 1 carries the reply body in obj and what 0 means a timeout. Every message first
	 * dismisses the loading dialog.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			if (msg.what == 1) {

				if (msg.obj.toString() != null) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						// Any errcode other than 200 shows the server's msg text. The adapter is
						// still refreshed and the pull indicator stopped below, as for every reply.
						if (jsonObject.getInt("errcode") == 200) {
							Log.e("----------FindJobActivity------------",
									msg.obj.toString());
							JSONObject job = jsonObject.getJSONObject("msg");
							JSONArray jobArray = job.getJSONArray("jobs");
							// Jobs are appended to jobsList. After a pull-up they follow the
							// existing rows; in other paths the list was cleared beforehand.
							for (int i = 0; i < jobArray.length(); i++) {

								FindJobsInfo jobInfo = new FindJobsInfo();

								JSONObject jobs = jobArray.getJSONObject(i);

								jobInfo.setUser_id(jobs.getInt("user_id"));
								jobInfo.setJob_id(jobs.getInt("job_id"));
								jobInfo.setTitle(jobs.getString("title"));
								jobInfo.setHighlight(jobs.getString("highlight"));
								jobInfo.setTime(jobs.getInt("time"));
								// The all-jobs and search replies contain nickname. In history it
								// stays unset, and calling getString for it would throw.
								if (getJobIndex != 2) {// 历史记录的界面没有nickname
									jobInfo.setNickname(jobs
											.getString("nickname"));
								}
							
								jobsList.add(jobInfo);

							}

						} else {
							Toast.makeText(FindJobActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						// A malformed job stops parsing. Jobs added before it stay, and the list
						// is still refreshed below.
						e.printStackTrace();
					}

				}

			} else if (msg.what == 0) {
				// On a timeout, a mode-1 pull-down still restores the snapshot below, because that
				// step does not check what.
				Toast.makeText(FindJobActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();

			}

			// A pull-down in mode 1 fetches only jobs newer than the first one shown,
			// so the saved snapshot goes after them. Example: showing 10..1, the
			// server returns 12,11, and the list becomes 12,11,10..1. A failed
			// pull-down puts the snapshot back the same way.
			if(isPullDownToRefresh && getJobIndex == 1){
				jobsList.addAll(temporaryList);
			}

			jobsAdapter.setUpdata(jobsList,getJobIndex);
			// Runs for every reply, so the pull indicator stops whether the request worked or not.
			jobsListView.onRefreshComplete();
		}
	};

	// 键盘的回车事件的监听 搜索
	private OnKeyListener keyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down of Enter starts a search. Returning true consumes it, and any
			// other key returns false so the edit box handles it.
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& event.getAction() == KeyEvent.ACTION_DOWN) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the results load.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
				}
				
				// Old results are removed from the screen before the new search reply arrives.
				jobsList.clear();
				jobsAdapter.setUpdata(jobsList,getJobIndex);

				if (HttpRequest.isConnectedInternet(FindJobActivity.this)) {
					ShowDialog.getInstance().showDialog(FindJobActivity.this,
							getResources().getString(R.string.Loading));
					// getJobIndex is 3 after the search icon was tapped, so getHttpData sends the
					// encoded text as expect_job.
					getHttpData(Contant.searchJob);
				}else{
					Toast.makeText(FindJobActivity.this,
							R.string.internet_not_connect, Toast.LENGTH_SHORT)
							.show();
				}

				return true;
			}

			return false;
		}
	};

}
