package com.ixveren.myav.remote2.http;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Synchronous POST with "%@"-joined "name,@value" headers; returns the reply body or null. The
 * request runs on a worker thread that the caller waits for, as callers include dialog clicks on
 * the UI thread (ui.SearchDialog), where Android refuses network use.
 */
public class HttpPoster {
	public String post(final String url, final String body, String headerSpec, final int timeoutMs) {
		final List<String> headers = headerSpec == null ? null : Arrays.asList(headerSpec.split("%@"));
		final List<ArrayList<List<String>>> reply = new ArrayList<ArrayList<List<String>>>();
		Thread t = new Thread() {
			public void run() {
				reply.add(new HttpClient2().request(body, url, headers, null, "POST", null, null, timeoutMs));
			}
		};
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			return null;
		}
		return reply.isEmpty() || reply.get(0) == null ? null : reply.get(0).get(0).get(0);
	}
}
