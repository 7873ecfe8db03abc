/*
 * A one-to-one text chat screen with the user named by the "userId" extra. The title is resolved
 * from the extra nickname, the contact alias or the id. refresh() reloads every message of the
 * conversation, marks them read and redraws the list. It runs on resume, after a successful send,
 * and when the event listener sees a message from this peer. The listener is registered only
 * between onResume and onPause. Back always returns to the conversation page of MainActivity. The
 * static getNick and getMessageText helpers are shared with the list adapters.
 */
package com.drarinor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.application.DemoHXSDKHelper;
import com.drarinor.controller.HXSDKHelper;
import com.drarinor.dialog.FlowerDialog;
import com.drarinor.domain.User;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊界面，extra "userId"为对方环信号，"nickName"可选
 */
public class ChatActivity extends EMBaseActivity {

	private String toChatUsername;
	private String nickName;
	private EMConversation conversation;
	private List<EMMessage> messageList = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private EditText sendEdit;

	/**
	 * 收到当前会话的新消息时刷新
	 */
	private EMEventListener eventListener = new EMEventListener() {

		@Override
		public void onEvent(EMMessage message) {
			// Only messages sent by the current peer trigger a redraw. The redraw is posted to the
			// UI thread because refresh touches the adapter.
			if (toChatUsername.equals(message.getFrom())) {
				runOnUiThread(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		nickName = getIntent().getStringExtra("nickName");
		// Null when the peer is not in the contact map, and getNick handles that case.
		User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get(toChatUsername);
		// 好友设置了备注时显示备注
		if (TextUtils.isEmpty(nickName) || user != null && !TextUtils.isEmpty(user.getAlias())) {
			// The extra nickname is kept only when it is non-empty and the friend has no alias.
			// For example, extra "Tom" with alias "Boss" shows "Boss". An empty extra for a
			// stranger shows the user id.
			nickName = getNick(user, toChatUsername);
		}
		((TextView) findViewById(R.id.chat_title)).setText(nickName);
		sendEdit = (EditText) findViewById(R.id.et_sendmessage);
		// The conversation is fetched once here; every later refresh rereads messages from this
		// same object.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		ListView listView = (ListView) findViewById(R.id.chat_listview);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes messageList as it was last set by refresh, which is also
				// what the adapter is showing.
				EMMessage message = messageList.get(position);
				// 文件消息，打开下载界面
				if (message.getType() == EMMessage.Type.FILE) {
					startActivity(new Intent(ChatActivity.this, ShowNormalFileActivity.class)
							.putExtra("msgbody", (FileMessageBody) message.getBody()));
				}
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendText(sendEdit.getText().toString());
			}
		});
		findViewById(R.id.container_flower).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flower dialog receives the same name shown in the title.
				new FlowerDialog(ChatActivity.this, R.style.MyDialogStyleBottom, nickName).show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering on resume pairs with unregistering in onPause. The refresh that follows
		// picks up messages that arrived while the screen was not in front.
		EMChatManager.getInstance().registerEventListener(eventListener);
		refresh();
	}

	@Override
	protected void onPause() {
		EMChatManager.getInstance().unregisterEventListener(eventListener);
		super.onPause();
	}

	/**
	 * 发送文本消息
	 */
	private void sendText(String content) {
		// TextUtils.isEmpty covers both null and "", so blank sends are ignored.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// The input box is cleared as soon as the send starts, whatever the result.
		sendEdit.setText("");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The list is redrawn only on success; on error the user sees a toast with the
				// SDK's error text.
				runOnUiThread(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ChatActivity.this, getString(R.string.send_fail) + error,
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void refresh() {
		// The field is replaced with the conversation's own list. The adapter reads the field on
		// every call, so it does not need to be set again.
		messageList = conversation.getAllMessages();
		conversation.markAllMessagesAsRead();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 返回会话列表
	 */
	@Override
	public void back(View view) {
		// MainActivity.onResume shows the page in currentTabIndex, so setting 2 opens the
		// conversation list. This screen is then finished.
		MainActivity.currentTabIndex = 2;
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		// The hardware back key takes the same route as the layout's back button.
		back(null);
	}

	/**
	 * 好友的备注，没有备注时为昵称，不是好友时为环信号
	 */
	public static String getNick(String username) {
		// Looks up the contact map and delegates, so a non-contact falls back to the bare
		// username.
		return getNick(((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get(username), username);
	}

	public static String getNick(User user, String username) {
		// Alias "Boss" with nick "Tom" gives "Boss". An empty alias with nick "Tom" gives "Tom".
		// Both empty, or no user, gives the username.
		if (user == null || TextUtils.isEmpty(user.getNick()) && TextUtils.isEmpty(user.getAlias())) {
			return username;
		}
		return TextUtils.isEmpty(user.getAlias()) ? user.getNick() : user.getAlias();
	}

	/**
	 * 消息显示的文字，文件消息显示文件名
	 */
	public static String getMessageText(Context context, EMMessage message) {
		// Any message that is not FILE is cast to TextMessageBody, so only text and file messages
		// are expected here.
		if (message.getType() == EMMessage.Type.FILE) {
			return context.getString(R.string.file) + ((FileMessageBody) message.getBody()).getFileName();
		}
		return ((TextMessageBody) message.getBody()).getMessage();
	}

	/**
	 * Reads the outer messageList field on every call, so it always reflects the latest refresh.
	 */
	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_message_item, null);
			}
			EMMessage message = messageList.get(position);
			TextView content = (TextView) convertView.findViewById(R.id.chat_item_content);
			content.setText(getMessageText(ChatActivity.this, message));
			// 自己发的靠右，对方发的靠左
			content.setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.RIGHT : Gravity.LEFT);
			return convertView;
		}
	}
}
