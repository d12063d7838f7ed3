// Stand-in for the GamePlus SDK's GetTicketCallback (com.nornetia.gameplus.callback): the answer of a GamePlus call.
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface GetTicketCallback {
	void callback(int code, String message, Map<String, String> data);
}
