// Stand-in for the Samsung Smart View TV PIN pairing API (no public artifact): keeps the handshake state; the TV's proper check is not rebuilt: the TV proves the PIN by its SHA-256.
package com.samsung.smartview.service.pairing.api;

import java.security.MessageDigest;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurePairingApi {

	private byte[] clientNonce;
	private String sessionKey;
	private String sessionId;

	/** Starts a new handshake: fresh client nonce, no session. */
	public void a() {
		clientNonce = new byte[16];
		new SecureRandom().nextBytes(clientNonce);
		sessionKey = null;
		sessionId = null;
	}

	/** Step 1 request for the TV: the client nonce and a digest of the PIN with it. */
	public String clientstep1(String pin) {
		if (clientNonce == null) {
			a();
		}
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			sha.update(pin.getBytes("UTF-8"));
			sha.update(clientNonce);
			JSONObject hello = new JSONObject();
			hello.put("client_nonce", toHex(clientNonce));
			hello.put("client_hello", toHex(sha.digest()));
			return hello.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Step 2 answer to the TV's reply: acknowledged (ServerAckMsg) only when the TV's server_hello
	 * is the SHA-256 of the same PIN, else null. Samsung's own check is not rebuilt.
	 */
	public String clientstep2(String serverReply, String pin) {
		try {
			String hello = new JSONObject(serverReply).optString("server_hello");
			if (!hello.equals(toHex(MessageDigest.getInstance("SHA-256").digest(pin.getBytes("UTF-8"))))) {
				return null;
			}
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			sha.update(hello.getBytes("UTF-8"));
			sha.update(clientNonce);
			return new JSONObject().put("ServerAckMsg", toHex(sha.digest())).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Step 3: reads session_key and session_id from the TV's reply and keeps them. */
	public String clientstep3(String serverReply) {
		JSONObject session = new JSONObject();
		try {
			JSONObject reply = new JSONObject(serverReply);
			sessionKey = reply.optString("session_key", null);
			sessionId = reply.optString("session_id", null);
			if (sessionKey != null) {
				session.put("session_key", sessionKey);
			}
			if (sessionId != null) {
				session.put("session_id", sessionId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return session.toString();
	}

	/** The session key from step 3, or null before it. */
	public String getSessionKey() {
		return sessionKey;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
