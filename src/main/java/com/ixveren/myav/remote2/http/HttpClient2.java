/*
 * Opens an HttpURLConnection, applies the caller's headers, then signs the request with
 * oauthHeader when both consumer values are given, writes the body and reads the reply into a
 * one-element nested list. oauthHeader builds an OAuth 1.0 base string from its own oauth_ pairs
 * plus the URL query and any form body, and signs it with HMAC-SHA1. encode supplies the
 * percent-encoding at every step. No state is kept between calls.
 */
package com.ixveren.myav.remote2.http;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sends one HTTP request and returns the reply body as result.get(0).get(0), or null when the
 * request fails or the status is not 2xx. With a consumer key and secret the request is signed
 * with OAuth 1.0 (HMAC-SHA1, no token).
 */
public class HttpClient2 {

	/**
	 * headers are "name,@value" entries (null for none); body is not sent with GET. extra is not
	 * used; timeoutMs 0 means 5000.
	 */
	public ArrayList<List<String>> request(String body, String url, List<String> headers, Object extra, String method,
			String consumerKey, String consumerSecret, int timeoutMs) {
		// Declared outside the try so the catch block can still disconnect a half-opened
		// connection.
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod(method);
			int timeout = timeoutMs > 0 ? timeoutMs : 5000;
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			String formBody = null;
			if (headers != null) {
				for (String header : headers) {
					// The limit of 2 keeps any later ",@" inside the value, and an entry with no
					// ",@" is skipped. For example, "Accept,@text/xml" becomes the header Accept:
					// text/xml.
					String[] nv = header.split(",@", 2);
					if (nv.length == 2) {
						c.setRequestProperty(nv[0], nv[1]);
						// Only a form-urlencoded body takes part in the signature; a JSON or XML
						// body is sent but not signed.
						if (nv[0].equalsIgnoreCase("Content-Type") && nv[1].startsWith("application/x-www-form-urlencoded")) {
							formBody = body;
						}
					}
				}
			}
			if (consumerKey != null && consumerSecret != null) {
				// Signing runs after the header loop, because only then is it known whether the
				// body must be signed.
				c.setRequestProperty("Authorization", oauthHeader(method, new URL(url), formBody, consumerKey, consumerSecret));
			}
			// A body given with GET is dropped rather than sent.
			if (body != null && !method.equals("GET")) {
				c.setDoOutput(true);
				OutputStream out = c.getOutputStream();
				try {
					out.write(body.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			// getResponseCode sends the request if it has not gone out yet, and blocks up to the
			// read timeout.
			int status = c.getResponseCode();
			// Any non-2xx status yields null and its body is never read. A 204 passes and yields
			// an empty string.
			if (status < 200 || status > 299) {
				c.disconnect();
				return null;
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			try {
				while ((n = in.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			List<String> reply = new ArrayList<String>();
			// The reply is always decoded as UTF-8, whatever charset the server declares.
			reply.add(bos.toString("UTF-8"));
			ArrayList<List<String>> result = new ArrayList<List<String>>();
			result.add(reply);
			return result;
		} catch (Exception e) {
			System.out.println("HTTP " + method + " failed: " + e);
			if (c != null) {
				c.disconnect();
			}
			return null;
		}
	}

	/** OAuth 1.0 Authorization header; the query and any form body are part of the signature. */
	String oauthHeader(String method, URL url, String formBody, String consumerKey, String consumerSecret) throws Exception {
		List<String[]> oauth = new ArrayList<String[]>();
		oauth.add(new String[] { "oauth_consumer_key", consumerKey });
		oauth.add(new String[] { "oauth_nonce", Long.toHexString(new SecureRandom().nextLong()) });
		oauth.add(new String[] { "oauth_signature_method", "HMAC-SHA1" });
		// The timestamp is in seconds, as OAuth expects, not milliseconds.
		oauth.add(new String[] { "oauth_timestamp", "" + System.currentTimeMillis() / 1000 });
		oauth.add(new String[] { "oauth_version", "1.0" });

		List<String[]> params = new ArrayList<String[]>();
		for (String[] p : oauth) {
			// Pairs are stored already encoded, so the sort below orders them by their encoded
			// forms.
			params.add(new String[] { encode(p[0]), encode(p[1]) });
		}
		for (String form : new String[] { url.getQuery(), formBody }) {
			if (form != null && form.length() > 0) {
				for (String pair : form.split("&")) {
					// A pair with no "=" gets an empty value. For example, "a=1&b" gives (a,1) and
					// (b,"").
					String[] nv = pair.split("=", 2);
					params.add(new String[] { encode(URLDecoder.decode(nv[0], "UTF-8")),
							encode(nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "") });
				}
			}
		}
		// Pairs are ordered by name, and by value when names are equal, so repeated names such as
		// "x=2&x=1" sign as x=1&x=2.
		Collections.sort(params, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				int k = a[0].compareTo(b[0]);
				return k != 0 ? k : a[1].compareTo(b[1]);
			}
		});
		StringBuilder paramString = new StringBuilder();
		for (String[] p : params) {
			if (paramString.length() > 0) {
				paramString.append('&');
			}
			paramString.append(p[0]).append('=').append(p[1]);
		}

		String scheme = url.getProtocol().toLowerCase();
		int port = url.getPort();
		String baseUrl = scheme + "://" + url.getHost().toLowerCase()
				+ (port == -1 || port == url.getDefaultPort() ? "" : ":" + port) + url.getPath();
		String baseString = method.toUpperCase() + "&" + encode(baseUrl) + "&" + encode(paramString.toString());

		Mac mac = Mac.getInstance("HmacSHA1");
		// With no token, the key is the encoded secret followed by an empty token secret after
		// "&".
		mac.init(new SecretKeySpec((encode(consumerSecret) + "&").getBytes("UTF-8"), "HmacSHA1"));
		String signature = Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP);

		StringBuilder header = new StringBuilder("OAuth ");
		for (String[] p : oauth) {
			header.append(p[0]).append("=\"").append(encode(p[1])).append("\", ");
		}
		header.append("oauth_signature=\"").append(encode(signature)).append('"');
		return header.toString();
	}

	/** RFC 3986 percent-encoding, as OAuth 1.0 requires. */
	static String encode(String s) throws Exception {
		// URLEncoder does form encoding, and these replacements turn its output into RFC 3986
		// form. For example, "a b*~" becomes a+b%2A%7E and then a%20b%2A~.
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
