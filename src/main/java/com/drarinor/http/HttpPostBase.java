/*
 * Sends one blocking form POST and returns the response body as a String, or null when the status
 * is not 200 or the request fails. Each call builds its own client with 6-second connect and read
 * timeouts, so calls share no state; Android rejects network calls on the main thread, so run it
 * from a worker such as HttpRequestThread.
 */
package com.drarinor.http;

import android.os.Handler;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpPostBase {
	/**
	 * Value 0 is sent for refused connections as well as both kinds of timeout, so a receiver
	 * cannot tell them apart from the message alone.
	 */
	public static final int POST_LOGIN_SocketTimeoutException = 0X00;

	/**
	 * Sends a POST, with the params as a UTF-8 url-encoded form when they are not null, and
	 * returns the UTF-8 body of a 200 response, or null otherwise. Refused connections and
	 * timeouts send message 0 to the handler.
	 */
	public static String post(String uri, List<NameValuePair> rawParams,
			Handler handler, String token) {
		String result = null;
		BasicHttpParams basicParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicParams, 6000);
		HttpConnectionParams.setSoTimeout(basicParams, 6000);
		DefaultHttpClient httpClient = new DefaultHttpClient(basicParams);
		HttpPost postMethod = new HttpPost(uri);
		if (token != null) {
			postMethod.addHeader("Authorization", token);
		}
		postMethod.setHeader("Content-Type",
				"application/x-www-form-urlencoded");
		try {
			// With null params the POST goes out with no body.
			if (rawParams != null) {
				postMethod.setEntity(new UrlEncodedFormEntity(rawParams, "UTF-8"));
			}
			HttpResponse response = httpClient.execute(postMethod);
			// Any non-200 status, including redirects, leaves result null, while a 200 with an
			// empty body returns "".
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), "utf-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ConnectException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(POST_LOGIN_SocketTimeoutException);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(POST_LOGIN_SocketTimeoutException);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(POST_LOGIN_SocketTimeoutException);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
