// Stand-in for the chat SDK's EMChatManager: an in-process chat service shared by every client in the JVM. Accounts register on first login; sent messages go to both users' conversations; a file is copied to java.io.tmpdir/easemob-store (its remote URL) and the receiver downloads it to java.io.tmpdir/easemob-download.
package com.easemob.chat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	private static final Map<String, String> passwords = new HashMap<String, String>();
	/** owner -> (other user -> conversation) */
	private static final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();

	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** The first login of a user name registers it with that password; later logins must give the same one. */
	public void login(String user, String password, EMCallBack callback) {
		synchronized (passwords) {
			String known = passwords.get(user);
			if (known != null && !known.equals(password)) {
				callback.onError(1, "用户名或密码错误");
				return;
			}
			passwords.put(user, password);
		}
		currentUser = user;
		callback.onSuccess();
	}

	public void logout() {
		currentUser = null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		return true;
	}

	public void registerEventListener(EMEventListener listener) {
		listeners.add(listener);
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	public EMConversation getConversation(String username) {
		return conversation(currentUser, username);
	}

	/** The logged-in user's conversations that hold messages, by the other user's name. */
	public Map<String, EMConversation> getAllConversations() {
		Map<String, EMConversation> all = new HashMap<String, EMConversation>();
		synchronized (conversations) {
			Map<String, EMConversation> mine = conversations.get(currentUser);
			if (mine != null) {
				for (EMConversation c : mine.values()) {
					if (c.getMsgCount() > 0) {
						all.put(c.getUserName(), c);
					}
				}
			}
		}
		return all;
	}

	private static EMConversation conversation(String owner, String other) {
		synchronized (conversations) {
			Map<String, EMConversation> map = conversations.get(owner);
			if (map == null) {
				map = new HashMap<String, EMConversation>();
				conversations.put(owner, map);
			}
			EMConversation c = map.get(other);
			if (c == null) {
				c = new EMConversation(other);
				map.put(other, c);
			}
			return c;
		}
	}

	/** Sends from the logged-in user to the message's receipt; answers on the calling thread. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		message.from = currentUser;
		message.msgTime = System.currentTimeMillis();
		MessageBody received = message.getBody();
		if (message.getBody() instanceof FileMessageBody) {
			FileMessageBody body = (FileMessageBody) message.getBody();
			try {
				File store = new File(System.getProperty("java.io.tmpdir"), "easemob-store/" + System.nanoTime());
				store.mkdirs();
				File copy = new File(store, body.fileName);
				Files.copy(new File(body.localUrl).toPath(), copy.toPath());
				body.remoteUrl = copy.toURI().toString();
			} catch (IOException e) {
				callback.onError(1, "文件发送失败: " + e.getMessage());
				return;
			}
			File download = new File(System.getProperty("java.io.tmpdir"), "easemob-download/" + message.to + "/" + System.nanoTime());
			received = new NormalFileMessageBody(body.fileName, new File(download, body.fileName).getAbsolutePath(), body.remoteUrl, body.secret);
		}
		conversation(message.from, message.to).add(message);
		EMMessage copy = message.copyWith(received);
		if (!message.to.equals(message.from)) {
			conversation(message.to, message.from).add(copy);
		}
		callback.onSuccess();
		if (message.to.equals(currentUser)) {
			for (EMEventListener listener : listeners) {
				listener.onEvent(copy);
			}
		}
	}

	/** Copies the remote URL (file: or http:) to the local path on a worker thread. */
	public void downloadFile(final String remoteUrl, final String localUrl, final Map<String, String> headers, final EMCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					URLConnection connection = new URL(remoteUrl).openConnection();
					for (Map.Entry<String, String> header : headers.entrySet()) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
					long length = connection.getContentLengthLong();
					File local = new File(localUrl);
					local.getParentFile().mkdirs();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(local);
					try {
						byte[] buffer = new byte[8192];
						long done = 0;
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							done += n;
							if (done < length) {
								callback.onProgress((int) (done * 100 / length), "");
							}
						}
					} finally {
						in.close();
						out.close();
					}
					callback.onProgress(100, "");
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(1, e.toString());
				}
			}
		}).start();
	}
}
