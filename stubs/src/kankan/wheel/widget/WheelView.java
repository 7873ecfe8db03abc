// Stand-in for the wheel picker's WheelView: draws its adapter's visible items with the current one highlighted, moves the current item by drag or fling, and tells its OnWheelChangedListeners.
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Scroller;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends android.view.View {

	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final int itemHeight;
	private WheelViewAdapter adapter;
	private boolean cyclic;
	private int visibleItems = 5;
	private int currentItem;
	private int offset; // drag offset of the items in pixels, within half an item
	private float lastY;
	private int lastScrollY;
	private VelocityTracker velocity;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		// Fixed at 36dp here; the library takes the item height from its laid-out item views.
		itemHeight = (int) (36 * density);
		scroller = new Scroller(context);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index (wrapped when cyclic, else kept in range) the current item and tells the listeners. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// Out-of-range indexes on a non-cyclic wheel are clamped here, while the library ignores
		// the call and leaves the current item.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(listeners)) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		int center = getHeight() / 2;
		paint.setColor(0x2200AA00);
		canvas.drawRect(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half && count > 0; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			paint.setFakeBoldText(i == 0);
			float y = center + i * itemHeight + offset - (paint.ascent() + paint.descent()) / 2;
			// Only getItemText is drawn here; the library lays out and draws the adapter's item
			// views.
			canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (event.getY() - lastY));
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocity.computeCurrentVelocity(1000);
			int speed = (int) velocity.getYVelocity();
			velocity.recycle();
			velocity = null;
			if (Math.abs(speed) > itemHeight * 2) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, speed, 0, 0, -itemHeight * 1000, itemHeight * 1000);
			} else {
				// A slow release snaps straight back here; the library animates the wheel to the
				// nearest item.
				offset = 0;
			}
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollBy(scroller.getCurrY() - lastScrollY);
			lastScrollY = scroller.getCurrY();
			if (scroller.isFinished()) {
				offset = 0;
			}
			invalidate();
		}
	}

	/** Moves the items by dy pixels; each half item passed moves the current item by one. */
	private void scrollBy(int dy) {
		offset += dy;
		while (offset > itemHeight / 2 || offset < -itemHeight / 2) {
			int step = offset > 0 ? -1 : 1;
			int before = currentItem;
			setCurrentItem(currentItem + step);
			if (currentItem == before) {
				offset = 0;
				scroller.forceFinished(true);
				break;
			}
			offset += step * itemHeight;
		}
		invalidate();
	}
}
