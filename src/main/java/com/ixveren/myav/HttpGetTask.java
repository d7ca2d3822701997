/*
 * Performs one HTTP GET on a background thread through Apache HttpClient and returns the body of a
 * 200 reply, or null for any other status or error. Callers pass the URL, a buffer slot, encoded
 * headers and an optional timeout in milliseconds, all as strings. A non-empty slot number also
 * appends the body to the matching AppState.responseBuffers entry.
 */
package com.ixveren.myav;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpGetTask extends AsyncTask<String, Integer, String> {
	/**
	 * Set false by a NOREPLY header entry. The request is then sent without reading its reply, and
	 * fetch returns null.
	 */
	Boolean expectReply=true;
	@Override protected String doInBackground(String... params) {
		return fetch(params);
	}
	protected String fetch(String... params) {
		String outputString = null;
		String url = params[0];
		String bufferId = params[1];
		String headers = params[2];
		String timeoutStr="800";
		if (params.length>3){timeoutStr = params[3];}
		// A null or empty timeout falls back to 800 ms. The same value bounds both connecting and
		// each socket read.
		if (timeoutStr!=null && timeoutStr.length()>0){}else{timeoutStr="800";}
		int to=Integer.parseInt(timeoutStr);
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, to);
		HttpConnectionParams.setSoTimeout(httpParameters, to);
		HttpClient client = new DefaultHttpClient(httpParameters);
		URI uri = null;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		if (uri!=null){
			HttpGet request = new HttpGet(uri);
			request.setParams(httpParameters);
			// Headers come as name,@value entries joined by %@. For example,
			// "content-type,@text/plain%@NOREPLY" adds one header and suppresses the reply. Every
			// entry other than NOREPLY must contain ,@. A one-character string, or one starting
			// with NOHEADERS, adds no headers.
			if (headers!=null && headers.length()>1 && !headers.startsWith("NOHEADERS")){
				if (headers.contains("%@")){
					String[] headerArray=headers.split("%@");
					for(String header:headerArray){
						String[] keyArray=header.split(",@");
						if(keyArray[0].equals("NOREPLY")){expectReply=false;} else{request.addHeader(keyArray[0],keyArray[1]);}
					}
				}
				else{					
					String[] keyArray=headers.split(",@");
					request.addHeader(keyArray[0],keyArray[1]);
				}
			}
			ByteArrayOutputStream bos = null;
			try {
				if (!expectReply){
					System.out.println("read==no reply=before");
					client.execute(request);
					System.out.println("read==no reply=after");
				}
				else{
					HttpResponse response = client.execute(request); StatusLine statusLine = response.getStatusLine();
					// A non-200 reply has its content closed and is turned into an IOException,
					// which is swallowed like every I/O error here, leaving null.
					if (statusLine.getStatusCode() == 200) {bos = new ByteArrayOutputStream();response.getEntity().writeTo(bos); outputString = bos.toString();}
					else {response.getEntity().getContent().close();throw new IOException(statusLine.getReasonPhrase());}
				}
			} catch (ClientProtocolException e){} 
			catch (IOException e){} 
			finally{
				if (bos != null) {try {bos.close();} catch (ClientProtocolException e) {} catch (IOException e){}}
				// Each call builds its own client, so its connection manager is shut down here.
				client.getConnectionManager().shutdown();
			}
			// Text is appended only for a non-empty slot number, and only to a slot that already
			// holds a StringBuilder. TvPairing passes "", so its replies are only returned.
			if (outputString!=null && params[1] != null && params[1].length() != 0 && AppState.responseBuffers!=null){
				int cat = Integer.parseInt(bufferId);
				if (cat<21 && AppState.responseBuffers[cat]!=null){AppState.responseBuffers[cat].append(outputString);}
			}	
		}
		return outputString;
	}
}
