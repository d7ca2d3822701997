package com.ixveren.myav.remote2.http;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a POST (or the given method) and returns the reply body whatever the status (a sign-in
 * server answers a wrong password with an error status and its message), or null on failure.
 */
public class HttpPostClient {

	/**
	 * headers are "name,@value" entries (null for none). formFields, also "name,@value", are sent
	 * url-encoded as the body when given; otherwise body is sent as is. extraA and extraB are not
	 * used.
	 */
	public String sendRequest(String url, List<String> headers, List<String> formFields, Object extraA, Object extraB,
			String body, String method) {
		try {
			Request.Builder request = new Request.Builder().url(url);
			MediaType type = null;
			if (headers != null) {
				for (String header : headers) {
					String[] nv = header.split(",@", 2);
					if (nv.length == 2) {
						request.header(nv[0], nv[1]);
						if (nv[0].equalsIgnoreCase("Content-Type")) {
							type = MediaType.parse(nv[1]);
						}
					}
				}
			}
			RequestBody requestBody = null;
			if (formFields != null) {
				FormBody.Builder form = new FormBody.Builder();
				for (String field : formFields) {
					String[] nv = field.split(",@", 2);
					form.add(nv[0], nv.length > 1 ? nv[1] : "");
				}
				requestBody = form.build();
			} else if (body != null) {
				requestBody = RequestBody.create(body, type);
			} else if (!method.equals("GET") && !method.equals("HEAD")) {
				requestBody = RequestBody.create(new byte[0]);
			}
			Response response = new OkHttpClient().newCall(request.method(method, requestBody).build()).execute();
			try {
				return response.body().string();
			} finally {
				response.close();
			}
		} catch (Exception e) {
			System.out.println("HTTP " + method + " failed: " + e);
			return null;
		}
	}
}
