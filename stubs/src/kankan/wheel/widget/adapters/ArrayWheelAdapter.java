// Stand-in for the wheel picker's ArrayWheelAdapter: shows an array's or a list's items.
package kankan.wheel.widget.adapters;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final List<T> items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = Arrays.asList(items);
	}

	public ArrayWheelAdapter(Context context, List<T> items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.size();
	}

	public CharSequence getItemText(int index) {
		return String.valueOf(items.get(index));
	}
}
