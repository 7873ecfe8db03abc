/*
 * Shows a list of images in a RecyclerView, one ImageView per ImageItem, loading each image path
 * through the shared Universal Image Loader instance with one set of display options. The list can
 * be swapped with setDynamicUpdate, which redraws every row. A click listener set with
 * setmListener is handed to each ViewHolder when the holder is created, and the holder reports row
 * clicks to it with the adapter position.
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
 * 动态发起相册适配器
 */
public class DynamicGalleryAdapter extends RecyclerView.Adapter<DynamicGalleryAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<ImageItem> imagePathList;
    private DisplayImageOptions options;
    private AddPostPhotoGalleryAdapter.MyItemClickListener mListener;
    private ImageLoader imageLoader;

    public DynamicGalleryAdapter(Context context, ArrayList<ImageItem> list) {
        mContext = context;
        imagePathList = list;
        imageLoader = ImageLoader.getInstance();
        // One placeholder drawable covers empty paths, failed loads and loads in progress. RGB_565
        // uses two bytes per pixel against four for ARGB_8888, which halves the memory of each
        // cached bitmap.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)// 加载路径为空时显示的图片
                .showImageOnFail(R.drawable.plugin_camera_no_pictures)// 加载失败时显示的图片
                .showStubImage(R.drawable.plugin_camera_no_pictures)// 资源加载等待中的时候显示的图片
                .cacheInMemory()// 是否使用内存缓存
                .cacheOnDisc()// 是否缓存在硬盘上面
                .bitmapConfig(Bitmap.Config.RGB_565)// 这是一个配置，会配置这张图片的质量，如果需要很细腻的图片，
                // 最好这里改成ARGB_8888
                .build();
        // The loader is configured only if it has no configuration yet, so an adapter built after
        // the loader was set up elsewhere leaves that setup as it is.
        if (!imageLoader.isInited()) {
            ImageUtils.initImageLoader(context);
        }
    }

    /**
     * 改变Adapter的数据源
     */
    public void setDynamicUpdate(ArrayList<ImageItem> list) {
        this.imagePathList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return imagePathList != null ? imagePathList.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // A position outside the current list is skipped, so that row keeps whatever image its
        // recycled view last showed.
        if (imagePathList.size() > 0 && position < imagePathList.size()) {
            imageLoader.displayImage(imagePathList.get(position).getImagePath(), viewHolder.image,
                    options);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1) {
        // The listener is read when a holder is made, so holders created before a later
        // setmListener call keep the listener they were given.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(
                R.layout.dynamicgallery_item, null), mListener);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;

        private AddPostPhotoGalleryAdapter.MyItemClickListener mListener;

        public ViewHolder(View itemV, AddPostPhotoGalleryAdapter.MyItemClickListener mListener) {
            super(itemV);
            image = (ImageView) itemV.findViewById(R.id.dynamicgallery_item_image);
            this.mListener = mListener;
            itemV.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());

            }
        }

    }

    public AddPostPhotoGalleryAdapter.MyItemClickListener getmListener() {
        return mListener;
    }

    public void setmListener(AddPostPhotoGalleryAdapter.MyItemClickListener mListener) {
        this.mListener = mListener;
    }
}
