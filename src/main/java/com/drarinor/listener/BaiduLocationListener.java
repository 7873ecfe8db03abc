/*
 * Receives a location fix from the Baidu location client and forwards its latitude and longitude
 * to a Handler as integer E6 values in arg1 and arg2. It then stops the client after each fix it
 * forwards.
 */
package com.drarinor.listener;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

public class BaiduLocationListener implements BDLocationListener  {

	private LocationClient mLocationClient;
	private Handler handler;
	public BaiduLocationListener(LocationClient mLocationClient, Handler handler) {
		this.mLocationClient = mLocationClient;
		this.handler = handler;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		Message msg = handler.obtainMessage();
		// In millionths of a degree (E6), so the int keeps the fraction: latitude 39.91 arrives as 39910000.
		msg.arg1 = (int)(location.getLatitude() * 1E6);
		msg.arg2 = (int)(location.getLongitude() * 1E6);
		handler.sendMessage(msg);
		mLocationClient.stop();
	}

}
