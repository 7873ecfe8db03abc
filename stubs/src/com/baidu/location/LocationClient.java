// Stand-in for the location SDK's LocationClient: after start() it gives its listeners one fix on the main thread, read from system properties baidu.latitude, baidu.longitude, baidu.country, baidu.province, baidu.city and baidu.address.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	private final Runnable fix = new Runnable() {
		public void run() {
			BDLocation location = new BDLocation(
					Double.parseDouble(System.getProperty("baidu.latitude", "22.54")),
					Double.parseDouble(System.getProperty("baidu.longitude", "114.06")),
					System.getProperty("baidu.country", "中国"),
					System.getProperty("baidu.province", "广东省"),
					System.getProperty("baidu.city", "深圳市"),
					System.getProperty("baidu.address", "广东省深圳市南山区"));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		// the fix comes from settings, so no option changes it
	}

	public void start() {
		started = true;
		main.removeCallbacks(fix);
		main.post(fix);
	}

	public void stop() {
		started = false;
		main.removeCallbacks(fix);
	}

	public boolean isStarted() {
		return started;
	}
}
