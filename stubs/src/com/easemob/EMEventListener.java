// Stand-in for the chat SDK's event listener, cut down to one event: a message arrived for the logged-in user.
package com.easemob;

import com.easemob.chat.EMMessage;

public interface EMEventListener {
	void onEvent(EMMessage message);
}
