/*
 * Sends a blocking GET with a new default HTTP client on each call and returns the response
 * unread; I/O failures reach the caller as IOException.
 */
package com.garlano.agcrossselling2.utils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RemoteConnUtils {

	public static HttpResponse executeGetRequestAndGetResponse(String url) throws IOException {
		return new DefaultHttpClient().execute(new HttpGet(url));
	}
}
