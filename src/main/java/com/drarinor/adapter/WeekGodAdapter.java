/*
 * Shows an array of image URIs in a grid, reusing the my_shape_type_gridview_item layout but
 * binding only its main image view. The loader and its options are rebuilt in the constructor and
 * again in setUpdata, each time using home_view_pager as the placeholder.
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

public class WeekGodAdapter extends BaseAdapter {
  private String[] list;
  private Context mContext;
  private ImageLoader imageLoader;
  DisplayImageOptions options;
  public WeekGodAdapter(Context context, String[] list){
	 // the context is needed by initImageLoader
	 this.mContext = context;
	 initImageLoader();
	 this.list = list;
  }
  /**
   * Re-runs initImageLoader before swapping the array, then asks the grid to call getView again
   * for the new URIs.
   */
  public void setUpdata(String[] list){
	  initImageLoader();
	  this.list = list;
	  this.notifyDataSetChanged();
  }
  @Override
  public int getCount(){
	return list != null ?  list.length : 0;
  }
  @Override
  public Object getItem(int position){
	  return list != null ? list[position] : null;
  }
  @Override
  public long getItemId(int position){
	return position;
  }
  @Override
  public View getView(int position, View convertView, ViewGroup parent){
	ViewHolder holder = null;
	if(convertView == null){
	  holder = new ViewHolder();
	  convertView = LayoutInflater.from(mContext).inflate(R.layout.my_shape_type_gridview_item, null);
	  holder.image = (ImageView)convertView.findViewById(R.id.my_shape_type_item_image);
	  convertView.setTag(holder);
	}else{
		holder = (ViewHolder)convertView.getTag();
	}
	// Each string goes straight to the loader as a URI; the home_view_pager image covers loading,
	// empty URIs and failures.
	imageLoader.displayImage(list[position], holder.image, options);
	return convertView;
  }
  private class ViewHolder{
	 ImageView image;
  }
  /**
   * Fetches the ImageLoader singleton and builds the display options, then configures the loader
   * only if nothing has yet; calling it again just rebuilds the options.
   */
  private void initImageLoader(){
      imageLoader = ImageLoader.getInstance();
	  options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.home_view_pager)  //空uri时的显示
				.showImageOnFail(R.drawable.home_view_pager) //加载失败时的显示
				.showStubImage(R.drawable.home_view_pager)
				.cacheInMemory() //存储在内存里
				.cacheOnDisc()  //存储在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	     if(!imageLoader.isInited()){
	    	 ImageUtils.initImageLoader(mContext);
	     }
  }
}
