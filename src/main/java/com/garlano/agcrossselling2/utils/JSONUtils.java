/*
 * Reads an HTTP response body as a string and decodes it as UTF-8 only when the response names no
 * charset of its own.
 */
package com.garlano.agcrossselling2.utils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class JSONUtils {

	public static String getStringFromHttpResponse(HttpResponse response) throws IOException {
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
