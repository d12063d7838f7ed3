// Stand-in for the GamePlus SDK's ConfigurationCallback (com.nornetia.gameplus.callback): a configuration answer, data is JSON text.
package com.nornetia.gameplus.callback;

public interface ConfigurationCallback {
	void callback(int code, String message, String data);
}
