/*
 * The conversation list on page 3 of the main screen. The constructor copies all SDK
 * conversations, sorts them newest first by last-message time and attaches itself to the given
 * ListView as adapter and click handler. Each row shows the peer's display name from
 * ChatActivity.getNick and a preview from ChatActivity.getMessageText. Tapping opens ChatActivity
 * for that peer.
 */
package com.drarinor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarinor.activity.ChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表（主界面第3页），最新的在前，点击进入聊天
 */
public class ConversationListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context context;
	private List<EMConversation> conversationList;

	/**
	 * 读取当前用户的会话并显示在listView中
	 */
	public ConversationListAdapter(Context context, ListView listView) {
		this.context = context;
		// A snapshot taken at construction; MainActivity builds a new adapter on each resume to
		// pick up changes.
		conversationList = new ArrayList<EMConversation>(EMChatManager.getInstance()
				.getAllConversations().values());
		Collections.sort(conversationList, new Comparator<EMConversation>() {

			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				// The arguments are swapped to sort in descending order. For example, times 200
				// and 100 put the conversation at 200 first. Long.compare avoids the overflow that
				// subtracting two longs could cause.
				return Long.compare(rhs.getLastMessage().getMsgTime(), lhs.getLastMessage().getMsgTime());
			}
		});
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		return conversationList.size();
	}

	@Override
	public Object getItem(int position) {
		return conversationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.conversation_item, null);
		}
		EMConversation conversation = conversationList.get(position);
		((TextView) convertView.findViewById(R.id.conversation_item_name)).setText(ChatActivity
				.getNick(conversation.getUserName()));
		((TextView) convertView.findViewById(R.id.conversation_item_message)).setText(ChatActivity
				.getMessageText(context, conversation.getLastMessage()));
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only "userId" is passed, so ChatActivity works out the title from the contact map.
		context.startActivity(new Intent(context, ChatActivity.class).putExtra("userId",
				conversationList.get(position).getUserName()));
	}
}
