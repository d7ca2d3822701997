package com.ixveren.myav.remote2.http;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Synchronous POST with "%@"-joined "name,@value" headers; returns the reply body or null. */
public class HttpPoster {
	public String post(String url, String body, String headerSpec, int timeoutMs) {
		List<String> headers = headerSpec == null ? null : Arrays.asList(headerSpec.split("%@"));
		ArrayList<List<String>> reply = new HttpClient2().request(body, url, headers, null, "POST", null, null, timeoutMs);
		return reply == null ? null : reply.get(0).get(0);
	}
}
