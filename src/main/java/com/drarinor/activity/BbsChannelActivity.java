/*
 * Lets the user move forum channels between two grids: "my channels" on top and "other channels"
 * below. initView copies both stored lists into ArrayLists, and each grid adapter wraps one of
 * these lists directly. Each tap moves one item between the lists and then calls saveChannel.
 * saveChannel rewrites storage from the two lists and refreshes both grids.
 */
package com.drarinor.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.domain.BbsChannelInfo;
import com.drarinor.domain.ChannelManage;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

/**
 * 频道管理：点我的频道移到其他频道，点其他频道加入我的频道，每次移动都保存
 */
public class BbsChannelActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backImage;
	private GridView userGridView, otherGridView;
	private ArrayList<BbsChannelInfo> userList, otherList;
	private ChannelAdapter userAdapter, otherAdapter;
	private ChannelManage channelManage;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_bbs_channel);
	}

	@Override
	public void initView() {
		channelManage = ChannelManage.getManage(this);
		// getUserChannel 要先于 getOtherChannel 调用
		userList = new ArrayList<BbsChannelInfo>(channelManage.getUserChannel());
		// Both lists are new ArrayLists built from what ChannelManage returns, so removes and adds
		// here change only these copies until saveChannel writes them back.
		otherList = new ArrayList<BbsChannelInfo>(channelManage.getOtherChannel());
		backImage = (ImageView) findViewById(R.id.bbs_channel_arrows);
		userGridView = (GridView) findViewById(R.id.bbs_channel_user_grid);
		otherGridView = (GridView) findViewById(R.id.bbs_channel_other_grid);
		userAdapter = new ChannelAdapter(userList);
		otherAdapter = new ChannelAdapter(otherList);
		userGridView.setAdapter(userAdapter);
		otherGridView.setAdapter(otherAdapter);
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 至少留一个频道，BbsActivity 返回后加载第一个频道
				if (userList.size() > 1) {
					// The removed channel goes to the end of the other list. For example, user
					// [A,B,C] with a tap on B gives user [A,C] and other [...,B].
					otherList.add(userList.remove(position));
					saveChannel();
				}
			}
		});
		otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// There is no size check on this side, so every channel can be moved into my
				// channels.
				userList.add(otherList.remove(position));
				saveChannel();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bbs_channel_arrows:
			finish();
			break;
		}
	}

	/**
	 * Storage is rebuilt from scratch rather than patched. All channels are deleted first, then
	 * both lists are saved in their current order. The grids are refreshed last, after storage
	 * matches what they show.
	 */
	private void saveChannel() {
		channelManage.deleteAllChannel();
		channelManage.saveUserChannel(userList);
		channelManage.saveOtherChannel(otherList);
		userAdapter.notifyDataSetChanged();
		otherAdapter.notifyDataSetChanged();
	}

	/**
	 * Displays the activity's own list objects, so a change to userList or otherList appears after
	 * notifyDataSetChanged. getView keeps the recycled row from ArrayAdapter but overwrites its
	 * text with getTypeName instead of toString.
	 */
	private class ChannelAdapter extends ArrayAdapter<BbsChannelInfo> {

		public ChannelAdapter(ArrayList<BbsChannelInfo> list) {
			super(BbsChannelActivity.this, R.layout.bbs_gridview_item, R.id.bbs_gridview_item_tv, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			((TextView) view.findViewById(R.id.bbs_gridview_item_tv)).setText(getItem(position).getTypeName());
			return view;
		}
	}
}
