package com.drarinor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把当前图片裁成圆形显示，每次设置图片后重新取图（图片加载器异步设置时也会刷新）
 */
public class CircleImageView extends ImageView {

	private Bitmap bitmap;
	private Paint paint;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		refresh();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		refresh();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		refresh();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		refresh();
	}

	// 父类构造时也会调用setImageDrawable，此时字段尚未初始化，所以这里只记下图片
	private void refresh() {
		bitmap = toBitmap(getDrawable());
		invalidate();
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(drawable.getIntrinsicWidth(), 2);
		int h = Math.max(drawable.getIntrinsicHeight(), 2);
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bm;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		// 按短边铺满后居中
		float scale = Math.max(getWidth() / (float) bitmap.getWidth(),
				getHeight() / (float) bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
				(getHeight() - bitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, paint);
	}
}
