/*
 * Shows the photos picked for a new post as thumbnails in a RecyclerView, loading each local file
 * path through the shared ImageLoader. Taps travel from each MyViewHolder to the
 * MyItemClickListener held by the adapter. That listener is handed to each holder when the holder
 * is created, so setmListener must run before the holders are built for their taps to reach it.
 * updata swaps the whole list and rebinds every item.
 */
package com.drarinor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarinor.untils.ImageItem;
import com.drarinor.untils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

/**
 * 发表话题 图片适配器
 */
public class AddPostPhotoGalleryAdapter extends RecyclerView.Adapter <AddPostPhotoGalleryAdapter.MyViewHolder>{
	   private Context mContext;
	   private ArrayList<ImageItem> list;
	   private ImageLoader imageLoader;
	   DisplayImageOptions options;
	   private MyItemClickListener mListener;
	   /**是否是长方形*/
	   private boolean shape;
	   
	   public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public AddPostPhotoGalleryAdapter(Context context, ArrayList<ImageItem> datalist) { 
			   this.mContext=context;
			   this.list=datalist;
				imageLoader=ImageLoader.getInstance();
				options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
						.showImageOnFail(R.drawable.plugin_camera_no_pictures)
						.showStubImage(R.drawable.plugin_camera_no_pictures)
						.cacheInMemory()
						.cacheOnDisc()
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
				// The loader singleton is configured from the context only the first time.
				if(!imageLoader.isInited()){
					ImageUtils.initImageLoader(context);
				}
		   }
	   
	   public void updata(ArrayList<ImageItem> datalist) {
		   this.list=datalist;
		   notifyDataSetChanged();
	   }
	   
	   @Override
	   public int getItemCount() {
		return this.list!=null ? this.list.size() : 0;
	   }
	   
	   @Override
	   public void onBindViewHolder(MyViewHolder holder, int position) {
		   // Binds only positions inside the list. Otherwise the holder keeps whatever image it
		   // had.
		   if (list.size() > 0 && position < list.size()) {
			   imageLoader.displayImage("file://"+list.get(position).getImagePath(), holder.image, options);
		   }
	   }

	   @Override
	   public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		   // The holder captures the listener as it is now, so a later setmListener does not reach
		   // holders that already exist.
		   return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_published_grida, null), mListener);
		   }
	
	/** 
	* 自定义的ViewHolder，持有每个Item的的所有界面元素 
	* 
	*/ 
	   class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		   ImageView image;
		   private MyItemClickListener mListener;
		   
		   public MyViewHolder(View view,MyItemClickListener listener) {
			   super(view);
			   image=(ImageView)view.findViewById(R.id.item_grida_image);
			   mListener=listener;
			   view.setOnClickListener(this);
		   }
		   
		@Override
		public void onClick(View v) {
			if (mListener!=null) {
				// getPosition is read at tap time, so the listener gets the item's current
				// position, not the one it had when bound.
				mListener.onItemClick(v, getPosition());
			}
		}
	}
	   
   /**
    * Callback for item taps: it receives the tapped view and its adapter position.
    */
   public static interface MyItemClickListener {
	   public void onItemClick(View view, int postion);
	   }
   
   public MyItemClickListener getmListener() {
	return mListener;
	}

	public void setmListener(MyItemClickListener mListener) {
		this.mListener = mListener;
	}
 }
