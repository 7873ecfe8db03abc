/*
 * Shows a grid of drawable resource IDs, one image per cell, with an overlay image shown only
 * where the parallel boolean array holds true. Both arrays are read at the same position, so
 * onClickList needs at least as many entries as list; setUpdata replaces the two together and
 * triggers a redraw.
 */
package com.drarinor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drarinor.untils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

public class MyShapeTypeGridViewAdapter extends BaseAdapter {
	private int[] list;
	private boolean[] onClickList;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public MyShapeTypeGridViewAdapter(Context context,int[]list,boolean[]blList){
	    this.mContext=context;
		this.list=list;
		this.onClickList=blList;
	    imageLoader = ImageLoader.getInstance();
		     options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_58)  //空uri时的显示
					.showImageOnFail(R.drawable.icon_58) //加载失败时的显示
					.showStubImage(R.drawable.icon_58)
					.cacheInMemory() //存储在内存里
					.cacheOnDisc()  //存储在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		     if(!imageLoader.isInited()){
		    	 ImageUtils.initImageLoader(mContext);
		     }
	}
	/**
	 * Swapping both arrays in one call keeps them matched before notifyDataSetChanged makes the
	 * grid rebind.
	 */
	public void setUpdata(int [] list,boolean[] onclickList){
		this.list=list;
		this.onClickList=onclickList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.length>0?list.length:0;
	}

	@Override
	public Object getItem(int position) {
		return list.length>0?(Integer)list[position]:null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.my_shape_type_gridview_item, null);
			holder.image=(ImageView)convertView.findViewById(R.id.my_shape_type_item_image);
			holder.ivOnclick=(ImageView)convertView.findViewById(R.id.my_shape_type_item_onclick);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		imageLoader.displayImage("drawable://" + list[position], holder.image, options);
		// Visibility is set in both branches because a recycled cell may still show the previous
		// cell's overlay.
		if(onClickList[position]){
			holder.ivOnclick.setVisibility(View.VISIBLE);
		}else {
			holder.ivOnclick.setVisibility(View.GONE);
		}
		return convertView;
	}
	private class ViewHolder{
		ImageView image;
		ImageView ivOnclick;
	}
}
