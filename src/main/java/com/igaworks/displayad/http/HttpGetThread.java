/*
 * Runs one ad GET request off the main thread and hands the outcome to the main looper. run()
 * chooses a parameter builder by request type, Base64-encodes its output onto the URL, reads the
 * body into response and sets timedOut on a socket timeout. After the stream and connection are
 * closed, dispatchResponse posts a ResponseDispatcher that reads these fields, so they must be
 * final before the post.
 */
package com.igaworks.displayad.http;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.displayad.params.RequestBuilder;
import com.igaworks.displayad.params.RequestFactory;
import com.igaworks.util.IgawBase64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

class HttpGetThread extends Thread {

	final HttpManager manager;
	private final String tag = "GetHttpThread";
	int requestType;
	/**
	 * Stays "" when the request fails, times out or the stream is null, so listeners get an empty
	 * string rather than null.
	 */
	String response = "";
	String url = "";
	boolean timedOut;
	private String param = "";
	String spotKey = ""; 

	HttpGetThread(HttpManager manager, int requestType, String url, String param, String spotKey) {
		this.manager = manager;
		this.requestType = requestType;
		this.url = url;
		this.param = param;
		this.spotKey = spotKey;
		timedOut = false;
	}

	@Override
	public void run() {
		super.run();
		
		InputStream is = null;
		HttpURLConnection connection = null;

		try {
			RequestBuilder rb = RequestFactory.getInstance(manager.context, false).getRequestBuilder();
			String extraEncData = "";
				
			// Types 1, 2 and 11 pass param, type 3 passes an empty one, and types 4 and 5 use the
			// ending-ad builder with true and false; any other type appends nothing.
			if(requestType == 3){
				
				extraEncData = IgawBase64.encodeString(rb.buildAdParams(manager.context, "", spotKey,true));
			} else if (requestType == 1 || requestType == 2 || requestType == 11) {
				extraEncData = IgawBase64.encodeString(rb.buildAdParams(manager.context, param, spotKey,true));

			} else if (requestType == 4) {
				extraEncData = IgawBase64.encodeString(rb.buildEndingAdParams(manager.context, "", spotKey,true));	
			} else if (requestType == 5) {
				extraEncData = IgawBase64.encodeString(rb.buildEndingAdParams(manager.context, "", spotKey,false));  
			}
			
			// The field itself is extended, so the dispatcher later logs the full encoded URL.
			url += extraEncData;
			URL u = new URL(url);
			connection = (HttpURLConnection) u.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			// Connecting or reading past 3000 ms throws SocketTimeoutException, which sets
			// timedOut below.
			connection.setReadTimeout(3000);
			connection.setConnectTimeout(3000);
			connection.setRequestProperty("User-Agent",
					System.getProperty("http.agent"));

			is = manager.openStream(connection);
			if (null != is) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				String line = null;
				// readLine drops line breaks, so a body of "a\nb" arrives as "ab".
				while ((line = reader.readLine()) != null)
					sb.append(line);
				response = sb.toString();
			}
		} catch (SocketTimeoutException ste) {
			timedOut = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (Integer.parseInt(Build.VERSION.SDK) < 8) {
				System.setProperty("http.keepAlive", "false");
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		// This sits outside the finally, so a response is dispatched after success, timeout and
		// other failures alike.
		dispatchResponse();
	}

	/**
	 * 응답값 UI로 전달
	 * 
	 * @args None
	 * @return None
	 */
	private void dispatchResponse() {
		try {
			// The main-looper handler is created once and shared through HttpManager; a failure
			// while posting is swallowed and nothing is delivered.
			if(HttpManager.handler == null){
				HttpManager.handler = new Handler(Looper.getMainLooper());
			}
			HttpManager.handler.post(new ResponseDispatcher(this));
		} catch (Exception e) {

		}
	}

}
