// Stand-in for the GamePlus SDK's LogoutCallback (com.nornetia.gameplus.callback): the answer of a GamePlus call.
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface LogoutCallback {
	void callback(int code, String message, Map<String, String> data);
}
