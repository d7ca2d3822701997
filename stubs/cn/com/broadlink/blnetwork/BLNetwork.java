// Stand-in for the Broadlink IR hub SDK (not served by any registry): a JSON api_id dispatcher for a network where no hub answers.
package cn.com.broadlink.blnetwork;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BLNetwork {

	private static BLNetwork instance;
	private boolean networkRunning = false;

	/** The one instance for the app. */
	public static synchronized BLNetwork a(Context context) {
		if (instance == null) {
			instance = new BLNetwork();
		}
		return instance;
	}

	/**
	 * Takes a JSON command with api_id and command and answers in JSON with a code (0 = ok) and a
	 * msg. network_init starts the network; probe_list then lists the hubs found, which is none
	 * here. Every other command would need a hub to answer, so it gets an error code.
	 */
	public synchronized String a(String json) {
		JSONObject reply = new JSONObject();
		try {
			JSONObject request = new JSONObject(json);
			int apiId = request.optInt("api_id", -1);
			String command = request.optString("command", "");
			reply.put("api_id", apiId);
			reply.put("command", command);
			if (command.equals("network_init")) {
				networkRunning = true;
				reply.put("code", 0);
				reply.put("msg", "Network is running");
			} else if (command.equals("probe_list") && networkRunning) {
				reply.put("code", 0);
				reply.put("msg", "success");
				reply.put("list", new JSONArray());
			} else if (!networkRunning) {
				reply.put("code", -100);
				reply.put("msg", "network is not initialised");
			} else {
				reply.put("code", -100);
				reply.put("msg", "no device answered");
			}
		} catch (JSONException e) {
			try {
				reply.put("code", -100);
				reply.put("msg", "bad request: " + e.getMessage());
			} catch (JSONException e2) {
				return null;
			}
		}
		return reply.toString();
	}
}
