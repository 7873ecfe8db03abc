// Stand-in for the chat SDK's EMCallBack: the answer to login, sendMessage and downloadFile.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
