/*
 * Sends non-empty feedback text as a user reply into the Umeng feedback agent's default
 * conversation, then syncs it. The conversation is fetched once in initView and reused for every
 * send, so repeated taps add more replies to the same conversation.
 */
package com.drarinor.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravonor.codemonkey.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backImage;
	private EditText contentEdit;
	private Button sendBtn;
	private Conversation mComversation;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activiy_feedback);
	}

	@Override
	public void initView() {
		backImage = (ImageView) findViewById(R.id.feedback_arrows);
		contentEdit = (EditText) findViewById(R.id.feedback_edit);
		sendBtn = (Button) findViewById(R.id.feedback_btn);
		// Fetched once, so each later send adds to this same conversation object.
		mComversation = new FeedbackAgent(this).getDefaultConversation();
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		sendBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_arrows:
			finish();
			break;
		case R.id.feedback_btn:
			// Empty text only shows a toast; nothing is added or synced.
			if (!TextUtils.isEmpty(contentEdit.getEditableText().toString())) {
				mComversation.addUserReply(contentEdit.getEditableText()
						.toString());
				mComversation.sync(new SyncListener() {

					@Override
					public void onSendUserReply(List<Reply> replyList) {
						// Each callback takes only the last reply in the list it is given.
						Reply reply = replyList.get(replyList.size() - 1);
					}

					@Override
					public void onReceiveDevReply(List<Reply> replyList) {
						Reply reply = replyList.get(replyList.size() - 1);
					}
				});
				// The toast shows as soon as sync is started, without waiting for either callback.
				Toast.makeText(this, "反馈成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "反馈内容不能为空...", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
