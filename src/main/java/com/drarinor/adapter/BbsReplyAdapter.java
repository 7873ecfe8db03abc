/*
 * Binds reply entries to rows showing an avatar, nickname, formatted time, content and a favour
 * control. Rows are recycled through a ViewHolder stored in the view's tag, and avatars load
 * asynchronously through the shared ImageLoader singleton. setUpdata replaces the list and
 * redraws, and getCount reports 0 for a null list.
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

import com.drarinor.domain.BbsInfo;
import com.drarinor.untils.ImageUtils;
import com.drarinor.untils.TimeFromatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

/**
 * 话题回复 adapter
 */
public class BbsReplyAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<BbsInfo> list;
	
	//头像
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public BbsReplyAdapter (Context context, ArrayList<BbsInfo> list) {
		mContext = context;
		this.list = list;
		
		initImageLoader();
	}
	
	/**
	 * Stores the caller's list object itself, so the caller's later edits show on the next redraw.
	 */
	public void setUpdata (ArrayList<BbsInfo> list) {
		this.list = list;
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
		// The position serves as the id, so ids are not stable across list replacements.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches lookups only when no recycled row is offered.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bbs_reply_listview_item, null);
			
			holder.avater = (ImageView) convertView.findViewById(R.id.bbs_reply_item_avater);
			holder.nickName = (TextView) convertView.findViewById(R.id.bbs_reply_item_nickname);
			holder.time = (TextView) convertView.findViewById(R.id.bbs_reply_item_time_text);
			holder.content = (TextView) convertView.findViewById(R.id.bbs_reply_item_content);
			holder.favourNumber = (TextView) convertView.findViewById(R.id.bbs_reply_item_favour_text);
			holder.favourImage = (ImageView) convertView.findViewById(R.id.bbs_reply_item_favour_image);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Without a head URL the avatar shows the default head, so a recycled row drops the
		// previous user's avatar and any load still running for it.
		if (!TextUtils.isEmpty(list.get(position).getHead())) {
			imageLoader.displayImage(list.get(position).getHead(), holder.avater, options);
		}else {
			imageLoader.cancelDisplayTask(holder.avater);
			holder.avater.setImageResource(R.drawable.home_listivew_item_head);
		}
		holder.content.setText(list.get(position).getContent());
		holder.nickName.setText(list.get(position).getNickName());
		// The reply's time value is turned into display text by TimeFromatUtils.IntToDate.
		holder.time.setText(TimeFromatUtils.IntToDate(list.get(position).getTime()));
		// The favour count is cleared on every bind, so a recycled row never keeps an earlier
		// reply's count.
		holder.favourNumber.setText("");
		
		//点赞
		holder.favourImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder{
		ImageView avater, favourImage;
		TextView nickName, time, content, favourNumber;
		
	}
	
	private void initImageLoader(){
		imageLoader = ImageLoader.getInstance();
		// The default head is used as placeholder for an empty URI, a failure and while loading,
		// with memory and disk caching and RGB_565 decoding.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.home_listivew_item_head)
				.showImageOnFail(R.drawable.home_listivew_item_head)
				.showStubImage(R.drawable.home_listivew_item_head)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The singleton loader is configured from the context only the first time.
		if(!imageLoader.isInited()){
			ImageUtils.initImageLoader(mContext);
		}
	}

	
}
