/*
 * Callbacks for HttpRequest.Get, invoked on the request's worker thread.
 */
package com.fendezo.net;

public interface HttpRequestListener {
	abstract void OnResponse(String response);
	abstract void OnFailed(Exception e);
}
