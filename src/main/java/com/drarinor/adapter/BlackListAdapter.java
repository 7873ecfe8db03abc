/*
 * Adapter for the blacklist. Each row shows a nickname, and a letter header appears above the
 * first row of each letter group. getHead turns a nickname into an upper-case pinyin initial, or
 * "#". getSections builds two position-to-section maps from those heads, and the SectionIndexer
 * lookups read those maps. All of this assumes the list is already ordered by head.
 */
package com.drarinor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drarinor.domain.BlackListInfo;
import com.easemob.util.HanziToPinyin;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单列表的适配器，首字母来自昵称的拼音
 */
public class BlackListAdapter extends ArrayAdapter<BlackListInfo> implements SectionIndexer {
	private LayoutInflater inflater;
	private int res;
	private SparseIntArray positionOfSection;
	private SparseIntArray sectionOfPosition;

	public BlackListAdapter(Context context, int resource, List<BlackListInfo> objects) {
		super(context, resource, objects);
		this.res = resource;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so it reuses any view it is handed without a holder.
			convertView = inflater.inflate(res, null);
		}
		TextView headView = (TextView) convertView.findViewById(R.id.edit_countryandcity_item_head);
		TextView nameView = (TextView) convertView.findViewById(R.id.edit_countryandcity_item_name);
		String head = getHead(getItem(position));
		// 每个首字母只在第一条显示
		if (position == 0 || !head.equals(getHead(getItem(position - 1)))) {
			headView.setVisibility(View.VISIBLE);
			headView.setText(head);
		} else {
			headView.setVisibility(View.GONE);
		}
		nameView.setText(getItem(position).getNickName());
		return convertView;
	}

	/**
	 * 昵称拼音的首字母，不是字母的为"#"
	 */
	private String getHead(BlackListInfo info) {
		String name = info.getNickName();
		if (TextUtils.isEmpty(name)) {
			return "#";
		}
		// Only the first character is converted, and the first pinyin token's target is used. For
		// example, a name starting with "张" gives target "ZHANG" and head "Z".
		String target = HanziToPinyin.getInstance().get(name.substring(0, 1)).get(0).target;
		String head = TextUtils.isEmpty(target) ? "#" : target.substring(0, 1).toUpperCase();
		// Any head outside A to Z, such as a digit, becomes "#".
		if (head.charAt(0) < 'A' || head.charAt(0) > 'Z') {
			head = "#";
		}
		return head;
	}

	@Override
	public Object[] getSections() {
		// Both maps are rebuilt on each call, so they follow the current items.
		positionOfSection = new SparseIntArray();
		sectionOfPosition = new SparseIntArray();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			String head = getHead(getItem(i));
			// A new section starts only when the head changes from the previous row. Heads A,A,B,#
			// give sections [A,B,#], positionOfSection {0:0,1:2,2:3} and sectionOfPosition
			// {0:0,1:0,2:1,3:2}. In an unsorted list, a repeated head becomes a second section.
			if (list.isEmpty() || !list.get(list.size() - 1).equals(head)) {
				list.add(head);
				positionOfSection.put(list.size() - 1, i);
			}
			sectionOfPosition.put(i, list.size() - 1);
		}
		return list.toArray(new String[list.size()]);
	}

	@Override
	public int getPositionForSection(int section) {
		// SparseIntArray.get returns 0 for an unknown key, so an out-of-range section maps to
		// position 0.
		return positionOfSection.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionOfPosition.get(position);
	}
}
