/*
 * Runs one HTTP request off the UI thread as an AsyncTask and hands a non-empty response body to a
 * Handler when it finishes. The constructor stores the URL, the parameters, the Handler, the
 * method code and the token. doInBackground dispatches on the method code to the matching static
 * helper, which may itself post timeout or null-data codes to the same Handler. onPostExecute then
 * posts the body with what 1 and the text in obj, and posts nothing for a null or empty result.
 */
package com.drarinor.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpRequest extends AsyncTask<String, Integer, String> {
	/**
	 * Method codes that callHttpRequest accepts.
	 */
	public final static int POST = 0X01;
	public final static int GET = 0X02;
	public final static int DELETE = 0X03;
	public final static int PUT = 0X04;
	/**
	 * Written by callHttpRequest on the background thread and returned from doInBackground.
	 */
	private String result = "";
	private String url = "";
	private List<NameValuePair> param;
	private Handler handler;
	private int method;
	private String token;

	public HttpRequest(String requestUrl, List<NameValuePair> requestParams,
			Handler requestHandler, int requestMethod, String requestToken) {
		handler = requestHandler;
		param = requestParams;
		url = requestUrl;
		method = requestMethod;
		token = requestToken;
	}

	/**
	 * 查询网络连接状态，返回的bool类型 判断网络状态类型 mobNetInfo代表2G3G wifiNetInfo代表WiFi
	 */
	public static boolean isConnectedInternet(Context context) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 设备可能没有移动网络或WiFi
		return (mobNetInfo != null && mobNetInfo.isConnected())
				|| (wifiNetInfo != null && wifiNetInfo.isConnected());
	}

	/**
	 * The request is chosen from the arguments, not the fields; doInBackground passes the fields
	 * in. result takes the helper's return value, which is null on failure.
	 */
	public void callHttpRequest(String url, List<NameValuePair> param,
			Handler handler, int method, String token) {
		// An unknown method value leaves result as the empty string, so nothing is delivered.
		switch (method) {
		case POST:
			result = HttpPostBase.post(url, param, handler, token);
			break;
		case GET:
			result = HttpGetBase.get(url, handler, token);
			break;
		case DELETE:
			result = HttpDeleteBase.delete(url, param, handler, token);
			break;
		case PUT:
			result = HttpPutBase.put(url, handler, token);
			break;
		}
	}

	/**
	 * The execute() arguments are not read; everything comes from the constructor.
	 */
	protected String doInBackground(String... params) {
		callHttpRequest(url, param, handler, method,token);
		return result;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Both null and empty skip the message, so a failure reaches the Handler only through a
		// code the helper posted, if it posted one.
		if (result != null&&!"".equals(result)) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = result;
			Log.e("----------HttpRequest-----------", "result=" + result);
			handler.sendMessage(msg);
		} 		
	}

}
