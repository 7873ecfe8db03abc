// Stand-in for the feedback SDK's FeedbackAgent: one default conversation; OUTBOX holds every reply sent.
package com.umeng.fb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

public class FeedbackAgent {

	public static final List<Reply> OUTBOX = Collections.synchronizedList(new ArrayList<Reply>());
	private static final Conversation defaultConversation = new Conversation();

	public FeedbackAgent(Context context) {
	}

	public Conversation getDefaultConversation() {
		return defaultConversation;
	}
}
