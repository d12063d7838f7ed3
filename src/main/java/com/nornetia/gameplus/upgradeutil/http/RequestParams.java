/*
 * Collects form fields for a POST body and turns them into a url-encoded UTF-8 entity.
 */
package com.nornetia.gameplus.upgradeutil.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;

/** Form fields of a request body, sent url-encoded in UTF-8. */
public class RequestParams {
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	/**
	 * Appends the pairs; repeated names are kept and all of them are sent.
	 */
	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		bodyParams.addAll(nameValuePairs);
	}

	/**
	 * Builds a new entity on each call from the current list.
	 */
	public HttpEntity getEntity() {
		try {
			// UTF-8 is always supported, so the catch below is not expected to run.
			return new UrlEncodedFormEntity(bodyParams, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
