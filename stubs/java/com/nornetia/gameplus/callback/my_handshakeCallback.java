// Stand-in for the GamePlus SDK's my_handshakeCallback (com.nornetia.gameplus.callback): the handshake answer, a map with "code" ("0" = ok).
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_handshakeCallback {
	void callback(Map<?, ?> map);
}
