/*
 * A grid adapter for album images. Each cell shows a thumbnail loaded from the local file path and
 * a toggle button. A cell is drawn as selected when its path appears in selectedDataList. The
 * adapter never changes either list itself: toggle clicks go to the registered
 * OnItemClickListener. That listener is expected to update the selection and refresh the grid.
 */
package com.drarinor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.drarinor.untils.ImageItem;
import com.drarinor.untils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

/**
 * 相册图片网格适配器，选中的图片显示勾选按钮
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ImageItem> dataList;
	private ArrayList<ImageItem> selectedDataList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context c, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedDataList) {
		mContext = c;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
		imageLoader = ImageLoader.getInstance();
		// Shows the same placeholder while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4 and has no
		// alpha.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
				.showImageOnFail(R.drawable.plugin_camera_no_pictures)
				.showStubImage(R.drawable.plugin_camera_no_pictures).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// The shared ImageLoader must be initialized before the first displayImage in getView, so
		// it is set up here if nothing has done so yet.
		if (!imageLoader.isInited()) {
			ImageUtils.initImageLoader(c);
		}
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView imageView;
		ToggleButton toggleButton;
		Button choosetoggle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Uses a ViewHolder so a recycled cell does not repeat its findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plugin_camera_select_imageview, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			viewHolder.choosetoggle = (Button) convertView.findViewById(R.id.choosedbt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String path = dataList.get(position).getImagePath();
		imageLoader.displayImage("file://" + path, viewHolder.imageView, options);
		// 选中列表由AlbumActivity修改，每次绑定时重新判断
		boolean selected = false;
		// Selection is matched by path string, not by object identity. Each cell scans the whole
		// selected list.
		for (ImageItem item : selectedDataList) {
			if (item.getImagePath().equals(path)) {
				selected = true;
			}
		}
		// Both the toggle and the marker are set on every bind, because a recycled cell still
		// carries the previous item's state.
		viewHolder.toggleButton.setChecked(selected);
		viewHolder.choosetoggle.setVisibility(selected ? View.VISIBLE : View.GONE);
		// A fresh listener is attached per bind, so it carries this position and this cell's
		// marker button.
		viewHolder.toggleButton.setOnClickListener(new ToggleClickListener(position, viewHolder.choosetoggle));
		return convertView;
	}

	private class ToggleClickListener implements View.OnClickListener {
		private int position;
		private Button chooseBt;

		public ToggleClickListener(int position, Button chooseBt) {
			this.position = position;
			this.chooseBt = chooseBt;
		}

		@Override
		public void onClick(View view) {
			ToggleButton toggleButton = (ToggleButton) view;
			if (mOnItemClickListener != null) {
				// A ToggleButton flips its checked state before onClick runs, so isChecked is the
				// state after the tap. With no listener set, the click only changes the toggle's
				// look.
				mOnItemClickListener.onItemClick(toggleButton, position, toggleButton.isChecked(), chooseBt);
			}
		}
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	/**
	 * Receives the tapped toggle, the item position, the new checked state and the cell's marker
	 * button, so the listener can update the selection and the marker.
	 */
	public interface OnItemClickListener {
		public void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt);
	}
}
