/*
 * Holds the method choice; HttpUtils.send sends every non-POST as a GET.
 */
package com.nornetia.gameplus.upgradeutil.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
