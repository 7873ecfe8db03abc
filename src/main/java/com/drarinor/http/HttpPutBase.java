/*
 * Performs a blocking HTTP PUT with no request body, 6-second connect and read timeouts, and an
 * Authorization header when a token is given. It returns the UTF-8 body on 200 OK and null
 * otherwise. It reports to the Handler the same way as the GET helper: message 0 at once for a
 * refused connection or a timeout, and message 1 a second later when a 200 response gives a null
 * body.
 */
package com.drarinor.http;

import android.os.Handler;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpPutBase {
	/**
	 * Posted at once for a refused connection or a connect or read timeout.
	 */
	public static final int PUT_LOGIN_SocketTimeoutException = 0X00;
	/**
	 * Posted with a 1000 ms delay when a 200 response gives a null body.
	 */
	public static final int PUT_LOGIN_NULLDATA = 0X01;
	public static String put(String uri, Handler handler, String token){
		 
		String msg = null;
		BasicHttpParams basicParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicParams, 6000);
		HttpConnectionParams.setSoTimeout(basicParams, 6000);
		HttpClient httpClient = new DefaultHttpClient(basicParams);
		HttpPut putMethod = new HttpPut(uri);
		if (token != null) {
			putMethod.addHeader("Authorization", token);
		}
		try {
			HttpResponse response = httpClient.execute(putMethod);
			// Any status other than 200, including 201 or 204, leaves msg null and sends no
			// Handler message.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				msg = EntityUtils.toString(response.getEntity(), "utf-8");
				if (msg==null) {
					handler.sendEmptyMessageDelayed(PUT_LOGIN_NULLDATA, 1000);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ConnectException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(PUT_LOGIN_SocketTimeoutException);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(PUT_LOGIN_SocketTimeoutException);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(PUT_LOGIN_SocketTimeoutException);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}	
}
