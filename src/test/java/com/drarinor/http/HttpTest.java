/*
 * Robolectric tests send real HTTP through HttpRequest, UploadUtil and HttpRequestThread to a
 * StubServer that is started once for the class. A Recorder handler on the main looper catches
 * what each call posts back. The tests check three things: a reply reaches the handler as message
 * 1 with a JSON body, an uploaded file can be read back byte for byte from the returned URL, and a
 * refused connection gives message 0 and runs the failure listener on the main thread.
 */
package com.drarinor.http;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarinor.TestUtil;
import com.drarinor.contants.Contant;
import com.drarinor.untils.UploadUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

	/** Keeps what and obj of every message, on the main thread. */
	static class Recorder extends Handler {
		/**
		 * whats and objs are filled together, so the same index in both comes from the same
		 * message.
		 */
		final List<Integer> whats = new ArrayList<Integer>();
		final List<Object> objs = new ArrayList<Object>();

		Recorder() {
			// Bound to the main looper, so handleMessage runs on the main thread whatever thread
			// sent the message.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			whats.add(msg.what);
			objs.add(msg.obj);
		}

		/** Waits for one message 1 and returns its body as JSON. */
		JSONObject body() throws Exception {
			TestUtil.waitFor(() -> !whats.isEmpty());
			// Only the first message is read, and it must have what 1, or the test fails here
			// before the body is parsed.
			assertEquals(Integer.valueOf(1), whats.get(0));
			return new JSONObject(objs.get(0).toString());
		}
	}

	@BeforeClass
	public static void startServer() {
		// Runs once before any test, so every request in this class goes to the same server.
		StubServer.start();
	}

	@Test
	public void postWithParamsAndTokenThenGetReachTheServer() throws Exception {
		String token = TestUtil.account("http").token;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("title", "安卓开发工程师"));
		params.add(new BasicNameValuePair("highlight", "五险一金"));
		Recorder add = new Recorder();
		new HttpRequest(Contant.uri + Contant.addJob, params, add, 1, token).execute();
		assertEquals(200, add.body().getInt("errcode"));

		Recorder history = new Recorder();
		// The history request is sent with null params and only the token.
		new HttpRequest(Contant.uri + Contant.historyJob, null, history, 2, token).execute();
		JSONObject job = history.body().getJSONObject("msg").getJSONArray("jobs").getJSONObject(0);
		// The first job in the history must carry the title and highlight that were just posted.
		assertEquals("安卓开发工程师", job.getString("title"));
		assertEquals("五险一金", job.getString("highlight"));
	}

	@Test
	public void uploadSendsTheFileAndReplyReachesTheHandler() throws Exception {
		String token = TestUtil.account("http").token;
		File head = File.createTempFile("head", ".jpg");
		byte[] bytes = new byte[] { 1, 2, 3, 4, 5 };
		Files.write(head.toPath(), bytes);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("head", head.getAbsolutePath()));
		Recorder upload = new Recorder();
		// UploadUtil.post runs on its own thread while the test thread waits in body for the
		// handler's message.
		new Thread(() -> UploadUtil.post(Contant.uri + Contant.updateHead, params, token, upload)).start();

		JSONObject reply = upload.body();
		assertEquals(200, reply.getInt("errcode"));
		// The reply's msg is a URL to the stored file, and reading it back must give the same five
		// bytes that were written.
		try (InputStream in = new URL(reply.getString("msg")).openStream()) {
			assertEquals(new String(bytes), new String(in.readAllBytes()));
		}
		// The upload posts exactly one message.
		assertEquals(1, upload.whats.size());
	}

	@Test
	public void refusedConnectionGivesMessage0AndTheListenerFails() {
		Recorder handler = new Recorder();
		List<String> failed = new ArrayList<String>();
		// Port 1 on the local host takes no connection, so this request fails without reaching
		// StubServer.
		new HttpRequestThread("http://127.0.0.1:1" + Contant.addFavour + "?post_id=1", null, handler, "t",
				new HttpRequestThread.OnRequestServerResultListener() {
					@Override
					public void onLoadDataSuccess(String result) {
					}

					@Override
					public void onLoadDataFailed(String result) {
						// Records which thread ran the failure callback, so the test can require
						// the main thread.
						failed.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "other");
					}
				}).execute();
		// Both the failure callback and the handler message must arrive before the assertions run.
		TestUtil.waitFor(() -> !failed.isEmpty() && !handler.whats.isEmpty());
		assertEquals(Integer.valueOf(0), handler.whats.get(0));
		assertEquals("main", failed.get(0));
	}
}
