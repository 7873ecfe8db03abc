/*
 * Shows the comments on a post as chat-style rows. A comment whose user id equals the viewer's
 * user_id gets the right-hand layout, and any other comment gets the left-hand one. getView
 * ignores convertView and inflates a fresh row on every call, so each row's layout always matches
 * its comment's author. Avatars and times are filled from the comment, with avatars loaded through
 * the shared ImageLoader singleton.
 */
package com.drarinor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.domain.DynamicCommentInfo;
import com.drarinor.untils.ImageUtils;
import com.drarinor.untils.TimeFromatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

public class DynamicCommentListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<DynamicCommentInfo> list;
	private Context mContext;
	
	/**
	 * The viewer's id, compared with each comment's author id to choose the row side.
	 */
	private int user_id;
	
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	
	public  DynamicCommentListViewAdapter(ArrayList<DynamicCommentInfo> list, Context mContext, int user_id ) {
		this.list = list;
		this.mContext = mContext;
		this.user_id = user_id;
		inflater = LayoutInflater.from(mContext);
		initImageLoader();
		
	}
	
	
	public void setUpdata(ArrayList<DynamicCommentInfo> list){
		this.list = list;
		// Safe to call again: the loader and options are built only while null, so this only
		// re-checks that the singleton is initialized.
		initImageLoader();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list!=null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Every row reports the same view type. This works because getView never reuses
		// convertView, so a left row is never rebound as a right one.
		return super.getItemViewType(position);
	}
	
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ImageView avatar = null;
		TextView messageText = null;
		TextView timeText = null;
		View view = createViewByComment(pos);
		try {
			 avatar = (ImageView) view.findViewById(R.id.dynamic_comment_listview_avatar);
			 messageText = (TextView)view.findViewById(R.id.dynamic_comment_listview_message);
			 timeText = (TextView)view.findViewById(R.id.dynamic_comment_listview_time);
		} catch (Exception e) {
		}
		
		// With no avatar URL nothing is loaded, and the freshly inflated row shows whatever image
		// its layout defines.
		if(!TextUtils.isEmpty(list.get(pos).getAvatar())){
			imageLoader.displayImage(list.get(pos).getAvatar(), avatar, options);
		}
		messageText.setText(list.get(pos).getContent());
		timeText.setText(TimeFromatUtils.IntToDate(list.get(pos).getTime()));
		return view;
	}
	
	// 自己的评论用右侧布局，其他人的用左侧布局
	private View createViewByComment(int pos) {
		return user_id == list.get(pos).getUser_id() ? inflater.inflate(R.layout.dynamic_comment_listivew_right, null) : inflater.inflate(R.layout.dynamic_comment_listview_left, null);  
	}

	/**
	 * 初始化ImageLoader
	 */
	private void initImageLoader(){
		// The loader and options are created lazily, once per adapter.
		if(imageLoader == null){
			imageLoader = ImageLoader.getInstance();
		}
		
		if(options == null){
			options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.default_avatar)
						.showImageOnFail(R.drawable.default_avatar)
						.showStubImage(R.drawable.default_avatar)
						.cacheInMemory()
						.cacheOnDisc()
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
		}
		
		if(!imageLoader.isInited()){
			ImageUtils.initImageLoader(mContext);
		}
	}
	
	
}
