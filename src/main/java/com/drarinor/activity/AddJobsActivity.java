/*
 * Lets a user publish a job posting: the title and content must both be non-empty, then, if a
 * connection exists, a progress dialog is shown and both fields are POSTed with the stored token
 * through HttpRequest. addJobHandler receives the reply, closes the dialog, and either closes the
 * screen on errcode 200 or shows a failure toast. The views and token are loaded in intiial, which
 * initView calls, and setListener uses those views, so initView must run before setListener.
 */
package com.drarinor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.ImageUtils;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:发布职位信息
 */

public class AddJobsActivity extends BaseActivity implements View.OnClickListener{
	/**职位标题**/
	private EditText jobTitle;
	private EditText jobContent;
	private Button completeBtn;
	private ImageView backImage;
	/**用户token**/
	private String tokenString;
	private Preferences preference;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageUtils.releaseImageView(backImage);
	}

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_addjobs);

	}

	@Override
	public void initView() {
		intiial();
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addjobs_back:
			finish();
			break;
		case R.id.addjobs_completebtn:
			// The title is checked before the content. Either empty field stops the click with a
			// toast before the connection check, so no dialog opens and no request is sent.
			if (TextUtils.isEmpty(jobTitle.getText().toString())) {
				Toast.makeText(this, "职位标题不能为空。。。", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(jobContent.getText().toString())) {
				Toast.makeText(this, "职位内容不能为空。。。", Toast.LENGTH_SHORT).show();
				return;
			}
			if (HttpRequest.isConnectedInternet(this)) {
				// The dialog is shown before the request starts so that the handler's
				// dismissDialog has one to close. When offline, neither the dialog nor the request
				// happens.
				ShowDialog.getInstance().showDialog(this,
						getResources().getString(R.string.addpost_dialog_message));
				getHttpData();
			} else {
				Toast.makeText(this, R.string.internet_not_connect,
						Toast.LENGTH_SHORT).show();
			}
			break;
 

		default:
			break;
		}
		
	}
	/**获取View对象**/
	private void intiial() {
		preference = Preferences.getInstance(this);
		// The token is read once, at view setup, so a token stored later while this screen is open
		// is not used.
		tokenString = preference.getStringPreference(Contant.TOKEN, "");
		jobTitle = (EditText) findViewById(R.id.addjobs_title);
		jobContent = (EditText) findViewById(R.id.addjobs_content);
		completeBtn = (Button) findViewById(R.id.addjobs_completebtn);
		backImage = (ImageView) findViewById(R.id.addjobs_back);
		
	}

	/**获取网络数据**/
	private void getHttpData() {
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		// The content text is sent under the key "highlight", and the title under "title".
		params.add(new BasicNameValuePair("highlight", jobContent.getText().toString()));
		params.add(new BasicNameValuePair("title", jobTitle.getText().toString()));
		HttpRequest asynHttp=new HttpRequest(Contant.uri+Contant.addJob, params, addJobHandler, HttpRequest.POST, tokenString);
		// The URL, parameters, reply handler, method and token all go through the constructor, and
		// execute gets an empty argument array.
		asynHttp.execute(new String[0]);
	}
	
	/**
	 * Created as a field initializer, so with the no-argument constructor it is bound to the
	 * looper of the thread that builds the activity. It reads msg.what as 1 for a reply in msg.obj
	 * and 0 for a timeout.
	 */
	Handler addJobHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissing first clears the dialog on every outcome, including a JSON error or an
			// unexpected msg.what.
			ShowDialog.getInstance().dismissDialog();
			if (msg.what==1) {
				try {
					JSONObject jsonObject=new JSONObject(msg.obj.toString());
					// Only errcode 200 counts as success; any other code shows the retry toast. If
					// the key is missing, getInt throws, and the catch below only prints the
					// trace.
					if (jsonObject.getInt("errcode")==200) {
						Toast.makeText(AddJobsActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
						finish();
					}else {
						Toast.makeText(AddJobsActivity.this, "发布失败，请重新发布", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what==0) {
				// Values of msg.what other than 0 and 1 do nothing beyond dismissing the dialog.
				Toast.makeText(AddJobsActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		};
	};

}
