/*
 * Sends a blocking HTTP DELETE to a URI with a 6-second connect timeout and a 6-second read
 * timeout, adding an Authorization header when a token is given, and returns the response body as
 * a string. Any failure is printed and returns null. Only the two timeout exceptions also post
 * message 0 to the caller's Handler, so a caller can tell a timeout from other errors.
 */
package com.drarinor.http;

import android.os.Handler;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpDeleteBase {
	/**
	 * Posted to the Handler at once when the connection or a read times out.
	 */
	public static final int POST_LOGIN_SocketTimeoutException = 0X00;

	public static String delete(String uri, List<NameValuePair> rawParams,
			Handler handler, String token) {
		String result = null;
		BasicHttpParams basicParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicParams, 6000);
		HttpConnectionParams.setSoTimeout(basicParams, 6000);
		DefaultHttpClient httpClient = new DefaultHttpClient(basicParams);
		HttpDelete deleteMethod = new HttpDelete(uri);
		if (token != null) {
			deleteMethod.addHeader("Authorization", token);
		}
		deleteMethod.setHeader("Content-Type",
				"application/x-www-form-urlencoded");
		try {
			HttpResponse response = httpClient.execute(deleteMethod);
			// The body is read whatever the status code is, while the GET and PUT helpers read it
			// only on 200.
			result = EntityUtils.toString(response.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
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
