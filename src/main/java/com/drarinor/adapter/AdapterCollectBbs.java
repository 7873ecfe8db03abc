/*
 * Binds a list of bookmarked posts to list rows that each show a picture, a nickname, a title and
 * a type, plus a share button. setUpdata swaps the list and asks the list to redraw. getView
 * recycles rows through a ViewHolder kept in each row's tag and loads pictures asynchronously
 * through the shared ImageLoader singleton. The constructor sets up that loader, initializing it
 * from the context the first time any adapter needs it.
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

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.drarinor.domain.BbsInfo;
import com.drarinor.untils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

public class AdapterCollectBbs extends BaseAdapter{
	/**
	 * May be null: getCount then reports 0 rows, so getView is never asked to bind a row.
	 */
	private ArrayList<BbsInfo> collectBbsList;
	private Context mContext;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public AdapterCollectBbs (Context context, ArrayList<BbsInfo> list) {
		collectBbsList = list;
		mContext = context;
		
		initImageLoader();
	}
	
	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it appear on the
	 * next redraw.
	 */
	public void setUpdata (ArrayList<BbsInfo> list) {
		collectBbsList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return collectBbsList!=null ? collectBbsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return collectBbsList!=null ? collectBbsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a post when the list is reordered or
		// replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled row to reuse; otherwise its cached
		// holder saves the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.collect_bbs_listview_item, null);
			
			holder.picImage = (ImageView) convertView.findViewById(R.id.collect_bbs_item_pic);
			holder.shareImage = (ImageView) convertView.findViewById(R.id.collect_bbs_item_share);
			holder.nickName = (TextView) convertView.findViewById(R.id.collect_bbs_item_nickname);
			holder.title = (TextView) convertView.findViewById(R.id.collect_bbs_item_content);
			holder.typeName = (TextView) convertView.findViewById(R.id.collect_bbs_item_type);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both an empty URL and the literal text "null" count as no picture. The default head is
		// then set directly, so a recycled row does not keep the last row's picture.
		if (TextUtils.isEmpty(collectBbsList.get(position).getPicUrl()) || "null".equals(collectBbsList.get(position).getPicUrl())) {
			holder.picImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_listivew_item_head));
		}else {
			imageLoader.displayImage(collectBbsList.get(position).getPicUrl(), holder.picImage, options);
		}
		holder.nickName.setText(collectBbsList.get(position).getNickName());
		holder.title.setText(collectBbsList.get(position).getTitle());
		holder.typeName.setText(collectBbsList.get(position).getType());
		// A new listener is set on every bind, so a recycled row shares the post now at its
		// position, not the one it first showed.
		holder.shareImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String contentUri = collectBbsList.get(position).getContent();
				
				// The share SDK is initialized on every tap, before the share dialog is built.
				ShareSDK.initSDK(mContext);
			    OnekeyShare oks = new OnekeyShare();
			    oks.setTitle(mContext.getString(R.string.app_name));
			    // Content that starts with "http" (this also matches "https") is shared as a link,
			    // filling the title URL, URL and site fields. Any other content is shared as plain
			    // text only.
			    if (contentUri.startsWith("http")) {
			    	oks.setTitleUrl(contentUri);
			    	oks.setText("程序缘" + contentUri);
			    	oks.setUrl(contentUri);
			    	
			    	oks.setSite(mContext.getString(R.string.app_name));
			    	oks.setSiteUrl(contentUri);
				}else {
					oks.setText(contentUri);
				}
			    // 启动分享GUI
			    oks.show(mContext);
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder{
		ImageView picImage, shareImage;
		TextView nickName, title, typeName;
	}
	
	/**
	 * 初始化ImageLoader
	 */
	private void initImageLoader(){
		imageLoader = ImageLoader.getInstance();
		// The default head is shown for an empty URI, on a failed load and while loading. Images
		// are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel
		// and has no alpha.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.home_listivew_item_head)
				.showImageOnFail(R.drawable.home_listivew_item_head)
				.showStubImage(R.drawable.home_listivew_item_head)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The loader is a process-wide singleton, so it is configured only the first time.
		if(!imageLoader.isInited()){
			ImageUtils.initImageLoader(mContext);
		}
	}
}
