/*
 * The contact list on page 4 of the main screen. The constructor reads the contact map, drops the
 * two special entries, sorts the usernames and attaches itself to the given ListView as both
 * adapter and click handler. Row 0 is the fixed "add friend" entry. Row n shows usernameList[n-1]
 * by display name. Tapping opens AddContactActivity for row 0, or UserDetailActivity for a friend.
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

import com.drarinor.activity.AddContactActivity;
import com.drarinor.activity.ChatActivity;
import com.drarinor.activity.UserDetailActivity;
import com.drarinor.application.DemoHXSDKHelper;
import com.drarinor.controller.HXSDKHelper;
import com.drarinor.domain.User;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 通讯录（主界面第4页）：第一行添加好友，其余为好友，点击查看详情
 */
public class ContactListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context context;
	private List<String> usernameList = new ArrayList<String>();
	/**
	 * The contact map is read once when the adapter is built; MainActivity builds a new adapter on
	 * each resume.
	 */
	private Map<String, User> users = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();

	/**
	 * 读取好友列表并显示在listView中
	 */
	public ContactListAdapter(Context context, ListView listView) {
		this.context = context;
		for (String username : users.keySet()) {
			// 申请与通知、群聊没有对应界面
			if (!username.equals("item_new_friends") && !username.equals("item_groups")) {
				usernameList.add(username);
			}
		}
		Collections.sort(usernameList, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				// 按首字母排序，同一字母内按显示的名字排序
				int header = users.get(lhs).getHeader().compareTo(users.get(rhs).getHeader());
				// Sorts by header first, then by display name (alias, nick or id). For example,
				// header "A" comes before header "B", and within "A", "Amy" comes before "Andy".
				return header != 0 ? header : getName(lhs).compareTo(getName(rhs));
			}
		});
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		// The extra count is the "add friend" row at position 0.
		return usernameList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 has no username. Every other position is shifted by one, so with [a,b],
		// position 2 is "b".
		return position == 0 ? null : usernameList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.contact_item_name);
		if (position == 0) {
			name.setText(R.string.add_friend);
		} else {
			name.setText(getName(usernameList.get(position - 1)));
		}
		return convertView;
	}

	private String getName(String username) {
		return ChatActivity.getNick(users.get(username), username);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			context.startActivity(new Intent(context, AddContactActivity.class));
		} else {
			// Uses the same shift as getView, so the tapped row's username is passed as "userId".
			context.startActivity(new Intent(context, UserDetailActivity.class).putExtra("userId",
					usernameList.get(position - 1)));
		}
	}
}
