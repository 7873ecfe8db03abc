/*
 * Shows a list of CountryAndCityInfo rows grouped by their head string and draws the head label
 * only on the first row of each group. It also lets a section index jump between groups. Sections
 * are the distinct heads in the order they first appear, rebuilt from the shared list on every
 * call. So getView, getSections and both position lookups agree only while rows with equal heads
 * sit next to each other.
 */
package com.drarinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drarinor.domain.CountryAndCityInfo;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

/**
 * 国家/省份/城市列表的适配器：按拼音首字母分组，每组第一行显示字母；按首字母给Sidebar索引
 */
public class EditCountryAndCityAdapter extends ArrayAdapter<CountryAndCityInfo>
		implements SectionIndexer {
	private int resource;
	private ArrayList<CountryAndCityInfo> list;

	public EditCountryAndCityAdapter(Context context, int resource,
			ArrayList<CountryAndCityInfo> list) {
		super(context, resource, list);
		this.resource = resource;
		// The same list object is handed to super, so edits made to it show up once
		// notifyDataSetChanged runs.
		this.list = list;
	}

	/**
	 * 调用者传入的就是适配器持有的同一个集合，只需刷新
	 */
	public void setUpdata(ArrayList<CountryAndCityInfo> list) {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource,
					null);
		}
		TextView headText = (TextView) convertView
				.findViewById(R.id.edit_countryandcity_item_head);
		TextView nameText = (TextView) convertView
				.findViewById(R.id.edit_countryandcity_item_name);
		String head = getItem(position).getHead();
		// Heads A, A, B give a label at positions 0 and 2 only. The else branch is needed because
		// a recycled view may still show the label from an earlier row.
		if (position == 0 || !head.equals(getItem(position - 1).getHead())) {
			headText.setVisibility(View.VISIBLE);
			headText.setText(head);
		} else {
			headText.setVisibility(View.GONE);
		}
		nameText.setText(getItem(position).getName());
		return convertView;
	}

	@Override
	public Object[] getSections() {
		ArrayList<String> sections = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			// Keeps first-appearance order: heads A, A, B, A give sections [A, B].
			if (!sections.contains(list.get(i).getHead())) {
				sections.add(list.get(i).getHead());
			}
		}
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		Object[] sections = getSections();
		// An out-of-range section index falls back to the first row.
		if (section < 0 || section >= sections.length) {
			return 0;
		}
		for (int i = 0; i < list.size(); i++) {
			// Returns the first row with that head: for heads A, A, B, section 1 gives position 2.
			if (sections[section].equals(list.get(i).getHead())) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		Object[] sections = getSections();
		for (int i = 0; i < sections.length; i++) {
			// For heads A, A, B, position 1 has head A and maps to section 0; a head that is not
			// found also yields 0.
			if (sections[i].equals(getItem(position).getHead())) {
				return i;
			}
		}
		return 0;
	}
}
