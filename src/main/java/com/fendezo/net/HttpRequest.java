package com.fendezo.net;

import java.util.HashMap;

public class HttpRequest {
	public static void Get(HttpRequestListener listener,String uri) {
	}

	public static void Get(HttpRequestListener listener,String uri, HashMap<String, Object> agv) {
	}

}
