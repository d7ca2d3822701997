package com.ixveren.myav.remote2.http;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a POST (or the given method) and returns the reply body, or null on failure.
 */
public class HttpPostClient {

	/**
	 * headers are "name,@value" entries (null for none). formFields, also "name,@value", are sent
	 * url-encoded as the body when given; otherwise body is sent as is. extraA and extraB are not
	 * used.
	 */
	public String sendRequest(String url, List<String> headers, List<String> formFields, Object extraA, Object extraB,
			String body, String method) {
		List<String> allHeaders = new ArrayList<String>();
		if (headers != null) {
			allHeaders.addAll(headers);
		}
		if (formFields != null) {
			StringBuilder form = new StringBuilder();
			try {
				for (String field : formFields) {
					String[] nv = field.split(",@", 2);
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(nv[0], "UTF-8")).append('=')
							.append(URLEncoder.encode(nv.length > 1 ? nv[1] : "", "UTF-8"));
				}
			} catch (java.io.UnsupportedEncodingException e) {
				return null;
			}
			body = form.toString();
			allHeaders.add("Content-Type,@application/x-www-form-urlencoded");
		}
		ArrayList<List<String>> reply = new HttpClient2().request(body, url, allHeaders, null, method, null, null, 0);
		return reply == null ? null : reply.get(0).get(0);
	}
}
