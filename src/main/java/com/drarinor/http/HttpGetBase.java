/*
 * Performs a blocking HTTP GET with 6-second connect and read timeouts, adding an Authorization
 * header when a token is given, and returns the UTF-8 body only when the status is 200 OK. Any
 * other status, or any exception, returns null. A refused connection or either timeout posts
 * message 0 to the supplied Handler at once, and a null body on a 200 response posts message 1 one
 * second later.
 */
package com.drarinor.http;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpGetBase {
	/**
	 * Posted at once for a refused connection or a connect or read timeout.
	 */
	public static final int GET_LOGIN_SocketTimeoutException = 0X00;
	/**
	 * Posted with a 1000 ms delay when a 200 response gives a null body.
	 */
	public static final int GET_LOGIN_NULLDATA = 0X01;

	public static String get(String uri, Handler handler, String token) {

		String msg = null;
		BasicHttpParams basicParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicParams, 6000);
		HttpConnectionParams.setSoTimeout(basicParams, 6000);
		HttpClient httpClient = new DefaultHttpClient(basicParams);
		HttpGet getMethod = new HttpGet(uri);
		if (token != null) {
			getMethod.addHeader("Authorization", token);
		}
		try {
			HttpResponse response = httpClient.execute(getMethod);
			// A non-200 status leaves msg null and posts nothing, so the caller sees the same null
			// as for a failure that sends no message.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				msg = EntityUtils.toString(response.getEntity(), "utf-8");
				Log.e("----------HttpGetBase-----------", "msg=" + msg);
				if (msg==null) {
					handler.sendEmptyMessageDelayed(GET_LOGIN_NULLDATA, 1000);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ConnectException e) {
			handler.sendEmptyMessage(GET_LOGIN_SocketTimeoutException);
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			handler.sendEmptyMessage(GET_LOGIN_SocketTimeoutException);
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			handler.sendEmptyMessage(GET_LOGIN_SocketTimeoutException);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
}
