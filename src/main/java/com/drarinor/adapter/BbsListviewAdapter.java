/*
 * Binds posts to a ListView in two row layouts. When topType is 0, the first two positions use a
 * featured layout with a type icon, content text and an app picture. Every other row uses the
 * standard layout with a top marker and type text. getItemViewType applies the same test as
 * getView, so a recycled row always has the layout its position needs. Views a layout lacks stay
 * null in the holder, and each binding step checks those nulls to decide what to fill. setUpdata
 * replaces the list and the mode together.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarinor.domain.BbsInfo;
import com.drarinor.untils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

/**
 * 话题ListView 适配器
 */
public class BbsListviewAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<BbsInfo> list;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * Mode flag. With 0, rows 0 and 1 are featured and the type text shows getType. With any other
	 * value, every row is standard and shows getSubTypeName.
	 */
	private int topType;
	
	
	public BbsListviewAdapter (Context context, ArrayList<BbsInfo> list, int topType) {
		this.mContext = context;
		this.list = list;
		this.topType = topType;
		
		initImageLoader();
	}
	
	/**
	 * The list and mode change together before the redraw, so view types and layouts stay
	 * consistent.
	 */
	public void setUpdata(ArrayList<BbsInfo> list, int topType) {
		this.list = list;
		this.topType = topType;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list!=null? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Rows of the two layouts are kept apart, so a recycled row always has the layout of its
	 * position and mode.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// For example, with topType 0, positions 0 and 1 give type 0 and position 2 gives type 1.
		// With topType 3, every position gives type 1.
		return topType == 0 && position < 2 ? 0 : 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			// Must stay the same test as getItemViewType. Otherwise a recycled row could lack the
			// views this position's holder expects.
			if (topType == 0 && position < 2) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.bbs_listview_item_1, null);
				holder.typeImage = (ImageView) convertView.findViewById(R.id.bbs_listview_item_type_image);
				holder.content = (TextView) convertView.findViewById(R.id.bbs_listview_item_content);
				holder.appImage = (ImageView) convertView.findViewById(R.id.bbs_listview_item_app_pic);
			}else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.bbs_listview_item, null);
				holder.topImage = (ImageView) convertView.findViewById(R.id.bbs_listview_item_top_pic);
				holder.typeText = (TextView) convertView.findViewById(R.id.bbs_listview_item_type_text);
			}
			// These three ids exist in both layouts, so they are looked up for every row.
			holder.nickName = (TextView) convertView.findViewById(R.id.bbs_listview_item_nickname);
			holder.title = (TextView) convertView.findViewById(R.id.bbs_listview_item_title);
			holder.picImage = (ImageView) convertView.findViewById(R.id.bbs_listview_item_pic);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both empty and literal "null" mean no picture. The view is hidden in that case and made
		// visible again otherwise, because recycled rows keep their last visibility.
		if (TextUtils.isEmpty(list.get(position).getPicUrl()) || "null".equals(list.get(position).getPicUrl())) {
			holder.picImage.setVisibility(View.GONE);
		}else {
			holder.picImage.setVisibility(View.VISIBLE);
			imageLoader.displayImage(list.get(position).getPicUrl(), holder.picImage, options);
		}
		holder.nickName.setText(list.get(position).getNickName());
		holder.title.setText(list.get(position).getTitle());
		// topImage exists only in the standard layout. It is shown exactly when the post has a
		// picture, by the same empty-or-"null" test.
		if (!TextUtils.isEmpty(list.get(position).getPicUrl()) && !"null".equals(list.get(position).getPicUrl()) && holder.topImage != null) {
			holder.topImage.setVisibility(View.VISIBLE);
		}else if ((TextUtils.isEmpty(list.get(position).getPicUrl()) || "null".equals(list.get(position).getPicUrl())) && holder.topImage != null) {
			holder.topImage.setVisibility(View.GONE);
		}
		
		// typeText exists only in the standard layout. It shows the type in mode 0 and the
		// sub-type name in any other mode.
		if (holder.typeText!=null && topType == 0) {
			holder.typeText.setText(list.get(position).getType());
		}else if (holder.typeText != null && topType != 0) {
			holder.typeText.setText(list.get(position).getSubTypeName());
		}
		
		// content and typeImage are set only on featured rows, the only layout that has them.
		if (holder.content != null) {
			holder.content.setText(list.get(position).getContent());
		}
		if (holder.typeImage!=null) {
			setTypeImage(holder, list.get(position).getType());
		}
		// Featured rows call getType directly, so their type must not be null. The app picture
		// keeps its natural size only for the app recommendation type; for any other type it gets
		// a width of 1 pixel.
		if (holder.appImage!= null && list.get(position).getType().equals("应用推荐")) {
			holder.appImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}else if (holder.appImage!= null && !list.get(position).getType().equals("应用推荐")) {
			holder.appImage.setLayoutParams(new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		
		return convertView;
	}
	
	private void initImageLoader(){
		imageLoader = ImageLoader.getInstance();
		// The default head serves as placeholder for an empty URI, a failure and during loading,
		// with memory and disk caching and RGB_565 decoding.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.home_listivew_item_head)
				.showImageOnFail(R.drawable.home_listivew_item_head)
				.showStubImage(R.drawable.home_listivew_item_head)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		if(!imageLoader.isInited()){
			ImageUtils.initImageLoader(mContext);
		}
	}
	
	/**
	 * 根据话题类型显示小图标
	 */
	private void setTypeImage(ViewHolder holder, String typeName) {
		// Compares the type name with exact string matches. Two of the names and any unmatched
		// name share the same fallback icon, so a new type needs its own branch to get a distinct
		// icon. A null name would throw here.
		if (typeName.equals("移动开发")) {
			holder.typeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bbs_yingyongkaifa));
		}else if (typeName.equals("游戏开发")) {
			holder.typeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bbs_youxikaifa));
		}else if (typeName.equals("应用开发")) {
			holder.typeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bbs_yingyongkaifa));
		}else if (typeName.equals("设计&产品")) {
			holder.typeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bbs_shejichanpin));
		}else if (typeName.equals("应用推荐")){
			holder.typeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bbs_yingyongtuijian));
		}else if (typeName.equals("常用框架")) {
			holder.typeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bbs_changyongkuangjia));
		}else if (typeName.equals("前端开发")) {
			holder.typeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bbs_qianduankaifa));
		}else if (typeName.equals("后端开发")) {
			holder.typeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bbs_houduankaifa));
		}else if (typeName.equals("行业动态")) {
			holder.typeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bbs_hangyedongtai));
		}else if (typeName.equals("事件新闻")) {
			holder.typeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bbs_shijianxinwen));
		}else {
			holder.typeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bbs_yingyongkaifa));
		}
	}
	
	/**
	 * Fields whose views the inflated layout lacks stay null, and getView relies on that to tell
	 * the two layouts apart.
	 */
	private class ViewHolder{
		TextView nickName, title, typeText;
		TextView content;
		ImageView picImage;
		ImageView appImage;		//应用推荐中的app图标
		ImageView typeImage;		//类型图标
		ImageView topImage;
	}

}
