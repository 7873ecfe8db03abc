/*
 * Fills each list row from a MyInformationInfo, setting its icon resource, title and content text.
 * Rows are inflated once, and their child views are cached in a ViewHolder kept as the row's tag,
 * so recycled rows skip the findViewById lookups.
 */
package com.drarinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.domain.MyInformationInfo;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

/**
 * “我的”页面发现列表的适配器：每行一个图标、标题和说明（点击由MyInformationFragment处理）
 */
public class MyInformationListviewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MyInformationInfo> list;

	public MyInformationListviewAdapter(Context context,
			ArrayList<MyInformationInfo> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids do not stay with an item if the list order
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_information_listview_item, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.my_information_item_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.my_information_item_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.my_information_item_content);
			// The holder is stored in the tag so the else branch can fetch it from a recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set again on each call, because a recycled row still shows the previous
		// item's icon and text.
		MyInformationInfo info = list.get(position);
		holder.image.setImageResource(info.getDrawableId());
		holder.title.setText(info.getTitle());
		holder.content.setText(info.getContent());
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView title;
		TextView content;
	}
}
