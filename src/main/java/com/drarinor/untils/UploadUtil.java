/*
 * Builds a multipart POST in which params named head, picture or video are read as local files and
 * all others go as UTF-8 text. It sends the request with a 6-second connect and 20-second read
 * timeout and reports the outcome to the handler. It blocks, so it must run off the main thread.
 */
package com.drarinor.untils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 以 multipart/form-data 上传头像、动态的图片和视频
 */
public class UploadUtil {
	/** 这些参数的值是本地文件路径，作为文件上传 */
	private static final String[] FILE_PARAMS = { "head", "picture", "video" };

	/**
	 * 在子线程中调用。结果只通过 handler 返回：what 1，obj 为服务器返回的内容；超时或失败时 what 0
	 */
	public static String post(String url, List<NameValuePair> params,
			String token, Handler handler) {
		String result = null;
		BasicHttpParams basicParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicParams, 6000);
		HttpConnectionParams.setSoTimeout(basicParams, 20000);
		DefaultHttpClient client = new DefaultHttpClient(basicParams);
		HttpPost postMethod = new HttpPost(url);
		if (token != null) {
			postMethod.addHeader("Authorization", token);
		}
		ContentType text = ContentType.create("text/plain", Charset.forName("UTF-8"));
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// params and handler must not be null; the loop and the message step use them directly.
		for (NameValuePair pair : params) {
			if (isFileParam(pair.getName())) {
				// A value naming a missing file fails when the entity is sent, not here, and then
				// reaches the handler as what 0.
				builder.addBinaryBody(pair.getName(), new File(pair.getValue()));
			} else {
				builder.addTextBody(pair.getName(), pair.getValue(), text);
			}
		}
		postMethod.setEntity(builder.build());
		try {
			HttpResponse response = client.execute(postMethod);
			// Any response body counts, whatever the HTTP status, so result is null only when the
			// request throws.
			result = EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg = handler.obtainMessage();
		if (result != null) {
			msg.what = 1;
			msg.obj = result;
		} else {
			msg.what = 0;
		}
		handler.sendMessage(msg);
		return result;
	}

	/**
	 * Exact, case-sensitive match against FILE_PARAMS, so "Video" would be sent as text.
	 */
	private static boolean isFileParam(String name) {
		for (String fileParam : FILE_PARAMS) {
			if (fileParam.equals(name)) {
				return true;
			}
		}
		return false;
	}
}
