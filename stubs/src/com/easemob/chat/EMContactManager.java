// Stand-in for the chat SDK's EMContactManager: each user's blacklist, in the shared in-process store.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

	private static final EMContactManager INSTANCE = new EMContactManager();
	private static final Map<String, List<String>> blacklists = new HashMap<String, List<String>>();

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	/** The logged-in user's blacklist (the list itself, so adding to it blacklists a user). */
	public synchronized List<String> getBlackListUsernames() {
		String me = EMChatManager.getInstance().getCurrentUser();
		List<String> list = blacklists.get(me);
		if (list == null) {
			list = new ArrayList<String>();
			blacklists.put(me, list);
		}
		return list;
	}
}
