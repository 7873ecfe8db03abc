/*
 * Static image helpers: one-time setup of the shared ImageLoader, clearing a view's drawable, and
 * decoding a local file at reduced size.
 */
package com.drarinor.untils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 图片工具：初始化 ImageLoader、释放 ImageView、压缩读取本地图片
 */
public class ImageUtils {

	/**
	 * 初始化 ImageLoader（调用前先判断 isInited）
	 */
	public static void initImageLoader(Context context) {
		// NORM_PRIORITY - 2 is 3, below normal; LIFO loads the most recently requested images
		// first, and only one decoded size per image stays in the memory cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 页面销毁时去掉 ImageView 上的图片。图片可能还在缓存里或被别的控件使用，所以不 recycle
	 */
	public static void releaseImageView(ImageView imageView) {
		if (imageView != null) {
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * 按比例缩小读取本地图片，最大约 480x800
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles the sample size while one more halving still leaves at least 480 wide and 800
		// high. For a 2000x3000 file, 1000x1500 passes, giving 2; 500x750 then fails on height, so
		// it decodes at 1000x1500.
		while (options.outWidth / (inSampleSize * 2) >= 480
				&& options.outHeight / (inSampleSize * 2) >= 800) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
