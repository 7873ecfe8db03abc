// Stand-in for the feedback SDK's Conversation: user replies wait here until sync sends them to FeedbackAgent.OUTBOX.
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;

public class Conversation {

	private final List<Reply> unsent = new ArrayList<Reply>();

	public void addUserReply(String content) {
		unsent.add(new Reply(content));
	}

	/** Sends the waiting replies; the listener is told of them when there were any. */
	public void sync(SyncListener listener) {
		if (unsent.isEmpty()) {
			return;
		}
		List<Reply> sent = new ArrayList<Reply>(unsent);
		unsent.clear();
		FeedbackAgent.OUTBOX.addAll(sent);
		listener.onSendUserReply(sent);
	}
}
