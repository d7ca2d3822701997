// Stand-in for the android-websockets WebSocketClient (obfuscated, not served by any registry): hands on to OkHttp's WebSocket.
package f;

import java.net.URI;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.apache.http.message.BasicNameValuePair;

public class b_2 {

	/** Callbacks: a() connected, a(String)/a(byte[]) message, a(int,String) closed, a(Exception) error. */
	public interface a_2 {
		void a();

		void a(String message);

		void a(byte[] data);

		void a(int code, String reason);

		void a(Exception error);
	}

	private static final OkHttpClient client = new OkHttpClient();

	private final URI uri;
	private final a_2 listener;
	private final List<BasicNameValuePair> headers;
	private WebSocket socket;

	public b_2(URI uri, a_2 listener, List<BasicNameValuePair> headers) {
		this.uri = uri;
		this.listener = listener;
		this.headers = headers;
	}

	/** Connects; the listener hears the outcome. */
	public void b() {
		Request.Builder builder = new Request.Builder().url(uri.toString());
		if (headers != null) {
			for (BasicNameValuePair header : headers) {
				builder.addHeader(header.getName(), header.getValue());
			}
		}
		socket = client.newWebSocket(builder.build(), new WebSocketListener() {
			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				listener.a();
			}

			@Override
			public void onMessage(WebSocket webSocket, String text) {
				listener.a(text);
			}

			@Override
			public void onMessage(WebSocket webSocket, ByteString bytes) {
				listener.a(bytes.toByteArray());
			}

			@Override
			public void onClosing(WebSocket webSocket, int code, String reason) {
				webSocket.close(1000, null);
			}

			@Override
			public void onClosed(WebSocket webSocket, int code, String reason) {
				listener.a(code, reason);
			}

			@Override
			public void onFailure(WebSocket webSocket, Throwable t, Response response) {
				listener.a(t instanceof Exception ? (Exception) t : new Exception(t));
			}
		});
	}

	/** Closes normally. */
	public void c() {
		if (socket != null) {
			socket.close(1000, null);
		}
	}

	public void disconnect() {
		c();
	}

	/** Sends a text message; a socket that never connected throws NullPointerException, as callers expect. */
	public void a(String text) {
		socket.send(text);
	}

	public void send(String text) {
		a(text);
	}
}
