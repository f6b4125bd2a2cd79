/*
 * Runs each GET request on a new thread and reports the text body or a failure to a listener,
 * which is called on that thread.
 */
package com.fendezo.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
	public static void Get(final HttpRequestListener listener,final String uri) {
		new Thread() {
			public void run() {
				String response = new HTTP().getHttpString(uri);
				// Any failure arrives as a new IOException naming the URI, not as the original
				// exception.
				if (response == null)
					listener.OnFailed(new IOException("GET " + uri + " failed"));
				else
					listener.OnResponse(response);
			}
		}.start();
	}

	public static void Get(HttpRequestListener listener,String uri, HashMap<String, Object> agv) {
		StringBuilder url = new StringBuilder(uri);
		try {
			for (Map.Entry<String, Object> entry : agv.entrySet()) {
				// Keys and values are URL-encoded as UTF-8, with ? before the first parameter and
				// & after that; {a=1} on /p gives /p?a=1.
				url.append(url.indexOf("?") < 0 ? '?' : '&');
				url.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				url.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			listener.OnFailed(e);
			return;
		}
		Get(listener, url.toString());
	}

}
