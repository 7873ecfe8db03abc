/*
 * Downloads the file attachment of a chat message passed in the "msgbody" extra to the message's
 * local path, and shows progress while it runs. On success it opens the file and closes the
 * screen. On error it deletes any partly written file, shows the failure text and closes. Each
 * callback posts its work with runOnUiThread because it touches views and the activity.
 */
package com.drarinor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.bravonor.codemonkey.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 显示下载方法
 * 
 */
public class ShowNormalFileActivity extends EMBaseActivity {
	
	private ProgressBar progressBar;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		FileMessageBody messageBody = (FileMessageBody)getIntent().getParcelableExtra("msgbody");
		//download file
		file = new File(messageBody.getLocalUrl());
		Map<String,String> maps = new HashMap<String, String>();
		// The share-secret header is added only when the message has a non-empty secret, so an
		// empty map is sent otherwise.
		if(!TextUtils.isEmpty(messageBody.getSecret())){
			maps.put("share-secret", messageBody.getSecret());
		}
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(),messageBody.getLocalUrl(), maps, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						FileUtils.openFile(file, ShowNormalFileActivity.this);
						finish();
					}
				});
			}
			
			@Override
			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {
					public void run() {
	                    progressBar.setProgress(progress);
					}
				});
			}
			
			@Override
			public void onError(int error, final String msg) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Removes the partial download so a broken file is not left at the local
						// path.
						if (file != null && file.exists() && file.isFile())
							file.delete();
						Toast.makeText(ShowNormalFileActivity.this, getResources().getString(R.string.Failed_to_download_file) + msg, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
				
			}
		});
	}
}
