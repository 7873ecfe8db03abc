// Stand-in for the wheel picker's WheelViewAdapter: the items a WheelView shows, as text.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);
}
