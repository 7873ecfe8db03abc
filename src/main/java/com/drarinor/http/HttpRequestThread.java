package com.drarinor.http;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts one request off the UI thread (点赞) and reports the result to the listener on the UI
 * thread. Timeouts reach the handler as message 0 through HttpPostBase.
 */
public class HttpRequestThread extends AsyncTask<String, Integer, String> {
	private String url;
	private List<NameValuePair> param;
	private Handler handler;
	private String token;
	private OnRequestServerResultListener listener;

	public HttpRequestThread(String url, List<NameValuePair> params,
			Handler handler, String token, OnRequestServerResultListener listener) {
		this.url = url;
		this.param = params;
		this.handler = handler;
		this.token = token;
		this.listener = listener;
	}

	public interface OnRequestServerResultListener {
		void onLoadDataSuccess(String result);

		void onLoadDataFailed(String result);
	}

	protected String doInBackground(String... params) {
		return HttpPostBase.post(url, param, handler, token);
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && !"".equals(result)) {
			listener.onLoadDataSuccess(result);
		} else {
			listener.onLoadDataFailed(result);
		}
	}
}
